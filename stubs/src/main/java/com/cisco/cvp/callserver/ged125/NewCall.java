// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 NEW_CALL body, which the VXML Server sends with an ICM label request.
package com.cisco.cvp.callserver.ged125;

/**
 * A new-call body: the call's GUID, DNIS, ANI, dialed number and call variables.
 */
public class NewCall extends CallVariableMessage {

	private static final long serialVersionUID = 1L;

	private String callGUID;
	private String dnis;
	private String ani;
	private String dialedNumber;

	public NewCall() {
	}

	public void setCallGUID(String callGUID) {
		this.callGUID = callGUID;
	}

	public void setDNIS(String dnis) {
		this.dnis = dnis;
	}

	public void setANI(String ani) {
		this.ani = ani;
	}

	public void setDialedNumber(String dialedNumber) {
		this.dialedNumber = dialedNumber;
	}

	@Override
	public String getTrace() {
		return "NEW_CALL{callGUID=" + callGUID + " DNIS=" + dnis + " ANI=" + ani + " dialedNumber=" + dialedNumber
				+ ' ' + traceVariables() + '}';
	}
}
