package com.lanrenor.server.management.application;

/**
 * Base class of the JMX bean that shows the data of one voice application. The beans come
 * from the management library (see MBeanLoader); the OAMPManager makes one for
 * each application, calls init and registers it.
 */
public abstract class AbstractApplicationData {

	/** The application this bean is for. */
	protected String applicationName = null;

	/**
	 * Null until init runs. One object serves every application, so applicationName is what ties
	 * this bean to its application.
	 */
	protected ApplicationDataObject applicationData = null;

	public void init(String appName, ApplicationDataObject object) {
		this.applicationName = appName;
		this.applicationData = object;
	}
}
