package com.lanrenor.server.debugger.util;

/**
 * Wraps a failure of the debugger's remote activity calls.
 */
public class DebugRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the failure as the cause, so its type and stack trace stay reachable.
	 */
	public DebugRuntimeException(Throwable cause) {
		super(cause);
	}
}
