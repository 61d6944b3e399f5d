package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This custom element is responsible for adding a new caller to queue.
 *
 */
public class EnterQueue extends DecisionElementBase implements ElementInterface {

	protected static final String ELEMENT_LOG_NAME = "Callback_Enter_Queue";
	protected static final String ELEMENT_DESCRIPTION = "This custom element is responsible for adding a new caller to queue.";
	
	
	/*
	 * Exit states 
	 */
	protected static final String EXIT_STATE_DONE = "done";
	protected static final String EXIT_STATE_ERROR = "error";
	
	/*
	 * Exit state descriptions
	 */
	protected static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
	protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured when " 
																 + CallbackConstants.NEW_LINE + "trying to add a caller to queue.";

	@Override
	public String getElementName() {
		return(ELEMENT_LOG_NAME);
	}

	@Override
	public String getDisplayFolderName() {
		return("Cisco/Callback");
	}

	@Override
	public String getDescription() {
		return(ELEMENT_DESCRIPTION);
	}

	@Override
	public Setting[] getSettings() throws ElementException {
		return(null);
	}

	@Override
	public ExitState[] getExitStates() throws ElementException {
		ExitState [] exitStateArray = new ExitState[2];

    	exitStateArray[0] = new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE, EXIT_STATE_DONE_DESCRIPTION);
    	exitStateArray[1] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR, EXIT_STATE_ERROR_DESCRIPTION);

    	return(exitStateArray);
	}

	@Override
	public ElementData[] getElementData() throws ElementException {
		ElementData [] elementDataArray = new ElementData[1];

		elementDataArray[0] = new ElementData("ewt", CallbackConstants.NAME_EWT_DESCRIPTION);

		return(elementDataArray);
	}

	
	/**
	 * Every return path logs ELEMENT_EXIT after the ELEMENT_ENTRY logged here. Any early return
	 * must keep that pairing.
	 */
	@Override
	public String doDecision(String name, DecisionElementData decisionData) throws ElementException
	{
		decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_ENTRY");
		
		// Default to done.
		String toReturn = EXIT_STATE_DONE;
		// qtime is milliseconds since the epoch as a decimal string. It is written to session data
		// before the other inputs are validated, so it stays set even if a later check fails.
		String qtime;
		try
		{
			//	getting qtime
			qtime = getDateTime();
			decisionData.setSessionData(
					"qtime",
					qtime);
		} 
		catch (LanrenorException e)
		{
			toReturn = EXIT_STATE_ERROR;
			
			String errorToReturn = String.format(
					"Internal Error. Could not set data \"%s\".",
					"qtime");
			
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");

			return (toReturn);

		}
		
		//	Retrieving the servlet URL from the session data
		String url = (String)decisionData.getSessionData("_ccbServlet");

		// Make sure the URL was passed in and is not empty
		if(url == null
				|| url.trim().length() == 0)
		{
			toReturn = EXIT_STATE_ERROR;
			
			String errorToReturn = String.format(
					"Could not retrieve \"%s\". Please check your configuration.",
					"_ccbServlet");
			
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");

			return (toReturn);
		}

		//	Retrieve the call ID from the session data.
		String guid = (String)decisionData.getSessionData("callid");

		if(guid == null
				|| guid.trim().length() == 0)
		{
			toReturn = EXIT_STATE_ERROR;
			
			String errorToReturn = String.format(
					"Could not retrieve \"%s\". Please check your configuration.", 
					"callid");
			
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");

			return (toReturn);
		}
		
		//	Retrieving the qname from the session data.
		String qname = (String)decisionData.getSessionData("qname");

		if(qname == null
				|| qname.trim().length() == 0)
		{

			toReturn = EXIT_STATE_ERROR;
			
			String errorToReturn = String.format(
					"Could not retrieve \"%s\". Please check your configuration.",
					"qname");
			
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");

			return (toReturn);
		}
		
		// Get the thishost
		String thishost;
		try {
			// thishost is stored in session data and logged before the request is sent. A lookup
			// failure takes the error exit.
			thishost = getIP();
			decisionData.setSessionData("thishost", thishost);
			decisionData.addToLog("thishost", thishost);
		} catch (LanrenorException e) {

			toReturn =  EXIT_STATE_ERROR;
			
			decisionData.setElementData("result", toReturn);
			
			String errorToReturn = String.format(
					"Internal Error. Could not set data \"%s\".",
					"thishost");
			
			decisionData.logWarning(errorToReturn);
			decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");

			return (toReturn);
		}
		
		//	Get timeout for this element.
		int timeout = 10000;
		String tempActualSessionData = (String)decisionData.getSessionData("_ccbServletReqTimeout");
		if( tempActualSessionData != null
				&& tempActualSessionData.trim().length() != 0)
		{
			int convertedSessionData = Integer.valueOf(tempActualSessionData);
			
			if( convertedSessionData >= 0)
			{
				timeout = convertedSessionData * 1000;
			}
		}
		
		// Receive the estimated wait time (-1 means none).
		int ewt = -1;
		tempActualSessionData = (String)decisionData.getSessionData("ewt");
		if( tempActualSessionData != null
				&& tempActualSessionData.trim().length() != 0)
		{
			// Fractions are rounded: "12.5" gives 13. A negative result leaves ewt at -1, which
			// createQueryParams leaves out.
			int convertedSessionData = (int)Math.round(Double.valueOf(tempActualSessionData));
			
			if( convertedSessionData >= 0)
			{
				ewt = convertedSessionData;
			}
		}

		// Receive the ANI.
		String ani = (String)decisionData.getSessionData("_ani");

		// Create & send HTTPClient request.
		HttpClientMgr httpClient = sendHttpRequest(
				url,
				createQueryParams(
						guid,
						qtime,
						qname,
						ewt,
						ani),
				timeout);

		// Verify results of response.
		if (httpClient.getStatusCode() != 200)
		{
			
			toReturn = EXIT_STATE_ERROR;

			String errorToReturn =
				"doDecision- Error while sending " 
				+ ELEMENT_LOG_NAME
				+ " request to CallbackServlet "
				+ CallbackConstants.NEW_LINE
				+ httpClient.getError();

			decisionData.logWarning(errorToReturn);
		}

		// Get the XML Return Status.
		else
		{
			String resultStatus = httpClient.getXMLReturnStatus();

			// All good
			if (resultStatus != null
					&& "success".equals(resultStatus))
			{
				// Retrieve the estimated wait time.
				String servletEwt= String.valueOf(
						(Object) httpClient.getValue("ewt"));

				if (servletEwt != null)
				{
					// Element data type 1 = integer
					decisionData.setElementData(
							"ewt",
							servletEwt,
							1,
							httpClient.getLog("ewt"));
				}
			}
			//	In case of any non-success
			else
			{
				toReturn = EXIT_STATE_ERROR;
				
				decisionData.setElementData("result", toReturn);
				
				String errorToReturn = "doDecision- \""
					+ resultStatus
					+ "\" returned from sending "
					+ ELEMENT_LOG_NAME
					+ " request to CallbackServlet";

				decisionData.logWarning(errorToReturn);
			}
		}
		
		decisionData.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				
		return(toReturn);
	}
	
	
	/**
	 * This method is used to create the query parameters to be sent to the
	 * CallbackServlet.
	 * 
	 * @param guid
	 *            - the call ID
	 * @param qname
	 *            - the queue name
	 * @param ewt
	 *            - the estimated wait time
	 * @param qtime
	 *            - the time of queueing
	 * @param ani
	 *            - the caller's ANI
	 * 
	 * @return the parameters that will be sent
	 */
	protected Map<String, String> createQueryParams(
			String guid, 
			String qtime,
			String qname,
			int ewt,
			String ani)
	{
		// Only non-blank strings and a non-negative ewt are added. "method" is always sent as this
		// class's simple name, so renaming the class changes the value the servlet receives.
		Map<String, String> queryParams = new HashMap<String, String>(10);

		// Store the method in the query params.
		queryParams.put(
				"method", 
				EnterQueue.class.getSimpleName()
				);
		
		// CallID
		if (guid != null && guid.trim().length() != 0)
			queryParams.put("callid", guid);
		
		// qname
		if (qname != null && qname.trim().length() != 0)
			queryParams.put("qname", qname);

		// ewt
		if( ewt >= 0)
			queryParams.put("ewt", String.valueOf(ewt));

		// qtime
		if (qtime != null && qtime.trim().length() != 0)
			queryParams.put("qtime", qtime);

		// ANI
		if (ani != null && ani.trim().length() != 0)
		{
			queryParams.put("ani", ani);
		}

		return queryParams;
	}

	/**
	 * Sends the query parameters to the CallbackServlet with the given
	 * timeout.
	 * 
	 * @param url
	 *            - the CallbackServlet URL
	 * @param queryParams
	 *            - the query parameters to send
	 * @param timeout
	 *            - the request timeout in milliseconds
	 * 
	 * @return httpClient - the HttpClientMgr object built with variables
	 *         resulting from the HTTP GET request.
	 */
	protected HttpClientMgr sendHttpRequest(
			String url,
			Map<String, String> queryParams,
			int timeout)
	{
		// Instantiate the HttpClientMgr
		// Specifying the GET reqest timeout.
		HttpClientMgr httpClient = new HttpClientMgr(url, queryParams, timeout);

		// Return the HttpClientMgr
		return httpClient;
	}

	// getting the qtime
	private String getDateTime()
	{
		// Wall-clock time, so the value moves if the system clock is changed.
		return Long.toString(new Date().getTime());
	}

	// get the IP address of the local host
	private String getIP() throws LanrenorException
	{
		InetAddress thisIp = null;
		
		try
		{
			thisIp = InetAddress.getLocalHost();

		} 
		catch (UnknownHostException e) {
			// Wrapped so that doDecision's LanrenorException handler turns a failed lookup into
			// the error exit.
			throw new LanrenorException("Could not get the IP address of the local host", e);
		}
		
		return(thisIp.getHostAddress());
	}
}
