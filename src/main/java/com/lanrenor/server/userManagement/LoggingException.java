package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown when the user management database cannot be read or written.
 */
public class LoggingException extends LanrenorException {

	/**
	 * Fixed serialization version. The class adds nothing beyond the message.
	 */
	private static final long serialVersionUID = 1L;

	public LoggingException(String message) {
		super(message);
	}
}
