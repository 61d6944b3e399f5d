// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here.
package com.cisco.msg;

import javax.jms.JMSException;

/**
 * Thrown when a message has no value of the name asked for.
 */
public class NoSuchArgumentException extends JMSException {

	private static final long serialVersionUID = 1L;

	public NoSuchArgumentException(String name) {
		super("No such argument: " + name);
	}
}
