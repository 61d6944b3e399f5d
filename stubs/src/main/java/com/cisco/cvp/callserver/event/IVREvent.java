// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the event that carries one client message between the VXML Server and the call server. It is what travels
// on the wire (Java serialization, one object per event; see client.provider.VXMLIvrClientProvider).
package com.cisco.cvp.callserver.event;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.transport.ConnectionInfo;

/**
 * An IVR event: the session (call) id, the client message, and the connection it goes out on or came in on.
 */
public class IVREvent extends CSEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * True: a sender may wait for the connection to the call server to be (re)made. False: the send fails at
	 * once when that call server is known to be unreachable.
	 */
	public boolean canWait = true;

	private String sessionId;
	private ClientBaseMessage message;
	private transient ConnectionInfo connectionInfo;

	IVREvent() {
	}

	public void set_SessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String get_SessionId() {
		return sessionId;
	}

	public void setMessage(ClientBaseMessage message) {
		this.message = message;
	}

	public ClientBaseMessage getMessage() {
		return message;
	}

	/**
	 * @param connectionInfo where the event goes; for a received event, where it came from
	 */
	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public String getTrace() {
		return "IVREvent{sessionId=" + sessionId + " message=" + (message == null ? "-" : message.getTrace())
				+ (connectionInfo == null ? "" : " " + connectionInfo.trace()) + '}';
	}
}
