package com.lanrenor.server.management.callservices;

import java.io.IOException;
import java.util.Vector;

/**
 * The product information bean (scope=Info): shows what the CallServicesInfoObject
 * that the OAMPManager hands it tells of the product and its licence.
 */
public class CallServicesInfo extends AbstractCallServicesInfo implements CallServicesInfoMBean {

	public String getProductName() {
		// Every getter needs setCallServicesInfo to have run first. Before that, callServicesInfo
		// is null and the call throws NullPointerException.
		return callServicesInfo.getProductName();
	}

	public String getProductVersion() {
		return callServicesInfo.getProductVersion();
	}

	public String getLicensedPorts() {
		return callServicesInfo.getLicensedPorts();
	}

	public String getLicenseExpirationDate() {
		return callServicesInfo.getLicenseExpirationDate();
	}

	public String[] getLicensedGWAdapters() {
		return callServicesInfo.getLicensedGWAdapters();
	}

	public String getApplicationServer() {
		return callServicesInfo.getApplicationServer();
	}

	public Vector getComponentVersions() throws IOException {
		// An IOException from the server-side object passes straight through to the JMX caller.
		return callServicesInfo.getComponentVersions();
	}
}
