// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the framework's checked illegal-state exception, named by the logger manager's shutdown methods.
package com.cisco.cvp.callserver.exception;

/**
 * Thrown when a framework component is asked for something its state does not allow.
 */
public class IllegalStateException extends Exception {

	private static final long serialVersionUID = 1L;
}
