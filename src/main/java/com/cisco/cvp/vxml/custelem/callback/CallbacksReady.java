package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Decision element that asks the callback servlet for the next callback ready to place. It exits
 * yes, no or error.
 */
public class CallbacksReady extends DecisionElementBase implements
		ElementInterface {

	public static final String ELEMENT_NAME = "Callbacks Ready";
	public static final String ELEMENT_DESCRIPTION = "This custom element is responsible for retrieving "
			+ CallbackConstants.NEW_LINE
			+ "the next scheduled callback ready for callback.";
	public static final String METHOD_NAME = "CallbacksReady";

	/*
	 * Exit states
	 */
	public static final String EXIT_STATE_YES = "yes";
	public static final String EXIT_STATE_NO = "no";
	public static final String EXIT_STATE_ERROR = "error";

	/*
	 * Exit state descriptions
	 */
	public static final String EXIT_STATE_YES_DESCRIPTION = "This exit state means a callback is ready.";
	public static final String EXIT_STATE_NO_DESCRIPTION = "This exit state means a callback is not ready.";
	public static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured "
			+ CallbackConstants.NEW_LINE + " when trying to get callbacks ready.";
	/**
	 * These fields serve only sendHttpRequest() and the setters. doDecision declares locals with
	 * the same names and never reads them.
	 */
	private String type = null;

	private String gw_loc = null;

	/*
	 * The servlet URL.
	 */
	private String URL = null;

	/** The time (in milliseconds) that the element will use as a timeout for it's HTTP request. */
	private int _timeout = 10000;

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getDisplayFolderName() {
		return "Cisco/Callback";
	}

	@Override
	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	@Override
	public Setting[] getSettings() throws ElementException {
		// type is required and offers the single choice "absolute", which is also its default. loc
		// is optional.
		Setting[] settingArray = new Setting[2];

		settingArray[0] = new Setting("type", "type",
				"Criteria to use to check for \"ready\".",
				true, true, false, new String[] { "absolute" });

		settingArray[0].setDefaultValue("absolute");

		settingArray[1] = new Setting("loc", "loc",
				"Gateway location returned from the Validate element probe.",
				false, true, true, 3);

		return settingArray;
	}

	@Override
	public ExitState[] getExitStates() throws ElementException {

		ExitState[] exitStateArray = new ExitState[3];

		exitStateArray[0] = new ExitState(EXIT_STATE_YES, EXIT_STATE_YES,
				EXIT_STATE_YES_DESCRIPTION);

		exitStateArray[1] = new ExitState(EXIT_STATE_NO, EXIT_STATE_NO,
				EXIT_STATE_NO_DESCRIPTION);

		exitStateArray[2] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR,
				EXIT_STATE_ERROR_DESCRIPTION);

		return exitStateArray;
	}

	@Override
	public ElementData[] getElementData() throws ElementException {

		ElementData[] elementDataArray = new ElementData[5];

		elementDataArray[0] = new ElementData(
				"callbacksReady",
				"This is a boolean indicating whether callbacks are ready");

		elementDataArray[1] = new ElementData("dn",
				"Destination for outbound call.");
		elementDataArray[2] = new ElementData(
				"cli",
				"The calling line ID to be used on the callback.");
		elementDataArray[3] = new ElementData(
				"rna",
				"Ring No Answer timeout for the callback, in seconds. (Default is 30)");
		elementDataArray[4] = new ElementData(
				"uui",
				"The user-to-user information to include on the callback.");

		return elementDataArray;
	}


	/**
	 * Every return path logs "Element Exit". No request is sent when the servlet URL or the type
	 * is missing.
	 */
	public String doDecision(String name, DecisionElementData decisionData)
			throws ElementException {

		decisionData.addToLog(METHOD_NAME, "Element Entry");

		//initialize the exit state
		String toReturn = null;
		
		//Callback Servlet URL
		String URL = (String) decisionData.getSessionData("_ccbServlet");
		
		if (URL == null || "".equals(URL)) {
			toReturn = EXIT_STATE_ERROR;
			
			decisionData
					.logWarning("doDecision - The URL is empty or null.");
			
			decisionData.addToLog(METHOD_NAME, "Element Exit");
			return toReturn;
		}
		
		//element setting - type
		DecisionElementConfig config = decisionData.getDecisionElementConfig();
		
		String type = config.getSettingValue("type", decisionData);
		
		if (type == null || "".equals(type)) {
			
			toReturn = EXIT_STATE_ERROR;
			
			decisionData.logWarning("doDecision - The type is empty or null.");
			
			decisionData.addToLog(METHOD_NAME, "Element Exit");
			return toReturn;
		}
		
		//element setting - GW loc
		String gw_loc = config.getSettingValue("loc", decisionData);
		
		// See if the timeout was supplied.
		int _timeout = 10000;  // Default timeout to wait for Servlet
		// The session value is in seconds: "15" becomes 15000 ms. A non-numeric value throws
		// NumberFormatException out of doDecision.
		String timeoutTemp = (String) decisionData.getSessionData("_ccbServletReqTimeout");
		if (timeoutTemp != null && !timeoutTemp.equals(""))
		{
			_timeout =  Integer.valueOf(timeoutTemp) * 1000;
		}


		// Send the HTTPClient request
		HttpClientMgr httpClient = new HttpClientMgr(URL, createQueryParams(type, gw_loc), _timeout);

		// Only HTTP 200 counts as a delivered request. The XML status is checked separately.
		if (httpClient.getStatusCode() != 200) {
			toReturn = EXIT_STATE_ERROR;

			decisionData
					.logWarning("doDecision- Error while sending CallbacksReady request to CallbackServlet "
							+ CallbackConstants.NEW_LINE
							+ httpClient.getError());
		} else {

			String resultStatus = httpClient.getXMLReturnStatus();

			if (resultStatus != null && "success".equals(resultStatus)) {

				// Retrieve the callbacks ready
				String _isCallbacksReadyString = String
						.valueOf((Object) httpClient.getValue("callbacksReady"));

				// Retrieve additional data
				String _dn = (String) httpClient.getValue("dn");
				String _cli = (String) httpClient.getValue("cli");
				// String.valueOf on a missing value yields the text "null", so this and the
				// callbacksReady value are never null. Their element data is always set.
				String _rna = String.valueOf((Object) httpClient.getValue("rna"));
				String _uui = (String) httpClient.getValue("uui");

				// Element data types: 0 = string, 1 = integer, 3 = boolean
				if (_isCallbacksReadyString != null) {
					decisionData.setElementData("callbacksReady",
							_isCallbacksReadyString, 3,
							httpClient.getLog("callbacksReady"));
				}

				if (_dn != null) {
					decisionData.setElementData("dn", _dn,
							0,
							httpClient.getLog("dn"));
				}

				if (_cli != null) {
					decisionData.setElementData("cli", _cli,
							0,
							httpClient.getLog("cli"));
				}

				if (_rna != null) {
					decisionData.setElementData("rna", _rna,
							1,
							httpClient.getLog("rna"));
				}

				if (_uui != null) {
					decisionData.setElementData("uui", _uui,
							0,
							httpClient.getLog("uui"));
				}

				// Only "true" in any letter case gives yes. Missing values ("null") and anything
				// else give no.
				if (Boolean.valueOf(_isCallbacksReadyString).booleanValue() == true) { // callbacks ready
					toReturn = EXIT_STATE_YES;
				} else { // no callbacks ready
					toReturn = EXIT_STATE_NO;
				}

			} else {
				toReturn = EXIT_STATE_ERROR;

				decisionData.logWarning("doDecision- \"" + resultStatus
						+ "\" returned from sending " + METHOD_NAME
						+ " request to CallbackServlet");
			} // xmlReturnStatus
		} // Status Code

		decisionData.addToLog(METHOD_NAME, "Element Exit");
		return toReturn;
	}

	/**
	 * This method is used to create the query parameters to be sent to the
	 * CallbackServlet.
	 * 
	 * @param type the criteria to use to check for "ready"
	 * @param gw_loc the gateway location
	 * @return params - the query parameters that will be sent
	 */
	public Map<String, String> createQueryParams(String type, String gw_loc)
    {
		// method is always sent. type and loc are added only when non-empty.
		Map<String, String> queryParams = new HashMap<String, String>(10);
		
		// Store the method in the query params
		queryParams.put("method", METHOD_NAME);
		
		//	Type
		if (type != null && !"".equals(type))
		{
			queryParams.put("type",type);
		}
		
		//	GW Location
		if (gw_loc != null && !"".equals(gw_loc))
		{
			queryParams.put("loc", gw_loc);
		}

		return queryParams;
	}

	/**
	 * This method is invoked to call the HttpClientMgr which has the actual
	 * attempt to send an HTTP GET request to the Callback servlet and it
	 * builds and returns the HttpClientMgr object.
	 * 
	 * @return httpClient - the HttpClientMgr object built with variables
	 *         resulting from the HTTP GET request.
	 */
	public HttpClientMgr sendHttpRequest() {

		// Instantiate the HttpClientMgr
		// Specifying the _timeout variable (will default to 10000 if none specified.
		HttpClientMgr httpClient = new HttpClientMgr(URL, createQueryParams(type, gw_loc), _timeout);

		// Return the HttpClientMgr
		return httpClient;
	}

	/**
	 * Setters fill the fields used by sendHttpRequest(), not by doDecision().
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setGWLoc(String gw_loc) {
		this.gw_loc = gw_loc;
	}
	
	public String getURI() {
		return (URL);
	}

	public void setURI(String URL) {
		this.URL = URL;
	}
}
