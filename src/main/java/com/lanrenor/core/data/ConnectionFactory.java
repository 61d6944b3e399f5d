package com.lanrenor.core.data;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the network connections used to fetch remote data.
 */
public class ConnectionFactory {

	private ConnectionFactory() {
	}

	/**
	 * Open a TCP connection to the given host and port.
	 * 
	 * @param host the host name or address.
	 * @param port the port.
	 * @param connectTimeout how long to wait for the connection, in milliseconds (0
	 *        waits without limit).
	 * @return the connected socket.
	 * @throws IOException if the connection cannot be made in time.
	 */
	public static Socket getSocket(String host, int port, int connectTimeout) throws IOException {
		Socket socket = new Socket();
		try {
			// An unresolvable host fails here with an UnknownHostException, which is an
			// IOException.
			socket.connect(new InetSocketAddress(host, port), connectTimeout);
		} catch (IOException e) {
			// Closed before rethrowing, so a failed connect leaves no open socket, and the caller
			// gets the original exception.
			socket.close();
			throw e;
		}
		return socket;
	}
}
