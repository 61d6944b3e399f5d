package com.lanrenor.server.xml;

import com.lanrenor.server.voiceElement.ElementException;

/**
 * Thrown when an element configuration cannot be read, or one of its settings
 * cannot be substituted.
 */
public class ElementConfigException extends ElementException {

	private static final long serialVersionUID = 1L;

	public ElementConfigException(String message) {
		super(message);
	}

	/**
	 * Keeps the exception that stopped the reading or substitution as the cause.
	 */
	public ElementConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementConfigException(String message, Throwable cause, boolean showStackTrace) {
		super(message, cause, showStackTrace);
	}
}
