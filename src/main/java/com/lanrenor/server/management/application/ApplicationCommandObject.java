package com.lanrenor.server.management.application;

/**
 * The server side of the JMX beans that run commands on the voice applications
 * (AbstractApplicationCommand); one instance serves the beans of every application.
 */
public final class ApplicationCommandObject {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final ApplicationCommandObject instance = new ApplicationCommandObject();

	private ApplicationCommandObject() {
	}

	public static ApplicationCommandObject getInstance() {
		return instance;
	}
}
