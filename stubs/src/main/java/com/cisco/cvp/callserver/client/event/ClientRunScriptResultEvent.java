// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the RUN_SCRIPT_RESULT that carries a micro-app's result to the call server.
package com.cisco.cvp.callserver.client.event;

/**
 * Client message: the RUN_SCRIPT_RESULT that carries a micro-app's result to the call server.
 */
public class ClientRunScriptResultEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;
}
