// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the registry of the clients that are sending for a call, by call (session) id. The client provider
// looks up the client of a received event's session here.
package com.cisco.cvp.callserver.client.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the clients in use, one per call (session) id.
 */
public final class VXMLIvrClientManager {

	private static final Map<String, VXMLIvrClient> clients = new ConcurrentHashMap<String, VXMLIvrClient>();

	private VXMLIvrClientManager() {
	}

	/**
	 * Registers the client of a call; a null call id registers nothing (its answers then go to the
	 * out-of-sequence handler).
	 */
	public static void addClient(String sessionId, VXMLIvrClient client) {
		if (sessionId != null && client != null) {
			clients.put(sessionId, client);
		}
	}

	/**
	 * Removes the client of a call and marks it deleted.
	 */
	public static void removeClient(String sessionId) {
		if (sessionId == null) {
			return;
		}
		VXMLIvrClient client = clients.remove(sessionId);
		if (client != null) {
			client.isDeleted.set(true);
		}
	}

	/**
	 * @return the client registered for the call, or null
	 */
	public static VXMLIvrClient getClient(String sessionId) {
		return sessionId == null ? null : clients.get(sessionId);
	}
}
