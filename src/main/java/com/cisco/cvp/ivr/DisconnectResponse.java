/*
 * Represents a VXML response that disconnects a call with a release code. It gives the code's
 * status name, flags code 4 as abnormal, switches to the client's disconnect template before VXML
 * is generated, and adds the code to string and dump output.
 */
package com.cisco.cvp.ivr;

import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.subsystem.CVPConstants;

import java.io.PrintStream;

public class DisconnectResponse extends VXMLResponse {
	protected int _callReleaseCode;

	DisconnectResponse(final IVRCall call, final int callReleaseCode) {
		super(Response.Type.Disconnect, call);
		_callReleaseCode = callReleaseCode;
	}
	
	public int getCallReleaseCode() { return _callReleaseCode; }
	
	public String getCauseCodeName() {
		try {
			// -1 maps to "NONE", any other code to its status name, and an exception from that
			// lookup yields "UNKNOWN".
			if (_callReleaseCode == -1) {
				return "NONE";
			} else {
				return CVPConstants.STATUS.toString(_callReleaseCode);
			}
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}
	
	public boolean isAbnormalDisconnect() {
		return _callReleaseCode == 4;
	}
	
	
	protected void preGenerateVXML(boolean resend, VBClient client)
	{
		// The template is set after the superclass step, so it overrides whatever template that
		// step chose.
		super.preGenerateVXML(resend, client);
		
		// Make sure we use the proper template
		setVXMLTemplateName(client.getDisconnectTemplateName());
	}
		
	
	public String toString() {
		return new StringBuilder("[DisconnectResponse: ")
					.append("CALLGUID=" )
					.append(getCallId())
					.append(" CallReleaseCode=")
					.append(_callReleaseCode)
					.append(']')
					.toString();
	}
	
	public void dump(PrintStream os, int level) {
		super.dump(os, level);
		// The release code is printed one indent level below the superclass dump output.
		level++;
		Logging.indent(os, level);
		os.println("CallReleaseCode: " + _callReleaseCode);
	}
	
}
