/*
 * Notifies a remote HTTP endpoint that an application is starting. onStartApplication packs the
 * application start API and the classurl query parameter of the configured URL into a JSON RPC
 * request and posts it. Any reply is parsed but nothing from it is applied. Any failure becomes a
 * LanrenorException.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationStartAPI;
import com.lanrenor.server.proxy.StartApplicationInterface;
import com.lanrenor.server.session.CallStartAPI;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpRpcStartAppClass  implements StartApplicationInterface {
	
	private static final Logger logger = LogManager.getLogger(HttpRpcStartAppClass.class);

	private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying to connect to ";

	private static final String CONNECT_ERROR_MSG_2 = " to obtain the action element result for '";
	/**
	 * Keys under which the start API and the class URL are attached to the request.
	 */
	public static final String on_start_app = "ONSTARTAPP";
	public static final String on_start_app_class = "ONSTARTAPPCLASS";
	ControllerData data;
	String mUrl;
	HttpSession mSession;
	CallStartAPI mCallStartAPI = null;

	
	public HttpRpcStartAppClass(String aUrl) {
		mUrl = aUrl;
	}
	
	public HttpRpcStartAppClass() {
		
	}
	
	@Override
	public void onStartApplication(ApplicationStartAPI appStartAPI) throws LanrenorException {
		try {
			SvcMgrUtil.trace("method name is", "I am inside method onStartApplication()");
			Map<String, String> mp = HttpRpcOnStartCall.extractClassNameFromURL(new URL(mUrl));
			String classurl = mp.get("classurl");
			// Unlike the per-call requests, only the versions and the local flag are set here;
			// there is no call GUID or session id.
			RPCRequest rpcrequest = new RPCRequest();
			rpcrequest.setSoftwareVersion("1.0");
			rpcrequest.setApiVersion("12.6.2");
			rpcrequest.setLocal(true);
			
			RPCRequest req = SerializationUtil.putAdditionalDataReq(rpcrequest, appStartAPI, HttpRpcStartAppClass.on_start_app);
			// The request returned by this second call is the one that is serialized and sent.
			req = SerializationUtil.putAdditionalDataReq(rpcrequest, classurl, HttpRpcStartAppClass.on_start_app_class);
			String json = RPCRequest.toJson(req);
			SvcMgrUtil.trace("the json response is"+json, "", "", "");
			ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(
					json.getBytes(Charset.forName("UTF-8")), org.springframework.http.MediaType.APPLICATION_JSON_VALUE,
					mUrl);
			SvcMgrUtil.trace("the response is"+response.getResponse(), "", "", "");
			if (response.getResponse() != null) {
				// Parsing still runs, so a parse failure surfaces as the LanrenorException below,
				// but the parsed result itself is not used.
				RPCResponse.fromJson((String) response.getResponse());
			}
		} catch (Exception e) {
			throw new LanrenorException(
					CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + "'.", e);
		}
	}

	
}
