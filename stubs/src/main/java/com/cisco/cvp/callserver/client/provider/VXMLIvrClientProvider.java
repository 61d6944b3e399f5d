// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the VXML Server's IVR client provider, its TCP link to the call server.
//
// Wire form (shared with the stand-in call server, callserver.standin.CallServerStandIn): one TCP connection
// per call server; on it each side writes IVREvent objects with Java serialization (one ObjectOutputStream and
// one ObjectInputStream per connection, one object per event). The provider connects; the call server
// listens on the provider's port (the IVR setting IVR.ServerPort). An answer carries the session id of the
// request it answers.
package com.cisco.cvp.callserver.client.provider;

import com.cisco.cvp.callserver.client.pool.VXMLIvrClient;
import com.cisco.cvp.callserver.client.pool.VXMLIvrClientManager;
import com.cisco.cvp.callserver.client.pool.VXMLIvrOutOfSequenceEventHandler;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.subsystem.ISubsystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the VXML Server's events to the call servers and routes what they send back: an answer to the
 * client that waits for its session, anything else to the out-of-sequence handler.
 */
public class VXMLIvrClientProvider {

	private static final Logger log = Logger.getLogger(VXMLIvrClientProvider.class.getName());

	/** The connections to the call servers. */
	public final VXMLIvrConnectionManager manager = new VXMLIvrConnectionManager(this);

	private final ISubsystem subsystem;
	private volatile VXMLIvrOutOfSequenceEventHandler handler;
	private volatile int port;
	private volatile boolean running = false;

	public VXMLIvrClientProvider(ISubsystem subsystem) {
		this.subsystem = subsystem;
	}

	public void setHandler(VXMLIvrOutOfSequenceEventHandler handler) {
		this.handler = handler;
	}

	/**
	 * @param port the call servers' port, used when an event's connection names none
	 */
	public void setPort(int port) {
		this.port = port;
	}

	int getPort() {
		return port;
	}

	public void init() {
		if (port <= 0 || port > 65535) {
			throw new IllegalStateException("VXMLIvrClientProvider has no valid port: " + port);
		}
		running = true;
	}

	/**
	 * @return the address of the call server last connected to, else the local host
	 */
	public InetAddress getAddr() {
		InetAddress current = manager.getLastAddress();
		if (current != null) {
			return current;
		}
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	public void shutdown(boolean graceful) {
		running = false;
		manager.closeAll();
	}

	/**
	 * Sends an event on the connection its ConnectionInfo names.
	 *
	 * @param waiting the client that waits for the answer, or null
	 */
	public void send(IVREvent event, VXMLIvrClient waiting) throws IOException {
		if (!running) {
			throw new IOException("VXMLIvrClientProvider is not running");
		}
		manager.send(event, waiting);
	}

	/**
	 * Forgets a client that no longer waits.
	 */
	public void forget(VXMLIvrClient client) {
		manager.forget(client);
	}

	/**
	 * Routes an event received from a call server.
	 */
	void dispatch(IVREvent event) {
		VXMLIvrClient client = VXMLIvrClientManager.getClient(event.get_SessionId());
		if (client != null && client.answer(event)) {
			return;
		}
		final VXMLIvrOutOfSequenceEventHandler h = handler;
		if (h == null) {
			log.info("No handler for out-of-sequence event " + event.getTrace());
			return;
		}
		ExecutorService executor = subsystem == null ? null : subsystem.getCsGlobalSystemEventExecutor();
		if (executor != null) {
			try {
				executor.execute(() -> handle(h, event));
				return;
			} catch (RejectedExecutionException e) {
				log.log(Level.FINE, "Executor refused the out-of-sequence event; handling it here", e);
			}
		}
		handle(h, event);
	}

	private static void handle(VXMLIvrOutOfSequenceEventHandler h, IVREvent event) {
		try {
			h.onEvent(event);
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Out-of-sequence handler failed on " + event.getTrace(), e);
		}
	}
}
