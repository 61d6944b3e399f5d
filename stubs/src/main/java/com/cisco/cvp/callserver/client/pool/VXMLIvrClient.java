// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the client that sends one request to the call server and, for a blocking request, waits for the answer.
package com.cisco.cvp.callserver.client.pool;

import com.cisco.cvp.callserver.client.provider.VXMLIvrClientProvider;
import com.cisco.cvp.callserver.event.CSEvent;
import com.cisco.cvp.callserver.event.IVREvent;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends a request through the provider. executeIvrEvent() waits up to the timeout for the call server's answer
 * to the request's session; sendEvent() only sends.
 */
public class VXMLIvrClient {

	/** Marks the answer given to a waiting client whose connection was lost. */
	private static final IVREvent CONNECTION_LOST = CSEvent.factory.newIVREventInstance();

	/** Set once the client has been removed from the client manager. */
	public final AtomicBoolean isDeleted = new AtomicBoolean(false);

	private final BlockingQueue<IVREvent> answer = new ArrayBlockingQueue<IVREvent>(1);
	private volatile boolean waiting = false;
	private VXMLIvrClientProvider provider;
	private IVREvent request;
	private int timeout;
	private long delay;

	VXMLIvrClient() {
	}

	public void setProvider(VXMLIvrClientProvider provider) {
		this.provider = provider;
	}

	public void setRequest(IVREvent request) {
		this.request = request;
	}

	/**
	 * @param timeout how long executeIvrEvent() waits for the answer, in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends the request and waits for the answer.
	 *
	 * @return the answer, or null when none came within the timeout or the connection was lost
	 * @throws IOException when the request cannot be sent
	 * @throws InterruptedException when the wait is interrupted
	 */
	public IVREvent executeIvrEvent() throws IOException, InterruptedException {
		if (provider == null || request == null) {
			throw new IllegalStateException("VXMLIvrClient needs a provider and a request");
		}
		long start = System.currentTimeMillis();
		answer.clear();
		waiting = true;
		try {
			provider.send(request, this);
			IVREvent received = answer.poll(Math.max(0, timeout), TimeUnit.MILLISECONDS);
			return received == CONNECTION_LOST ? null : received;
		} finally {
			waiting = false;
			delay = System.currentTimeMillis() - start;
			provider.forget(this);
		}
	}

	/**
	 * Sends an event without waiting for an answer.
	 *
	 * @throws IOException when the event cannot be sent
	 */
	public void sendEvent(IVREvent event) throws IOException {
		if (provider == null) {
			throw new IllegalStateException("VXMLIvrClient needs a provider");
		}
		provider.send(event, null);
	}

	/**
	 * Hands the call server's answer to this client.
	 *
	 * @return false when the client is not waiting for one
	 */
	public boolean answer(IVREvent event) {
		return waiting && answer.offer(event);
	}

	/**
	 * Wakes this client, if it waits, with no answer.
	 */
	public void connectionLost() {
		answer(CONNECTION_LOST);
	}

	/**
	 * @return how long the last executeIvrEvent() took, in milliseconds
	 */
	public long getDelay() {
		return delay;
	}

	/**
	 * Forgets the request and any answer (the deleted mark stays).
	 */
	public void cleanup() {
		request = null;
		waiting = false;
		answer.clear();
	}
}
