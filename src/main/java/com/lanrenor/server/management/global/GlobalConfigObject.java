package com.lanrenor.server.management.global;

/**
 * The server side of the JMX bean that shows the global configuration of the server
 * (AbstractGlobalConfig).
 */
public final class GlobalConfigObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	private static final GlobalConfigObject instance = new GlobalConfigObject();

	private GlobalConfigObject() {
	}

	public static GlobalConfigObject getInstance() {
		return instance;
	}
}
