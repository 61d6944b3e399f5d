package com.lanrenor.server.management.application;

/**
 * The server side of the JMX beans that show the settings of the voice applications
 * (AbstractApplicationConfig); one instance serves the beans of every application.
 */
public final class ApplicationConfigObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final ApplicationConfigObject instance = new ApplicationConfigObject();

	private ApplicationConfigObject() {
	}

	public static ApplicationConfigObject getInstance() {
		return instance;
	}
}
