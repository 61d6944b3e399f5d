// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the base of the workers that drain a LinkedMessageQueue.
package com.cisco.cvp.callserver.queue;

/**
 * Base of a queue worker: holds the flag its run loop checks, which another thread may clear to stop it.
 */
public abstract class AbstractQueueWorker {

	private volatile boolean running = false;

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}
}
