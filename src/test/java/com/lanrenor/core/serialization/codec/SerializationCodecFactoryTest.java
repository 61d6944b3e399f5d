package com.lanrenor.core.serialization.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The codec that the HTTP RPC elements use to send session data to an RPC
 * server: an object goes out and comes back equal, for both codec types.
 */
public class SerializationCodecFactoryTest {

	@Test
	public void sessionDataRoundTripsThroughEachCodec() throws Exception {
		HashMap<String, Object> sessionData = new HashMap<>();
		sessionData.put("caller", "5551234");
		sessionData.put("count", 3);
		for (SerializationCodecType type : SerializationCodecType.values()) {
			ISerializationCodec codec = SerializationCodecFactory.getEncoder(type);
			// Each call for a type returns the same codec instance.
			assertSame(codec, SerializationCodecFactory.getEncoder(type));
			ByteBuf buffer = codec.encode(sessionData);
			// What is decoded must equal what was encoded. The type name labels a failure.
			assertEquals(sessionData, codec.decode(buffer), type.name());
		}
	}
}
