// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 RUN_SCRIPT_RESULT: the VXML Server reports how a VRU script ended.
package com.cisco.cvp.callserver.ged125;

/**
 * A run-script result: the result code (0 for success, else the error code), the caller-entered digits,
 * the new-transaction flag (1 asks the call server for the next script of a capture) and the call variables.
 */
public class RunScriptResult extends CallVariableMessage {

	private static final long serialVersionUID = 1L;

	public String _callerEnteredDigits = "";
	public int _newTransaction;

	private int resultCode;

	public RunScriptResult() {
	}

	public void set_resultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int get_resultCode() {
		return resultCode;
	}

	@Override
	public String getTrace() {
		return "RUN_SCRIPT_RESULT{resultCode=" + resultCode + " ced=" + _callerEnteredDigits + " newTransaction="
				+ _newTransaction + ' ' + traceVariables() + '}';
	}
}
