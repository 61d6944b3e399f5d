package com.lanrenor.server.management.global;

/**
 * The server side of the JMX bean that runs commands on the whole server
 * (AbstractGlobalCommand).
 */
public final class GlobalCommandObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	private static final GlobalCommandObject instance = new GlobalCommandObject();

	private GlobalCommandObject() {
	}

	public static GlobalCommandObject getInstance() {
		return instance;
	}
}
