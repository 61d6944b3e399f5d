// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here.
package com.cisco.msg;

import javax.jms.JMSException;

/**
 * Thrown when a message is given a name or a value that it cannot take, or is asked for a value as a
 * type that the value does not have.
 */
public class IllegalArgumentException extends JMSException {

	private static final long serialVersionUID = 1L;

	public IllegalArgumentException() {
		super("Illegal argument");
	}

	public IllegalArgumentException(String reason) {
		super(reason);
	}
}
