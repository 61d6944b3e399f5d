// Stand-in for Cisco's CCBU infrastructure library (snmp.SNMPDispatcher), which cannot be had here:
// no SNMP agent runs, so no trap is dispatched and there is nothing to stop.
package com.cisco.ccbu.infra.snmp;

/**
 * Dispatches the alarms as SNMP traps. No SNMP agent runs here: alarms are only logged by the
 * serviceability manager.
 */
public final class SNMPDispatcher {

	private SNMPDispatcher() {
	}

	/**
	 * Stops the dispatcher's threads; none runs here.
	 */
	public static void shutdown() {
		// no dispatcher thread is started by this stand-in
	}
}
