// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here.
package com.cisco.msg;

import javax.jms.JMSException;

/**
 * Thrown when a header of a message that has no value is read.
 */
public class NullValueException extends JMSException {

	private static final long serialVersionUID = 1L;

	public NullValueException(String header) {
		super("No value is set for " + header);
	}
}
