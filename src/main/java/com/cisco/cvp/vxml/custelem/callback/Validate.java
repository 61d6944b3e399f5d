/*
 * Decides which kind of callback a caller is offered, as a voice element that runs in two passes
 * through addXmlBody. The first pass, with no setup_sent scratch flag, writes a VoiceXML form that
 * hands the call off to a builtin probe with the call id, and returns null. The second pass reads
 * the probe's call_outcome from the request parameters, parses the gateway id, location and trunk
 * capacity with parseCallOutcome, and stores them as element and session data. It then sends a
 * query built by createQueryParams to the callback servlet and maps the servlet's result onto an
 * exit state. Both passes first check the same session data.
 */
package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VObject;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Validate extends VoiceElementBase implements ElementInterface{

	protected static final String ELEMENT_LOG_NAME = "Callback_Validate";
	
	protected static final String ELEMENT_DESCRIPTION = "This custom element is responsible for retrieving " + CallbackConstants.NEW_LINE + "the next scheduled callback ready for callback.";
	
	protected static final String EXIT_STATE_SCHEDULED = "scheduled";
    protected static final String EXIT_STATE_PREEMPTIVE = "preemptive";
    protected static final String EXIT_STATE_BOTH = "both";
    protected static final String EXIT_STATE_NONE = "none";
    protected static final String EXIT_STATE_REFRESH = "refresh";
    protected static final String EXIT_STATE_ERROR = "error";
    
    protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured when trying to validate callback.";
    protected static final String EXIT_STATE_SCHEDULED_DESCRIPTION = "Only scheduled callback allowed";
    protected static final String EXIT_STATE_PREEMPTIVE_DESCRIPTION = "Only preemptive callback allowed";
    protected static final String EXIT_STATE_BOTH_DESCRIPTION = "Both preemptive and scheduled callbacks allowed";
    protected static final String EXIT_STATE_NONE_DESCRIPTION = "No callback allowed";
    protected static final String EXIT_STATE_REFRESH_DESCRIPTION = "The validation could not be performed because " + CallbackConstants.NEW_LINE + "the DBServlet needs a reference data refresh.";
    
    /**
     * Sent to the handoff as "type=probe" in the argument string on the first pass.
     */
    protected static final String TYPE = "probe";
	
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
	 * No settings: every input comes from session data or the probe outcome.
	 */
	public Setting[] getSettings() throws ElementException {
		return null;
	}

	/**
	 * These four names are the only exit states addXmlBody returns; the scheduled and both
	 * constants never leave the element as exits.
	 */
	public ExitState[] getExitStates() throws ElementException {
		ExitState[] exitStateArray = new ExitState[4];
        
        exitStateArray[0] = new ExitState(EXIT_STATE_PREEMPTIVE,EXIT_STATE_PREEMPTIVE,EXIT_STATE_PREEMPTIVE_DESCRIPTION);
        exitStateArray[1] = new ExitState(EXIT_STATE_NONE,EXIT_STATE_NONE,EXIT_STATE_NONE_DESCRIPTION);
        exitStateArray[2] = new ExitState(EXIT_STATE_REFRESH,EXIT_STATE_REFRESH,EXIT_STATE_REFRESH_DESCRIPTION);
        exitStateArray[3] = new ExitState(EXIT_STATE_ERROR,EXIT_STATE_ERROR,EXIT_STATE_ERROR_DESCRIPTION);
        return exitStateArray;
	}

	public ElementData[] getElementData() throws ElementException {
		ElementData[] elementDataArray = new ElementData[4];
		
		elementDataArray[0] = new ElementData("result","The result of the decision");
		elementDataArray[1] = new ElementData("gw","Gateway ID returned from the Validate element probe");
		elementDataArray[2] = new ElementData("loc","Gateway location returned from the Validate element probe.");
		elementDataArray[3] = new ElementData("capacity","The number of callbacks allowed to be queued for a particular gateway.");
        return elementDataArray;
	}

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	public String[] getAudioGroupDisplayOrder() {
		return null;
	}
	
	
	/**
	 * Returning null ends the first pass; returning an exit state name ends the element. Every
	 * validation below runs again on the second pass, so session data must still be present when
	 * the probe returns.
	 */
	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) throws VException,ElementException {
        ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_ENTRY");
        VPreference pref = ved.getPreference();
        
        // Null means setup has not been sent yet in this element visit, and it selects the handoff
        // branch below.
        Boolean process_response = (Boolean) ved.getScratchData("setup_sent");
		
        // A blank URL, call id or queue name returns error on either pass, before any VoiceXML is
        // written or any request is sent.
        String url = (String)ved.getSessionData("_ccbServlet");
        //validation
        if(url == null || url.trim().length() == 0) {
            String toReturn = EXIT_STATE_ERROR;
            String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.","_ccbServlet");
        	ved.logWarning(errorToReturn);
            ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        String guid = (String)ved.getSessionData("callid");
        //validation
        if(guid == null || guid.trim().length() == 0) {
            String toReturn = EXIT_STATE_ERROR;
            String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.","callid");
        	ved.logWarning(errorToReturn);
            ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        String qname = (String)ved.getSessionData("qname");
        //validation
        if(qname == null || qname.trim().length() == 0) {
            String toReturn = EXIT_STATE_ERROR;
            String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.","qname");
        	ved.logWarning(errorToReturn);
            ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
        
        //get the Gateway servlet REQUEST timeout (used in url connection) Session data
        int timeout = 10000;
        String tempActualSessionData = (String)ved.getSessionData("_ccbServletReqTimeout");
        if(tempActualSessionData != null && tempActualSessionData.trim().length() != 0){
        	int convertedSessionData = Integer.valueOf(tempActualSessionData);
            if(convertedSessionData >= 0)
                timeout = convertedSessionData * 1000; //convert from seconds to millisecs
        }//end if we have good session data for GW REQUEST timeout
        
        //estimated wait time from Session data, rounded to a whole number
        int ewt = -1;//default
        // The estimated wait is rounded to a whole number: "4.6" gives 5 and "4.4" gives 4. A
        // negative value keeps -1, and createQueryParams then leaves ewt out. Text that is not a
        // number makes Double.valueOf throw.
        tempActualSessionData = (String)ved.getSessionData("ewt");
        if(tempActualSessionData != null && tempActualSessionData.trim().length() != 0){
        	int convertedSessionData = (int) Math.round(Double.valueOf(tempActualSessionData));
            if(convertedSessionData >= 0)
                ewt = convertedSessionData;
        }//end if we have good session data for EWT
        
        //allowSCC - allow simple courtesy callback
        String scc = (String)ved.getSessionData("allowSCC");
        // When the caller flow sets nothing, scc defaults to "n" and pcc to "y".
        if(scc == null || scc.trim().length() == 0)
        	scc = "n";//default
        //allowPCC - allow priority courtesy callback
        String pcc = (String)ved.getSessionData("allowPCC");
        if(pcc == null || pcc.trim().length() == 0)
        	pcc = "y";//default
        
        //user courtesy callback enabled flag is required
        String inqueue = null;
        // Unlike scc and pcc, this flag has no default, so a missing value exits error. "0" maps
        // to inqueue "n" and any other integer maps to "y".
        String userCCBEnabled = (String)ved.getSessionData("_userCourtesyCallbackEnabled");
        if(userCCBEnabled != null && userCCBEnabled.trim().length() != 0){
        	int ccbEnabled = Integer.valueOf(userCCBEnabled);
        	if(ccbEnabled == 0)
        		inqueue = "n";
        	else
        		inqueue = "y";
        }else{
        	String toReturn = EXIT_STATE_ERROR;
            String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.","_userCourtesyCallbackEnabled");
        	ved.logWarning(errorToReturn);
            ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
            return toReturn;
        }
    
		String gw = null;
		String gw_loc = null;
		int capacity = -1;
		
        // First pass: builds a form named "start" whose object hands the call to a builtin
        // application and then returns, so the element gets control back.
        if(process_response == null) {
			VAction submit_action = getSubmitVAction("call_outcome", pref);
			
			VAction ev_submit= VAction.getNew(pref, 18, "call_outcome", "disconnect", true);
			ev_submit.add(submit_action);
			
			VForm handoff_form = VForm.getNew(pref, "start");
			VBlock handoff_init_blk = VBlock.getNew(pref);
			
			VAction handoff_setup = VAction.getNew(pref, null, null, "Callback_Validate, handing off to CC.TCL >", false);
			handoff_init_blk.add(handoff_setup);
			handoff_form.add(handoff_init_blk);
			
			// With call id ABC this gives 'guid=ABC type=probe', quoted as a single string value
			// for the object parameter.
			String handoff_argstr = "'guid=" + guid + " type=" + TYPE + '\'';
			VObject handoff_obj = VObject.getNew(pref, "cc", "builtin://com.cisco.callhandoff", null);
			handoff_obj.addParam("return", "true", true);
			handoff_obj.addParam("app-uri", "'builtin://cvp_cc'", true);
			handoff_obj.addParam("arg-string", handoff_argstr, true);
			
			handoff_obj.setOutsideSubmit(false);
			
			handoff_form.add(handoff_obj);
			
			VBlock handoff_complete_blk = VBlock.getNew(pref);
			VAction handoff_submit = VAction.getNew(pref, null, null, "Callback_Validate, returned from TCL >", false);
			// After the object finishes, this block refers to cc.argstring under the name
			// call_outcome and then submits, which produces the request that the second pass
			// reads.
			handoff_submit.add(18, "call_outcome", "cc.argstring", false);
			handoff_submit.add(submit_action);
			
			handoff_complete_blk.add(handoff_submit);
			handoff_form.add(handoff_complete_blk);
			
			vxml.add(handoff_form);
			
			// Set only after the form is added, so the next call to addXmlBody takes the response
			// branch.
			ved.setScratchData("setup_sent", true);
			
			// Return null to force the next iteration to be for the invoke of the handoff object
			return null;
		}else{
			/*
		         *Process the response from the handoff (call_outcome), set the 
		         *"result" appropriately and return the name of the exit state associated with that result.
		         */
		        String call_outcome = (String)reqParameters.get("call_outcome");
		        
		        // A missing call_outcome, or the literal "error" from the probe, returns error
		        // straight away, before any servlet request is made.
		        if(call_outcome ==null){
		        	String toReturn = EXIT_STATE_ERROR;
		            String errorToReturn = "addXmlBody - null returned from probe";
		            ved.logWarning(errorToReturn);
		            return toReturn;
		        }
		        
		        if(EXIT_STATE_ERROR.equals(call_outcome)){
		        	String toReturn = EXIT_STATE_ERROR;
		            String errorToReturn = "addXmlBody - Error returned from probe";
		            ved.logWarning(errorToReturn);
		            return toReturn;
		        }
		        
		        ved.addToLog("probe outcome", call_outcome);
				
		        // parseCallOutcome always puts all three keys in the map, so these containsKey
		        // checks are always true; a part that is absent shows up as null or -1 instead.
		        Map<String,Object> parseResult = parseCallOutcome(call_outcome);
		        
				if(parseResult.containsKey("gw")){
					gw = (String)parseResult.get("gw");
					if(gw != null){
						ved.setElementData("gw",gw,0,true);
						try{
							// A failure to store the value in session data is only logged; the
							// element data is already set and validation goes on.
							ved.setSessionData("gw",gw);
						}catch(LanrenorException e){ ved.logWarning("Lanrenor Exception: " + e.toString());}
					}
				}
				if(parseResult.containsKey("loc")){
					gw_loc = (String)parseResult.get("loc");
					if(gw_loc != null){
						ved.setElementData("loc",gw_loc,0,true);
						try{
							ved.setSessionData("loc",gw_loc);
						}catch(LanrenorException e){ ved.logWarning("Lanrenor Exception: " + e.toString());}
					}
				}
				if(parseResult.containsKey("capacity")){
					// Capacity is stored only when the probe gave a trunks value of 0 or more; -1
					// means it was absent.
					capacity = (Integer)parseResult.get("capacity");
					if(capacity >= 0)
						ved.setElementData("capacity",String.valueOf(capacity),1,true);
				}
				
				/*
				 * Validate the callback with the CallbackServlet
				 */
				HttpClientMgr httpClient = sendHttpRequest(url,createQueryParams(guid,qname,ewt,gw,capacity,scc,pcc,inqueue),timeout);
				
				//validate results    
		        String toReturn;
				// Any HTTP code other than 200 exits error and logs the error text from the
				// client.
				if(httpClient.getStatusCode() != 200) {
					toReturn = EXIT_STATE_ERROR;
					ved.logWarning("Error while sending " + ELEMENT_LOG_NAME + " request to CallbackServlet -" + httpClient.getError());
					
				}else {
					
					String resultStatus = httpClient.getXMLReturnStatus();
					if(resultStatus != null && "success".equals(resultStatus)) {
						String _result = (String)httpClient.getValue("result");
						if(_result != null) {
							// The raw result is stored before it is mapped, so element data shows
							// "both" even though the exit taken is preemptive.
							ved.setElementData("result",_result,0,httpClient.getLog("result"));
							//result can be same as any one of the exit states, happy with that
							if(EXIT_STATE_BOTH.equals(_result))//treat "both" same as "preemptive"
								_result = EXIT_STATE_PREEMPTIVE;
							// Only preemptive, none and refresh pass through as exits; "scheduled"
							// or any other value exits error.
							if(EXIT_STATE_PREEMPTIVE.equals(_result) || EXIT_STATE_NONE.equals(_result) || EXIT_STATE_REFRESH.equals(_result))
								toReturn = _result;
							else
								toReturn = EXIT_STATE_ERROR;
							
						}	else {
							toReturn = EXIT_STATE_ERROR;
							ved.logWarning(ELEMENT_LOG_NAME + " could not retrieve element data result");
						}
					} else {
						toReturn = EXIT_STATE_ERROR;
						ved.logWarning("\"" + resultStatus + "\" returned from sending " + ELEMENT_LOG_NAME + " request to CallbackServlet");
					}
				}//end checking HTTP status code
				
			    ved.addToLog(ELEMENT_LOG_NAME,"ELEMENT_EXIT");
			    return toReturn;
		}
	}
	
	/**
	 * Parses text in the form id:<gateway>;loc:<location>;trunks:<capacity>. For
	 * "id:GW1;loc:east;trunks:12" it gives gw "GW1", loc "east" and capacity 12. Without both
	 * "id:" and ";", every field keeps its default of null or -1.
	 */
	protected Map<String,Object> parseCallOutcome(String call_outcome){
		Map<String,Object> result = new HashMap<String,Object>(3);
		
		String gw = null;
		int capacity = -1;
		String gw_loc = null;
    	
    	//expected format -->   id:<gateway>;loc:<location>;trunks:<capacity>
		
		String temp = call_outcome;
		
		if(temp != null && temp.contains(";") && temp.contains("id:")){
			// The id runs up to the first semicolon; the remaining text then starts with the
			// location part.
			gw = temp.substring(temp.indexOf("id:") + 3, temp.indexOf(";"));
			temp = temp.substring(temp.indexOf(";") + 1);
			
			if(temp.contains("loc:")){
				// The location runs up to the next semicolon in the remaining text, which leaves
				// "trunks:12" in the example.
				gw_loc = temp.substring(temp.indexOf("loc:") + 4, temp.indexOf(";"));
				temp = temp.substring(temp.indexOf(";") + 1);
				
				if(temp.contains("trunks:")){
					// Everything after "trunks:" must be a whole number, or Integer.valueOf
					// throws.
					capacity = Integer.valueOf(temp.substring(temp.indexOf("trunks:") + 7));
				}//check for trunks
			}//check for location			
		}//end check for semicolon in temp
		
		// All three keys are always added, even when their values are null or -1.
		result.put("gw", gw);
		result.put("loc", gw_loc);
		result.put("capacity", capacity);
		
		return result;
    }//end parseCallOutcome method
	
	/**
	 * Query for the servlet, with "method" always set to "Validate". Blank strings are left out,
	 * and so are an ewt or capacity below zero, so those -1 defaults are never sent.
	 */
	protected Map<String,String> createQueryParams(String guid, String qname, int ewt, String gw, int capacity, 
			String scc, String pcc, String inqueue){
        Map<String,String> queryParams = new HashMap<String,String>(10);
        queryParams.put("method",Validate.class.getSimpleName());
        
        if(guid != null && guid.trim().length() != 0)
            queryParams.put("callid",guid);
        if(qname != null && qname.trim().length() != 0)
            queryParams.put("qname",qname);
        if(ewt >= 0)
        	queryParams.put("ewt",String.valueOf(ewt));
        if(gw != null && gw.trim().length() != 0)
            queryParams.put("gw",gw);
        if(capacity >= 0)
            queryParams.put("capacity",String.valueOf(capacity));
        if(scc != null && scc.trim().length() != 0)
            queryParams.put("scc",scc);
        if(pcc != null && pcc.trim().length() != 0)
            queryParams.put("pcc",pcc);
        if(inqueue != null && inqueue.trim().length() != 0)
            queryParams.put("inqueue",inqueue);
        
        return queryParams;
    }//end createQueryParams method
    
    /**
     * The status code, return status and values read in addXmlBody all come from this
     * HttpClientMgr built from the URL, query map and timeout.
     */
    protected HttpClientMgr sendHttpRequest(String url, Map<String,String> queryParams, int timeout) {
        HttpClientMgr httpClient = new HttpClientMgr(url,queryParams,timeout);
        return httpClient;
    }//end sendHttpRequest method
}
