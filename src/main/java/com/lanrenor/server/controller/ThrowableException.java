package com.lanrenor.server.controller;

/**
 * An event raised in a call, such as a VoiceXML event or a throw element,
 * carried as an exception so that the call flow can find its handler by the
 * event's code.
 */
public class ThrowableException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String type;
	/**
	 * The key the call flow matches handlers on; Exception keeps the message.
	 */
	private final String code;

	/**
	 * @param type    The type of the event, e.g. "VXML Event".
	 * @param code    The code (name) of the event.
	 * @param message The message that came with the event.
	 * @param cause   The exception that caused the event, or null.
	 */
	public ThrowableException(String type, String code, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}
}
