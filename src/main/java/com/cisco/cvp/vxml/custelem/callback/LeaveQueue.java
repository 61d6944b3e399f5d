package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.session.CallEndAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * End of call class Callback_Leave_Queue.
 * <p>
 * 
 * This class notifies the callback servlet that the caller has left 
 * the queue.
 * <p>
 */
public class LeaveQueue implements EndCallInterface {

	/** This elements log name. */
	public static final String ELEMENT_LOG_NAME = "Callback_Leave_Queue";
	
	/** Stops the Callback_Leave_Queue element if the skipEndClass parameter is true */
	private static final String TO_SKIP_VAR = "SkipEndClass";

		
	/**
	 * Handles the on end call HTTP transaction to the callback servlet.
	 * 
	 * @param appApi
	 *            for session related functions such as getting settings
	 */
	public void onEndCall(CallEndAPI appApi) throws LanrenorException {
		
		// log
		appApi.addToLog(ELEMENT_LOG_NAME, "ELEMENT_ENTRY");
		
		String temp;
        boolean toSkip = false; 
        String url = null;
        String guid = null;
        String errorToReturn; 

        //Check skip flag.
        temp = (String)appApi.getSessionData(TO_SKIP_VAR);
        // Only "true" in any letter case skips the request; any other text runs it.
        if ( temp == null || temp.trim().length() == 0 )
            toSkip = false;
        else
            toSkip = Boolean.valueOf(temp);
       
        //If the skip flag set, just return.
        if ( toSkip ) {
        	// Not an error though, just a skip
        	appApi.addToLog(ELEMENT_LOG_NAME,
			"Skipping the rest of " + ELEMENT_LOG_NAME);
            return;
        }
        
		/*
		 * callback url validation
		 */
		url = (String)appApi.getSessionData("_ccbServlet");
		// A missing URL or call id ends the handler with an exception before any request is sent.
		if ((url == null) || (url.trim().length() == 0)) {
			errorToReturn = String.format(
					"Could not retrieve \"%s\". Please check your configuration.",
					"_ccbServlet");
			throw new LanrenorException("onEndCall - " + errorToReturn);
		}

		/*
		 * guid session data validation
		 */
		guid = (String)appApi.getSessionData("callid");
		if ((guid == null) || (guid.trim().length() == 0)){ 
			errorToReturn = String.format(
					"Could not retrieve \"%s\". Please check your configuration.",
					"callid");
			throw new LanrenorException("onEndCall - " + errorToReturn);
		}
		
		/*
		 * servlet request timeout session data validation
		 */
		int timeout = 10000;
		// The session value is in seconds, e.g. "5" gives 5000 ms. A negative value keeps the
		// 10000 ms default, and "0" disables the socket timeout. Non-integer text throws
		// NumberFormatException.
		temp = (String)appApi.getSessionData("_ccbServletReqTimeout");
		if ((temp != null) && (temp.trim().length() != 0)) {
			int convertedSessionData = Integer
					.valueOf(temp);
			if (convertedSessionData >= 0) {
				timeout = convertedSessionData * 1000;
			}
		}

		/*
		 * ewt session data validation
		 */
		int ewt = -1;
		temp = (String) appApi.getSessionData("ewt");
		if ((temp != null) && (temp.trim().length() != 0)) {
			// Rounded to the nearest whole number, e.g. "12.5" gives 13 and "12.4" gives 12.
			// Negative or missing leaves -1, which createQueryParams treats as not to be sent.
			int convertedSessionData = (int) Math
					.round(Double.valueOf(temp));
			if (convertedSessionData >= 0) {
				ewt = convertedSessionData;
			}
		}
		
		HttpClientMgr httpClient = sendHttpRequest(url, createQueryParams(guid,
				ewt), timeout);

		/*
		 * check the HTTP status code returned from this transaction. A value of 200 means 
		 * all is good to go otherwise there was some kind of error and an
		 * exception is raised.
		 */
		if (httpClient.getStatusCode() == 200) {
			String resultStatus = httpClient.getXMLReturnStatus();
			// A 200 response lacking <result> or <status> leaves the status null and also fails
			// here.
			if ( !( ( resultStatus != null ) && "success".equals(resultStatus) ) ) {
				errorToReturn = "onEndCall - \""
					+ resultStatus
					+ "\" returned from sending "
					+ ELEMENT_LOG_NAME
					+ " request to CallbackServlet"; 
				throw new LanrenorException (errorToReturn);
			}
		} else {
				// Covers any non-200 code, including -1 when no response came back.
				throw new LanrenorException(
						"onEndCall- Error while sending "
						+ ELEMENT_LOG_NAME
						+ " request to CallbackServlet - \""
						+ httpClient
							.getError() + '"');
		}
		// log
		appApi.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");	
	}

	/**
	 * Create the query parameters to send to the Callback servlet.
	 * 
	 * @param guid
	 *            is the call id string
	 * @param ewt
	 *            is the current estimated wait time 
	 * @return Query parameter object which is a map of name/value pairs for the
	 *         query string.
	 */
	public Map<String, String> createQueryParams(String guid, int ewt) {

		// The "method" value is the class's simple name, "LeaveQueue", so renaming the class
		// changes what the servlet receives.
		Map<String, String> queryParams = new HashMap<String, String>(10);
		
		/*
		 * method session data is required and always needed
		 */
		queryParams.put("method", LeaveQueue.class.getSimpleName());

		/*
		 * guid session data is always needed
		 */
		if ((guid != null) && (guid.trim().length() != 0)) {
			queryParams.put("callid", guid);
		}

		/*
		 * ewt session data is optional and sent only if present (value >= 0)
		 */
		if (ewt >= 0) {
			queryParams.put("ewt", String.valueOf(ewt));
		}

		return queryParams;
	}
	
	/**
	 * A wrapper around HttpClientMgr constructor.
	 * 
	 * @param url
	 *            is the callback servlet url
	 * @param queryParams
	 *            object which is a map of name/value pairs for the query
	 *            string
	 * @param timeout
	 *            httpclient timeout in milliseconds
	 * @return HttpClientMgr object
	 */
	protected HttpClientMgr sendHttpRequest(String url,
			Map<String, String> queryParams, int timeout) {
		// The request has already completed when this returns, since the constructor performs it.
		HttpClientMgr httpClient = new HttpClientMgr(url, queryParams, timeout);
		return httpClient;
	}
}
