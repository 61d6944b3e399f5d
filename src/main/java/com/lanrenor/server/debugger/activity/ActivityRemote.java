package com.lanrenor.server.debugger.activity;

import com.lanrenor.server.controller.GlobalConfigLoader;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Client side of an activity MBean: the subclasses make a proxy of the MBean
 * over a JMX connection to the debugger port of the server on this machine
 * (/config/debugger/port of the global configuration).
 */
public abstract class ActivityRemote
{
	/**
	 * Set by the subclasses in getMBeanProxy.
	 */
	protected ActivityMBean mbeanProxy = null;

	private JMXConnector connector = null;

	/**
	 * @return the proxy of the MBean, made on first use
	 */
	protected abstract ActivityMBean getMBeanProxy();

	/**
	 * Opens, on first use, the JMX connection to the debugger port.
	 *
	 * @throws IOException if the server cannot be reached
	 */
	protected synchronized MBeanServerConnection getRemoteConnection() throws IOException
	{
		// The connection is opened once and reused. If connect throws, connector stays null and
		// the next call tries again.
		if (connector == null)
		{
			// Must match the URL served by DebuggerManager.startDebugMode, so both sides read the
			// same debuggerPort.
			JMXServiceURL url = new JMXServiceURL(
					"service:jmx:rmi:///jndi/rmi://localhost:" + GlobalConfigLoader.debuggerPort + "/jmxrmi" );
			connector = JMXConnectorFactory.connect( url );
		}
		return connector.getMBeanServerConnection();
	}
}
