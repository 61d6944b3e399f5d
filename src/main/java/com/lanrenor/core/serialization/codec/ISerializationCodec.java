/*
 * Contract for a named codec that turns objects into Netty ByteBufs and back, with separate entry
 * points for map keys and map values; every operation reports failure through
 * SerializationException.
 */
package com.lanrenor.core.serialization.codec;

import io.netty.buffer.ByteBuf;

public interface ISerializationCodec {

	/**
	 * Name the codec was registered under, used to look it up.
	 */
	String getName();

	ByteBuf encode(Object value) throws SerializationException;

	Object decode(ByteBuf data) throws SerializationException;

	ByteBuf MapKeyEncode(Object key) throws SerializationException;

	Object MapKeyDecode(ByteBuf key) throws SerializationException;

	ByteBuf MapValueEncode(Object value) throws SerializationException;

	Object MapValueDecode(ByteBuf key) throws SerializationException;

}
