// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the thread manager that hands out the subsystem's named thread pools.
package com.cisco.cvp.callserver.thread;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates the subsystem's named thread pools (daemon threads named after the pool). No pool may have
 * more threads than the manager's limit.
 */
public class CsThreadManager {

	private final int maxThreads;
	private boolean initialized = false;

	/**
	 * @param maxThreads the largest number of threads one pool may have
	 */
	public CsThreadManager(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public synchronized void init() {
		initialized = true;
	}

	/**
	 * @param name the pool name, used for its thread names
	 * @param size the number of threads
	 * @return a scheduled pool
	 */
	public synchronized ExecutorService getScheduledThreadPool(String name, int size) {
		checkInitialized();
		return new ScheduledThreadPoolExecutor(limit(size), threadFactory(name));
	}

	/**
	 * @param name the pool name, used for its thread names
	 * @param coreSize the number of threads kept
	 * @param maxSize the largest number of threads
	 * @param queueSize the number of tasks that may wait; a full queue blocks the submitter
	 * @return a listening pool
	 */
	public synchronized ExecutorService getListeningExecutorService(String name, int coreSize, int maxSize, int queueSize) {
		checkInitialized();
		ThreadPoolExecutor pool = new ThreadPoolExecutor(limit(coreSize), limit(Math.max(coreSize, maxSize)), 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueSize), threadFactory(name), new BlockingPolicy());
		ListeningExecutorService listening = MoreExecutors.listeningDecorator(pool);
		return listening;
	}

	private void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("CsThreadManager used before init()");
		}
	}

	private int limit(int size) {
		return Math.max(1, Math.min(size, maxThreads));
	}

	private static java.util.concurrent.ThreadFactory threadFactory(String name) {
		return new ThreadFactoryBuilder().setDaemon(true).setNameFormat(name + "-%d").build();
	}
}
