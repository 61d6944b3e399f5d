// Stand-in for Cisco's CCBU infrastructure library (threads.ThreadManager), which cannot be had here:
// keeps the thread pools and stops them all at shutdown.
package com.cisco.ccbu.infra.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the thread pools of the infrastructure, to stop them all at shutdown.
 */
public final class ThreadManager {

	private static final List<ExecutorService> POOLS = new CopyOnWriteArrayList<>();

	private ThreadManager() {
	}

	static void register(ExecutorService pool) {
		POOLS.add(pool);
	}

	/**
	 * Stops every pool: their running tasks are interrupted.
	 */
	public static void shutdown() {
		for (ExecutorService pool : POOLS) {
			pool.shutdownNow();
		}
		POOLS.clear();
	}
}
