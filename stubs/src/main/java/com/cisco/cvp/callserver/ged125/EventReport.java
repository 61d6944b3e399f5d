// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 EVENT_REPORT with which the VXML Server tells the call server of a call event.
package com.cisco.cvp.callserver.ged125;

/**
 * A call event report: the event id and its cause code.
 */
public class EventReport extends Ged125Message {

	private static final long serialVersionUID = 1L;

	private EventID eventID;
	private int causeCode = CauseCode.CAUSE_NONE.getCauseCode();

	public EventReport() {
	}

	public void setEventID(EventID eventID) {
		this.eventID = eventID;
	}

	public void setCauseCode(int causeCode) {
		this.causeCode = causeCode;
	}

	@Override
	public String getTrace() {
		return "EVENT_REPORT{eventID=" + eventID + " causeCode=" + causeCode + '}';
	}
}
