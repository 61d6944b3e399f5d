package com.lanrenor.server.management.global;

/**
 * Base class of the JMX bean that runs commands on the whole server. The bean
 * comes from the management library (see MBeanLoader); the OAMPManager hands it
 * its server-side object and registers it.
 */
public abstract class AbstractGlobalCommand {

	/**
	 * Null until setGlobalCommand hands in the GlobalCommandObject.
	 */
	protected GlobalCommandObject globalCommand = null;

	public void setGlobalCommand(GlobalCommandObject object) {
		this.globalCommand = object;
	}
}
