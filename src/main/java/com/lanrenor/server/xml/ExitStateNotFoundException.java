package com.lanrenor.server.xml;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown when the call flow holds no exit state or event handler for an
 * element's exit or for an event.
 */
public class ExitStateNotFoundException extends LanrenorException {

	/**
	 * Fixed at 1 so serialized instances stay readable across compatible builds.
	 */
	private static final long serialVersionUID = 1L;

	public ExitStateNotFoundException(String message) {
		super(message);
	}
}
