/*
 * Runs an action element remotely. doAction packs the call's session state into an RPC request,
 * posts it as JSON to the configured URL, and writes the JSON reply back into the same HTTP
 * session. Before the request is sent, the classurl query parameter of that URL, taken out by
 * extractClassNameFromURL, is recorded as the participant for the current element. The descriptive
 * getters return null because the element has no local definition.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serialization.codec.ObjectMarshallingCodec;
import com.lanrenor.core.serialization.codec.SerializationCodecFactory;
import com.lanrenor.core.serialization.codec.SerializationCodecType;
import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRPCActionElement extends ActionElementBase implements LanrenorElement
{

	/**
	 * Remote endpoint; its query string carries the classurl parameter that doAction reads.
	 */
	String mUrl;

	//Error and other Constants
	private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying "
			+ "to connect to ";
	
	private static final String CONNECT_ERROR_MSG_2 = " to obtain the action element result"
			+ " for '";
	
	private static final String NULL_DOCUMENT_ERROR_MSG = "The action element result "
			+ "document is null or malformed for action element ";
	private static final String NO_ROOT_ELEMENT_ERROR_MSG = "The action element result "
			+ "had no root element for action element ";
	
	private static final String ACTION_RESPONSE_MISSING_STATUS_ERROR_MSG = 
					"The action element result was missing a 'status' element for action element ";
	
	private static final String ACTION_RESPONSE_MALFORMED_STATUS_ERROR_MSG = 
					"The 'status' element was incorrectly formatted in the action element result " +
					"for action element ";
	
	
	private static final String ELEMENT_DATA_VAR_NAME_NULL_ERROR_MSG = 
				"An element data variable had no name in the action element result for action element ";
	
	private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = 
		"A session data object had no name in the action element result for action element ";
	
	private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = 
		"A log custom data object had no name in the action element result for action element ";
	
	private static final String ACTION_EXECUTION_FAILED_ERROR_MSG = 
		"Execution failed for action element ";
	
	private static final String SET_UID_NOT_INTEGER_ERROR_MSG = "The set_uid "
			+ "value should be a valid integer value in action element ";
	
	/**
	 * Object-marshalling codec obtained once from the codec factory when the class loads, and
	 * shared by all instances.
	 */
	public static ObjectMarshallingCodec mrCodec = 
	(ObjectMarshallingCodec) SerializationCodecFactory.getEncoder(SerializationCodecType.OBJECT_MARSHALLING); 

	/**
	 * Creates an action element that is executed remotely at the given URL.
	 */
	public HttpRPCActionElement(String aUrl)
	{
		mUrl = aUrl;
	}
	
	
	/**
	 * Not defined for a remotely executed element.
	 */
	public String getElementName()
	{
		return null;
	}

	/**
	 * Not defined for a remotely executed element.
	 */
	public String getDescription()
	{
		return null;
	}

	/**
	 * Not defined for a remotely executed element.
	 */
	public String getDisplayFolderName()
	{
		return null;
	}
	
	/**
	 * Splits the URL's query at each "&" and each pair at its first "=", URL-decoding both sides
	 * as UTF-8; "?classurl=a%2Fb&x=1" gives {classurl=a/b, x=1}. Insertion order is kept, and a
	 * repeated key keeps its last value.
	 */
	public static Map<String, String> extractClassNameFromURL(URL url) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String query = url.getQuery();
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}

	/**
	 * Sends the call state to the remote URL as an RPC request and applies
	 * the response to the session.
	 * 
	 * @param name the name of the action element to use for executing
	 * @param actionData the data of the action element
	 */
	public void doAction(String name, ActionElementData actionData)
			throws LanrenorException, Exception
	
	{ 
		try {    		
    		Map<String, String> mp = extractClassNameFromURL(new URL(mUrl));
    		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO,new Object[]{"I am inside doAction()"});
    		// classurl is null if the query has no such parameter, and that null is still recorded
    		// against the current element.
    		String classurl = mp.get("classurl");
    		ControllerData data = actionData.getControllerData();
    		data.setParticipantIdInMap(data.getCurrentElement(),classurl);
    		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO,new Object[]{"ClassUrl is" + classurl});
    		// The request carries fixed software and API version strings plus the call GUID and
    		// session ID; SerializationUtil then fills in the rest from the HTTP session.
    		RPCRequest rpcrequest = new RPCRequest();
    		rpcrequest.setSoftwareVersion("1.0");
    		rpcrequest.setApiVersion("12.6.2");
    		rpcrequest.setCallGuid(data.getCallGuid());
    		rpcrequest.setLocal(true);
    		rpcrequest.setSessionId(data.getSessionId());
    		RPCRequest req = SerializationUtil.getRPCReqeustFromHttpSession(data.getHttpSession(), rpcrequest);
    		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO,
    				new Object[]{"the rpc request is data" + data.getActionElementData().getActionElementConfig()});
    		 String json = RPCRequest.toJson(req);           
    	       
    	        // The JSON text is sent as UTF-8 bytes with an application/json content type to
    	        // the same URL that classurl was taken from.
    	        ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(json.getBytes(Charset.forName("UTF-8")), "application/json", mUrl);
    		    
    		    // A missing response body counts as a failure and is wrapped by the catch below.
    		    if(response.getResponse() == null) {
    		    	
    		    	throw new Exception("Something unexpected happened");
    		    }
    			
    			RPCResponse rReponse = RPCResponse.fromJson((String)response.getResponse());
    			// The reply's attributes are written into the HTTP session first; the log entries
    			// below are then read from session and element data stored under the key "Remote".
    			SerializationUtil.setHTTPAttributesFromResponse(rReponse, data.getHttpSession());
    			// Log events cached by the remote run, stored in the reply under ELEMENT_LOGS,
    			// replace the controller's logger event cache.
    			ArrayList<ControllerData.CachedLogEvent> logs = (ArrayList<ControllerData.CachedLogEvent>)SerializationUtil.getObject(rReponse, "ELEMENT_LOGS");
    			
    			data.setLoggerEventCache(logs);
    			actionData.addToLog("Element data from RemoteSession ", (String)  actionData.getSessionData("Remote"));
    			actionData.addToLog("Element data from RemoteElement ", (String) actionData.getElementData(actionData.getCurrentElement(), "Remote"));
    			
    			
    		
        	} catch (Exception e) {
        		// Every failure, from URL parsing to reply handling, is rethrown with the URL and
        		// the element name, for example "...connect to <url> to obtain the action element
        		// result for 'Name'."
        		throw new LanrenorException (
                        CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name
                                + "'.", e);
            }
	}
}
