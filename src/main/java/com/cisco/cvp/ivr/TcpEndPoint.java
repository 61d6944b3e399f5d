package com.cisco.cvp.ivr;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A call server the IVR link can send to: its host, port and protocol, and whether it is taken as active.
 * Two end points are equal when their host, port and protocol are.
 */
public class TcpEndPoint {

	private final String host;
	private final int port;
	private final String protocol;
	/**
	 * A new end point starts out active. The flag is volatile so that a mark made on one thread is
	 * seen on others.
	 */
	private volatile boolean isActive = true;

	public TcpEndPoint(String host, int port, String protocol) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * @return the host's address
	 * @throws UnknownHostException if the host name does not resolve
	 */
	public InetAddress getHostAddress() throws UnknownHostException {
		// The name is looked up on every call. Nothing is cached here.
		return InetAddress.getByName(host);
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String trace() {
		return "TcpEndPoint[" + protocol + "://" + host + ':' + port + (isActive ? " active]" : " inactive]");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TcpEndPoint)) {
			return false;
		}
		TcpEndPoint other = (TcpEndPoint) obj;
		// Host and protocol compare without regard to case. String.valueOf turns null into "null",
		// so two null hosts count as equal.
		return port == other.port && String.valueOf(host).equalsIgnoreCase(String.valueOf(other.host))
				&& String.valueOf(protocol).equalsIgnoreCase(String.valueOf(other.protocol));
	}

	@Override
	public int hashCode() {
		// Protocol is left out and the host is lower-cased, so equal end points hash alike. For
		// example, "CS1", 8002 and "cs1", 8002 give the same hash.
		return 31 * String.valueOf(host).toLowerCase().hashCode() + port;
	}

	@Override
	public String toString() {
		return trace();
	}
}
