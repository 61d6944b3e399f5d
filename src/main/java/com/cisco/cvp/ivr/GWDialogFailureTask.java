/*
 * Turns a dialog failure for a GW client into a GWDialogFailureResponse, which renders the
 * client's disconnect template with a fixed cause code, so the inherited status code appears only
 * in the trace.
 */
package com.cisco.cvp.ivr;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;

class GWDialogFailureTask extends DialogFailureTask {
	
	 public GWDialogFailureTask( String callID, String dnis, ClientBaseMessage msg, IVRCall call)
	 {
	   super( callID, dnis, msg, call);
	 }
		
	 protected Response generateResponse( IVRCall call) throws IVRException
	 {
		 GWDialogFailureResponse resp = new GWDialogFailureResponse( call);
		 
		 // The trace string is built only when level 1 tracing is on.
		 if (_svcMgr.willTrace(1L)) {
			 _svcMgr.trace(IVRConstants.TR_CALL, "CALLGUID=" + getCallID() + " GWDialogFailureResponse generated - StatusCode: " + _statusCode, this, "generateResponse");
		 }
	
		 return resp;
	 }
}
