package com.lanrenor.server.management.application;

/**
 * Base class of the JMX bean that runs commands of one voice application. The beans come
 * from the management library (see MBeanLoader); the OAMPManager makes one for
 * each application, calls init and registers it.
 */
public abstract class AbstractApplicationCommand {

	/** The application this bean is for. */
	protected String applicationName = null;

	/**
	 * Null until init runs. One object serves every application, so applicationName is what ties
	 * this bean to its application.
	 */
	protected ApplicationCommandObject applicationCommand = null;

	public void init(String appName, ApplicationCommandObject object) {
		this.applicationName = appName;
		this.applicationCommand = object;
	}
}
