// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the DIALOGUE_FAILURE the call server sends when it cannot go on with a call.
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the DIALOGUE_FAILURE the call server sends when it cannot go on with a call.
 */
public class ClientDialogFailureEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;
}
