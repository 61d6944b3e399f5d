package com.lanrenor.core.vfc;

/**
 * Thrown when a VoiceXML object is built or printed with invalid content.
 */
public class VException extends Exception {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	public VException(String message) {
		super(message);
	}
}
