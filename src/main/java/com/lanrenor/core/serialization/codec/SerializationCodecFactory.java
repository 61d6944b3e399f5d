/*
 * Caches one codec per SerializationCodecType, building it on first request from the type's
 * numeric code. Instances are keyed by the enum constant's name, so repeated calls for a type
 * return the same object.
 */
package com.lanrenor.core.serialization.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerializationCodecFactory {

	/**
	 * Shared, public cache keyed by type.name(), for example "OBJECT_MARSHALLING".
	 */
	public final static Map<String, ISerializationCodec> encoderMap = new ConcurrentHashMap<>(2, 0.75f, 10);

	public static synchronized ISerializationCodec getEncoder(SerializationCodecType type) {
		if (encoderMap.containsKey(type.name())) {
			return encoderMap.get(type.name());
		} else {
			ISerializationCodec encoder = null;
			// Code 0 builds Java serialization and 1 builds marshalling; any other code stores
			// nothing and the lookup below returns null.
			switch (type.getCodec()) {
			case 0:
				encoder = new ObjectSerializationCodec(type.name());
				break;
			case 1:
				encoder = new ObjectMarshallingCodec(type.name());
				break;				
			default:
				break;
			}
			if (encoder != null) {
				encoderMap.putIfAbsent(type.name(), encoder);
			}
			// Read back from the map so the cached instance, not a duplicate, is returned.
			return encoderMap.get(type.name());
		}
	}
}
