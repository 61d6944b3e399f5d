package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown by an element, or by the API an element uses, when it cannot do its work.
 */
public class ElementException extends LanrenorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor passes straight to LanrenorException, so callers can catch an
	 * ElementException as one.
	 */
	public ElementException(String message) {
		super(message);
	}

	public ElementException(Throwable cause) {
		super(cause);
	}

	public ElementException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementException(String message, Throwable cause, boolean showStackTrace) {
		super(message, cause, showStackTrace);
	}
}
