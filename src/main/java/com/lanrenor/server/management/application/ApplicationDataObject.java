package com.lanrenor.server.management.application;

/**
 * The server side of the JMX beans that show the data of the voice applications
 * (AbstractApplicationData); one instance serves the beans of every application.
 */
public final class ApplicationDataObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final ApplicationDataObject instance = new ApplicationDataObject();

	private ApplicationDataObject() {
	}

	public static ApplicationDataObject getInstance() {
		return instance;
	}
}
