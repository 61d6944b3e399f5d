package com.lanrenor.server.management.callservices;

/**
 * Base class of the JMX bean that shows the product information (versions,
 * licensed ports, gateway adapters): CallServicesInfo, built with the server
 * (see MBeanLoader); the OAMPManager hands it its server-side object and
 * registers it.
 */
public abstract class AbstractCallServicesInfo {

	/**
	 * Null until setCallServicesInfo runs. Every getter of CallServicesInfo reads it.
	 */
	protected CallServicesInfoObject callServicesInfo = null;

	public void setCallServicesInfo(CallServicesInfoObject object) {
		this.callServicesInfo = object;
	}
}
