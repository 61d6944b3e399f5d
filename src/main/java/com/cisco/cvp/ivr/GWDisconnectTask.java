package com.cisco.cvp.ivr;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;

import javax.jms.JMSException;

/**
 * Message processor for the DISCONNECT message from T-server.
 * This class is only for the GW type clients.
 * 
 * @see Message
 * 
 */
public class GWDisconnectTask extends DisconnectTask {
	
	/**
	 * The cause code to pass back to VB as a disconnect param. This should be a String
	 * to be passed along to the disconnect template.
	 */
	protected String _eccDisconnectCauseCode = "";

	public GWDisconnectTask(String callID, String dnis, ClientBaseMessage msg, IVRCall call) {
		super( callID, dnis, msg, call);
	}
	
	/**
	 * Only the release code is read from the message. _eccDisconnectCauseCode keeps its ""
	 * default, so the response sends an empty CauseCode unless a subclass sets the field.
	 */
	@Override
	protected void init() throws JMSException, IVRException {
		//  first retrieve any parameters from the base class
		super.init();
		
		// _eccDisconnectCauseCode is not read from this message
	}
	
	protected Response generateResponse(IVRCall call) throws IVRException {
		// Both codes go to the response, which places the ECC code in the disconnect template.
		GWDisconnectResponse resp = new GWDisconnectResponse( call, _callReleaseCode, _eccDisconnectCauseCode);
		
		if (_svcMgr.willTrace(1L)) {
			_svcMgr.trace(IVRConstants.TR_CALL, "CALLGUID=" + getCallID() + " DNIS=" + getDNIS() + " GWDisconnectResponse generated - CallReleaseCode: " + _callReleaseCode + " ECCDisconnectCauseCode: " + _eccDisconnectCauseCode, this, "generateResponse");
		}
		return resp;
	}

}
