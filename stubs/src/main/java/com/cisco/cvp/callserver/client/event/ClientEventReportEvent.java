// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the EVENT_REPORT that tells the call server of a call event (answer, disconnect).
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the EVENT_REPORT that tells the call server of a call event (answer, disconnect).
 */
public class ClientEventReportEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;
}
