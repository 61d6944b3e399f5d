// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the address of the remote peer an event is sent to, or came from.
package com.cisco.cvp.callserver.transport;

import java.net.InetAddress;

/**
 * Remote address and port of a connection. A remote port of 0 means the client provider's own port.
 */
public class ConnectionInfo {

	private InetAddress remoteAddress;
	private int remotePort;
	private int localPort;

	public ConnectionInfo() {
	}

	/**
	 * @param remotePort the remote port (0: the provider's port)
	 * @param remoteAddress the remote address
	 * @param localPort the local port (0: any)
	 */
	public ConnectionInfo(int remotePort, InetAddress remoteAddress, int localPort) {
		this.remotePort = remotePort;
		this.remoteAddress = remoteAddress;
		this.localPort = localPort;
	}

	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public InetAddress getRemoteAddress() {
		return remoteAddress;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String trace() {
		return "ConnectionInfo[remote=" + (remoteAddress == null ? "-" : remoteAddress.getHostAddress()) + ':'
				+ remotePort + " local=" + localPort + ']';
	}

	@Override
	public String toString() {
		return trace();
	}
}
