package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.util.ParameterMap;
import com.cisco.cvp.callserver.client.event.ClientDialogFailureEvent;
import com.cisco.cvp.callserver.client.event.ClientDisconnectEvent;
import com.cisco.cvp.callserver.client.event.ClientRunScriptRequestEvent;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.ged125.Disconnect;
import com.cisco.cvp.callserver.ged125.RunScriptRequest;
import com.cisco.cvp.ivr.microapp.MicroAppMgr;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.IOException;

import javax.jms.JMSException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Turns call server messages into responses for a call and writes VXML to the HTTP response.
 */
public class IVRMessageProcessor {

	/**
	 * When a message is received from socket , this method is called
	 * 
	 * @param response
	 * @param ivrResponseEvent
	 * @param call
	 * @return
	 */
	public Response processSocketMessage(HttpServletResponse response,
			IVREvent ivrResponseEvent, IVRCall call) {
		Response rsResponse = null;
		// check correctness and completeness
		if (ivrResponseEvent == null) {
			return null;
		}
		// dispatch type of message
		if ((Object) ivrResponseEvent.getMessage() instanceof ClientDialogFailureEvent) {
			SvcMgrUtil
					.getSvcMgr()
					.info(CVPLogMessages.VXML_INFO,
							new Object[] { "An Error Occured While Receiving The Response From CallServer: "
									+ ivrResponseEvent.getMessage() });
		} else if (ivrResponseEvent.getMessage() instanceof ClientRunScriptRequestEvent) {
			ClientRunScriptRequestEvent clientRSRequest = (ClientRunScriptRequestEvent) ivrResponseEvent
					.getMessage();
			rsResponse = processRunScriptRequestHandler(clientRSRequest,
					response, call);
		} else if (ivrResponseEvent.getMessage() instanceof ClientDisconnectEvent) {
			ClientDisconnectEvent clientDisconnectRequest = (ClientDisconnectEvent) ivrResponseEvent
					.getMessage();
			rsResponse = processDisconnectRequestHandler(
					clientDisconnectRequest, response, call);
		}
		return rsResponse;
	}

	/**
	 * To process a run script request received by CVP - IVR
	 * 
	 * @param crsRequest
	 * @param response
	 * @param call
	 * @return
	 */
	public Response processRunScriptRequestHandler(
			ClientRunScriptRequestEvent crsRequest, HttpServletResponse response,
			IVRCall call) {
		Response rsResponse = null;
		// grab the relevant data
		RunScriptRequest rsRequest = (RunScriptRequest) (Object) crsRequest.getMessage();
		SvcMgrUtil.getSvcMgr().info(
				CVPLogMessages.VXML_INFO,
				new Object[] { " Response Received : " + rsRequest.getTrace()
						+ " sessionId=" + crsRequest.getSessionId() });

		MicroAppMgr microAppMgr = (MicroAppMgr) LanrenorServerConfiguration
				.getGlobalData("microAppMgrInstance");
		CallTask task;
		try {
			task = microAppMgr.createRunScriptTask(call,
					crsRequest);
			// No task: MicroAppMgr has already sent the failed result and written the call server's answer
			if (task != null) {
				rsResponse = runTask(response, call, task);
			}
		} catch (JMSException | IVRException | IOException e) {
			e.printStackTrace();
		}
		return rsResponse;
	}

	/**
	 * To run defined task
	 * 
	 * @param response
	 * @param call
	 * @param task
	 * @return
	 * @throws IVRException
	 * @throws IOException
	 */
	private Response runTask(HttpServletResponse response, IVRCall call,
			CallTask task) throws IVRException, IOException {
		Response rsResponse = null;
		// Captured before the task runs so a replaced event can be detected afterwards.
		IVREvent event = call.getIvrEvent();

		try {
			task.runTaskInMainThread();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the task, including MicroAppFormatException, yields null and no
			// VXML is written.
			return null;
		}

		rsResponse = call.getResponse();

		// A new event: the failed task's error handling has already answered with the call server's next page
		if (call.getIvrEvent() != null && call.getIvrEvent() == event) {
			if (rsResponse != null && rsResponse instanceof VXMLResponse) {
				VXMLResponse vxmlResponse = (VXMLResponse) rsResponse;
				vxmlResponse.generateResponseVXML(response.getWriter(), false,
						"/CVP/Server");
			}
		}
		return rsResponse;
	}

	/**
	 * To process a disconnect request received by CVP - IVR
	 * 
	 * @param clientDisconnectReq
	 * @param response
	 * @param call
	 * @return
	 */
	public Response processDisconnectRequestHandler(
			ClientDisconnectEvent clientDisconnectReq,
			HttpServletResponse response, IVRCall call) {
		Response rsResponse = null;
		// grab the relevant data
		String callID = clientDisconnectReq.getClientCallId();

		Disconnect disconnectReq = (Disconnect) clientDisconnectReq
				.getMessage();
		SvcMgrUtil.getSvcMgr().info(
				CVPLogMessages.VXML_INFO,
				new Object[] { " Response Received : "
						+ disconnectReq.getTrace() + " sessionId="
						+ clientDisconnectReq.getSessionId() });

		// Stamped before the disconnect task runs.
		call.setDisconnectResponseReceivedTime();
		try {
			CallTask task;
			// GW clients get GWDisconnectTask; every other client type gets DisconnectTask.
			if (call.getClient().getClientType() == VBClient.ClientType.GW) {
				task = new GWDisconnectTask(callID, call.getDNIS(),
						clientDisconnectReq, call);
			} else {
				task = new DisconnectTask(callID, call.getDNIS(),
						clientDisconnectReq, call);
			}
			rsResponse = runTask(response, call, task);
		} catch (IVRException | IOException e) {
			e.printStackTrace();
		}
		return rsResponse;
	}

	/**
	 * Writes the acknowledgement VXML for the call named in the request.
	 * 
	 * @param req
	 * @param resp
	 */
	public void processErrorCode(HttpServletRequest req,
			HttpServletResponse resp) {
		VXMLManager vxmlManager = (VXMLManager) LanrenorServerConfiguration
				.getGlobalData("vxmlMgrInstance");
		// A new IOS client with a fixed name is built per request; the call's own client is not
		// used.
		VBClient callClient = new IOSVBClient("CVP-IVR", VBClient.ClientType.IOS,
				SvcMgrUtil.getSvcMgr(), IVRPropManager.getInstance());
		String callId = req.getParameter("CALL_ID");
		try {
			vxmlManager.generateAckVXML(resp, callId, callClient);
		} catch (IOException | IVRException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes the disconnect acknowledgement VXML for the call named in the
	 * request.
	 * 
	 * @param req
	 * @param resp
	 */
	public void sendAckDisconnectCode(HttpServletRequest req,
			HttpServletResponse resp) {
		VXMLManager vxmlManager = (VXMLManager) LanrenorServerConfiguration
				.getGlobalData("vxmlMgrInstance");
		VBClient callClient = new IOSVBClient("CVP-IVR", VBClient.ClientType.IOS,
				SvcMgrUtil.getSvcMgr(), IVRPropManager.getInstance());
		String callId = req.getParameter("CALL_ID");
		try {
			vxmlManager.generateAckDisconnectVXML(resp, callId, callClient);
		} catch (IOException | IVRException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Sends the call result through the IVR socket client.
	 * 
	 * @param req
	 * @param vxmlResp
	 * @param call
	 * @return
	 */
	public IVREvent handleCallResult(HttpServletRequest req,
			VXMLResponse vxmlResp, boolean isAsyncCallResult,
			ErrCode errorCode, IVRCall call) {
		// Any Throwable, including Errors, is logged and turned into null; CallResultHandler
		// returns SKIP for that.
		try {
			IVRSocketClient _client = (IVRSocketClient) LanrenorServerConfiguration
					.getGlobalData("ivrCommunicationClientInstance");
			return _client.sendCallResult(req, vxmlResp, isAsyncCallResult,
					errorCode, call);
		} catch (Throwable t) {
			SvcMgrUtil
					.getSvcMgr()
					.error(CVPLogMessages.VXML_CALL_ERROR,
							new Object[] { constructCallErrorMessage(req, t) });
		}
		return null;
	}

	/**
	 * Builds e.g. "...call:CALL_ID:x,CALL_ANI:y,CALL_DNIS:z.Error Details:<cause>". Only
	 * t.getCause() is appended, which prints "null" when there is no cause.
	 */
	public String constructCallErrorMessage(HttpServletRequest req, Throwable t) {
		StringBuffer errorMsgBuffer = new StringBuffer(
				"An error occured while executing the call:");
		errorMsgBuffer.append("CALL_ID");
		errorMsgBuffer.append(':');
		errorMsgBuffer.append(ParameterMap.getParameter(req,
				"CALL_ID"));
		errorMsgBuffer.append(",");
		errorMsgBuffer.append("CALL_ANI");
		errorMsgBuffer.append(':');
		errorMsgBuffer.append(ParameterMap.getParameter(req,
				"CALL_ANI"));
		errorMsgBuffer.append(",");
		errorMsgBuffer.append("CALL_DNIS");
		errorMsgBuffer.append(':');
		errorMsgBuffer.append(ParameterMap.getParameter(req,
				"CALL_DNIS"));
		errorMsgBuffer.append(".");

		if (t != null) {
			errorMsgBuffer.append("Error Details:");
			errorMsgBuffer.append(t.getCause());
		}
		return errorMsgBuffer.toString();
	}

}
