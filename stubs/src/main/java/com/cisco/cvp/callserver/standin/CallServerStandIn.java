// Stand-in for the Cisco Unified CVP Call Server, a host program that cannot be had here: a small TCP peer on
// this machine (loopback only) that the VXML Server's IVR client provider talks to. It answers each new call,
// run-script result and ICM label request with the next message it was given (a run-script request or a
// disconnect; a disconnect once it has none left) and records every event it receives.
// Wire form: see client.provider.VXMLIvrClientProvider (IVREvent objects, Java serialization).
package com.cisco.cvp.callserver.standin;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.client.event.ClientDisconnectEvent;
import com.cisco.cvp.callserver.client.event.ClientIcmLabelRequestEvent;
import com.cisco.cvp.callserver.client.event.ClientNewCallEvent;
import com.cisco.cvp.callserver.client.event.ClientRunScriptRequestEvent;
import com.cisco.cvp.callserver.client.event.ClientRunScriptResultEvent;
import com.cisco.cvp.callserver.event.CSEvent;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.ged125.CauseCode;
import com.cisco.cvp.callserver.ged125.Disconnect;
import com.cisco.cvp.callserver.ged125.Ged125Message;
import com.cisco.cvp.callserver.ged125.RunScriptRequest;
import com.cisco.cvp.callserver.ged125.RunScriptResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The stand-in call server. Give it the messages to answer with ({@link #addRunScript},
 * {@link #addDisconnect}), {@link #start()} it, and read what it received ({@link #getReceived()},
 * {@link #getResults()}).
 *
 * <p>From the command line: {@code CallServerStandIn [SCRIPT[|CONFIG] ...]}, e.g.
 * {@code CallServerStandIn "PM,welcome,A" "GD,enter_account,A|4,10,Y"}: it listens on 127.0.0.1 at the port
 * of the IVR setting {@code IVR.ServerPort} (default 8002), answers with the given scripts in turn, then with a
 * disconnect, and prints every event it receives.
 */
public class CallServerStandIn implements Closeable {

	/** The IVR setting that holds the call server port (the VXML Server connects to it). */
	public static final String PORT_SETTING = "IVR.ServerPort";

	/** The port when the setting is absent. */
	public static final int DEFAULT_PORT = 8002;

	private static final Logger log = Logger.getLogger(CallServerStandIn.class.getName());

	private static final ObjectInputFilter EVENT_FILTER = ObjectInputFilter.Config
			.createFilter("com.cisco.cvp.callserver.**;java.lang.*;java.util.*;!*");

	private final ServerSocket serverSocket;
	private final Queue<Ged125Message> answers = new ConcurrentLinkedQueue<Ged125Message>();
	private final List<IVREvent> received = new CopyOnWriteArrayList<IVREvent>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private final AtomicLong nextInvokeId = new AtomicLong(1);
	private volatile boolean closed = false;

	/**
	 * Binds the loopback address.
	 *
	 * @param port the port to listen on; 0 for any free port
	 */
	public CallServerStandIn(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * @return the port it listens on
	 */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Queues a run-script request to answer with.
	 */
	public void addRunScript(RunScriptRequest request) {
		answers.add(request);
	}

	/**
	 * Queues a run-script request to answer with, made from a VRU script name and its configuration.
	 *
	 * @return the request, to add ECC or call variables to
	 */
	public RunScriptRequest addRunScript(String scriptId, String config) {
		RunScriptRequest request = new RunScriptRequest(nextInvokeId.getAndIncrement(), scriptId, config);
		answers.add(request);
		return request;
	}

	/**
	 * Queues a disconnect to answer with.
	 */
	public void addDisconnect(int causeCode) {
		Disconnect disconnect = new Disconnect();
		disconnect.setCauseCode(causeCode);
		answers.add(disconnect);
	}

	/**
	 * @return every event received so far, in order
	 */
	public List<IVREvent> getReceived() {
		return new ArrayList<IVREvent>(received);
	}

	/**
	 * @return the run-script results received so far, in order
	 */
	public List<RunScriptResult> getResults() {
		List<RunScriptResult> results = new ArrayList<RunScriptResult>();
		for (IVREvent event : received) {
			if (event.getMessage() instanceof ClientRunScriptResultEvent) {
				results.add((RunScriptResult) event.getMessage().getMessage());
			}
		}
		return results;
	}

	/**
	 * Starts accepting connections (on a daemon thread).
	 */
	public void start() {
		Thread acceptor = new Thread(this::acceptLoop, "CallServerStandIn-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public void close() throws IOException {
		closed = true;
		serverSocket.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				Thread peer = new Thread(() -> serve(socket), "CallServerStandIn-peer-" + socket.getPort());
				peer.setDaemon(true);
				peer.start();
			} catch (IOException e) {
				if (!closed) {
					log.log(Level.WARNING, "Accept failed", e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
			in.setObjectInputFilter(EVENT_FILTER);
			while (!closed) {
				Object read = in.readObject();
				if (!(read instanceof IVREvent)) {
					log.warning("Ignoring a " + (read == null ? "null" : read.getClass().getName()));
					continue;
				}
				IVREvent event = (IVREvent) read;
				received.add(event);
				log.info("Call server stand-in received " + event.getTrace());
				IVREvent answer = answer(event);
				if (answer != null) {
					out.writeObject(answer);
					out.flush();
					out.reset();
				}
			}
		} catch (EOFException | SocketException e) {
			log.log(Level.FINE, "Peer " + socket.getRemoteSocketAddress() + " left", e);
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			log.log(Level.WARNING, "Peer " + socket.getRemoteSocketAddress() + " failed", e);
		} finally {
			sockets.remove(socket);
		}
	}

	/**
	 * @return the answer to a received event, or null when it wants none (an event report)
	 */
	private IVREvent answer(IVREvent event) {
		ClientBaseMessage message = event.getMessage();
		if (!(message instanceof ClientNewCallEvent || message instanceof ClientRunScriptResultEvent
				|| message instanceof ClientIcmLabelRequestEvent)) {
			return null;
		}
		Ged125Message body = answers.poll();
		if (body == null) {
			Disconnect disconnect = new Disconnect();
			disconnect.setCauseCode(CauseCode.CAUSE_NORMAL_COMPLETION.getCauseCode());
			body = disconnect;
		}
		ClientBaseMessage reply = body instanceof RunScriptRequest ? new ClientRunScriptRequestEvent()
				: new ClientDisconnectEvent();
		reply.setSessionId(message.getSessionId());
		reply.setClientCallId(message.getClientCallId());
		reply.setClientDnis(message.getClientDnis());
		reply.setClientSwitchLegDnis(message.getClientDnis());
		reply.setClientAni(message.getClientAni());
		reply.setClientSeqNo(message.getClientSeqNo() + 1);
		reply.setMessage(body);
		IVREvent answer = CSEvent.factory.newIVREventInstance();
		answer.set_SessionId(event.get_SessionId());
		answer.setMessage(reply);
		log.info("Call server stand-in answers " + answer.getTrace());
		return answer;
	}

	/**
	 * Runs the stand-in until the process is stopped.
	 *
	 * @param args the scripts to answer with, each "SCRIPT" or "SCRIPT|CONFIG"
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = PropertyManager.getIntProperty(PORT_SETTING, DEFAULT_PORT);
		CallServerStandIn standIn = new CallServerStandIn(port);
		for (String arg : args) {
			int bar = arg.indexOf('|');
			standIn.addRunScript(bar < 0 ? arg : arg.substring(0, bar), bar < 0 ? "" : arg.substring(bar + 1));
		}
		standIn.start();
		System.out.println("Call server stand-in listening on 127.0.0.1:" + standIn.getPort());
		Thread.currentThread().join();
	}
}
