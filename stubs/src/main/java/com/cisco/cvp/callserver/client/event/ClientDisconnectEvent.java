// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the DISCONNECT with which the call server ends the call.
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the DISCONNECT with which the call server ends the call.
 */
public class ClientDisconnectEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;
}
