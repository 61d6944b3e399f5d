package com.cisco.cvp.ivr;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.Disconnect;
import com.cisco.cvp.subsystem.CVPConstants;

import javax.jms.JMSException;

/**
 * Message processor for the DISCONNECT message from T-server.
 * This class provides the implementation for non-GW type clients.
 * 
 * @see Message
 * 
 */
public class DisconnectTask extends CallTask {

	/**
	 * Release code from ICM. 	*/
	protected int _callReleaseCode = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param callID
	 *            ID associated with the call
	 * @param dnis
	 *            DNIS of the call
	 * @param msg
	 *            Call Server message to be handled
	 * @param call
	 *            Call associated with the task
	 */
	public DisconnectTask(String callID, String dnis, ClientBaseMessage msg, IVRCall call) {
		super(callID, dnis, msg, call);
	}

	/**
	 * Retrieves the ICM Release code from the message and stores it.
	 * 
	 * @throws javax.jms.JMSException if there is a problem with the JMS
	 * @throws com.cisco.cvp.ivr.IVRException 
	 */
	protected void init() throws JMSException, IVRException	{
		// The message is assumed to carry a Disconnect; any other payload fails here with a
		// ClassCastException before the release code is stored.
		Disconnect disconnectReq = (Disconnect)_msg.getMessage();
		
		// now, get our params for the required parameters
		_callReleaseCode = disconnectReq.getCauseCode(); 
	}
	
	/**
	 * This name is used only for tracing. A code of -1 gives "NONE", and any exception from the
	 * status lookup gives "UNKNOWN", so tracing a disconnect never throws.
	 */
	private String getCauseCodeName() {
		try {
			if (_callReleaseCode == -1) {	// -1 is reported as no cause code
				return "NONE";
			}
			return CVPConstants.STATUS.toString(_callReleaseCode);
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

	/**
	 * Processes the message to create a DisconnectResponse.
	 * 
	 * @param call
	 *            Call associated with the task
	 * @throws com.cisco.cvp.ivr.IVRException if an error occurs
	 * @return Response
	 * 
	 * @see CallTask#generateResponse(IVRCall)
	 */
	protected Response generateResponse( IVRCall call)
			throws IVRException {

		DisconnectResponse resp = new DisconnectResponse( call, _callReleaseCode);
		
		// The guard keeps the trace string, including the name lookup, from being built when level
		// 1 tracing is off.
		if (_svcMgr.willTrace(1L)) {
			_svcMgr.trace(IVRConstants.TR_CALL, "CALLGUID=" + getCallID() + " DNIS=" + getDNIS() + " DisconnectResponse generated - CallReleaseCode: " + _callReleaseCode + "," + getCauseCodeName(), this, "generateResponse");
		}
				
		return resp;
	}



}
