package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown by the user management API. It carries a numeric code that the user
 * management servlets send back as the <code>code</code> attribute of their
 * error reply (1: database failure, 2: bad request, 4: not found, 5: unknown
 * application, 6-12: invalid user field, 14: no user management database,
 * 15: no query).
 */
public class UserException extends LanrenorException {

	private static final long serialVersionUID = 1L;

	/** The highest code that a user exception may carry. */
	private static final int MAX_CODE = 15;

	private String code;

	/**
	 * Leaves the code null. The servlets then send an empty code attribute.
	 */
	public UserException() {
		super();
	}

	/**
	 * @param msg  The description of the error.
	 * @param code The error code, from 1 to 15.
	 * @throws LanrenorException When the code is not a user management error code.
	 */
	public UserException(String msg, int code) throws LanrenorException {
		super(msg);
		// Codes outside 1 to 15, e.g. 0 or 16, are refused, so every reply code stays in the
		// documented list.
		if (code < 1 || code > MAX_CODE) {
			throw new LanrenorException("The user management error code " + code + " is not valid.");
		}
		// The code is kept as text because the servlets write it straight into the code attribute.
		this.code = String.valueOf(code);
	}

	/**
	 * @return The error code, or null when none was given.
	 */
	public String getCode() {
		return code;
	}
}
