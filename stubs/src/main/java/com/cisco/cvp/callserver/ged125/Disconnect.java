// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 DISCONNECT (RELEASE) sent by the call server to end the VRU leg of a call.
package com.cisco.cvp.callserver.ged125;

/**
 * A disconnect, with its cause code (-1: none).
 */
public class Disconnect extends Ged125Message {

	private static final long serialVersionUID = 1L;

	private int causeCode = CauseCode.CAUSE_NONE.getCauseCode();

	public Disconnect() {
	}

	public void setCauseCode(int causeCode) {
		this.causeCode = causeCode;
	}

	public int getCauseCode() {
		return causeCode;
	}

	@Override
	public String getTrace() {
		return "DISCONNECT{causeCode=" + causeCode + '}';
	}
}
