// Stand-in for Cisco's CCBU infrastructure library (statistics.StatsObject), which cannot be had here:
// a set of statistics that the StatsManager collects.
package com.cisco.ccbu.infra.statistics;

import java.util.Map;

/**
 * A subsystem's statistics, by name. The {@link StatsManager} resets the interval statistics at the end
 * of each interval.
 */
public abstract class StatsObject {

	/**
	 * Starts a new interval.
	 *
	 * @return the statistics of the interval that ended
	 */
	protected abstract Map<String, Long> resetIntervalStats();
}
