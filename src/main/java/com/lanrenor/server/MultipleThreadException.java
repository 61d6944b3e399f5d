package com.lanrenor.server;

/**
 * Thrown when a second thread works on a call whose ControllerData another
 * thread already owns.
 */
public class MultipleThreadException extends LanrenorException {

	private static final long serialVersionUID = 1L;

	public MultipleThreadException(String message) {
		// Only a message is given, so the stack trace flag stays true.
		super(message);
	}
}
