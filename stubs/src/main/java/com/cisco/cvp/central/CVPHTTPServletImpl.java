// Stand-in for Cisco's CVP infrastructure servlet (com.cisco.cvp.central), which cannot be had here:
// loaded at the web application's start, it starts the ICM stand-in and the VXML subsystem on the
// in-process message bus; its manual shutdown stops the infrastructure.
package com.cisco.cvp.central;

import com.cisco.ccbu.infra.snmp.SNMPDispatcher;
import com.cisco.ccbu.infra.statistics.StatsManager;
import com.cisco.ccbu.infra.threads.ThreadManager;
import com.cisco.cvp.icm.standin.IcmStandIn;
import com.cisco.cvp.vxml.VXMLSubsystem;

import javax.jms.JMSException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The servlet that starts and stops the CVP infrastructure in the web application.
 */
public final class CVPHTTPServletImpl extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts the subsystems of the web application: the ICM stand-in, then the VXML subsystem.
	 *
	 * @throws ServletException if the ICM stand-in cannot join the bus
	 */
	@Override
	public void init() throws ServletException {
		try {
			IcmStandIn.start();
		} catch (JMSException e) {
			throw new ServletException("The ICM stand-in cannot join the message bus", e);
		}
		VXMLSubsystem.getSingleton();
	}

	/**
	 * Stops the infrastructure: its thread pools, the statistics and SNMP dispatchers, and the log file.
	 */
	public static void manualInfrastructureShutdown() {
		ThreadManager.shutdown();
		StatsManager.shutdown();
		SNMPDispatcher.shutdown();
		CVPInfraMgr.infraLoggingShutdown();
	}
}
