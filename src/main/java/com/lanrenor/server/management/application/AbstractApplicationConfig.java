package com.lanrenor.server.management.application;

/**
 * Base class of the JMX bean that shows the settings of one voice application. The beans come
 * from the management library (see MBeanLoader); the OAMPManager makes one for
 * each application, calls init and registers it.
 */
public abstract class AbstractApplicationConfig {

	/** The application this bean is for. */
	protected String applicationName = null;

	/**
	 * Null until init runs. One object serves every application, so applicationName is what ties
	 * this bean to its application.
	 */
	protected ApplicationConfigObject applicationConfig = null;

	public void init(String appName, ApplicationConfigObject object) {
		this.applicationName = appName;
		this.applicationConfig = object;
	}
}
