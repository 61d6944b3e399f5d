package com.lanrenor.server.controller;

/**
 * Counts the callers that a configuration (revision) of an application
 * handles: it is bound in the session of each of them.
 */
public class ActiveSessionCounter extends InstanceCounter {

	private static final long serialVersionUID = 1L;

	/**
	 * @return The number of sessions this counter is bound in.
	 */
	public int getActiveSessionCount() {
		// The instance count is read as the count of sessions the counter is bound in.
		return getInstanceCount();
	}
}
