// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the base of the client messages that an IVREvent carries: the call's ids and numbers, and the GED-125 body.
package com.cisco.cvp.callserver.client.event;

import com.cisco.cvp.callserver.ged125.Ged125Message;

import java.io.Serializable;

/**
 * A client message: session id (the call GUID), client call id (the call leg id), DNIS, ANI, sequence
 * number and the GED-125 body.
 */
public abstract class ClientBaseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String clientCallId;
	private String clientDnis;
	private String clientAni;
	private String clientSwitchLegDnis;
	private int clientSeqNo;
	private String dfUsed;
	private String clientCcbServletUrl;
	private int ccbServletReqTimeout;
	private Ged125Message message;

	public Ged125Message getMessage() {
		return message;
	}

	public void setMessage(Ged125Message message) {
		this.message = message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getClientCallId() {
		return clientCallId;
	}

	public void setClientCallId(String clientCallId) {
		this.clientCallId = clientCallId;
	}

	public String getClientDnis() {
		return clientDnis;
	}

	public void setClientDnis(String clientDnis) {
		this.clientDnis = clientDnis;
	}

	public String getClientAni() {
		return clientAni;
	}

	public void setClientAni(String clientAni) {
		this.clientAni = clientAni;
	}

	/**
	 * @return the DNIS of the switch leg (as the call server knows it), or null
	 */
	public String getClientSwitchLegDnis() {
		return clientSwitchLegDnis;
	}

	public void setClientSwitchLegDnis(String clientSwitchLegDnis) {
		this.clientSwitchLegDnis = clientSwitchLegDnis;
	}

	public int getClientSeqNo() {
		return clientSeqNo;
	}

	public void setClientSeqNo(int clientSeqNo) {
		this.clientSeqNo = clientSeqNo;
	}

	public String getDFUsed() {
		return dfUsed;
	}

	public void setDFUsed(String dfUsed) {
		this.dfUsed = dfUsed;
	}

	/**
	 * @return the courtesy callback servlet URL the call server passes on, or null
	 */
	public String getClientCcbServletUrl() {
		return clientCcbServletUrl;
	}

	/**
	 * @return the courtesy callback servlet request timeout the call server passes on
	 */
	public int getCcbServletReqTimeout() {
		return ccbServletReqTimeout;
	}

	public String getTrace() {
		return getClass().getSimpleName() + "{sessionId=" + sessionId + " clientCallId=" + clientCallId + " dnis="
				+ clientDnis + " ani=" + clientAni + " seqNo=" + clientSeqNo + " body="
				+ (message == null ? "-" : message.getTrace()) + '}';
	}
}
