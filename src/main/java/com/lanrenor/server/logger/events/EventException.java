package com.lanrenor.server.logger.events;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown when a logger cannot handle an event.
 */
public class EventException extends LanrenorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause so the logger's own failure stays in the stack trace.
	 */
	public EventException(String message, Throwable cause) {
		super(message, cause);
	}
}
