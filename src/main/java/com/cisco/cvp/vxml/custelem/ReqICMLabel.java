package com.cisco.cvp.vxml.custelem;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Decision element that registers a label request for the call, publishes it to ICM and polls for
 * the answer. It exits with "done" or "error", the two states declared in getExitStates.
 */
public class ReqICMLabel extends DecisionElementBase implements ElementInterface {

	public static final String ELEMENT_NAME = "ReqICMLabel";
	public static final String ELEMENT_DISPLAY_FOLDER_NAME = "Cisco";
	public static final String ELEMENT_DESCRIPTION = "Request ICM Label Element";
	public static final String ELEMENT_DATA_RESULT_NAME = "result";

	public static final String ELEMENT_SETTING_TIMEOUT = "timeout";
	public static final String ELEMENT_SETTING_TIMEOUT_DISPLAY_NAME = "Timeout";
	public static final String ELEMENT_SETTING_TIMEOUT_DESCRIPTION = "The wait time of this request ICM Label Element. Default is 3000 milliseconds.";
	public static final Integer MIN_TIMEOUT = new Integer(1);
	public static final Integer MAX_TIMEOUT = null;
	public static final String ELEMENT_DEFAULT_TIMEOUT = "5000";

	/**
	 * This instance field is only ever switched on, never back to off. Once one session turns
	 * debugging on, later calls on this instance keep logging.
	 */
	private String _cvpDebugLevel = "off";
	private static final String DEBUG_ON = "on";

	/**
	 * Applies to each call variable and each FromExtVXML value after trimming. Longer values are
	 * cut to the first 210 characters.
	 */
	private static final int CALL_VAR_AND_ECC_LIMIT = 210;
	private static final String FROM_EXT_VXML_ECC = "FromExtVXML";

	public ReqICMLabel() throws ElementException {

	}

	/**
	 * doDecision
	 * 
	 * This method sets up the Request ICM label element. Gets the
	 * callGuid from the session data, the sessionID and the dnis,ani from the
	 * element data. The caller input, call vars and ecc vars are retrieved
	 * from the element settings. With these data, it registers a callGuid
	 * request with the CEWrapper.
	 * 
	 * 
	 * @param name
	 *            String of the element name
	 * @param elementData
	 *            DecisionElementData object
	 * 
	 * 
	 * @return The exit state
	 */
	public String doDecision(String name, DecisionElementData elementData)
			throws LanrenorException {
		// A null or empty callGuid or DNIS ends the element with "error" below; ANI may stay null.
		String callGuid = (String) elementData.getSessionData("callid");
		String dnis = elementData.getDnis();
		// "NA" counts as missing. The DNIS then comes from session variable var1, which may itself
		// be null.
		if (dnis == null || dnis.length() == 0 || "NA".equals(dnis)) {
			dnis = (String) elementData.getSessionData("var1");
		} // end if
		// Strip off the SIP portion of the DNIS value
		if (dnis != null && dnis.indexOf("sip:") != -1) {
			// Takes the token after "sip:". Example: "sip:5551000@host" splits into "sip",
			// "5551000" and "host", giving "5551000". A value with nothing after "sip:" makes the
			// second nextToken throw NoSuchElementException, which this method does not catch.
			StringTokenizer st = new StringTokenizer(dnis, ":@");
			st.nextToken();
			dnis = st.nextToken();
		} // end if
			// Strip off the SIP portion of the ANI value
		String ani = elementData.getAni();
		if (ani != null) {
			if (ani.indexOf("sip:") != -1) {
				StringTokenizer st = new StringTokenizer(ani, ":@");
				st.nextToken();
				ani = st.nextToken();
			} // end if
		} // end if

		if (callGuid != null && dnis != null) {
			if ("".equals(callGuid) || "".equals(dnis)) {
				elementData.addToLog(
						"doDecision",
						"- The callGuid or DNIS is empty.");
				return "error";
			} // end if
		} // end if
		else {
			elementData.addToLog(
					"doDecision",
					"- The callGuid or DNIS is null.");
			return "error";
		} // end else
		DecisionElementConfig config = elementData.getDecisionElementConfig();
		CEWrapper customElementWrapper = new CEWrapper();
		Map resultHM = null;
		int timeout = config.getIntSettingValue(ELEMENT_SETTING_TIMEOUT,
				elementData);

		// user.dir is only read for the debug log.
		String userdir = System.getProperty("user.dir");
		String sessionID = elementData.getSessionId();
		String callLegID = "";
		boolean incrFailureFlag = false;
		// Without a session ID the leg ID stays "" and the request still goes ahead.
		if (sessionID != null && !"".equals(sessionID)) {
			callLegID = CEWrapper.getCallLegID(sessionID);
		} else {
			elementData.addToLog(
					"doDecision",
					"- The sessionID = " + sessionID);
		} // end else

		// Slot n-1 holds setting callvarN; slots left null mark empty settings.
		String[] callVarArray = new String[10];
		String[] fromExtVXMLArray = new String[4]; // This is for the 4 FromExtVXML
												// variables.

		String callerInput = "";

		// Poll interval. The loop sleeps before its first check, so a label is never seen in under
		// 500 ms.
		int CEWAIT = (int) 500; // sleep for 500 msec
		String resultLabel = null;
		String returnLabel = "";
		String keyStr = null;
		String cvpDebug = (String) elementData.getSessionData("cvpdebug");
		boolean emptyFlag = true;

		String tempStr = null;
		String stripStr = null;
		String varStr = null;

		// Turn debugging on if the session data variable cvpdebug is set to on.
		if (cvpDebug != null && DEBUG_ON.equalsIgnoreCase(cvpDebug)) {
			_cvpDebugLevel = DEBUG_ON;
		} // end if

		if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
			elementData.addToLog(
					"doDecision",
					"- callGuid = " + callGuid + " - thread="
							+ Thread.currentThread().getName() + ' '
							+ "- User.dir = " + userdir);
		} // end if

		// Retrieve call variables from the settings. Empty values stay null;
		// if all of them are empty the array is set to null. Otherwise, we
		// trim the string. If the call variable length exceeds the defined
		// limit of 210 characters, it will be truncated and a message is
		// written to the log.
		for (int variableIndex = 1; variableIndex <= 10; variableIndex++) {
			varStr = "";
			tempStr = config.getSettingValue("callvar" + variableIndex,
					elementData);

			if (tempStr != null) {
				stripStr = tempStr.trim();
				if (!"".equals(stripStr)) {
					emptyFlag = false;

					if (stripStr.length() > CALL_VAR_AND_ECC_LIMIT) {
						callVarArray[variableIndex - 1] = stripStr.substring(0,
								CALL_VAR_AND_ECC_LIMIT);
						elementData.setElementData(
								"callvar" + variableIndex,
								callVarArray[variableIndex - 1], 0, true);
						// The log uses the zero-based slot, so callvar1 appears as callvar[0].
						elementData.addToLog(
								"doDecision",
								"- callGuid = "
										+ callGuid
										+ " - callvar["
										+ (variableIndex - 1)
										+ "] has more than "
										+ (CALL_VAR_AND_ECC_LIMIT)
										+ " characters."
										+ "Only the first "
										+ (CALL_VAR_AND_ECC_LIMIT)
										+ " characters will be used.");
					} // end if
					else {
						callVarArray[variableIndex - 1] = stripStr;
						elementData.setElementData(
								"callvar" + variableIndex, stripStr, 0, true);
					} // end else
					varStr = callVarArray[variableIndex - 1];

					if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
						elementData.addToLog("doDecision", "thread="
								+ Thread.currentThread().getName() + ' '
								+ "Setting " + "callvar" + (variableIndex - 1)
								+ " = " + stripStr);
					} // end if
				} // end if
			} // end if
			// Runs for every index, so element data records "" for an empty setting and the
			// possibly truncated text otherwise.
			elementData.setElementData("callvar" + variableIndex, varStr, 0,
					true);
		} // end for
		// When all ten are empty the manager receives null instead of an array of nulls.
		if (emptyFlag) {
			callVarArray = null;
		} // end if

		// Retrieve ECCVariable from the request. Please see above comments
		// regarding the handling of
		// null/empty values and maximum length of characters allowed.
		emptyFlag = true;
		for (int eccIndex = 0; eccIndex < 4; eccIndex++) {
			varStr = "";

			tempStr = config.getSettingValue(
					FROM_EXT_VXML_ECC + (eccIndex), elementData);

			if (tempStr != null) {
				stripStr = tempStr.trim();
				if (!"".equals(stripStr)) {
					emptyFlag = false;

					if (stripStr.length() > CALL_VAR_AND_ECC_LIMIT) {
						fromExtVXMLArray[eccIndex] = stripStr.substring(0,
								CALL_VAR_AND_ECC_LIMIT);
						elementData.addToLog(
								"doDecision",
								"- callGuid = "
										+ callGuid
										+ " - "
										+ FROM_EXT_VXML_ECC
										+ "["
										+ eccIndex
										+ "] has more than "
										+ (CALL_VAR_AND_ECC_LIMIT)
										+ " characters."
										+ "Only the first "
										+ (CALL_VAR_AND_ECC_LIMIT)
										+ " characters will be used.");
					} // end if
					else {
						fromExtVXMLArray[eccIndex] = stripStr;
					} // end else
					varStr = fromExtVXMLArray[eccIndex];

					if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
						elementData.addToLog("doDecision", "- callGuid = "
								+ callGuid + " - thread="
								+ Thread.currentThread().getName() + ' '
								+ "Setting " + "fromExtVXML" + "Array"
								+ '[' + eccIndex + "] = " + stripStr);
					} // end if
				} // end if
			} // end if

			// Records the value for both branches; the truncation branch does not set element data
			// itself.
			elementData.setElementData(FROM_EXT_VXML_ECC + (eccIndex), varStr,
					0, true);
		} // end for

		if (emptyFlag) {
			fromExtVXMLArray = null;
		} // end if

		callerInput = config.getSettingValue("caller_input", elementData);
		// A missing caller_input is recorded as "" but is still passed to registerCEResult as
		// null.
		if (callerInput == null) {
			elementData.setElementData("caller_input", "", 0, true);

		} // end if
		else {
			elementData.setElementData("caller_input", callerInput, 0, true);
		} // end else

		// Register the request for the callGuid, publish it to ICM and poll
		// for the label.
		try {
			// Every return below passes through the finally block, which unregisters the callGuid
			// without counting a failure. Failure paths have already unregistered once with the
			// flag set.
			boolean succeedB = false;

			if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
				elementData.addToLog("doDecision", "thread="
						+ Thread.currentThread().getName() + ' '
						+ "Calling register callGuid = " + callGuid + '.');
			} // end if
			succeedB = customElementWrapper.registerCEResult(callGuid,
					callLegID, dnis, ani, callVarArray, fromExtVXMLArray,
					callerInput);
			if (succeedB) {
				if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
					elementData.addToLog(
							"doDecision",
							"thread="
									+ Thread.currentThread().getName()
									+ ' '
									+ "Before calling publish to ICM. callGuid = "
									+ callGuid + '.');
				} // end if

				succeedB = customElementWrapper.publishMsg(callGuid);
				if (succeedB) {
					try {
						String errorCode = null;
						int totalSleepTime = 0;

						// The number of polls is timeout / 500 rounded up. Example: 5000 gives 10
						// polls; 1200 gives 3 polls and about 1500 ms of waiting. A timeout of 0
						// or less skips the loop and falls into the timeout branch.
						while (totalSleepTime < timeout) {
							Thread.sleep(CEWAIT);
							totalSleepTime += CEWAIT;

							if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
								elementData.addToLog(
										"doDecision",
										"thread="
												+ Thread.currentThread()
														.getName()
												+ ' '
												+ "In sleep totalSleepTime = "
												+ totalSleepTime
												+ "callGuid =" + callGuid);
							} // end if

							resultHM = customElementWrapper
									.checkCEResult(callGuid);

							if (resultHM != null) {
								resultLabel = (String) resultHM
										.get("resultLabel");
								errorCode = (String) resultHM.get("errorCode");
								if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
									elementData.addToLog("doDecision",
											"thread="
													+ Thread.currentThread()
															.getName() + ' '
													+ "After checkCEResult()- resultLabel = "
													+ resultLabel
													+ " callGuid = "
													+ callGuid);
								} // end if

								if (resultLabel != null
										&& !"".equals(resultLabel)) {
									// Set a flag to indicate
									// that call has received
									// a label
									if (DEBUG_ON
											.equalsIgnoreCase(_cvpDebugLevel)) {
										elementData
												.addToLog("doDecision",
														"thread="
																+ Thread.currentThread()
																		.getName()
																+ ' '
																+ "Setting returnLabel = "
																+ resultLabel
																+ " callGuid = "
																+ callGuid);
									} // end if
									returnLabel = resultLabel;
									// Marks success so the check after the loop cannot read it as
									// a timeout, since the counter is otherwise never negative.
									totalSleepTime = -1;
									break;
								} // end if
								else {
									// An empty label without an error code keeps polling until the
									// timeout.
									if (errorCode != null) {
										incrFailureFlag = true;
										customElementWrapper
												.unregisterCEResult(callGuid,
														incrFailureFlag);
										if (DEBUG_ON
												.equalsIgnoreCase(_cvpDebugLevel)) {
											elementData
													.addToLog(
															"doDecision",
															" - ICM returned an error: "
																	+ errorCode
																	+ ". CEWrapper.unregisterCEResult() is called"
																	+ " for call with callGuid = "
																	+ callGuid
																	+ '.');
										} // end if
										return "error";
									} // end if
								} // end else
							} // end if
							else {
								if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
									elementData
											.addToLog("doDecision",
													"Custom Element result object does not exist for callGuid = "
															+ callGuid + '.');
								} // end if
								// A missing result object ends at once with "error" rather than
								// waiting out the timeout.
								return "error";
							} // end else
						} // end while

						if (totalSleepTime >= timeout) {
							customElementWrapper.notifyFailedRequest(callGuid,
									totalSleepTime);

							if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
								elementData
										.addToLog(
												"doDecision",
												"Did not receive Transfer Label and timed out for callGuid = "
														+ callGuid + '.');
							} // end if
							return "error";
						} // end if
						else {
							if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
								elementData
										.addToLog(
												"doDecision",
												"thread="
														+ Thread.currentThread()
																.getName()
														+ ' '
														+ "Label received and now unregistering the resultObj. returnLabel = "
														+ returnLabel
														+ " callGuid ="
														+ callGuid);
							} // end if
							elementData.setElementData(
									ELEMENT_DATA_RESULT_NAME, returnLabel, 0,
									true);

						} // end else

						// Reached only after a label arrives. Each callvarReturnN is set to ""
						// when the result holds nothing for it.
						for (int variableIndex = 1; variableIndex <= 10; variableIndex++) {
							tempStr = (String) resultHM.get("callvar"
									+ variableIndex);

							if (tempStr != null && !"".equals(tempStr)) {
								elementData.setElementData("callvarReturn"
										+ variableIndex, tempStr, 0, true);

								if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
									elementData.addToLog("doDecision",
											"callvarReturn" + variableIndex
													+ " = " + tempStr);
								} // end if
							} // end if
							else {
								elementData.setElementData("callvarReturn"
										+ variableIndex, "", 0, true);
							} // end else
						} // end for

						// Keys are trimmed and the trimmed key is used both as the session
						// variable name and for the lookup. A non-String value makes the cast
						// throw, and the catch below returns "error".
						Map toExtVXMLHM = (Map) resultHM
								.get("user.microapp.ToExtVXML");
						if (toExtVXMLHM != null) {
							Set set = toExtVXMLHM.keySet();
							Iterator iter = set.iterator();

							// iterate through and put all the ToExtVXML
							// key,value pairs as
							// session variables.
							while (iter.hasNext()) {
								tempStr = (String) iter.next();
								keyStr = "";

								if (tempStr != null) {
									keyStr = tempStr.trim();

									if (!"".equals(keyStr)) {
										config.setSessionData(
												keyStr,
												(String) toExtVXMLHM
														.get(keyStr), false);

										if (DEBUG_ON
												.equalsIgnoreCase(_cvpDebugLevel)) {
											elementData.addToLog("doDecision",
													"ToExtVXML key:value pairs" + keyStr
															+ " = "
															+ (String) toExtVXMLHM
																	.get(keyStr));
										} // end if
									} // end if
								} // end if

							} // end while

						} // end if
					} // end try
					catch (Throwable t) {
						// This also catches InterruptedException from the sleep. The request is
						// then not reported as passed, and finally still unregisters it.
						elementData.addToLog("doDeciscion",
								"Exception Occurred: " + t);
						t.toString();
						return "error";
					} // end catch

					if (DEBUG_ON.equalsIgnoreCase(_cvpDebugLevel)) {
						elementData.addToLog("doDecision", "thread="
								+ Thread.currentThread().getName() + ' '
								+ "doDecision: DONE callGuid = " + callGuid);
					} // end if

					// The label is logged whether or not debugging is on.
					elementData.addToLog("doDecision", returnLabel);
					customElementWrapper.notifyPassedRequest(callGuid);
					return "done";
				} // end if
				else {
					elementData.addToLog(
							"doDecision",
							"Publish to ICM Failed callGuid = " + callGuid
									+ '.');
					incrFailureFlag = true;
					customElementWrapper.unregisterCEResult(callGuid,
							incrFailureFlag);
					return "error";
				} // end else
			} // end if
			else {
				elementData
						.addToLog(
								"doDecision",
								"- callGuid = " + callGuid
										+ " - Did not register the ICM request."

						);
				incrFailureFlag = true;
				customElementWrapper.unregisterCEResult(callGuid,
						incrFailureFlag);
				return "error";
			} // end else
		} // end try
		finally {
			customElementWrapper.unregisterCEResult(callGuid, false);
		} // end finally

	} // end doDecision()

	/**
	 * getDescription
	 * 
	 * This method returns the element description.
	 * 
	 * @return The Element description
	 * 
	 */
	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * getDisplayFolderName
	 * 
	 * This method returns the Lanrenor custom elements display folder name.
	 * 
	 * 
	 * @return The Element Folder Name
	 * 
	 */
	public String getDisplayFolderName() {
		return ELEMENT_DISPLAY_FOLDER_NAME;
	}

	/**
	 * getElementName
	 * 
	 * This method returns the Lanrenor custom elements name.
	 * 
	 * 
	 * @return The Element Name
	 * 
	 */
	public String getElementName() {
		return ELEMENT_NAME;
	}

	/**
	 * getSettings
	 * 
	 * This method returns the Lanrenor custom element settings in an array of
	 * Setting objects defined at the portal. Each Setting object specifies
	 * attributes of custom element settings placed in the Settings panel at the
	 * architecture portal.
	 * 
	 * 
	 * @return Setting[]
	 * 
	 * 
	 * @throws ElementException
	 */
	public final Setting[] getSettings() throws ElementException {

		// Slot layout: 0 is timeout, 1 to 10 are callvar1 to callvar10, 11 to 14 are FromExtVXML0
		// to FromExtVXML3, and 15 is caller_input. These names must match the ones doDecision
		// reads.
		Setting[] settingArray = new Setting[16];
		int i =1;
		int j =0;

		settingArray[j] = new Setting(ELEMENT_SETTING_TIMEOUT,
				ELEMENT_SETTING_TIMEOUT_DISPLAY_NAME,
				ELEMENT_SETTING_TIMEOUT_DESCRIPTION, true, true, true,
				MIN_TIMEOUT, MAX_TIMEOUT);
		settingArray[j].setDefaultValue(ELEMENT_DEFAULT_TIMEOUT);
		j++;

		// Create 10 Call Variables named callvar1 to callvar10.
		for (int k = j; k <= j + 9; k++) {
			// k walks slots 1 to 10 while i supplies the 1-based variable number.
			settingArray[k] = new Setting("callvar" + (i),
					"callvar" + (i), "This is mapped to the ICM call variable " + (i) + '.',
					false, true, true, 3);
			settingArray[k].setDefaultValue("");
			i++;
		}
		i = 11;
		j = 0;
		// Create 4 FromExtVXML...
		for (int k = i; k < 15; k++) {
			// The names here are zero-based, FromExtVXML0 to FromExtVXML3, unlike the call
			// variables.
			settingArray[k] = new Setting("FromExtVXML"+j, "FromExtVXML"+j,
				"This is mapped to the ICM ECC variable FromExtVXML"+ j + '.', false,
				true, true, 3);
		
			settingArray[k].setDefaultValue("");
			j++;
		}
		// Create ECC called caller_input
	    settingArray[15] = new Setting("caller_input", "caller_input",
	    "This is mapped to the ICM ECC Variable caller_input.", false,
	    true, true, 3);
		settingArray[15].setDefaultValue("");
		return settingArray;
	} // end getSettings()

	/**
	 * getExitStates
	 * 
	 * This method returns the exit states of the DecisionElementBase class..
	 * 
	 * 
	 * @return Exit states
	 * 
	 */

	public ExitState[] getExitStates() throws ElementException {
		// {"done","error"}
		String realErrorName = "error";
		String displayName = "error";
		String description = "This exit state is used when an error occured when trying to request an ICM Label.";

		// Exit names must equal the strings doDecision returns.
		ExitState[] exitStateArray = new ExitState[2];
		// Note: Name, Display Name, Description
		exitStateArray[0] = new ExitState("done", "done",
				"This exit state means there is no error.");
		exitStateArray[1] = new ExitState(realErrorName, displayName,
				description);

		return exitStateArray;

	} // end getExitStates()

} // end ReqICMLabel
