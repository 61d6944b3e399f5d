package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.DecisionElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The Callback_Add custom element is responsible for sending an add callback
 * request to the CallbackServlet once all the callback information has been
 * collected from the caller.
 */
public class AddCallback extends DecisionElementBase implements ElementInterface 
{
	protected static final String		ELEMENT_LOG_NAME			= "Callback_Add";
	protected static final String		ELEMENT_DESCRIPTION			= 
		"This custom element is responsible for adding a callback object to the database " + CallbackConstants.NEW_LINE +
		"after all the callback information has been collected from the caller.";
	
	protected static final String		EXIT_STATE_DONE				= "done";
	protected static final String		EXIT_STATE_ERROR			= "error";
	
	protected static final String		EXIT_STATE_DONE_DESCRIPTION	= 
		"This exit state means there is no error.";	
	protected static final String		EXIT_STATE_ERROR_DESCRIPTION= 
		"This exit state is used if an error occured when trying to add a callback object to the database.";
		
	/**
	 * Must equal the literal key read and removed in AddCallbackAppEnd. If the two differ, the
	 * timer is never cancelled when the application ends.
	 */
	protected static final String		RECORDING_CLEANUP_TASK_APP_DATA_NAME = "RecordingFileCleanup";
		
	// Default recording file cleanup settings:
	// 		Max retention time 4 hours, interval to check files 30 minutes
	protected static final int			DFLT_RECORDING_CLEANUP_FILE_RETENTION = 240; // 4 hours (in minutes)
	protected static final int			DFLT_RECORDING_CLEANUP_FILE_INTERVAL = 30; // 30 minutes
		
	// Minimum values for recording clean up settings
	//		Minimum retention is 5 minutes, min interval is 1 minute
	private static final int MIN_RECORDING_CLEANUP_FILE_RETENTION = 5; // Min 5 minutes retention
	private static final int MIN_RECORDING_CLEANUP_FILE_INTERVAL = 1;
	// Max retention and interval in minutes (30 years)
	private static final int MAX_RECORDING_CLEANUP_FILE_RETENTION_AND_INTERVAL = 15768000; 
	private static final int SECONDS_PER_MIN = 60;
	
	protected static final String		CALLBACK_TYPE				= "p";
	

	/**
	 * Gets the name of the element.
	 * 
	 * @return The name of the element as a String.
	 */
	public String getElementName ()
	{
		return ELEMENT_LOG_NAME;
	}

	/**
	 * Gets the display folder name for this element.
	 * 
	 * @return The name of the folder where the element is displayed.
	 */
	public String getDisplayFolderName ()
	{
		return "Cisco/Callback";
	}

	/**
	 * Returns the long decription of the element which is sometimes used to
	 * display elements in different languages.
	 * 
	 * @return The description of the element as a String.
	 */
	public String getDescription ()
	{
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * Returns the settings of this element: the callback number, the recorded
	 * name file and the recorded file cleanup settings.
	 * 
	 * @return A Setting array describing the settings of this element.
	 */
	public Setting[] getSettings() 
		throws ElementException
	{
		// Size must match the number of settings filled in below, or a null slot is returned.
		Setting[] mSettings = new Setting[5];

		mSettings[0] = new Setting (
				"ani", 
				"Callback Number",
				"DN of the person to which the callback will be placed.", 
				true, // required
				true, // is expression
				true, // is multi-line
				3);
		
		mSettings[1] = new Setting ("rec",
				"Recorded Name File", 
				"URL of the recorded name of the caller",
				true, // required
				true, // is expression
				true, // is multi-line
				3);

		mSettings[2] = new Setting 
			("recFilePath", /* "recFilePath" */
			"Recorded Name Path", /* "Recorded Name Path" */
			"Path to the recorded file. If specified, files starting with 'audio' in this folder are deleted automatically."
			+ "Otherwise, recorded files are not deleted automatically.", 
			false, /* required */
			true, // is expression
			true, // is multi-line
			3);
		
		mSettings[3] = new Setting 
			("recFileRetention", /* "recFileRetention" */
			"Recorded File Retention", /* "Recorded File Retention" */
			"Number of minutes to retain recorded files before it is eligible for automatic deletion"
			+ "\n" + "If not specified, defaults to " + DFLT_RECORDING_CLEANUP_FILE_RETENTION, 
			false, /* required */
			true, // is expression
			true, // is multi-line
			Integer.valueOf (MIN_RECORDING_CLEANUP_FILE_RETENTION),
			Integer.valueOf (MAX_RECORDING_CLEANUP_FILE_RETENTION_AND_INTERVAL));
		// The default is stored as text because setting values are strings.
		mSettings[3].setDefaultValue(Integer.toString(DFLT_RECORDING_CLEANUP_FILE_RETENTION));
		
		mSettings[4] = new Setting 
			("recFileCleanUpInterval", /* "recFileCleanUpInterval" */
			"Recorded File Deletion Interval", /* "Recorded File Deletion Interval" */
			"Number of interval minutes for checking when recorded files can be delected"
			+ "\n" + "If not specified, defaults to " + DFLT_RECORDING_CLEANUP_FILE_INTERVAL, 
			false, /* required */
			true, // is expression
			true, // is multi-line
			Integer.valueOf (MIN_RECORDING_CLEANUP_FILE_INTERVAL),
			Integer.valueOf (MAX_RECORDING_CLEANUP_FILE_RETENTION_AND_INTERVAL));
		mSettings[4].setDefaultValue(Integer.toString(DFLT_RECORDING_CLEANUP_FILE_INTERVAL));
		return mSettings;
	}

	/**
	 * The getExitStates method retrieves an array of ExitState objects that are
	 * used in the element.
	 * 
	 * @return ExitState[] containing ExitState objects for this element.
	 */
	public ExitState[] getExitStates() 
		throws ElementException
	{
		ExitState mExitStates[] = new ExitState[2];

		mExitStates[0] = new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE, EXIT_STATE_DONE_DESCRIPTION);
		mExitStates[1] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR, EXIT_STATE_ERROR_DESCRIPTION);

		return mExitStates;
	}

	/**
	 * The getElementData method retrieves an array of ElementData objects that
	 * are used in the element.
	 * 
	 * @return An array holding the "result" element data.
	 */
	public ElementData[] getElementData() 
		throws ElementException
	{
		ElementData elementData[] = new ElementData[1];

		// This name must match the key passed to setElementData in doDecision.
		elementData[0] = new ElementData("result",
				"The result of the decision");

		return elementData;
	}

	/**
	 * The doDecision method is the main functional portion of the element. It
	 * is used to specify what the element does when it executes.
	 * 
	 * @param name The name of the element.
	 * @param elementData The element's data provided by the DecisionElementData
	 * object.
	 * 
	 * @return A String representing which exit state to follow.
	 */
	public String doDecision (String name, DecisionElementData elementData) 
		throws ElementException
	{		
		// Every return path below logs ELEMENT_EXIT, so entry and exit entries stay paired.
		elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_ENTRY");
		String exitState = EXIT_STATE_DONE;
		
		// The servlet URL and call id are checked first. Without them no request is sent and the
		// element takes the error exit.
		String callbackURL = (String) elementData.getSessionData("_ccbServlet");
		if (callbackURL == null || callbackURL.trim().length() == 0) {
			exitState = EXIT_STATE_ERROR;
			String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
					"_ccbServlet");
			elementData.logWarning(errorToReturn);
			elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
			return exitState;
		}
		
		String callID = (String) elementData.getSessionData("callid");
		
		if (callID == null || callID.trim().length() == 0) {
			exitState = EXIT_STATE_ERROR;
			String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
					"callid");
			elementData.logWarning(errorToReturn);
			elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
			return exitState;
		}
		
		String gateway = null;
		String gatewayLocation = null;
		String recordedName = null;
		String ani = null;
		
		// When "oldguid" is non-blank, gw, loc, ani and rec are neither read nor checked. They
		// stay null and are left out of the query, and no cleanup timer is set up.
		String reroutedDueToConsultedCall = (String) elementData.getSessionData("oldguid");
		if (reroutedDueToConsultedCall == null || reroutedDueToConsultedCall.trim().length() == 0) {

			gateway = (String) elementData.getSessionData("gw");
			if (gateway == null || gateway.trim().length() == 0) {
				exitState = EXIT_STATE_ERROR;
				String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
						"gw");
				elementData.logWarning(errorToReturn);
				elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return exitState;
			}
			
			gatewayLocation = (String) elementData.getSessionData("loc");
			if (gatewayLocation == null || gatewayLocation.trim().length() == 0) {
				exitState = EXIT_STATE_ERROR;
				String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
						"loc");
				elementData.logWarning(errorToReturn);
				elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return exitState;
			}

			// Setting values are evaluated against this call's data, since ani and rec are
			// expressions.
			DecisionElementConfig decisionConfig = elementData.getDecisionElementConfig();
			ani = decisionConfig.getSettingValue("ani", elementData);
			if (ani == null || ani.trim().length() == 0) {
				exitState = EXIT_STATE_ERROR;
				String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
						"Callback Number");
				elementData.logWarning(errorToReturn);
				elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return exitState;
			}

			
			recordedName = decisionConfig.getSettingValue("rec", elementData);
			if (recordedName == null || recordedName.trim().length() == 0) {
				exitState = EXIT_STATE_ERROR;
				String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", 
						"Recorded Name File");
				elementData.logWarning(errorToReturn);
				elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return exitState;
			}
			
			// Process recorded file retention settings
			this.processRecordedFileRetentionSettings(elementData);
		}
	
		// Send request to callback servlet
		int requestTimeout = 10000;
		// The session value is in seconds. For example, "15" gives 15000 ms. A negative value
		// keeps the 10000 ms default, and "0" yields a timeout of 0.
		String tempActualSessionData = (String) elementData.getSessionData("_ccbServletReqTimeout");
		if (tempActualSessionData != null && tempActualSessionData.trim().length() != 0) {
			int convertedSessionData;
			convertedSessionData = Integer.valueOf(tempActualSessionData);
			// Convert seconds to milliseconds
			if (convertedSessionData >= 0) {
				requestTimeout = convertedSessionData * 1000;
			}
		}
		
		HttpClientMgr httpClient = this.sendHttpRequest(callbackURL, 
				this.createQueryParams(callID, gateway, gatewayLocation, 
						ani, recordedName, reroutedDueToConsultedCall),
				requestTimeout);
		
		// Process servlet's result:
		if (httpClient.getStatusCode() != 200) {
			exitState = EXIT_STATE_ERROR;
			String errorToReturn = "doDecision- Error while sending " + ELEMENT_LOG_NAME + " request to " 
										+ "CallbackServlet " + CallbackConstants.NEW_LINE
										+ httpClient.getError();
			elementData.logWarning(errorToReturn);
		} else {
			// Only the exact string "success" counts. A null or any other status takes the error
			// exit, even on HTTP 200.
			String resultStatus = httpClient.getXMLReturnStatus();
			if (resultStatus != null && "success".equals(resultStatus)) {
				// Success, no need to message log.
				String result = (String) httpClient.getValue("result");
				// When the servlet returns no "result", the element data is left unset but the
				// exit is still "done".
				if (result != null) {
					elementData.setElementData("result", 
							result, 0, 
							httpClient.getLog("result"));
				}
			} else {
				exitState = EXIT_STATE_ERROR;
				String errorToReturn = "doDecision- \"" + resultStatus + "\" returned from sending " 
				+ ELEMENT_LOG_NAME + " request to " + "CallbackServlet";
				elementData.logWarning(errorToReturn);
			}
		}
		elementData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
		
		return exitState;
	}
	
	protected Map<String, String> createQueryParams(String callID, String gateway,
			String gatewayLocation, String ani, String recordedName,
			String reroutedDueToConsultedCall) {
		// At most eight keys are ever added.
		Map<String, String> queryParams = new HashMap<String, String>(12);
		// The servlet receives the simple class name "AddCallback", so renaming the class changes
		// the request.
		queryParams.put("method", AddCallback.class.getSimpleName());		
		queryParams.put("type", CALLBACK_TYPE);
		// Null or blank values are left out rather than sent empty.
		if (callID != null && callID.trim().length() != 0) {
			queryParams.put("callid", callID);
		}
		if (reroutedDueToConsultedCall != null && reroutedDueToConsultedCall.trim().length() != 0) {
			queryParams.put("oldguid", reroutedDueToConsultedCall);
		}
		if (ani != null && ani.trim().length() != 0) {
			queryParams.put("ani", ani);
		}
		if (gateway != null && gateway.trim().length() != 0) {
			queryParams.put("gw", gateway);
		}
		if (gatewayLocation != null && gatewayLocation.trim().length() != 0) {
			queryParams.put("loc", gatewayLocation);
		}
		if (recordedName != null && recordedName.trim().length() != 0) {
			queryParams.put("rec", recordedName);
		}
		return queryParams;
	}
	
	/**
	 * Sends the request with the given query parameters to the callback servlet.
	 */
	protected HttpClientMgr sendHttpRequest(
			String callbackURL, Map<String, String> queryParams, int timeout) {
		HttpClientMgr httpClient = new HttpClientMgr(callbackURL, queryParams, timeout);		
		return httpClient;
	}
	
	/**
	 * Starts the Recording File Deletion Timer Task registered against the application
	 * if the setting recFilePath (path to recorded files) is specified and no task
	 * is registered yet.
	 * 
	 * @return true if a new task was started.
	 */
	protected boolean processRecordedFileRetentionSettings(DecisionElementData elementData) 
		throws ElementConfigException
	{
		DecisionElementConfig decisionConfig = elementData.getDecisionElementConfig();		
		// Only a null or empty path skips the timer. A path made only of spaces still goes on to
		// task.init.
		String recPath = decisionConfig.getSettingValue("recFilePath", elementData);
				
		// If path is not specified, no need to for timer.
		// Audio files should be deleted by application scripts in this case.
		if ( recPath != null && recPath.length() > 0 )
		{
			// If the settings are unset, 240 minutes retention and 30 minutes interval are used.
			int retentionMinutes = decisionConfig.getIntSettingValue(
					"recFileRetention", DFLT_RECORDING_CLEANUP_FILE_RETENTION, elementData);
			int intervalMinutes = decisionConfig.getIntSettingValue(
					"recFileCleanUpInterval", DFLT_RECORDING_CLEANUP_FILE_INTERVAL, elementData);
			
			ApplicationAPI appAPI = elementData.getApplicationAPI();
			// The check and the registration happen under one class-wide lock. Concurrent calls
			// therefore cannot each create and register a timer.
			synchronized(AddCallback.class) {
				Object obj = appAPI.getApplicationData(RECORDING_CLEANUP_TASK_APP_DATA_NAME);
				
				// Only the first successful call creates the timer. Its retention, interval and
				// path apply until the application ends, and later values are ignored.
				if ( obj == null )
				{		
					ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");
					// Runs as a daemon thread. The name records the settings in use, for example
					// "(240,30)".
					Timer timer = new Timer(
							"VXML Server: Callback Recording File Cleanup (" 
							+ retentionMinutes + ',' + intervalMinutes + ')', 
							true);
					
					// The retention is passed in seconds, so 240 minutes becomes 14400.
					RecordingFileCleanUpTimerTask task = new RecordingFileCleanUpTimerTask();
					// Initialize with path, file prefix and retention time in seconds
					if (task.init(recPath, "audio", retentionMinutes*SECONDS_PER_MIN)) {
						
						svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object [] { "Created expiration task for " 
								+ "Callback recorded files. Element: " + getElementName() 
								+ " Path: " + task.getFilePath() + " File Retention: " 
								+ retentionMinutes + " minutes, " 
								+ "Clean-up Interval: " 
								+ intervalMinutes + " minutes" });
						
						// The timer is registered only after init succeeds. After a failure
						// nothing is stored, so the next call tries again.
						appAPI.setApplicationData(RECORDING_CLEANUP_TASK_APP_DATA_NAME, timer);
						
						// Start checking immediately, delays provided are all in ms
						timer.scheduleAtFixedRate(task, 0, intervalMinutes*SECONDS_PER_MIN*1000L);
						
						return true;
						
					} else {
						// A Timer starts its thread when it is constructed, so the unused one is
						// cancelled to end that thread.
						timer.cancel();
						svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] { "Failed to create TimerTask for " 
								+ "Callback recorded file deletion for element: " 
								+ getElementName() + " Path: " + recPath + " - Path may not be valid" });
					}
				}
			}
		}
		// Also returned when a timer already exists or no path is set.
		return false;
	}	
	
}
