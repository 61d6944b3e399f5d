// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here.
package com.cisco.msg;

import javax.jms.JMSException;

/**
 * Thrown when a message is asked for a feature that it does not support.
 */
public class UnsupportedException extends JMSException {

	private static final long serialVersionUID = 1L;

	public UnsupportedException(String reason) {
		super(reason);
	}
}
