// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here.
package com.cisco.msg;

import javax.jms.JMSException;

/**
 * Thrown when a tabular message has no row of the number asked for.
 */
public class NoSuchRowException extends JMSException {

	private static final long serialVersionUID = 1L;

	public NoSuchRowException(String reason) {
		super(reason);
	}
}
