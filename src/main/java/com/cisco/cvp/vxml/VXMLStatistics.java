package com.cisco.cvp.vxml;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.statistics.StatsObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class contains the VXML statistics provider AND the Statistics data object
 * itself.
 */
public class VXMLStatistics extends StatsObject {

	private transient ServiceabilityManager m_svcMgr = null;

	/**
	 * Map holding current (real time) statistics
	 */
	private final HashMap<String, Long> _rtMap = new HashMap<String, Long>(1);

	/**
	 * Map holding interval statistics
	 */
	private final HashMap<String, Long> _intMap = new HashMap<String, Long>(5);

	/**
	 * Map holding running total statistics
	 */
	private final HashMap<String, Long> _aggMap = new HashMap<String, Long>(5);

	/** Date object set at creation time */
	private static Date _startDate = null;

	/**
	 * The class that collects Stats data for logging and the statistics
	 * interface
	 */
	private transient VXMLStatisticsMgr _vxmlStatsMgr = null;

	/**
	 * Constructor requires access to the current subsystem's statistics
	 * collector
	 */
	public VXMLStatistics(VXMLStatisticsMgr vxmlStatsMgr,
			ServiceabilityManager s) {

		// _startDate is static, so each new instance overwrites the shared value; it holds the
		// creation time of the most recent instance.
		_startDate = new Date();

		// Both arguments must be non-null, because every stats method dereferences them.
		m_svcMgr = s;
		_vxmlStatsMgr = vxmlStatsMgr;
	}

	/**
	 * API call that returns the current statistics for this VXML server
	 * process. These statistics are for related to concurrent activity.
	 * 
	 * @return A map of current/instant statistics
	 */
	protected synchronized Map<String, Long> getRealTimeStats() {

		// Trace level 2 marks method entry and exit; level 1 traces the values themselves.
		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_ENTRY",
					"entering", this, "getRealTimeStats");

		// Values are read again from the stats manager on every call; the map object is reused,
		// not rebuilt.
		_rtMap.put("STATS_VXML_ACTIVE_SESSIONS",
				_vxmlStatsMgr.getVXMLActiveSessions());

		_rtMap.put("STATS_VXML_ACTIVE_ICM_LOOKUP_REQUESTS",
				_vxmlStatsMgr.getActiveICMRequests());

		// Trace the stats
		if (m_svcMgr.willTrace(1L)) {

			m_svcMgr.trace(VXMLCvpConstants.TRC_CALL,
					"VXML Active Sessions = "
							+ _rtMap.get("STATS_VXML_ACTIVE_SESSIONS"),
					this, "getRealTimeStats");

			m_svcMgr
					.trace(
							VXMLCvpConstants.TRC_CALL,
							"Active ICM Label Requests = "
									+ _rtMap.get("STATS_VXML_ACTIVE_ICM_LOOKUP_REQUESTS"),
							this, "getRealTimeStats");
		}

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_EXIT", "exiting",
					this, "getRealTimeStats");

		// Collections.unmodifiableMap is a read-only view of the live _rtMap, not a copy. A later
		// call overwrites values that an earlier caller still holds.
		return Collections.unmodifiableMap(_rtMap);

	}

	/**
	 * API call that returns the stats for interval events. These stats are
	 * application specific event stats.
	 * 
	 * @return Returns the current statistics for this VXML server process.
	 */
	protected synchronized Map<String, Long> getIntervalStats() {

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_ENTRY",
					"entering", this, "getIntervalStats");

		// Reads without resetting, so repeated calls within one interval show counts that only
		// grow.
		_intMap.put("STATS_VXML_SESSIONS_INTER",
				_vxmlStatsMgr.getVXMLIntSessions());

		_intMap.put("STATS_VXML_REPORTING_EVENTS_INTER",
				_vxmlStatsMgr.getVXMLIntReportingEvents());

		_intMap.put("STATS_VXML_ICM_LOOKUP_REQUESTS_INTER",
				_vxmlStatsMgr.getIntLabelReq());

		_intMap.put("STATS_VXML_ICM_LOOKUP_RESPONSES_INTER",
				_vxmlStatsMgr.getIntLabelResp());

		_intMap.put("STATS_VXML_ICM_LOOKUP_SUCCESSES_INTER",
				_vxmlStatsMgr.getIntLabelSuccess());

		_intMap.put("STATS_VXML_ICM_LOOKUP_FAILURES_INTER",
				_vxmlStatsMgr.getIntLabelFail());

		// Trace the stats
		if (m_svcMgr.willTrace(1L)) {
			m_svcMgr.trace(VXMLCvpConstants.TRC_CALL,
					" STATS_VXML_SESSIONS_INTER = "
					+ _intMap.get("STATS_VXML_SESSIONS_INTER")
					+ " STATS_VXML_REPORTING_EVENTS_INTER = "
					+ _intMap.get("STATS_VXML_REPORTING_EVENTS_INTER")
					+ " VXML_ICM_LOOKUP_REQUESTS = "
					+ _intMap.get("STATS_VXML_ICM_LOOKUP_REQUESTS_INTER")
					+ " VXML_ICM_LOOKUP_RESPONSES = "
					+ _intMap.get("STATS_VXML_ICM_LOOKUP_RESPONSES_INTER")
					+ " VXML_ICM_LOOKUP_SUCCESSES = "
					+ _intMap.get("STATS_VXML_ICM_LOOKUP_SUCCESSES_INTER")
					+ " VXML_ICM_LOOKUP_FAILURES = "
					+ _intMap.get("STATS_VXML_ICM_LOOKUP_FAILURES_INTER"),
					this, "getIntervalStats");
		}

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_EXIT", "exiting",
					this, "getIntervalStats");

		return Collections.unmodifiableMap(_intMap);

	}

	/**
	 * API call that resets the application specific interval stats
	 * 
	 * @return Returns the current interval's stats for this VXML server.
	 */
	protected synchronized Map<String, Long> resetIntervalStats() {

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_ENTRY",
					"entering", this, "resetIntervalStats");

		// The snapshot must be taken before the reset below. Reading afterwards would return
		// counts already cleared by the manager.
		_intMap.put("STATS_VXML_SESSIONS_INTER",
				_vxmlStatsMgr.getVXMLIntSessions());

		_intMap.put("STATS_VXML_REPORTING_EVENTS_INTER",
				_vxmlStatsMgr.getVXMLIntReportingEvents());

		_intMap.put("STATS_VXML_ICM_LOOKUP_REQUESTS_INTER",
				_vxmlStatsMgr.getIntLabelReq());

		_intMap.put("STATS_VXML_ICM_LOOKUP_RESPONSES_INTER",
				_vxmlStatsMgr.getIntLabelResp());

		_intMap.put("STATS_VXML_ICM_LOOKUP_SUCCESSES_INTER",
				_vxmlStatsMgr.getIntLabelSuccess());

		_intMap.put("STATS_VXML_ICM_LOOKUP_FAILURES_INTER",
				_vxmlStatsMgr.getIntLabelFail());

		// The counters are cleared only after all six values have been captured into _intMap.
		_vxmlStatsMgr.resetIntervalStats();

		if (m_svcMgr.willTrace(1L))
			m_svcMgr.trace(VXMLCvpConstants.TRC_CALL,
					"Current System time - " + System.currentTimeMillis(),
					this, "resetStatistics");

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_EXIT", "exiting",
					this, "resetIntervalStats");

		// The same view of _intMap. A later getIntervalStats call replaces these values with
		// post-reset counts, visible through this returned map as well.
		return Collections.unmodifiableMap(_intMap);

	}

	/**
	 * API call that returns the statistics since process start. These are for
	 * application specific stats.
	 * 
	 * @return Returns the current statistics for this VXML server process.
	 */
	protected synchronized Map<String, Long> getStatsSinceStart() {

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_ENTRY",
					"entering", this, "getStatsSinceStart");

		// Running totals since start; resetIntervalStats does not touch this map.
		_aggMap.put("STATS_VXML_TOTAL_SESSIONS_AGG",
				_vxmlStatsMgr.getVXMLAggSessions());

		_aggMap.put("STATS_VXML_REPORTING_EVENTS_AGG",
				_vxmlStatsMgr.getVXMLAggReportingEvents());

		_aggMap.put("STATS_VXML_ICM_LOOKUP_REQUESTS_AGG",
				_vxmlStatsMgr.getAggLabelReq());

		_aggMap.put("STATS_VXML_ICM_LOOKUP_RESPONSES_AGG",
				_vxmlStatsMgr.getAggLabelResp());

		_aggMap.put("STATS_VXML_ICM_LOOKUP_SUCCESSES_AGG",
				_vxmlStatsMgr.getAggLabelSuccess());

		_aggMap.put("STATS_VXML_ICM_LOOKUP_FAILURES_AGG",
				_vxmlStatsMgr.getAggLabelFail());

		// Trace the stats
		if (m_svcMgr.willTrace(1L)) {
			m_svcMgr.trace(VXMLCvpConstants.TRC_CALL,
					" STATS_VXML_TOTAL_SESSIONS_AGG = "
					+ _aggMap.get("STATS_VXML_TOTAL_SESSIONS_AGG")
					+ " STATS_VXML_REPORTING_EVENTS_AGG = "
					+ _aggMap.get("STATS_VXML_REPORTING_EVENTS_AGG")
					+ " VXML_ICM_LOOKUP_REQUESTS = "
					+ _aggMap.get("STATS_VXML_ICM_LOOKUP_REQUESTS_AGG")
					+ " VXML_ICM_LOOKUP_RESPONSES = "
					+ _aggMap.get("STATS_VXML_ICM_LOOKUP_RESPONSES_AGG")
					+ " VXML_ICM_LOOKUP_SUCCESSES = "
					+ _aggMap.get("STATS_VXML_ICM_LOOKUP_SUCCESSES_AGG")
					+ " VXML_ICM_LOOKUP_FAILURES = "
					+ _aggMap.get("STATS_VXML_ICM_LOOKUP_FAILURES_AGG"),
					this, "StatsSinceStart");
		}

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_EXIT", "exiting",
					this, "getStatsSinceStart");

		// A read-only view of the live _aggMap; the next call refreshes the values in place.
		return Collections.unmodifiableMap(_aggMap);

	}

	/**
	 * Returns the map of statistics
	 * 
	 * @return HashMap - A subset of the application specific VXML statistics
	 */
	public HashMap printStatistics() {

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_ENTRY",
					"entering", this, "printStatistics");

		// A new map on each call, sized for the six entries, so the caller gets its own modifiable
		// copy. This method is not synchronized, unlike the getters above.
		HashMap statHM = new HashMap(6);

		// Same keys and sources as getStatsSinceStart, but collected into a separate map.
		statHM.put("STATS_VXML_TOTAL_SESSIONS_AGG",
				_vxmlStatsMgr.getVXMLAggSessions());

		statHM.put("STATS_VXML_REPORTING_EVENTS_AGG",
				_vxmlStatsMgr.getVXMLAggReportingEvents());

		statHM.put("STATS_VXML_ICM_LOOKUP_REQUESTS_AGG",
				_vxmlStatsMgr.getAggLabelReq());

		statHM.put("STATS_VXML_ICM_LOOKUP_RESPONSES_AGG",
				_vxmlStatsMgr.getAggLabelResp());

		statHM.put("STATS_VXML_ICM_LOOKUP_SUCCESSES_AGG",
				_vxmlStatsMgr.getAggLabelSuccess());

		statHM.put("STATS_VXML_ICM_LOOKUP_FAILURES_AGG",
				_vxmlStatsMgr.getAggLabelFail());

		if (m_svcMgr.willTrace(2L))
			m_svcMgr.trace("METHOD_EXIT", "exiting",
					this, "printStatistics");

		return statHM;
	}

}// class stats
