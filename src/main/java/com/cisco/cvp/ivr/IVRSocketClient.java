/*
 * Connects the VXML-side IVR to a call server over TCP. It builds IVR events for new calls,
 * run-script results, ICM label requests and answer/disconnect event reports. init must run first:
 * it builds the subsystem, out-of-sequence handler and provider (static fields shared by every
 * instance), derives timeout, port and retry interval from properties, then starts the endpoint
 * manager. Each send method creates an IVREvent keyed by a session id, wraps a protocol message
 * and borrows a pooled client via createVXMLClient, which registers it under the call id. It then
 * executes or fires the event, and in a finally block cleans the client, drops its registration
 * unless already deleted, and returns it to the pool. Failures are logged and mostly become null
 * results.
 */
package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.util.ParameterMap;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.client.event.ClientDisconnectEvent;
import com.cisco.cvp.callserver.client.event.ClientEventReportEvent;
import com.cisco.cvp.callserver.client.event.ClientIcmLabelRequestEvent;
import com.cisco.cvp.callserver.client.event.ClientNewCallEvent;
import com.cisco.cvp.callserver.client.event.ClientRunScriptResultEvent;
import com.cisco.cvp.callserver.client.pool.VXMLIvrClient;
import com.cisco.cvp.callserver.client.pool.VXMLIvrClientManager;
import com.cisco.cvp.callserver.client.pool.VXMLIvrClientPool;
import com.cisco.cvp.callserver.client.provider.VXMLIvrClientProvider;
import com.cisco.cvp.callserver.event.CSEvent;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.ged125.CauseCode;
import com.cisco.cvp.callserver.ged125.Disconnect;
import com.cisco.cvp.callserver.ged125.ECCArrayItem;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.ECCVariable;
import com.cisco.cvp.callserver.ged125.EventID;
import com.cisco.cvp.callserver.ged125.EventReport;
import com.cisco.cvp.callserver.ged125.ExpCallVarValue;
import com.cisco.cvp.callserver.ged125.RunScriptResult;
import com.cisco.cvp.callserver.transport.ConnectionInfo;
import com.cisco.cvp.ivr.microapp.CollectionResponse;
import com.cisco.cvp.ivr.microapp.RunScriptResponse;
import com.cisco.cvp.ivr.util.ReqICMLabelUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class IVRSocketClient {

	/**
	 * Static, so every instance shares the provider, subsystem and endpoint manager; a second init
	 * call replaces them for all instances.
	 */
	static VXMLIvrClientProvider provider = null;
	static VXMLServerSubsystem csSubsytem = null;
	/**
	 * Constant client sequence number stamped on every CALL_NEW message; run-script results
	 * instead take theirs from the CALL_SEQ_NUM request parameter.
	 */
	static final int sequenceNo = 1;
	private VXMLIvrOutofSequenceHandlerImpl handler;
	/**
	 * Milliseconds; init may replace it, and createVXMLClient hands it to every borrowed client.
	 */
	private int timeout = 7000; // 7 seconds is the default timeout
	static TcpEndPointsManager tcpEndPointsManager;
	private static final int DEFAULT_BIND_PORT = 8002;
	/**
	 * Server port, used by the provider, by both configured endpoints and by the local-host
	 * fallback for label requests.
	 */
	int port=DEFAULT_BIND_PORT;
	/**
	 * Milliseconds; copied into the provider's manager during init.
	 */
	public int tcpconnectionretryTimeout = 30000;

	// Initialize the VXML call server subsystem...
	public void init() throws Exception {

		// The subsystem is initialised before the provider is constructed with it, so the provider
		// receives a ready subsystem.
		csSubsytem = new VXMLServerSubsystem();
		csSubsytem.init();
		// The handler is attached before provider.init runs, so the provider has it from the
		// start.
		handler = new VXMLIvrOutofSequenceHandlerImpl();
		provider = new VXMLIvrClientProvider(csSubsytem);
		provider.setHandler(handler);

		// Keep the default if no timeout is configured.
		timeout = (IVRPropManager.getInstance().getIVRSSTimeoutSecs() > 0) ? (IVRPropManager
				.getInstance().getIVRSSTimeoutSecs() - 1) * 1000 : (timeout);

		// The timeout above is the configured seconds minus one, times 1000: a setting of 10 gives
		// 9000 ms, while 0 or below keeps 7000.
		SvcMgrUtil
				.getSvcMgr()
				.info(CVPLogMessages.VXML_INFO,"Setting the timeout as : " + timeout);

		port = IVRPropManager.getInstance().getIVRServerPort();
		// Out-of-range values fall back to 8002; for example, 0, a negative number or 65536 all
		// become 8002.
		if(port <= 0 || port >= 65536) {
			
			port = DEFAULT_BIND_PORT;
		}

		// The port must be set before provider.init and before configureTcpConnections, which
		// builds endpoints with the same value.
		provider.setPort(port);
		SvcMgrUtil
		.getSvcMgr()
		.info(CVPLogMessages.VXML_INFO,
				"Setting the port as : " + port);

		// tcp reconnect timeout setup 
        tcpconnectionretryTimeout = (IVRPropManager.getInstance().getTcpConnectionTimeoutInterval() > 0) ?
                                    (IVRPropManager.getInstance().getTcpConnectionTimeoutInterval()) * 1000 :
                                    (tcpconnectionretryTimeout);
                            // Unlike the request timeout, no second is subtracted here: a
                            // configured 30 becomes 30000 ms, and 0 or below keeps the field's
                            // 30000 default.
                            SvcMgrUtil
                            .getSvcMgr()
                            .info(CVPLogMessages.VXML_INFO,"Setting the tcpconnectionretryTimeout as : " + tcpconnectionretryTimeout);
                            // Pushed into the provider's manager before provider.init, so the
                            // retry interval is in place when the provider starts.
                            provider.manager.tcpConnectionRetryTrimeout=tcpconnectionretryTimeout;

		// Runs only after handler, port and retry interval are set; configureTcpConnections
		// follows and depends on the port chosen above.
		provider.init();

		// setup tcp connections
		configureTcpConnections(port);
	}
	
	// Configure TCP Endpoints
	private void configureTcpConnections(int port) throws Exception {

		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "configureTcpConnections : started ");
		// An empty default means a missing property simply skips that endpoint; the list can end
		// up empty, which sendClientICMLabelRequestEvent handles with a local-host fallback.
		String primaryIP = PropertyManager.getProperty("VXML.PrimaryCallServer", "");
		String backupIP = PropertyManager.getProperty("VXML.BackupCallServer", "");

		// Primary is added before backup, so the list order passed to the manager is primary
		// first.
		List<TcpEndPoint> endPoints = new ArrayList<TcpEndPoint>();
		if (StringUtils.isNotEmpty(primaryIP)) {
			TcpEndPoint e1 = new TcpEndPoint(primaryIP, port, "tcp");
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "configureTcpConnections:Primary : " + e1.trace());
			endPoints.add(e1);
		}

		if (StringUtils.isNotEmpty(backupIP)) {
			TcpEndPoint e2 = new TcpEndPoint(backupIP, port, "tcp");
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "configureTcpConnections:BackUp : " + e2.trace());
			endPoints.add(e2);
		}

		// Replaces the shared static manager; sendClientICMLabelRequestEvent asks it for a fresh
		// routing strategy on every request.
		tcpEndPointsManager = new TcpEndPointsManager(endPoints);
		tcpEndPointsManager.start();
		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, "configureTcpConnections :  finished ");

	}

	public VXMLServerSubsystem getSS() {
		return csSubsytem;
	}

	// creation of IVREvent object...
	private IVREvent createEvent(String sessionId) throws Exception {

		// The session id set here is the key the call server and the out-of-sequence handler use
		// to match responses to this event.
		IVREvent event = CSEvent.factory.newIVREventInstance();
		event.set_SessionId(sessionId);
		return event;
	}

	// Creating instance of VXMLIvrClient object which is used to send events
	// call server..
	private VXMLIvrClient createVXMLClient(HttpServletRequest httpRequest,
			IVREvent event, String callId) {
		VXMLIvrClient client = null;
		// The borrowed client belongs to the caller until the matching returnObject in that
		// caller's finally block; every send method releases it there.
		client = (VXMLIvrClient) VXMLIvrClientPool.borrowObject();
		client.setProvider(provider);
		client.setRequest(event);
		client.setTimeout(timeout);

		// With a request present, the CALL_ID parameter is the registry key and the callId
		// argument is ignored, which is why sendCallNewRequest can pass an empty string.
		if (httpRequest != null) {
			VXMLIvrClientManager.addClient(getCallId(httpRequest), client);
		} else {
			VXMLIvrClientManager.addClient(callId, client);
		}

		return client;
	}

	// Sending IVREvent with ClientNewCallEvent message...

	public IVREvent sendCallNewRequest(HttpServletRequest httpRequest) {
		VXMLIvrClient client = null;

		try {
			// An optional PRIMARY parameter overrides which call server address this CALL_NEW is
			// sent to.
			String callserver_IP = ParameterMap.getParameter(httpRequest,"PRIMARY");

			SvcMgrUtil
		   .getSvcMgr()
		   .info(CVPLogMessages.VXML_INFO,"Call Server IP received in the request is " + callserver_IP);

			SvcMgrUtil
			.getSvcMgr()
			.info(CVPLogMessages.VXML_INFO,
					"Current Call Server IP is " + provider.getAddr().getHostAddress().toString() );

			IVREvent event = createEvent(getCallId(httpRequest));		
			ConnectionInfo info = new ConnectionInfo();

			// A null or empty PRIMARY value falls back to the local host's address; an
			// unresolvable name throws and is caught below, giving a null result.
			if (callserver_IP != null && !callserver_IP.isEmpty()) {
				info.setRemoteAddress(InetAddress.getByName(callserver_IP));
			}
			else{  

				// fall back to the local host if the request
				// has no PRIMARY parameter.
				info.setRemoteAddress(InetAddress.getByName(
						InetAddress.getLocalHost().getHostAddress()));  
			}


			event.setConnectionInfo(info);
			ClientNewCallEvent clientNewCallEvent = createClientNewCallEvent(httpRequest);
			SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,"Sending CALL_NEW " + clientNewCallEvent.getTrace());
			event.setMessage(clientNewCallEvent);
			client = createVXMLClient(httpRequest, event, "");
			// A null response is only logged below and returned as null; this method builds no
			// disconnect event of its own.
			IVREvent responseEvent = client.executeIvrEvent();

			if (responseEvent == null) {
				SvcMgrUtil
						.getSvcMgr()
						.info(CVPLogMessages.VXML_INFO,"Received response for CALL_NEW event from Call Server : NULL,Sending DISCONNECT Event sessionId = " + getCallId(httpRequest) );

			}
			return responseEvent;
		}

		catch (Exception e) {

			SvcMgrUtil.getSvcMgr().dumpStackTrace(e, this, "sendCallNewRequest");
			SvcMgrUtil
					.getSvcMgr()
					.error(CVPLogMessages.VXML_CALL_ERROR,"An Exception Occurred While Processing CALL_NEW Request : " + e.getMessage() + " sessionId = " + getCallId(httpRequest)) ;
			return null;

		} finally {
			
			// client stays null if the failure happened before a client was borrowed, so nothing
			// is released in that case.
			if (client != null ) {
				// isDeleted marks a client whose registration was already removed elsewhere;
				// skipping removeClient then avoids removing it a second time.
				if (!client.isDeleted.get()) {
					VXMLIvrClientManager.removeClient(getCallId(httpRequest));
				} else
					SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,"Client already deleted for, sessionId = " + getCallId(httpRequest));
				client.cleanup();
		        VXMLIvrClientPool.returnObject(client);
			}
		}
	}

	private ClientNewCallEvent createClientNewCallEvent(
			HttpServletRequest httpRequest) {
		// The DNIS, call leg id and UUI parameters are copied as is, and null when absent; only
		// the ANI goes through extractAni.
		ClientNewCallEvent newCallEvent = new ClientNewCallEvent();
		newCallEvent.setClientDnis(httpRequest.getParameter("CALL_DNIS"));
		newCallEvent.setSessionId(getCallId(httpRequest));
		newCallEvent.setClientCallId(httpRequest.getParameter("CALL_LEGID"));
		newCallEvent.setClientUui(httpRequest.getParameter("CALL_UUI"));
		newCallEvent.setClientSeqNo(sequenceNo);

		newCallEvent.setClientAni(extractAni(httpRequest
				.getParameter("CALL_ANI")));
		return newCallEvent;
	}

	/**
	 * Reduces a SIP URI to its user part and passes other values through. For "sip:1234@host" the
	 * split on "sip:" gives ["", "1234@host"], then the split on "@" yields "1234"; "5551234" has
	 * no "sip:" and is returned unchanged. "sip:1234" (no "@"), a value ending in "sip:", and null
	 * all give null.
	 */
	protected String extractAni(String inputSipUrl) {
		if (inputSipUrl != null) {
			if (!inputSipUrl.contains("sip:")) { 
				return inputSipUrl;
			} else {
				String[] subString = inputSipUrl.split("sip:");
				if (subString.length > 1) {
					String[] splitArray = subString[1].split("@");
					if (splitArray.length > 1)
						return splitArray[0];
				}
			}
		}

		return null;
	}

	/**
	 * Mutates and returns the passed event itself rather than a copy: its session id and message
	 * are overwritten with a Disconnect carrying the given cause code. A code of -1 is sent as 0.
	 * A blank sessionId keeps the event's existing one, and a null event yields null.
	 */
	public static IVREvent getDisconnectEvent(IVREvent ivrEvent, int code,
			String sessionId) {
		IVREvent responseEvent;
		if (ivrEvent == null)
			return null;

		String sessionid = "";
		code = code != -1 ? code : 0;

		sessionid = StringUtils.isNotBlank(sessionId) ? sessionId : ivrEvent
				.get_SessionId();
		ivrEvent.set_SessionId(sessionid);
		responseEvent = ivrEvent;

		ClientDisconnectEvent disconnectEvent = new ClientDisconnectEvent();
		disconnectEvent.setSessionId(sessionid);
		Disconnect event = new Disconnect();
		event.setCauseCode(code);
		disconnectEvent.setMessage(event);

		responseEvent.setMessage(disconnectEvent);
		return responseEvent;

	}

	/**
	 * Sends a RUN_SCRIPT_RESULT built from request parameters. In synchronous mode it returns the
	 * server's reply, or a substitute disconnect when none comes. In async mode it fires the event
	 * and returns null.
	 */
	public IVREvent sendCallResult(HttpServletRequest httpRequest,
			VXMLResponse vxmlResp, boolean isAsyncCallResult,
			ErrCode errorCode,IVRCall call) {
		VXMLIvrClient client = null;
		try {

			IVREvent event = createEvent(getCallId(httpRequest));
			
			// The reply goes over the call's outbound connection; a null call throws here and the
			// catch turns it into a null result.
			event.setConnectionInfo(call.getOutBoundConnectionInfo());
			ClientRunScriptResultEvent clientRunScriptResultEvent = createclientRunScriptResultEvent(httpRequest);
			RunScriptResult gedRunScriptResultEvent = createGEDRunScriptResultEvent(httpRequest, vxmlResp, errorCode);
			SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,"Sending " + gedRunScriptResultEvent.getTrace() + " sessionId="
							+ clientRunScriptResultEvent.getSessionId());

			clientRunScriptResultEvent.setMessage(gedRunScriptResultEvent);
			event.setMessage(clientRunScriptResultEvent);
			client = createVXMLClient(httpRequest, event, "");

			// In async mode nothing is awaited, control falls through to the final return null,
			// and the finally block still releases the client right after sendEvent.
			if (!isAsyncCallResult) {
				IVREvent responseEvent = client.executeIvrEvent();
				if (responseEvent == null) {
					SvcMgrUtil
							.getSvcMgr()
							.info(CVPLogMessages.VXML_INFO,"Received response From CallServer For RUN_SCRIPT_RESULT is NULL after waiting for " + client.getDelay() + ", Sending DISCONNECT event, sessionId = "+getCallId(httpRequest));
					
					// A missing synchronous reply is turned into a disconnect with cause code 4,
					// built by rewriting the outgoing event in place so it keeps this call's
					// session id.
					responseEvent = getDisconnectEvent(event,4,event.get_SessionId());
					return responseEvent;
				} else
					return responseEvent;
			} else {
				client.sendEvent(event);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			SvcMgrUtil
					.getSvcMgr()
					.error(CVPLogMessages.VXML_CALL_ERROR,
							"An Exception Occured While processing RUN_SCRIPT_RESULT : "
									+ e.getMessage() + " sessionId = " + getCallId(httpRequest));
			return null;
		} finally {
			if (client != null) {
				client.cleanup();
				if (!client.isDeleted.get()) {
					VXMLIvrClientManager.removeClient(getCallId(httpRequest));
				} else
					SvcMgrUtil
							.getSvcMgr()
							.info(CVPLogMessages.VXML_INFO,
									"Client already deleted for, sessionId = "
											+ getCallId(httpRequest));
				VXMLIvrClientPool.returnObject(client);
			}
		}
		return null;
	}
	
	
	private ClientRunScriptResultEvent createclientRunScriptResultEvent(
			HttpServletRequest httpRequest) {
		ClientRunScriptResultEvent clientRunScriptResultEvent = new ClientRunScriptResultEvent();
		clientRunScriptResultEvent.setSessionId(getCallId(httpRequest));
		// A missing or non-numeric CALL_SEQ_NUM throws NumberFormatException here, which
		// sendCallResult catches and reports as a null result.
		clientRunScriptResultEvent.setClientSeqNo(Integer
				.parseInt(httpRequest.getParameter("CALL_SEQ_NUM")));
		
		// DFUsed is forwarded only when it has non-blank text; otherwise the event keeps whatever
		// value it holds by default.
		if(StringUtils.isNotBlank(httpRequest.getParameter("DFUsed")))
			clientRunScriptResultEvent.setDFUsed(httpRequest.getParameter("DFUsed"));
		
		return clientRunScriptResultEvent;
	}

	private RunScriptResult createGEDRunScriptResultEvent(
			HttpServletRequest httpRequest, VXMLResponse vxmlResp,
			ErrCode errorCode) {

		String callCed = httpRequest.getParameter("CALLCED");

		RunScriptResult gedRunScriptResultEvent = new RunScriptResult();

		// Metadata is attached only when the response is both a run-script and a collection
		// response and the error code allows it according to CallResultHandler.
		if (vxmlResp instanceof RunScriptResponse
				&& vxmlResp instanceof CollectionResponse) {
			CollectionResponse collResp = (CollectionResponse) vxmlResp;
			if (CallResultHandler.doSetRunScriptMetaData(errorCode)) {

				ECCVariable metaData = new ExpCallVarValue(
						ECCVarType.USER_MICROAPP_METADATA,
						collResp.getMetaData().toString());
				gedRunScriptResultEvent.get_eccVariables().addECCVariable(
						metaData);
			}
		}

		String fromExtVXML0 = httpRequest.getParameter("FROM_EXTVXML0");
		String fromExtVXML1 = httpRequest.getParameter("FROM_EXTVXML1");
		String fromExtVXML2 = httpRequest.getParameter("FROM_EXTVXML2");
		String fromExtVXML3 = httpRequest.getParameter("FROM_EXTVXML3");
		String podId = httpRequest.getParameter("PODID");

		// Each FROM_EXTVXML0 to FROM_EXTVXML3 parameter maps to array index 0 to 3. Only null
		// skips an entry, so an empty string is still sent; for example, only FROM_EXTVXML2
		// present yields a single item at index 2.
		if (fromExtVXML0 != null) {
			ECCArrayItem ecc1 = new ECCArrayItem(0,
					ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML0);
			gedRunScriptResultEvent.get_eccArrayItems().addECCArrayItem(ecc1);
		}

		if (fromExtVXML1 != null) {
			ECCArrayItem ecc2 = new ECCArrayItem(1,
					ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML1);
			gedRunScriptResultEvent.get_eccArrayItems().addECCArrayItem(ecc2);
		}

		if (fromExtVXML2 != null) {
			ECCArrayItem ecc3 = new ECCArrayItem(2,
					ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML2);
			gedRunScriptResultEvent.get_eccArrayItems().addECCArrayItem(ecc3);
		}

		if (fromExtVXML3 != null) {
			ECCArrayItem ecc4 = new ECCArrayItem(3,
					ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML3);
			gedRunScriptResultEvent.get_eccArrayItems().addECCArrayItem(ecc4);
		}

		// Unlike the FROM_EXTVXML items, a blank PODID is left out entirely.
		if (StringUtils.isNotBlank(podId)) {
			ExpCallVarValue eccVar = new ExpCallVarValue(ECCVarType.POD_ID,
					podId);
			gedRunScriptResultEvent.get_eccVariables().addECCVariable(eccVar);
		}

		// For GS responses the caller input goes out as an ECC variable and the digits field is
		// left unset. Every other case, including a null response, puts CALLCED in the digits
		// field, or an empty string when blank.
		if (vxmlResp != null && vxmlResp.getType() == Response.Type.GS) {
			if (StringUtils.isNotBlank(callCed)) {
				ECCVariable ced = new ExpCallVarValue(
						ECCVarType.USER_MICROAPP_CALLER_INPUT, callCed);
				gedRunScriptResultEvent.get_eccVariables()
						.addECCVariable(ced);
			}
		} else {
			if (StringUtils.isNotBlank(callCed))
				gedRunScriptResultEvent._callerEnteredDigits = callCed;
			else
				gedRunScriptResultEvent._callerEnteredDigits = "";
		}
		// errorCode is dereferenced without a check, so callers must pass a non-null code; a
		// result built here is always marked as not a new transaction.
		gedRunScriptResultEvent.set_resultCode(errorCode.getCode());
		gedRunScriptResultEvent._newTransaction = 0;
		return gedRunScriptResultEvent;
	}


	String getOptionalEccParam(String value, String defaultValue) {
		// Only null or zero-length values take the default; whitespace-only text is returned as
		// given.
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	public void shutDownSocketCOnnection() throws Exception {
		// Shuts down in reverse order of init, provider before subsystem; both statics must
		// already be set by init or this throws.
		provider.shutdown(false);
		csSubsytem.shutdown();
	}

	static String getCallId(HttpServletRequest httpRequest) {
		// The CALL_ID parameter serves as session id, message session id and client registry key
		// throughout the request-based send methods.
		return httpRequest.getParameter("CALL_ID");
	}

	/**
	 * Variant of sendCallResult driven by a microapp result instead of HTTP parameters, so the
	 * call id from rsResult keys both the event and the client registry.
	 */
	public IVREvent sendVxmlCallResult(
			com.cisco.cvp.ivr.microapp.RunScriptResult rsResult, IVRCall call) {

		VXMLIvrClient client = null;

		try {

			IVREvent event = createEvent(rsResult.getCallId());
			
			event.setConnectionInfo(call.getOutBoundConnectionInfo());
			ClientRunScriptResultEvent clientRunScriptResultEvent = new ClientRunScriptResultEvent();
			clientRunScriptResultEvent.setSessionId(rsResult.getCallId());
			clientRunScriptResultEvent.setClientCallId(rsResult.getCallId());
			clientRunScriptResultEvent.setClientDnis(rsResult.getDNIS());

			RunScriptResult gedRunScriptResultEvent = new RunScriptResult();

			gedRunScriptResultEvent.set_resultCode(rsResult.getErrorCode()
					.getCode());
			// A capture result is flagged as a new transaction (1) and carries caller digits, or
			// "" when none. Any other result is sent with 0 and the digits field left unset.
			if (rsResult.isCaptureResult()) {
				SvcMgrUtil
						.getSvcMgr()
						.info(CVPLogMessages.VXML_INFO,
								"Handling Capture request from Call server.");
				gedRunScriptResultEvent._newTransaction = 1;
				gedRunScriptResultEvent._callerEnteredDigits = rsResult
						.getCed() == null ? "" : rsResult.getCed();
			} else {
				SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,
						"A Microapp Exception has occured.");
				gedRunScriptResultEvent._newTransaction = 0;
			}

			SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,
							"Sending " +gedRunScriptResultEvent.getTrace()
							   +" SessionId=" + clientRunScriptResultEvent.getSessionId());

			clientRunScriptResultEvent.setMessage(gedRunScriptResultEvent);
			event.setMessage(clientRunScriptResultEvent);
			client = createVXMLClient(null, event, rsResult.getCallId());
			IVREvent responseEvent = client.executeIvrEvent();

			// Unlike sendCallResult, no substitute disconnect is built; a missing reply is logged
			// and returned as null.
			if (responseEvent == null) {
				SvcMgrUtil
						.getSvcMgr()
						.error(CVPLogMessages.VXML_CALL_ERROR,
								"Received response From CallServer For RUN_SCRIPT_RESULT in sendVxmlCallResult is NULL, sessionId = "
										+ rsResult.getCallId());
			}

			return responseEvent;
		}

		catch (Exception e) {
			e.printStackTrace();
			SvcMgrUtil
					.getSvcMgr()
					.error(CVPLogMessages.VXML_CALL_ERROR,
							"An Exception Occured While processing RUN_SCRIPT_RESULT in sendVxmlCallResult : "
									+ e.getMessage() + " sessionId = " + rsResult.getCallId());
			return null;
		} finally {
			if (client != null) {
				client.cleanup();
				if (!client.isDeleted.get()) {
					VXMLIvrClientManager.removeClient(rsResult.getCallId());
				} else
					SvcMgrUtil
							.getSvcMgr()
							.info(CVPLogMessages.VXML_INFO,
									"Client already deleted for, sessionId = "
											+ rsResult.getCallId());
				VXMLIvrClientPool.returnObject(client);
			}
		}

	}
	
	
	/**
	 * Sends an ICM label request to the given endpoint.
	 * @param reqICMLabelParams label request parameters, the first one is the call GUID
	 * @param endpoint endpoint the request is sent to
	 * @param canWait wait flag set on the event
	 * @return the response, or null if none was received
	 */
	private IVREvent sendICMLabelRequestEvent(Object[] reqICMLabelParams , TcpEndPoint endpoint , boolean canWait ) {

		VXMLIvrClient client = null;
		// The cast runs before the try block, so a non-String first element throws
		// ClassCastException to the caller instead of being logged.
		String callGUID = (String)reqICMLabelParams[0];
		try {

			IVREvent event = createEvent(callGUID);

			// The event targets this endpoint's host address and port, with 0 as the third
			// ConnectionInfo argument.
			ConnectionInfo connectionInf = new ConnectionInfo(endpoint.getPort() , endpoint.getHostAddress(),0);
			event.setConnectionInfo(connectionInf);
			
			// The canWait flag travels on the event itself; both callers in this class pass false.
			event.canWait = canWait;

			ClientIcmLabelRequestEvent clientIcmLabelRequestEvent = ReqICMLabelUtils
					.createClientIcmLabelRequestEvent(reqICMLabelParams);
			clientIcmLabelRequestEvent.setMessage(ReqICMLabelUtils
					.createNewCall(reqICMLabelParams));
			event.setMessage(clientIcmLabelRequestEvent);

			client = createVXMLClient(null, event, callGUID);

			SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,"Sending Client_ICM_Label "
							   + clientIcmLabelRequestEvent.getTrace());

			IVREvent responseEvent = client.executeIvrEvent();

			if (responseEvent == null) {
				SvcMgrUtil
				   .getSvcMgr()
				   .error(CVPLogMessages.VXML_CALL_ERROR,"Received response for CALL_NEW event from Call Server : NULL, sessionId = "
								   + callGUID);
			}
			// A caught exception skips this return and falls through to the final return null, so
			// failures and missing replies look the same to the caller.
			return responseEvent;
		} catch (Exception e) {
			SvcMgrUtil
			      .getSvcMgr()
			      .error(CVPLogMessages.VXML_CALL_ERROR,"An Exception Occurred While Processing Client_ICM_Label Request : "
							      + e.getMessage()
							      + " sessionId = "
							      + callGUID);
		} finally {

			if (client != null) {
				client.cleanup();
				if (!client.isDeleted.get()) {
					VXMLIvrClientManager.removeClient(callGUID);
				} else
					SvcMgrUtil
							.getSvcMgr()
							.info(CVPLogMessages.VXML_INFO,
									"Client already deleted for, sessionId = "
											+ callGUID);
				VXMLIvrClientPool.returnObject(client);
			}
		}

		return null;

	}


	/**
	 * Sends the ICM label request to the configured endpoints in round robin
	 * order until one responds or all are exhausted. Falls back to the local
	 * host if no endpoint is configured.
	 *
	 * @param reqICMLabelParams label request parameters, the first one is the call GUID
	 * @return IVREvent the response, or null if none was received
	 */
	public IVREvent sendClientICMLabelRequestEvent(Object[] reqICMLabelParams) {

		// A fresh routing strategy is taken per request, so each request walks the configured
		// endpoints on its own; tcpEndPointsManager must exist, which means init has already run.
		RoundRobinRoutingStrategy strategy = tcpEndPointsManager
				.getNewRoutingEngine();
		IVREvent responseEvent = null;
		String callGUID =  (String)reqICMLabelParams[0];
		try {

			// With no configured endpoint, one local-host attempt is made on the server port and
			// its result is returned directly.
			if (strategy.size() == 0) {
				SvcMgrUtil
				   .getSvcMgr()
				   .info(CVPLogMessages.VXML_INFO,"Sending Client_ICM_Label NO EndpointConfigured, Falling back to LocalHost, callGUID="
								   + callGUID);
				TcpEndPoint endPoint = new TcpEndPoint(InetAddress
						.getLocalHost().getHostAddress(), port, "tcp");

				responseEvent = sendICMLabelRequestEvent(reqICMLabelParams,
						endPoint, false);
				return responseEvent;
			}

			// Each endpoint is tried until one returns a non-null reply. For example, with primary
			// and backup configured, a null reply from the primary moves on to the backup, and a
			// reply from the backup ends the loop.
			while (strategy.hasNext()) {

				TcpEndPoint endPoint = strategy.next(true);
				// A null endpoint while the strategy still reports more raises an exception. The
				// catch below logs it and returns the last result, which is null at that point
				// because the loop exits on any non-null reply.
				if (endPoint == null)
					throw new Exception(
							"NO endpoint found to send the ICMLabelRequest,callGUID="
									+ callGUID);
				else
					SvcMgrUtil
					   .getSvcMgr()
					   .info(CVPLogMessages.VXML_INFO,"Sending Client_ICM_Label to Address "
							      + endPoint.getHost()
							      +" callGUID="
							      + callGUID);

				responseEvent = sendICMLabelRequestEvent(reqICMLabelParams,
						endPoint, false);
				if (responseEvent != null)
					break;
			}

			if (responseEvent == null) {
				SvcMgrUtil
				     .getSvcMgr()
				     .info(CVPLogMessages.VXML_INFO,"Sending Client_ICM_Label has Exhausted All EndPoints,callGUID=" + callGUID);
			}
			return responseEvent;

		} catch (Exception e) {

			SvcMgrUtil
					.getSvcMgr()
					.error(CVPLogMessages.VXML_CALL_ERROR,
							"An Exception Occurred While Processing Client_ICM_Label Request : "
									+ e.getMessage() + "callGUID="
									+ callGUID);
		}

		return responseEvent;
	}


    public void sendEventReport(String callGUID, String callLegID,String dnis, String ani, boolean answerAndDisconnect)
    {
    	// Delegates with a null connection, so the event report is sent with no connection info
    	// set.
    	sendEventReport(callGUID,callLegID,dnis,ani,answerAndDisconnect,null);
    }
	
	/**
	 * Fire-and-forget: events go out through sendEvent and no reply is read. answerAndDisconnect
	 * sends two separate reports under the same callGUID, ANSWER with a transferred cause and then
	 * DISCONNECT with normal completion. Otherwise a single DISCONNECT with no cause is sent.
	 */
	public void sendEventReport(String callGUID, String callLegID,String dnis, String ani, boolean answerAndDisconnect, ConnectionInfo connectionInfo)
    {
		VXMLIvrClient client = null;
		try
		{
			IVREvent event = createEvent(callGUID);
			
			// set the connection info
			event.setConnectionInfo(connectionInfo);
			
			ClientEventReportEvent clientEventReportEvent = ReqICMLabelUtils.createClientEventReportEvent(callGUID, callLegID,dnis, ani);
			String info = connectionInfo != null ? connectionInfo.trace():null;
			
			if(answerAndDisconnect)
			{
				EventReport eventReportAnswer = new EventReport();
				eventReportAnswer.setEventID(EventID.ANSWER);
				eventReportAnswer.setCauseCode(CauseCode.CAUSE_CALL_TRANSFERRED.getCauseCode());
				clientEventReportEvent.setMessage(eventReportAnswer);
				
				
				event.setMessage(clientEventReportEvent);
				
				// client to send EventReport message for Answer
				client = createVXMLClient(null, event, callGUID);
				SvcMgrUtil
				   .getSvcMgr()
				   .info(CVPLogMessages.VXML_INFO,"Client sending ANSWER EVENT_REPORT , sessionId = "+ callGUID + "ConnectionInfo="+info
								   );
				   // Send event report for Answer, without waiting for a response			
				client.sendEvent(event);
				
				// The first client is released here, before the second is created, so the registry
				// entry for callGUID is removed before the disconnect client re-adds it; the
				// finally block then releases only the second client.
				if (client != null)
				{
					client.cleanup();
					if (!client.isDeleted.get()) {
						VXMLIvrClientManager.removeClient(callGUID);
					} else
						SvcMgrUtil
								.getSvcMgr()
								.info(CVPLogMessages.VXML_INFO,
										"Client already deleted for, sessionId = "
												+ callGUID);
					VXMLIvrClientPool.returnObject(client);
				}
				
				// A new event and message are built for the disconnect report rather than reusing
				// the answer event, which already carries the ANSWER message.
				IVREvent event1 = createEvent(callGUID);
				
				// set the connection info
				event1.setConnectionInfo(connectionInfo);
				
				ClientEventReportEvent clientEventReportEvent1 = ReqICMLabelUtils.createClientEventReportEvent(callGUID, callLegID,dnis, ani);
				
				EventReport eventReportDisconnect = new EventReport();
				eventReportDisconnect.setEventID(EventID.DISCONNECT);
				eventReportDisconnect.setCauseCode(CauseCode.CAUSE_NORMAL_COMPLETION.getCauseCode());
				clientEventReportEvent1.setMessage(eventReportDisconnect);
				
				
				event1.setMessage(clientEventReportEvent1);
				
				// client to send EventReport message for Disconnect
				client = createVXMLClient(null, event1, callGUID);
				SvcMgrUtil
				   .getSvcMgr()
				   .info(CVPLogMessages.VXML_INFO,"Client sending DISCONNECT EVENT_REPORT , sessionId = "
								      + callGUID +"ConnectionInfo="+info);
				   // Send event report for Disconnect, without waiting for a response
				client.sendEvent(event1);
				
			}
			else
			{
				EventReport eventReportDisconnect = new EventReport();
				eventReportDisconnect.setEventID(EventID.DISCONNECT);
				eventReportDisconnect.setCauseCode(CauseCode.CAUSE_NONE.getCauseCode());
				clientEventReportEvent.setMessage(eventReportDisconnect);
				
				event.setMessage(clientEventReportEvent);
				
				// client to send EventReport message for Disconnect
				client = createVXMLClient(null, event, callGUID);
				SvcMgrUtil
				.getSvcMgr().
				info(CVPLogMessages.VXML_INFO,
						"Client sending DISCONNECT EVENT_REPORT , sessionId = "
								+ callGUID +"ConnectionInfo="+info);
				// Send event report for Disconnect, without waiting for a response
				client.sendEvent(event);
			}
		}
		catch (Exception e)
		{
			SvcMgrUtil
		    	.getSvcMgr()
		    	.error(CVPLogMessages.VXML_CALL_ERROR,"Received response for CALL_NEW event from Call Server : NULL, sessionId = " + callGUID);
			
		}
		finally
		{
			// Releases whichever client was created last: the single disconnect client, or the
			// second client in the answer-and-disconnect case.
			if (client != null) {
				client.cleanup();
				if (!client.isDeleted.get()) {
					VXMLIvrClientManager.removeClient(callGUID);
				} else
					SvcMgrUtil
							.getSvcMgr()
							.info(CVPLogMessages.VXML_INFO,
									"Client already deleted for, sessionId = "
											+ callGUID);
				VXMLIvrClientPool.returnObject(client);
			}
		}
    }
	
}
