// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the pool of reusable clients.
package com.cisco.cvp.callserver.client.pool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Pool of idle clients: borrow one for a request, return it afterwards.
 */
public final class VXMLIvrClientPool {

	private static final int MAX_IDLE = 64;

	private static final BlockingQueue<VXMLIvrClient> idle = new ArrayBlockingQueue<VXMLIvrClient>(MAX_IDLE);

	private VXMLIvrClientPool() {
	}

	/**
	 * @return an idle client, or a new one
	 */
	public static VXMLIvrClient borrowObject() {
		VXMLIvrClient client = idle.poll();
		if (client == null) {
			client = new VXMLIvrClient();
		}
		client.isDeleted.set(false);
		return client;
	}

	/**
	 * Takes a client back; it is cleaned up and kept while the pool has room.
	 */
	public static void returnObject(VXMLIvrClient client) {
		if (client != null) {
			client.cleanup();
			client.setProvider(null);
			idle.offer(client);
		}
	}
}
