package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Decision element Callback_Get_Status.
 * <p>
 * 
 * This element will query the callback servlet to retrieve 
 * information about the callback related to the current call.
 * <p>
 */
public class GetStatus extends DecisionElementBase implements
		ElementInterface {

	/**
	 * Serves as both the element name and the label on every log entry.
	 */
	protected static final String ELEMENT_LOG_NAME = "Callback_Get_Status";
	/** Description of the element */
	protected static final String ELEMENT_DESCRIPTION = "This custom element is responsible for retrieving "
			+ CallbackConstants.NEW_LINE
			+ "all information about a callback related to the current call";

	/** Exit states for the element. */
	protected static final String EXIT_STATE_DONE = "done";
	protected static final String EXIT_STATE_ERROR = "error";
	/** Label descriptions for the exit states. */
	protected static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
	protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured when trying "
			+ CallbackConstants.NEW_LINE
			+ "to get the callback information for the current call.";

	/**
	 * Declares the name of this element.
	 * 
	 * @return name of this element.
	 */
	public String getElementName() {
		return ELEMENT_LOG_NAME;
	}

	/**
	 * Returns the name of the folder in which this element will appear
	 * in Control Center. Subfolders are separated by a slash.
	 * 
	 * @return display folder name separated by a slash
	 */
	public String getDisplayFolderName() {
		return "Cisco/Callback";
	}

	/**
	 * Description of the element, to be displayed in Control Center.
	 * 
	 * @return description of the element
	 */
	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * Declares all settings associated with this element.
	 */
	public Setting[] getSettings() throws ElementException {
		// The element has no settings. Every input comes from session data.
		return null;
	}

	/**
	 * Declares all exit states possible from this element. This is needed to
	 * tell Control Center how many exit ports to present for the element.
	 * 
	 * @return all possible exit states. Cannot be null.
	 */
	public ExitState[] getExitStates() throws ElementException {
		ExitState[] exitStateArray = new ExitState[2];
		exitStateArray[0] = new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE,
				EXIT_STATE_DONE_DESCRIPTION);
		exitStateArray[1] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR,
				EXIT_STATE_ERROR_DESCRIPTION);
		return exitStateArray;
	}

	/**
	 * Declares the element data this element can set. This method is called
	 * by Control Center.
	 * 
	 * @return an array of recorded data variables names.
	 */
	public ElementData[] getElementData() throws ElementException {
		// ReconnectTime is filled from the servlet's reconnect_time value.
		ElementData[] elementDataArray = new ElementData[] {
				new ElementData("startCallback",
						CallbackConstants.NAME_START_CALLBACK_DESCRIPTION),

				new ElementData("ewt",
						CallbackConstants.NAME_EWT_DESCRIPTION),

				new ElementData("qpos",
						"Current position in queue."),

				new ElementData("ReconnectTime",
						CallbackConstants.NAME_RECONNECT_TIME_DESCRIPTION),				

				new ElementData("cli",
						"The calling line ID to be used on the callback."),
				new ElementData(
						"rna",
						"Ring No Answer timeout for the callback, in seconds. (Default is 30)"),
				new ElementData("dn",
						"Destination for outbound call."),
				new ElementData("rec",
						"URL of the recorded name of the caller") };
		return elementDataArray;
	}

	/**
	 * Handles the GetStatus HTTP transaction to the callback servlet.
	 * 
	 * @param name
	 *            name of the element
	 * @param decisionData
	 *            for session related functions such as getting settings
	 * @return the exit state
	 */
	public String doDecision(String name, DecisionElementData decisionData)
			throws ElementException {

		// log
		decisionData.addToLog(ELEMENT_LOG_NAME,
				"ELEMENT_ENTRY");

		// Stays "done" unless an error path below replaces it.
		String toReturn = EXIT_STATE_DONE;
		String errorToReturn;

		/*
		 * callback url validation
		 */
		String url = null;
		url = (String) decisionData
				.getSessionData("_ccbServlet");
		// A blank or whitespace-only URL counts as missing, and no request is sent.
		if ((url == null) || (url.trim().length() == 0)) {
			toReturn = EXIT_STATE_ERROR;

			errorToReturn = String
					.format(
							"Could not retrieve \"%s\". Please check your configuration.",
							"_ccbServlet");
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME,
					"ELEMENT_EXIT");
			return toReturn;
		}

		/*
		 * guid session data validation
		 */
		String guid = null;
		guid = (String) decisionData
				.getSessionData("callid");
		// callid is required. Without it the element exits with error before any request is sent.
		if ((guid == null) || (guid.trim().length() == 0)) {
			toReturn = EXIT_STATE_ERROR;

			errorToReturn = String
					.format(
							"Could not retrieve \"%s\". Please check your configuration.",
							"callid");
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME,
					"ELEMENT_EXIT");
			return toReturn;
		}

		/*
		 * qname session data
		 */
		String qname = null;
		// qname and qtime are optional and passed on as read. Blank values are dropped in
		// createQueryParams.
		qname = (String) decisionData
				.getSessionData("qname");

		/*
		 * qtime session data
		 */
		String qtime = null;
		qtime = (String) decisionData
				.getSessionData("qtime");

		/*
		 * ewt session data validation
		 */
		int ewt = -1;
		// -1 marks ewt as absent.
		String tempActualSessionData = (String) decisionData
				.getSessionData("ewt");
		if ((tempActualSessionData != null)
				&& (tempActualSessionData.trim().length() != 0)) {
			// Decimals are accepted and rounded: "12.6" becomes 13. A negative result leaves -1,
			// and a non-numeric value throws NumberFormatException.
			int convertedSessionData = (int) Math
					.round(Double.valueOf(tempActualSessionData));
			if (convertedSessionData >= 0) {
				ewt = convertedSessionData;
			}
		}

		/*
		 * ReconnectTime session data validation
		 */
		int ReconnectTime = -1;
		tempActualSessionData = (String) decisionData
				.getSessionData("ReconnectTime");
		if ((tempActualSessionData != null)
				&& (tempActualSessionData.trim().length() != 0)) {
			// Integer only: "12.5" throws NumberFormatException. A negative value leaves -1, so
			// the parameter is omitted.
			int convertedSessionData = Integer
					.valueOf(tempActualSessionData);
			if (convertedSessionData >= 0) {
				ReconnectTime = convertedSessionData;
			}
		}

		/*
		 * servlet request timeout session data validation
		 */
		int timeout = 10000;
		tempActualSessionData = (String) decisionData
				.getSessionData("_ccbServletReqTimeout");
		if ((tempActualSessionData != null)
				&& (tempActualSessionData.trim().length() != 0)) {
			// Seconds to milliseconds: "20" becomes 20000. A negative value keeps the 10000 ms
			// default.
			int convertedSessionData = Integer
					.valueOf(tempActualSessionData);
			if (convertedSessionData >= 0) {
				timeout = convertedSessionData * 1000;
			}
		}
		
		/*
		 * ANI session data
		 */
		String ani = (String) decisionData.getSessionData("_ani");
		
		HttpClientMgr httpClient = sendHttpRequest(url, createQueryParams(guid,
				qname, qtime, ewt, ReconnectTime, ani), timeout);

		/*
		 * check the HTTP status code returned from this transaction. A value of
		 * 200 means all is good to go otherwise there was some kind of error
		 * that must be displayed using a warning.
		 * 
		 */
		if (httpClient.getStatusCode() != 200) { // error in the http
													// communications
			toReturn = EXIT_STATE_ERROR;
			errorToReturn = String
					.format(
							"doDecision- Error while sending "
									+ ELEMENT_LOG_NAME
									+ " request to CallbackServlet "
									+ CallbackConstants.NEW_LINE
									+ "%s",
							httpClient.getError());
			decisionData.logWarning(errorToReturn);
		}

		else {
			String resultStatus = httpClient.getXMLReturnStatus();
			/*
			 * the HTTP transaction returned a status code of 200. Check the 
			 * status returned in the XML response.
			 */
			if (((resultStatus != null)) && "success".equals(resultStatus)) {
				try {
					// Stored in session data as well as element data. A failure here is logged but
					// leaves the exit state "done". A missing value is stored as "null".
					decisionData.setSessionData("reconnect_time",
							String.valueOf((Object) httpClient
									.getValue("reconnect_time")));
				} catch (LanrenorException e) {
					errorToReturn = String.format("Internal Error. Could not set data \"%s\".",
							"reconnect_time");
					decisionData.logWarning(errorToReturn);
				}

				// get the data returned to us from the servlet
				String _startCallback = String.valueOf((Object) httpClient
						.getValue("startCallback"));
				// The String.valueOf values are never null and are always set, possibly as "null".
				// cli, dn and rec are cast and skipped when missing.
				String _ewt = String.valueOf((Object) httpClient
						.getValue("ewt"));
				String _qpos = String.valueOf((Object) httpClient
						.getValue("qpos"));
				String _reconnect_time = String
						.valueOf((Object) httpClient
								.getValue("reconnect_time"));

				String _cli = (String) httpClient
						.getValue("cli");
				String _rna = String.valueOf((Object) httpClient
						.getValue("rna"));
				String _dn = (String) httpClient
						.getValue("dn");
				String _rec = (String) httpClient
						.getValue("rec");

				// element data type codes: 0 string, 1 integer, 3 boolean
				if (_startCallback != null) {
					decisionData.setElementData(
							"startCallback",
							_startCallback, 3, httpClient
									.getLog("startCallback"));
				}
				if (_ewt != null) {
					decisionData.setElementData("ewt",
							_ewt, 1, httpClient
									.getLog("ewt"));
				}
				if (_qpos != null) {
					decisionData.setElementData("qpos",
							_qpos, 1, httpClient
									.getLog("qpos"));
				}
				if (_reconnect_time != null) {
					// The element data name differs from the servlet's key and the getLog key.
					decisionData.setElementData("ReconnectTime",
							_reconnect_time, 1, httpClient
									.getLog("reconnect_time"));
				}
				if (_cli != null) {
					decisionData.setElementData("cli",
							_cli, 0, httpClient
									.getLog("cli"));
				}
				if (_rna != null) {
					decisionData.setElementData("rna",
							_rna, 1, httpClient
									.getLog("rna"));
				}
				if (_dn != null) {
					decisionData.setElementData("dn",
							_dn, 0, httpClient
									.getLog("dn"));
				}
				if (_rec != null) {
					decisionData.setElementData("rec",
							_rec, 0, httpClient
									.getLog("rec"));
				}
			}
			/*
			 * if error occurs log the error messages/status
			 */
			else {
				// Any status other than "success", including a missing one, exits with error.
				toReturn = EXIT_STATE_ERROR;
				errorToReturn = "doDecision- \""
						+ resultStatus
						+ "\" returned from sending "
						+ ELEMENT_LOG_NAME
						+ " request to CallbackServlet";

				decisionData.logWarning(errorToReturn);
			}
		}

		// log
		decisionData.addToLog(ELEMENT_LOG_NAME,
				"ELEMENT_EXIT");
		return toReturn;
	}

	/**
	 * Create the query parameters to send to the Callback servlet.
	 * 
	 * @param guid
	 *            is the call id string
	 * @param qname name of the queue caller is in
	 * @param qtime time caller got into queue
	 * @param ewt
	 *            is the current estimated wait time
	 * @param ReconnectTime
	 *            is the reconnect time
	 * @param ani ANI of the current caller
	 * @return Query parameter object which is a map of name/value pairs for the
	 *         query string.
	 */
	protected Map<String, String> createQueryParams(String guid,
			String qname, String qtime, int ewt, int ReconnectTime, String ani) {

		// method is always "GetStatus", taken from this class literal, even in a subclass. Other
		// keys are added only when present.
		Map<String, String> queryParams = new HashMap<String, String>(10);

		/*
		 * method session data is required and always needed
		 */
		queryParams.put("method",
				GetStatus.class.getSimpleName());

		/*
		 * guid session data is required and always needed
		 */
		if ((guid != null) && (guid.trim().length() != 0)) {
			queryParams.put("callid", guid);
		}
		
		/*
		 * queue name session data
		 */
		if ((qname != null) && (qname.trim().length() != 0)) {
			queryParams.put("qname", qname);
		}

		/*
		 * qtime session data
		 */
		if ((qtime != null) && (qtime.trim().length() != 0)) {
			queryParams.put("qtime", qtime);
		}
		
		/*
		 * ewt session data is optional and sent only if present (value >= 0)
		 */
		if (ewt >= 0) {
			// Zero is sent. Only negative values, which mean absent, are omitted.
			queryParams.put("ewt", String.valueOf(ewt));
		}
		
		/*
		 * ReconnectTime session data is optional and sent only if present (value >= 0)
		 */
		if (ReconnectTime >= 0) {
			queryParams.put("reconnect_time", String
					.valueOf(ReconnectTime));
		}
		
		/*
		 * ANI session data is optional and sent only if available
		 */
		if ((ani != null) && (ani.trim().length() != 0)) {
			queryParams.put("ani", ani);
		}

		return queryParams;
	}

	/**
	 * A wrapper around HttpClientMgr constructor.
	 * 
	 * @param url
	 *            is the callback servlet url
	 * @param queryParams
	 *            map of name/value pairs for the query string
	 * @param timeout
	 *            httpclient timeout in milliseconds
	 * @return HttpClientMgr object
	 */
	protected HttpClientMgr sendHttpRequest(String url,
			Map<String, String> queryParams, int timeout) {
		// Override point for how the request is made. The constructor performs the request.
		HttpClientMgr httpClient = new HttpClientMgr(url, queryParams, timeout);
		return httpClient;
	}
}
