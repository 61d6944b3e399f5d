// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the handler the client provider gives the events that no waiting client asked for (e.g. a DISCONNECT
// the call server sends on its own).
package com.cisco.cvp.callserver.client.pool;

import com.cisco.cvp.callserver.event.IVREvent;

/**
 * Receives the events from the call server that answer no waiting request.
 */
public abstract class VXMLIvrOutOfSequenceEventHandler {

	public abstract void onEvent(IVREvent evt);
}
