package com.lanrenor.server.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of daemon worker threads for the loggers, sized from the logger
 * settings of global_config.xml.
 */
public class ThreadPool extends ThreadPoolExecutor {

	/** Keep-alive time of idle threads above the minimum, until set. */
	private static final long DEFAULT_KEEP_ALIVE_MILLIS = 30000L;

	/**
	 * @param minThreads The threads kept even when idle.
	 * @param maxThreads The most threads at once.
	 */
	public ThreadPool(int minThreads, int maxThreads) {
		// Tasks wait in an unbounded queue. The daemon threads do not hold the JVM open at
		// shutdown, and they are named "Lanrenor Thread Pool-0", "-1" and so on.
		super(minThreads, maxThreads, DEFAULT_KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadFactoryBuilder().setDaemon(true).setNameFormat("Lanrenor Thread Pool-%d").build());
	}

	/**
	 * @param millis How long a thread above the minimum may stay idle.
	 */
	public void setKeepAliveTime(long millis) {
		// A negative value makes ThreadPoolExecutor throw IllegalArgumentException.
		setKeepAliveTime(millis, TimeUnit.MILLISECONDS);
	}
}
