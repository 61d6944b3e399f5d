// Stand-in for Cisco's CVP infrastructure servlet (com.cisco.cvp.central), which cannot be had here:
// only its manual shutdown of the infrastructure is used.
package com.cisco.cvp.central;

import com.cisco.ccbu.infra.snmp.SNMPDispatcher;
import com.cisco.ccbu.infra.statistics.StatsManager;
import com.cisco.ccbu.infra.threads.ThreadManager;

/**
 * The servlet that starts and stops the CVP infrastructure in the web application.
 */
public final class CVPHTTPServletImpl {

	private CVPHTTPServletImpl() {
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
