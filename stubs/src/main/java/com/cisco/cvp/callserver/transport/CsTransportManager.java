// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the subsystem's transport manager. The VXML Server's IVR link carries its traffic on the client
// provider's own TCP connections, so this one only tracks its life cycle.
package com.cisco.cvp.callserver.transport;

import com.cisco.cvp.callserver.subsystem.ISubsystem;

/**
 * The subsystem's transport manager.
 */
public class CsTransportManager implements TransportManager {

	private final ISubsystem subsystem;
	private volatile boolean running = false;

	public CsTransportManager(ISubsystem subsystem) {
		this.subsystem = subsystem;
	}

	public void init() {
		running = true;
	}

	public void forcedShutdown() {
		running = false;
	}

	@Override
	public String toString() {
		return "CsTransportManager[" + subsystem + (running ? ", running]" : ", stopped]");
	}
}
