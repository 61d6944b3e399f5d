/*
 * Tells a remote endpoint that an application has ended: onEndApplication posts a JSON RPC request
 * that names the application and the end-of-application class to the configured URL. The class is
 * read from the URL's classurl query parameter, and any failure is rethrown as a LanrenorException
 * that carries the URL.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;
import com.lanrenor.server.proxy.EndApplicationInterface;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpRpcEndAppClass implements EndApplicationInterface
{
	
	/** Logger */
    private static final Logger logger = LogManager.getLogger(HttpRpcStartAppClass.class);

	String mUrl;

	//Error and other Constants
	private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying "
			+ "to connect to ";
	
	private static final String CONNECT_ERROR_MSG_2 = " to obtain the action element result"
			+ " for '";

	
	/**
	 * Keys under which the application name and the classurl value are added to the request's
	 * additional data.
	 */
	public static final String app_name = "APPNAME";
	public static final String on_end_app_class = "ONENDAPPCLASS";
	
	
	public HttpRpcEndAppClass(String aUrl)
	{
		mUrl = aUrl;
	}
	/**
	 * Leaves mUrl null.
	 */
	public HttpRpcEndAppClass() {
		
	}


	/** 
	 * 
	 * @param appEndAPI ApplicationEndAPI the wrapper for the object that gives
	 * 		the information about the end application to the background.
	 * @throws LanrenorException
	 */
	public void onEndApplication(ApplicationEndAPI appEndAPI)
	throws LanrenorException
	{
		
		try {
			
			SvcMgrUtil.trace("method name is","I am inside method onEndApplication()");
			// Uses the query parser of HttpRpcOnStartCall to pull out the classurl parameter.
			Map<String, String> mp = HttpRpcOnStartCall.extractClassNameFromURL(new URL(mUrl));
    		String classurl = mp.get("classurl");
    		RPCRequest rpcrequest = new RPCRequest();
    		rpcrequest.setSoftwareVersion("1.0");
    		rpcrequest.setApiVersion("12.6.2");
    		rpcrequest.setLocal(true);
    		// Both additional entries are put on rpcrequest; req then holds what the second call
    		// returns, and that is what gets serialized.
    		RPCRequest req = SerializationUtil.putAdditionalDataReq(rpcrequest,appEndAPI.getApplicationName(),app_name);
    		req = SerializationUtil.putAdditionalDataReq(rpcrequest,classurl,on_end_app_class);
    		String json = RPCRequest.toJson(req);           
    	    SvcMgrUtil.trace("the json response is" + json, "", "", "");  
    	    ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(json.getBytes(Charset.forName("UTF-8")), "application/json", mUrl);
		    SvcMgrUtil.trace("the response is" +response.getResponse(), "", "", "");
			// A null body is accepted without error; a non-null body is parsed, but the result is
			// not applied to any state here.
			if(response.getResponse() != null) {
		    	
    			RPCResponse.fromJson((String)response.getResponse());
    		
		    }
			
    		
        	} catch (Exception e) {
        		throw new LanrenorException (
                        CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + "'."
                                , e);
            }
	}
}
