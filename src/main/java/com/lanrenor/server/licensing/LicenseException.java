package com.lanrenor.server.licensing;

/**
 * Thrown when the server's licence cannot be read or does not allow the server to run.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so every caller that reads the licence must handle a licence
	 * that cannot be used.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
