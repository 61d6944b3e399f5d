// Stand-in for Cisco's CCBU infrastructure library (threads.ThreadPoolManager), which cannot be had here:
// a named pool of daemon threads, a plain java.util.concurrent pool.
package com.cisco.ccbu.infra.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of daemon threads that grows as tasks come. {@link ThreadManager#shutdown()} stops every
 * pool.
 */
public class ThreadPoolManager {

	private final ExecutorService executor;

	/**
	 * @param name the name of the pool; its threads are called {@code <name>-<n>}
	 */
	public ThreadPoolManager(String name) {
		AtomicInteger count = new AtomicInteger();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name + '-' + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		ThreadManager.register(executor);
	}

	/**
	 * Runs a task on a thread of the pool.
	 */
	public void execute(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Stops the pool: its running tasks are interrupted.
	 */
	public void shutdown() {
		executor.shutdownNow();
	}
}
