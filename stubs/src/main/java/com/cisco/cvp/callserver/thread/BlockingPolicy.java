// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the rejection policy that makes a full thread pool block its submitter instead of refusing the task.
package com.cisco.cvp.callserver.thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection policy that waits for room in the pool's queue, so a burst slows its producer down
 * instead of losing tasks. A pool that is shut down still rejects.
 */
public class BlockingPolicy implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
		if (executor.isShutdown()) {
			throw new RejectedExecutionException("Executor is shut down");
		}
		try {
			executor.getQueue().put(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RejectedExecutionException("Interrupted while waiting for room in the pool", e);
		}
	}
}
