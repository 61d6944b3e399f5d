// Stand-in for Cisco's CCBU infrastructure library (jmx.AbstractDynamicMBean), which cannot be had here:
// the infrastructure's MBeans live in the platform MBean server.
package com.cisco.ccbu.infra.jmx;

import java.lang.management.ManagementFactory;

import javax.management.DynamicMBean;
import javax.management.MBeanServer;

/**
 * Base of the infrastructure's MBeans.
 */
public abstract class AbstractDynamicMBean implements DynamicMBean {

	/**
	 * @return the MBean server that holds the infrastructure's MBeans: the platform MBean server
	 */
	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
