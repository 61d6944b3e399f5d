// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the CALL_NEW a voice browser's new call becomes.
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the CALL_NEW a voice browser's new call becomes.
 */
public class ClientNewCallEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;

	private String clientUui;

	public void setClientUui(String clientUui) {
		this.clientUui = clientUui;
	}
}
