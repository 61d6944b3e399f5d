// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the ICM label request (a NEW_CALL body) sent for the ReqICMLabel path.
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the ICM label request (a NEW_CALL body) sent for the ReqICMLabel path.
 */
public class ClientIcmLabelRequestEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;
}
