// Stand-in for Cisco's CCBU infrastructure library (statistics.StatsManager), which cannot be had here:
// collects the registered statistics at the end of each interval and logs them through java.util.logging.
package com.cisco.ccbu.infra.statistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects the registered statistics: every 30 minutes it logs (at INFO) and resets the interval
 * statistics of each registered object.
 */
public final class StatsManager {

	private static final long INTERVAL_MINUTES = 30;

	private static final Logger log = Logger.getLogger(StatsManager.class.getName());

	private static final Map<String, StatsObject> OBJECTS = new ConcurrentHashMap<>();

	private static ScheduledExecutorService timer;

	private StatsManager() {
	}

	/**
	 * Registers statistics under an id, replacing those registered before under it.
	 */
	public static synchronized void registerStatsObject(StatsObject stats, String id) {
		OBJECTS.put(id, stats);
		if (timer == null) {
			timer = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "StatsManager");
				t.setDaemon(true);
				return t;
			});
			timer.scheduleAtFixedRate(StatsManager::endInterval, INTERVAL_MINUTES, INTERVAL_MINUTES,
					TimeUnit.MINUTES);
		}
	}

	/**
	 * Stops the collection and forgets the registered statistics.
	 */
	public static synchronized void shutdown() {
		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
		OBJECTS.clear();
	}

	private static void endInterval() {
		for (Map.Entry<String, StatsObject> entry : OBJECTS.entrySet()) {
			try {
				Map<String, Long> stats = entry.getValue().resetIntervalStats();
				log.info("Interval statistics of " + entry.getKey() + ": " + stats);
			} catch (RuntimeException e) {
				log.log(Level.WARNING, "Cannot collect the statistics of " + entry.getKey(), e);
			}
		}
	}
}
