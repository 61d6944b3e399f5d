/*
 * Records a callback's new status through an HTTP request to the callback servlet, as a decision
 * element with two exits: done and error. doDecision reads the servlet URL and call id from
 * session data and the status and reason from element settings, then checks each one in turn; any
 * missing or unlisted value logs a warning and exits error. Valid status names with spaces are
 * rewritten with underscores. The query map from createQueryParams and the timeout go into an
 * HttpClientMgr through sendHttpRequest, and its HTTP code and XML return status decide the exit.
 */
package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.Dependency;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.util.HashMap;
import java.util.Map;

public class UpdateStatus extends DecisionElementBase implements ElementInterface{

	protected static final String ELEMENT_LOG_NAME = "Callback_Update_Status";
	protected static final String ELEMENT_DESCRIPTION = "This custom element is responsible for updating " + CallbackConstants.NEW_LINE + "the Database after a callback disconnect or reconnect.";
    
    protected static final String EXIT_STATE_DONE = "done";
    protected static final String EXIT_STATE_ERROR = "error";
    
    protected static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
    protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured";
    
	public String getElementName() {
		return ELEMENT_LOG_NAME;
	}

	public String getDisplayFolderName() {
		return "Cisco/Callback";
	}

	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * Declares two settings: status, with five allowed values, and reason, with eight. The same
	 * value lists are checked again by hand in doDecision, so a value added here must also be
	 * added there or it will exit error.
	 */
	public Setting[] getSettings() throws ElementException {
        Setting[] settingArray = new Setting[2];
        
        settingArray[0] = new Setting("status","Status","Callback Status.",true,true,false,new String[]{"COMPLETED","INPROGRESS","PENDING","ADD TO QUEUE","DROP FROM QUEUE"});
        settingArray[1] = new Setting("reason","Reason","Reason for callback complete. (Required if Status is COMPLETED.)",true,true,true,new String[]{"busy","noanswer","noresponse","invalid_number","connected","trunksbusy","caller_cancelled","error"});
        
        // Ties the reason setting to status COMPLETED, matching the runtime rule that reason is
        // read and required only for that status.
        Dependency depend = new Dependency("status","COMPLETED",1);
        Dependency[] dependArray = new Dependency[]{depend};
        settingArray[1].setDependencies(dependArray);
        return settingArray;
	}

	public ExitState[] getExitStates() throws ElementException {
		ExitState[] exitStateArray = new ExitState[2];
        
        exitStateArray[0] = new ExitState(EXIT_STATE_DONE,EXIT_STATE_DONE,EXIT_STATE_DONE_DESCRIPTION);
        exitStateArray[1] = new ExitState(EXIT_STATE_ERROR,EXIT_STATE_ERROR,EXIT_STATE_ERROR_DESCRIPTION);
        return exitStateArray;
	}

	public ElementData[] getElementData() throws ElementException {
		ElementData[] elementDataArray = new ElementData[1];
        elementDataArray[0] = new ElementData("result","The result of the decision");
        return elementDataArray;
	}

	/**
	 * Every early return logs ELEMENT_EXIT before returning error, so entry and exit log lines
	 * stay paired. The default exit is done, and it changes only on a failed check or a failed
	 * request.
	 */
	public String doDecision(String name, DecisionElementData decisionData) throws ElementException {
	    decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_ENTRY");
        String toReturn = EXIT_STATE_DONE;//default
        
        // The URL and call id come from session data and not from settings, so an earlier step of
        // the call flow must have stored them.
        String url = (String)decisionData.getSessionData("_ccbServlet");
        //validation
        if(url == null || url.trim().length() == 0) {
            toReturn = EXIT_STATE_ERROR;
            decisionData.logWarning(String.format("Could not retrieve \"%s\". Please check your configuration.","_ccbServlet"));
            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        String guid = (String)decisionData.getSessionData("callid");
        //validation
        if(guid == null || guid.trim().length() == 0) {
            toReturn = EXIT_STATE_ERROR;
            decisionData.logWarning(String.format("Could not retrieve \"%s\". Please check your configuration.","callid"));
            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        DecisionElementConfig config = decisionData.getDecisionElementConfig();
        
        String status = config.getSettingValue("status", decisionData);
        //validation
        if(status == null || status.trim().length() == 0) {
            toReturn = EXIT_STATE_ERROR;
            decisionData.logWarning(String.format("Could not retrieve \"%s\". Please check your configuration.","Status"));
            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        // Status must match one of these five exact values; the comparison is case-sensitive, so
        // "completed" is rejected.
        if(!status.equals("COMPLETED")
        	&&
        	!status.equals("INPROGRESS")
        	&&
        	!status.equals("PENDING")
        	&&
        	!status.equals("DROP FROM QUEUE")
        	&&
        	!status.equals("ADD TO QUEUE")) {
            toReturn = EXIT_STATE_ERROR;
        	decisionData.logWarning(String.format("\"%s\" = \"%s\" is invalid. Please check your configuration.","Status",status));
            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        // Reason stays null for every status except COMPLETED, and createQueryParams then leaves
        // it out of the request.
        String reason = null;
        // For COMPLETED, a blank reason or one outside the eight listed values exits error before
        // any request is sent.
        if(status.equals("COMPLETED")) {
	        reason = config.getSettingValue("reason", decisionData);
	        //validation
	        if(reason == null || reason.trim().length() == 0) {
	            toReturn = EXIT_STATE_ERROR;
	            decisionData.logWarning(String.format("Could not retrieve \"%s\". This is required for \"%s\" = \"%s\". Please check your configuration.","Reason","Status",status));
	            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
	            return toReturn;
	        }
	        
	        if(!reason.equals("busy")
	            &&
	            !reason.equals("noanswer")
	            &&
	            !reason.equals("noresponse")
	            &&
	            !reason.equals("invalid_number")
	            &&
	            !reason.equals("connected")
	            &&
	            !reason.equals("trunksbusy")
	            &&
	            !reason.equals("caller_cancelled")
	            &&
	            !reason.equals("error")) {
	            toReturn = EXIT_STATE_ERROR;
	            decisionData.logWarning(String.format("\"%s\" = \"%s\" is invalid. Please check your configuration.","Reason",reason));
	            decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
	            return toReturn;
	        }
        }
        //fix status if = "DROP FROM QUEUE"; but, pass reason == null
		if(status.equals("DROP FROM QUEUE"))
			status = "DROP_FROM_QUEUE";
		//fix status if = "ADD TO QUEUE"; but, pass reason == null
		if(status.equals("ADD TO QUEUE"))
			status = "ADD_TO_QUEUE";
		
		//get gateway servlet REQUEST timeout brought from Session data
        int timeout = 10000;
        // The session value is in seconds; "5" gives 5000 ms. A negative number keeps the 10000 ms
        // default, and a blank or missing value also keeps it.
        String tempActualSessionData = (String)decisionData.getSessionData("_ccbServletReqTimeout");
        if(tempActualSessionData != null && tempActualSessionData.trim().length() != 0){
        	// Integer.valueOf throws NumberFormatException on text that is not a whole number, so
        	// the value must be digits.
        	int convertedSessionData = Integer.valueOf(tempActualSessionData);
            if(convertedSessionData >= 0)
                timeout = convertedSessionData * 1000; //convert from seconds to millisecs
        }//end if we have good session data for GW REQUEST timeout
		
        //send HTTP request
        HttpClientMgr httpClient = sendHttpRequest(guid,status,reason,url,timeout);
        
        //validate results
        if(httpClient.getStatusCode() == 200) {
            
            // Both checks must pass for done: HTTP 200 and an XML return status of exactly
            // "success"; any other return status is logged and exits error.
            String resultStatus = httpClient.getXMLReturnStatus();
            if(resultStatus != null && "success".equals(resultStatus)) {
                String result = (String)httpClient.getValue("result");
                // A blank or missing result still exits done; it only skips storing the result
                // element data.
                if(result != null && result.trim().length() != 0){
                    decisionData.setElementData("result",result,0,httpClient.getLog("result"));         
                }
            }else {
                toReturn = EXIT_STATE_ERROR;
                decisionData.logWarning("doDecision- \"" + resultStatus + "\" returned from sending " + ELEMENT_LOG_NAME + " request to CallbackServlet");
            }
        }else {
            toReturn = EXIT_STATE_ERROR;
            decisionData.logWarning("doDecision- Error while sending " + ELEMENT_LOG_NAME + " request to CallbackServlet - " + CallbackConstants.NEW_LINE + httpClient.getError());
        }//end checking HTTP status code

	    decisionData.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
	    return toReturn;
	}
	
	/**
	 * Builds the query sent to the servlet. "method" is always the simple class name
	 * "UpdateStatus"; callid, status and reason are added only when non-blank. For example, status
	 * ADD_TO_QUEUE gives method, callid and status, with no reason.
	 */
	private Map<String,String> createQueryParams(String guid, String status, String reason){
        Map<String,String> queryParams = new HashMap<String,String>(10);
        queryParams.put("method",UpdateStatus.class.getSimpleName());
        
        if(guid != null && guid.trim().length() != 0)
            queryParams.put("callid",guid);
        if(status != null && status.trim().length() != 0)
            queryParams.put("status",status);
        if(reason != null && reason.trim().length() != 0)
            queryParams.put("reason",reason);
        
        return queryParams;
    }//end createQueryParams method
    
    private HttpClientMgr sendHttpRequest(String guid, String status, String reason, String url, int timeout) {
        // The status code, return status and values read in doDecision all come from this
        // HttpClientMgr built from the URL, query map and timeout.
        HttpClientMgr httpClient = new HttpClientMgr(url,createQueryParams(guid,status,reason),timeout);
        return httpClient;
    }//end sendHttpRequest method

}//end UpdateStatus class
