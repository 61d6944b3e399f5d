/*
 * Lists the serialization codecs with numeric codes that the factory switches on, and maps an int
 * back to a constant or a display name.
 */
package com.lanrenor.core.serialization.codec;

public enum SerializationCodecType {
	OBJECT_SERIALIZATION(0), OBJECT_MARSHALLING(1);

	private int codecType = -1;
	private static SerializationCodecType[] _values;

	static {
		// Caches values() once, since each call to values() builds a new array.
		_values = values();
	}

	private SerializationCodecType(int code) {
		this.codecType = code;
	}

	public int getCodec() {
		return this.codecType;
	}

	public static SerializationCodecType getEnum(int type) {
		// Looks up by array position, which matches the codes only because they are declared as 0
		// and 1; getEnum(1) gives OBJECT_MARSHALLING and getEnum(2) gives null.
		if (type >= 0 && type < _values.length) {
			return _values[type];
		} else {
			return null;
		}
	}

	public static String getCodecType(int type) {
		String value = "UNKNOWN";
		switch (type) {
		case 0:
			value = "OBJECT_SERIALIZATION";
			break;
		case 1:
			value = "OBJECT_MARSHALLING";
			break;
		default:
			value = "UNKNOWN";
			break;
		}
		return value;
	}
}
