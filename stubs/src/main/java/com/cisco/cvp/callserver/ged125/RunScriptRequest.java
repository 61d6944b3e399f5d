// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the GED-125 RUN_SCRIPT_REQ: the call server asks the VXML Server to run a VRU script (a micro-app).
package com.cisco.cvp.callserver.ged125;

/**
 * A run-script request: the VRU script name (e.g. "GD,enter_account,A"), its configuration parameter,
 * the invoke id the result must answer, and the call variables.
 */
public class RunScriptRequest extends CallVariableMessage {

	private static final long serialVersionUID = 1L;

	/** No feature (the feature type of a plain micro-app request). */
	public static final int NO_FEATURE = -1;

	private final long invokeID;
	private final String scriptID;

	public String _scriptConfiguration;
	public String _callerEnteredDigits = "";
	public int _routerCallKey;
	public int _routerCallKeyDay;

	private int featureType = NO_FEATURE;
	private String featureParam1 = "";
	private String featureParam2 = "";

	/**
	 * @param invokeID the request's invoke id
	 * @param scriptID the VRU script name
	 * @param scriptConfiguration the VRU script configuration parameter
	 */
	public RunScriptRequest(long invokeID, String scriptID, String scriptConfiguration) {
		this.invokeID = invokeID;
		this.scriptID = scriptID;
		this._scriptConfiguration = scriptConfiguration;
	}

	public String get_scriptID() {
		return scriptID;
	}

	public long getInvokeID() {
		return invokeID;
	}

	public int get_featureType() {
		return featureType;
	}

	public String get_featureParam1() {
		return featureParam1;
	}

	public String get_featureParam2() {
		return featureParam2;
	}

	@Override
	public String getTrace() {
		return "RUN_SCRIPT_REQ{invokeID=" + invokeID + " scriptID=" + scriptID + " config=" + _scriptConfiguration
				+ " routerCallKey=" + _routerCallKeyDay + '/' + _routerCallKey + ' ' + traceVariables() + '}';
	}
}
