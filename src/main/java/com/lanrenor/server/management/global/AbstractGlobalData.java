package com.lanrenor.server.management.global;

/**
 * Base class of the JMX bean that shows the global data of the server. The bean
 * comes from the management library (see MBeanLoader); the OAMPManager hands it
 * its server-side object and registers it.
 */
public abstract class AbstractGlobalData {

	/**
	 * Null until setGlobalData hands in the GlobalDataObject.
	 */
	protected GlobalDataObject globalData = null;

	public void setGlobalData(GlobalDataObject object) {
		this.globalData = object;
	}
}
