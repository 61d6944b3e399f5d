package com.lanrenor.server.management.callservices;

import java.io.IOException;
import java.util.Vector;

/**
 * The JMX interface of the product information bean: the figures of its
 * CallServicesInfoObject.
 */
public interface CallServicesInfoMBean {

	/**
	 * JMX treats this as the standard MBean interface only while its name is the class name plus
	 * MBean.
	 */
	String getProductName();

	String getProductVersion();

	String getLicensedPorts();

	String getLicenseExpirationDate();

	String[] getLicensedGWAdapters();

	String getApplicationServer();

	Vector getComponentVersions() throws IOException;
}
