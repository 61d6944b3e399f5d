// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the RUN_SCRIPT_REQ with which the call server asks for the next micro-app.
package com.cisco.cvp.callserver.client.event;

import com.cisco.cvp.callserver.ged125.RunScriptRequest;

/**
 * Client message: the run-script request for the next micro-app; its body is a {@link RunScriptRequest}.
 */
public class ClientRunScriptRequestEvent extends ClientBaseMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public RunScriptRequest getMessage() {
		return (RunScriptRequest) super.getMessage();
	}
}
