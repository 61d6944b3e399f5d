// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 call event ids that the VXML Server reports in an EVENT_REPORT.
package com.cisco.cvp.callserver.ged125;

/**
 * A call event id.
 */
public enum EventID {
	ANSWER, DISCONNECT
}
