/*
 * Reports the end of a call to a remote HTTP endpoint and folds the endpoint's answer back into
 * the call's session. onEndCall reads the classurl query parameter from the configured URL and
 * serializes the call's session state into a JSON RPC request, which it posts. When a body comes
 * back, it copies the returned attributes into the HTTP session and replaces the controller's
 * cached log events. Failures are passed to the system error handler instead of being thrown, so
 * the end-of-call path carries on.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.CallEndAPI;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class HttpRpcOnEndCall {
     /**
      * Endpoint URL set by the public constructor; it needs a query string, because the URL parser
      * splits it to find classurl.
      */
     String                      mUrl;

    private static final String ERROR_MSG = "An error occurred while trying to connect to the on end call URL ";

    private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = "A session data object had no name in the 'on end call' response.  The on end call URL was: ";

    private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = "A log custom data object had no name in the 'on end call' response.  The on end call URL was: ";

    private static final String SET_UID_NOT_INTEGER_ERROR_MSG = "The set_uid value should be a valid integer value in the 'on end call' response.  The on end call URL was: ";

    private static final String CONNECT_ERROR_MSG_1       = "An error occurred while trying to connect to ";

    private static final String CONNECT_ERROR_MSG_2       = " to obtain the action element result for '";

    private static final String VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG = "A VoiceXML variable had no name in the 'on start call' response.  The on start call URL was: ";

    private static final String VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG = "A VoiceXML property had no name in the 'on start call' response.  The on start call URL was: ";
             
    /**
     * Element name used as the participant mapping key when no element is current at call end.
     */
    public static final    String             on_end_call           = "ONENDCALL";
    
    CallEndAPI mCallEndAPI = null;

    @SuppressWarnings("unused")
    HttpRpcOnEndCall() {
    }

    public HttpRpcOnEndCall(String aUrl) {
        mUrl = aUrl;
    }
    
    public void onEndCall(ControllerData data) {


        try {

            // Fetched first; the log lines at the end read the remote session and element data
            // through this API object.
            mCallEndAPI = data.getCallEndAPI();
            
	        Map<String, String> mp = HttpRpcOnStartCall.extractClassNameFromURL(new URL(mUrl));
	        String classurl = mp.get("classurl");
	        
	        // The participant mapping is keyed by the current element name; falling back to
	        // ONENDCALL keeps that key from being null.
	        if(data.getCurrentElement() == null) {
	        	data.setCurrentElement(HttpRpcOnEndCall.on_end_call);
	        }
	        data.setParticipantIdInMap(data.getCurrentElement(), classurl);
            RPCRequest rpcrequest = new RPCRequest();
            // The versions are fixed strings, while the call GUID and session id tell the remote
            // side which call it is handling.
            rpcrequest.setSoftwareVersion("1.0");
            rpcrequest.setApiVersion("12.6.2");
            rpcrequest.setCallGuid(data.getCallGuid());
            rpcrequest.setLocal(true);
            rpcrequest.setSessionId(data.getSessionId());
            
            // Merges the HTTP session's state into the request; the returned request is the one
            // serialized and sent.
            RPCRequest req = SerializationUtil.getRPCReqeustFromHttpSession(data.getHttpSession(), rpcrequest);
            
            String json = RPCRequest.toJson(req);
            
            ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(
                    json.getBytes(Charset.forName("UTF-8")), org.springframework.http.MediaType.APPLICATION_JSON_VALUE,
                    mUrl);

            // A null body skips every session and log update, leaving the cached log events as
            // they were.
            if (response.getResponse() != null) {
                RPCResponse rReponse = RPCResponse.fromJson((String)response.getResponse());
                SerializationUtil.setHTTPAttributesFromResponse(rReponse, data.getHttpSession());
                // The ELEMENT_LOGS object from the response becomes the controller's new log event
                // cache.
                ArrayList<ControllerData.CachedLogEvent> logs = (ArrayList<ControllerData.CachedLogEvent>) SerializationUtil.getObject(rReponse, "ELEMENT_LOGS");
                data.setLoggerEventCache(logs);
                mCallEndAPI.addToLog("Element data from RemoteSession ", (String)mCallEndAPI.getSessionData("Remote"));
                mCallEndAPI.addToLog("Element data from RemoteElement ", mCallEndAPI.getElementData(mCallEndAPI.getCurrentElement(), "Remote"));
             }
        }  catch (Exception e) { 
            // All failures end up here and are reported rather than rethrown: a malformed URL, a
            // missing query string, an unparsable body or a non-string Remote session value.
            String message = ERROR_MSG + mUrl + "."; 
            EventFactory.handleSystemError(data, message, e); 
        }
    
    }
}
