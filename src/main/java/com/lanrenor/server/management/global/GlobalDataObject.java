package com.lanrenor.server.management.global;

/**
 * The server side of the JMX bean that shows the global data of the server
 * (AbstractGlobalData).
 */
public final class GlobalDataObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	private static final GlobalDataObject instance = new GlobalDataObject();

	private GlobalDataObject() {
	}

	public static GlobalDataObject getInstance() {
		return instance;
	}
}
