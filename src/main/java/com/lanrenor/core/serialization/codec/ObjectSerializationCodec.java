/*
 * Adapts Redisson's SerializationCodec, which uses standard Java object serialization, to
 * ISerializationCodec over Netty ByteBufs. encode and decode go through the wrapped codec's value
 * encoder and decoder. Each IOException is rethrown as a SerializationException, so failures look
 * the same as those of the marshalling codec.
 */
package com.lanrenor.core.serialization.codec;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

import org.redisson.codec.SerializationCodec;

public class ObjectSerializationCodec implements ISerializationCodec {

	String name = null;
	SerializationCodec codec = null;

	public ObjectSerializationCodec(String name) {
		codec = new SerializationCodec();
		this.name = name;
	}

	@Override
	public ByteBuf encode(Object obj) throws SerializationException {
		try {
			// Objects given here must be serializable by the JDK stream, or the encoder fails.
			return codec.getValueEncoder().encode(obj);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public Object decode(ByteBuf buffer) throws SerializationException {
		try {
			// A null decoder state is passed, so the result depends only on the buffer.
			return codec.getValueDecoder().decode(buffer, null);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public ByteBuf MapKeyEncode(Object obj) throws SerializationException {
		return null;
	}

	@Override
	public Object MapKeyDecode(ByteBuf buffer) throws SerializationException {
		return null;
	}

	@Override
	public ByteBuf MapValueEncode(Object obj) throws SerializationException {
		return null;
	}

	@Override
	public Object MapValueDecode(ByteBuf buffer) throws SerializationException {
		return null;
	}

	@Override
	public String getName() {
		return this.name;
	}

}
