/*
 * Checked exception that codecs throw, usually wrapping the IOException from the underlying
 * encoder or decoder.
 */
package com.lanrenor.core.serialization.codec;

public class SerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializationException() {
	}

	public SerializationException(String s) {
		super(s);
	}

	public SerializationException(String s, Throwable t) {
		super(s, t);
	}

	public SerializationException(Throwable t) {
		super(t);
	}
}
