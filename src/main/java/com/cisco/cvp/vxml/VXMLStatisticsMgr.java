/*
 * Counts VXML subsystem activity in pairs of counters: each event bumps an interval counter and an
 * aggregate counter, and only the interval counters are zeroed by resetIntervalStats.
 * Active-session and active-ICM-request figures are not stored here but read on demand from the
 * subsystem's datafeed and custom element managers. The constructor hands this object to a
 * VXMLStatistics instance registered with StatsManager. Callers record events either through the
 * incr methods directly or through addCustomElementStat's numeric codes.
 */
package com.cisco.cvp.vxml;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.ccbu.infra.statistics.StatsManager;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.concurrent.atomic.AtomicLong;

public class VXMLStatisticsMgr 
{

	// Data members
	private transient ServiceabilityManager m_svcMgr = null;
	private transient VXMLSubsystem _vxmlSS = null;
	private transient VXMLStatistics _VXMLStat = null;
	private transient CustomElementMgr _CEMgr = null;
	private transient DatafeedMgr _dfMgr = null;
	
	/**
	 * Holds the time of the last interval reset in epoch milliseconds, starting at construction
	 * time.
	 */
	private final AtomicLong _lastResetTime 				= new AtomicLong(System.currentTimeMillis());
	private final AtomicLong _activeSession 				= new AtomicLong(0);
	private final AtomicLong _activeICMRequests 			= new AtomicLong(0);
	/**
	 * Int counters cover the period since the last reset; the matching Agg counters are never
	 * zeroed in this class.
	 */
	private final AtomicLong _vxmlIntSessions 			= new AtomicLong(0);
	private final AtomicLong _vxmlIntReportingEvents 		= new AtomicLong(0);
	private final AtomicLong _vxmlIntLabelReq 			= new AtomicLong(0);
	private final AtomicLong _vxmlIntLabelResp 			= new AtomicLong(0);
	private final AtomicLong _vxmlIntLabelSuccess 		= new AtomicLong(0);
	private final AtomicLong _vxmlIntLabelFail 			= new AtomicLong(0);
	private final AtomicLong _vxmlAggSessions 			= new AtomicLong(0);
	private final AtomicLong _vxmlAggReportingEvents 		= new AtomicLong(0);
	private final AtomicLong _vxmlAggLabelReq 			= new AtomicLong(0);
	private final AtomicLong _vxmlAggLabelResp 			= new AtomicLong(0);
	private final AtomicLong _vxmlAggLabelSuccess 		= new AtomicLong(0);
	private final AtomicLong _vxmlAggLabelFail 			= new AtomicLong(0);
	
	
	public VXMLStatisticsMgr(VXMLSubsystem vxmlSS, ServiceabilityManager svcMgr)
	{
		//pre-conditions
		if(vxmlSS == null || svcMgr == null)
		{
			// With a null argument every reference field stays null and no statistics object is
			// registered.
			return;	//return if parameters are null
		}
				
		//Save off parameters
		_vxmlSS = vxmlSS;
		// These managers may not exist yet, so the getters below fetch them again while they are
		// null.
		_CEMgr = _vxmlSS.getCustomElementMgr();
		_dfMgr = _vxmlSS.getDatafeedMgr();
		
		m_svcMgr = svcMgr;
		
		// The statistics object gets this manager and is registered under the subsystem's ID.
		_VXMLStat = new VXMLStatistics(this, m_svcMgr);
		StatsManager.registerStatsObject(_VXMLStat, _vxmlSS.getID());

	}
	
	public synchronized Long getVXMLActiveSessions()
	{
		// Stays 0 when no datafeed manager can be obtained.
		Long dfActiveSession = 0l;

		// Retries the lookup on each call until a manager is available, then keeps it.
		if(_dfMgr == null)
		{
			_dfMgr = _vxmlSS.getDatafeedMgr();
		}
		if(_dfMgr != null)
		{
			dfActiveSession = _dfMgr.getActiveSessions();
		}
		
		return dfActiveSession;
	}
	
	public synchronized Long getActiveICMRequests()
	{
		Long ceActiveICMRequests = 0l;

		if(_CEMgr == null)
		{
			_CEMgr = _vxmlSS.getCustomElementMgr();
		}
		if(_CEMgr != null)
		{
			// The label list size is widened to long, so the result counts entries currently in
			// the list, not a running total.
			ceActiveICMRequests = (long)_CEMgr.getICMLabelListSize();
		}
		
		return ceActiveICMRequests;
	}

	/**
	 * Both counters rise together, so between resets the interval value never exceeds the
	 * aggregate.
	 */
	public synchronized void incrVXMLSessions()
	{
		_vxmlIntSessions.incrementAndGet();
		_vxmlAggSessions.incrementAndGet();
	}
	
	public synchronized Long getVXMLIntSessions()
	{
		return _vxmlIntSessions.longValue();
	}

	public synchronized Long getVXMLAggSessions()
	{
		return _vxmlAggSessions.longValue();
	}

	public synchronized void incrVXMLReportingEvents()
	{
		_vxmlIntReportingEvents.incrementAndGet();
		_vxmlAggReportingEvents.incrementAndGet();
	}

	public synchronized Long getVXMLIntReportingEvents()
	{
		return _vxmlIntReportingEvents.longValue();
	}

	public synchronized Long getVXMLAggReportingEvents()
	{
		return _vxmlAggReportingEvents.longValue();
	}

	/**
	 * Unlike the session and reporting-event increments, the label increments do not take the
	 * object lock and rely only on each AtomicLong being atomic.
	 */
	public void incrLabelReq()
	{
		_vxmlIntLabelReq.incrementAndGet();
		_vxmlAggLabelReq.incrementAndGet();
	}

	public synchronized Long getIntLabelReq()
	{
		return _vxmlIntLabelReq.longValue();
	}

	public synchronized Long getAggLabelReq()
	{
		return _vxmlAggLabelReq.longValue();
	}

	public void incrLabelResp()
	{
		_vxmlIntLabelResp.incrementAndGet();
		_vxmlAggLabelResp.incrementAndGet();
	}

	public synchronized Long getIntLabelResp()
	{
		return _vxmlIntLabelResp.longValue();
	}

	public synchronized Long getAggLabelResp()
	{
		return _vxmlAggLabelResp.longValue();
	}

	public void incrLabelSuccess()
	{
		_vxmlIntLabelSuccess.incrementAndGet();
		_vxmlAggLabelSuccess.incrementAndGet();
	}

	public synchronized Long getIntLabelSuccess()
	{
		return _vxmlIntLabelSuccess.longValue();
	}

	public synchronized Long getAggLabelSuccess()
	{
		return _vxmlAggLabelSuccess.longValue();
	}

	public void incrLabelFail()
	{
		_vxmlIntLabelFail.incrementAndGet();
		_vxmlAggLabelFail.incrementAndGet();
	}

	public synchronized Long getIntLabelFail()
	{
		return _vxmlIntLabelFail.longValue();
	}

	public synchronized Long getAggLabelFail()
	{
		return _vxmlAggLabelFail.longValue();
	}

	
	/**
	 * Runs under the object lock, so the synchronized increments and getters wait until all six
	 * counters and the timestamp are updated; after five sessions and a reset, getVXMLIntSessions
	 * returns 0 while getVXMLAggSessions still returns 5.
	 */
	public synchronized void resetIntervalStats()
	{
		_vxmlIntSessions.set(0);
		_vxmlIntReportingEvents.set(0);
		_vxmlIntLabelReq.set(0);
		_vxmlIntLabelResp.set(0);
		_vxmlIntLabelSuccess.set(0);
		_vxmlIntLabelFail.set(0);
		_lastResetTime.set(System.currentTimeMillis());
		
	}
	
	// statType: 1 sessions, 2 reporting events, 3 label requests,
	// 4 label responses, 5 label successes, 6 label failures
		public void addCustomElementStat(int statType)
		{
			switch(statType)
			{
				case 1:
					incrVXMLSessions();
					break;
				case 2:
					incrVXMLReportingEvents();
					break;
				case 3:
					incrLabelReq();
					break;
				case 4:
					incrLabelResp();
					break;
				case 5:
					incrLabelSuccess();
					break;
				case 6:
					incrLabelFail();
					break;
				// Any other code, for example 7 or 0, changes no counter and is only logged when
				// ERROR logging is enabled.
				default:
					
					if(m_svcMgr.isEnabled(CCBULevel.ERROR))
					{ 
						m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[]{"StatisticMgr.addCustomElementStat - Type did not match!" }); 
					} 
					break;
			}
		}
	

}
