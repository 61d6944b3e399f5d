package com.lanrenor.server.management.global;

/**
 * Base class of the JMX bean that shows the global configuration of the server.
 * The bean comes from the management library (see MBeanLoader); the OAMPManager
 * hands it its server-side object and registers it.
 */
public abstract class AbstractGlobalConfig {

	/**
	 * Null until setGlobalConfig hands in the GlobalConfigObject.
	 */
	protected GlobalConfigObject globalConfig = null;

	public void setGlobalConfig(GlobalConfigObject object) {
		this.globalConfig = object;
	}
}
