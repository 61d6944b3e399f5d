// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the subsystem's queue manager. The VXML Server's IVR link keeps no framework queues of its own
// (the client provider answers on its own threads), so this one only holds its subsystem.
package com.cisco.cvp.callserver.queue;

import com.cisco.cvp.callserver.subsystem.ISubsystem;

/**
 * The subsystem's queue manager.
 */
public class QueueManager {

	private final ISubsystem subsystem;
	private boolean initialized = false;

	public QueueManager(ISubsystem subsystem) {
		this.subsystem = subsystem;
	}

	public synchronized void init() {
		initialized = true;
	}

	@Override
	public String toString() {
		return "QueueManager[" + subsystem + (initialized ? ", initialized]" : "]");
	}
}
