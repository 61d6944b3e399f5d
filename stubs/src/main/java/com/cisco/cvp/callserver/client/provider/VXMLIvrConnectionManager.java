// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the client provider's TCP connections to the call servers (see VXMLIvrClientProvider for the wire form).
package com.cisco.cvp.callserver.client.provider;

import com.cisco.cvp.callserver.client.pool.VXMLIvrClient;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.transport.ConnectionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One TCP connection per call server, made on first use. After a failed attempt a call server is not tried
 * again for {@link #tcpConnectionRetryTrimeout} milliseconds, except by an event that may wait.
 */
public class VXMLIvrConnectionManager {

	/** What a connection may deserialize: the framework's events and the JDK types they hold. */
	static final ObjectInputFilter EVENT_FILTER = ObjectInputFilter.Config
			.createFilter("com.cisco.cvp.callserver.**;java.lang.*;java.util.*;!*");

	private static final Logger log = Logger.getLogger(VXMLIvrConnectionManager.class.getName());

	/** Milliseconds a call server that could not be reached is left alone (the name is the framework's). */
	public int tcpConnectionRetryTrimeout = 30000;

	private final VXMLIvrClientProvider provider;
	private final Map<InetSocketAddress, Connection> connections = new ConcurrentHashMap<InetSocketAddress, Connection>();
	private final Map<InetSocketAddress, Long> downUntil = new ConcurrentHashMap<InetSocketAddress, Long>();
	private volatile InetAddress lastAddress;

	VXMLIvrConnectionManager(VXMLIvrClientProvider provider) {
		this.provider = provider;
	}

	InetAddress getLastAddress() {
		return lastAddress;
	}

	void send(IVREvent event, VXMLIvrClient waiting) throws IOException {
		InetSocketAddress target = target(event.getConnectionInfo());
		Connection connection = connection(target, event.canWait);
		if (waiting != null) {
			connection.waiting.add(waiting);
		}
		try {
			connection.write(event);
		} catch (IOException e) {
			connection.close();
			throw e;
		}
	}

	void forget(VXMLIvrClient client) {
		for (Connection connection : connections.values()) {
			connection.waiting.remove(client);
		}
	}

	void closeAll() {
		for (Connection connection : connections.values()) {
			connection.close();
		}
	}

	private InetSocketAddress target(ConnectionInfo info) {
		InetAddress address = info == null ? null : info.getRemoteAddress();
		if (address == null) {
			address = provider.getAddr();
		}
		int port = info == null || info.getRemotePort() <= 0 ? provider.getPort() : info.getRemotePort();
		return new InetSocketAddress(address, port);
	}

	private synchronized Connection connection(InetSocketAddress target, boolean canWait) throws IOException {
		Connection connection = connections.get(target);
		if (connection != null && !connection.closed) {
			return connection;
		}
		Long until = downUntil.get(target);
		if (!canWait && until != null && until.longValue() > System.currentTimeMillis()) {
			throw new IOException("Call server " + target + " is unreachable; next try after "
					+ (until.longValue() - System.currentTimeMillis()) + " ms");
		}
		Socket socket = new Socket();
		try {
			socket.connect(target, Math.max(1000, Math.min(tcpConnectionRetryTrimeout, 10000)));
			socket.setTcpNoDelay(true);
			connection = new Connection(target, socket);
		} catch (IOException e) {
			socket.close();
			downUntil.put(target, Long.valueOf(System.currentTimeMillis() + tcpConnectionRetryTrimeout));
			throw e;
		}
		downUntil.remove(target);
		connections.put(target, connection);
		lastAddress = target.getAddress();
		connection.start();
		return connection;
	}

	/**
	 * One connection to a call server, with its reader thread.
	 */
	private final class Connection implements Runnable {

		private final InetSocketAddress target;
		private final Socket socket;
		private final ObjectOutputStream out;
		private final Set<VXMLIvrClient> waiting = ConcurrentHashMap.newKeySet();
		private volatile boolean closed = false;

		Connection(InetSocketAddress target, Socket socket) throws IOException {
			this.target = target;
			this.socket = socket;
			this.out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			this.out.flush();
		}

		void start() {
			Thread reader = new Thread(this, "VXMLIvrClientProvider-" + target);
			reader.setDaemon(true);
			reader.start();
		}

		synchronized void write(IVREvent event) throws IOException {
			out.writeObject(event);
			out.flush();
			out.reset();
		}

		@Override
		public void run() {
			try {
				ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
				in.setObjectInputFilter(EVENT_FILTER);
				while (!closed) {
					Object read = in.readObject();
					if (read instanceof IVREvent) {
						IVREvent event = (IVREvent) read;
						event.setConnectionInfo(new ConnectionInfo(socket.getPort(), socket.getInetAddress(),
								socket.getLocalPort()));
						provider.dispatch(event);
					} else {
						log.warning("Call server " + target + " sent a " + (read == null ? "null" : read.getClass().getName()));
					}
				}
			} catch (EOFException | SocketException e) {
				log.log(Level.FINE, "Connection to call server " + target + " ended", e);
			} catch (IOException | ClassNotFoundException | RuntimeException e) {
				log.log(Level.WARNING, "Connection to call server " + target + " failed", e);
			} finally {
				close();
			}
		}

		void close() {
			if (closed) {
				return;
			}
			closed = true;
			connections.remove(target, this);
			try {
				socket.close();
			} catch (IOException e) {
				log.log(Level.FINE, "Closing the connection to " + target, e);
			}
			for (VXMLIvrClient client : waiting) {
				client.connectionLost();
			}
			waiting.clear();
		}
	}
}
