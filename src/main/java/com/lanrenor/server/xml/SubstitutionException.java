package com.lanrenor.server.xml;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown when a substitution tag or value cannot be parsed or evaluated.
 */
public class SubstitutionException extends LanrenorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause.
	 */
	public SubstitutionException(String message) {
		super(message);
	}
}
