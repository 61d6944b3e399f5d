// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 cause codes that the VXML Server reports.
package com.cisco.cvp.callserver.ged125;

/**
 * A call-event cause code and its GED-125 number.
 */
public enum CauseCode {
	CAUSE_NONE(-1),
	CAUSE_NORMAL_COMPLETION(1),
	CAUSE_CALL_TRANSFERRED(3);

	private final int code;

	CauseCode(int code) {
		this.code = code;
	}

	public int getCauseCode() {
		return code;
	}
}
