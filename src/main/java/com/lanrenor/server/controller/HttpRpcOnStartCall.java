/*
 * Calls a remote HTTP endpoint at the start of a call, either on the caller's thread or on a
 * background daemon thread, and merges the reply into the call's session. The constructor resolves
 * the ControllerData for the given HTTP session once, and init picks the threading mode. Both
 * paths end in runOnCallEndClass, which builds a JSON RPC request from session state and posts it.
 * It then copies the returned attributes back into the session and replaces the cached log events.
 * extractClassNameFromURL is the shared query-string parser that the end-of-call and
 * start-of-application classes also call.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.CallStartAPI;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class HttpRpcOnStartCall  implements Runnable  {
    /**
     * Resolved once in the constructor, so every run works on the controller data of the session
     * that was passed in then.
     */
    ControllerData              data;

    String                      mUrl;

 private static final String CONNECT_ERROR_MSG_1       = "An error occurred while trying to connect to ";

    private static final String CONNECT_ERROR_MSG_2       = " to obtain the action element result for '";


    private static final String ERROR_MSG = "An error occurred while trying to connect to the on start call URL ";

    private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = "A session data object had no name in the 'on start call' response.  The on start call URL was: ";

    private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = "A log custom data object had no name in the 'on start call' response.  The on start call URL was: ";

    private static final String SET_UID_NOT_INTEGER_ERROR_MSG = "The set_uid value should be a valid integer value in the 'on start call' response.  The on start call URL was: ";

    private static final String VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG = "A VoiceXML variable had no name in the 'on start call' response.  The on start call URL was: ";

    private static final String VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG = "A VoiceXML property had no name in the 'on start call' response.  The on start call URL was: ";
        

    
    /**
     * Fallback element name, used as the participant mapping key when no element is current.
     */
    public static final    String             on_start_call         = "ONSTARTCALL";
    CallStartAPI mCallStartAPI = null;
    
    @SuppressWarnings("unused")
    HttpRpcOnStartCall() {
     }
    
    /**
     * Resolves the controller data and call-start API up front, so later runs reach the session
     * only through these fields.
     */
    public HttpRpcOnStartCall(HttpSession aSession, String aUrl)  throws LanrenorException  {
        mUrl = aUrl;
 
        data = ControllerData.get(aSession);
        mCallStartAPI = data.getCallStartAPI();
    }

    public void init(boolean runInBackground) throws  LanrenorException {
        if (runInBackground) {
            // The caller returns without waiting for the reply, and because the thread is a daemon
            // it does not keep the JVM alive.
            Thread t = new Thread(this, "Cisco Unified CVP VXML Server: Start Of Call URL: " + mUrl);
            t.setDaemon(true);
            t.start();
        } else {
            // On the synchronous path, a LanrenorException from the request reaches the caller of
            // init.
            runOnCallEndClass(false);
        }
    }

    @Override
    public void run()
    {
        try
        {
            // On the background path the LanrenorException is caught below and dropped, so nothing
            // reaches the thread that called init.
            runOnCallEndClass(true);
        }
        catch (LanrenorException e)
        {
        }
    }
    
    /**
     * Splits the URL's query on '&' and each pair at its first '=', URL-decoding both sides as
     * UTF-8 into an insertion-ordered map. For example, the query classurl=a%2Fb&x=1 gives
     * {classurl=a/b, x=1}. A later duplicate key replaces the earlier value. A URL with no query
     * makes getQuery return null and the split throw, and a pair with no '=' makes substring
     * throw.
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
     * Order matters here: the current element is set before the participant mapping uses it, and
     * session state is merged into the request before serialization.
     */
    public void runOnCallEndClass(boolean runInBackground) throws LanrenorException
    {
        try {
            Map<String, String> mp = extractClassNameFromURL(new URL(mUrl));
            String classurl = mp.get("classurl");
            
            if(data.getCurrentElement() == null) {
                data.setCurrentElement(HttpRpcOnStartCall.on_start_call);
            }
            
            data.setParticipantIdInMap(data.getCurrentElement(), classurl);
            RPCRequest rpcrequest = new RPCRequest();
            rpcrequest.setSoftwareVersion("1.0");
            rpcrequest.setApiVersion("12.6.2");
            rpcrequest.setCallGuid(data.getCallGuid());
            rpcrequest.setLocal(true);
            rpcrequest.setSessionId(data.getSessionId());
            
            // Adds the HTTP session's state to the request; the returned request is the one that
            // gets serialized.
            RPCRequest req = SerializationUtil.getRPCReqeustFromHttpSession(data.getHttpSession(), rpcrequest);
            
            String json = RPCRequest.toJson(req);
            
            ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(
                    json.getBytes(Charset.forName("UTF-8")), org.springframework.http.MediaType.APPLICATION_JSON_VALUE,
                    mUrl);
            
            // With a null body, nothing in the session or the log cache changes.
            if (response.getResponse() != null) {
                RPCResponse rReponse = RPCResponse.fromJson((String)response.getResponse());
                SerializationUtil.setHTTPAttributesFromResponse(rReponse, data.getHttpSession());
                // The ELEMENT_LOGS object in the response becomes the new logger event cache.
                ArrayList<ControllerData.CachedLogEvent> logs = (ArrayList<ControllerData.CachedLogEvent>) SerializationUtil.getObject(rReponse, "ELEMENT_LOGS");
                data.setLoggerEventCache(logs);
                mCallStartAPI.addToLog("Element data from RemoteSession ", (String)mCallStartAPI.getSessionData("Remote"));
                mCallStartAPI.addToLog("Element data from RemoteElement ", mCallStartAPI.getElementData(mCallStartAPI.getCurrentElement(), "Remote"));
            }
        }
        catch (Exception e) {
            // Every failure, from URL parsing through response handling, is rethrown as one
            // LanrenorException carrying the URL and the cause.
            throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + "'.", e );
        }        
    }
}
