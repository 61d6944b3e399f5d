package com.lanrenor.server.licensing;

/**
 * Thrown while the server runs when its licence no longer allows it to.
 */
public class LicenseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is an unchecked exception, so it can be thrown from any call while the server runs.
	 */
	public LicenseRuntimeException(String message) {
		super(message);
	}
}
