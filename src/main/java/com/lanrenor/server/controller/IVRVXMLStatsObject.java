/*
 * Keeps process-wide counters for HTTP requests, call volume and call latency in static atomic
 * fields. Fields ending in Int describe the current interval; resetHTTPIntervalStats zeroes them
 * and restarts the interval clock. Fields ending in Agg are not reset and accumulate over the life
 * of the class. incrActiveHTTPReqs and decrActiveHTTPReqs move the live request count, and only
 * the increment also updates peaks, totals and the per-second rate. The synchronized methods share
 * the class lock, so compound steps such as peak checks do not interleave with one another.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;

import java.util.concurrent.atomic.AtomicLong;

public class IVRVXMLStatsObject {
	
	
    /**
     * Start of the current interval; calcAvgHttpReqSec measures elapsed seconds from it, and each
     * reset moves it forward.
     */
    private static final AtomicLong _lastResetTime = new AtomicLong( System.currentTimeMillis() );
	
	private static final AtomicLong activeHttpReqSimul = new AtomicLong( 0 );
	/**
	 * Live count of requests in progress; the interval reset does not touch it.
	 */
	private static final AtomicLong activeHttpReq = new AtomicLong( 0 );
	

	private static final AtomicLong totalHttpReqInt = new AtomicLong(0);
	/**
	 * Peak concurrent requests in this interval; its Agg counterpart keeps the peak across resets.
	 */
	private static final AtomicLong peakActiveHttpReqInt = new AtomicLong(0);
	private static final AtomicLong peakActiveHttpReqSecInt = new AtomicLong(0);
	private static final AtomicLong avgHttpReqSecInt = new AtomicLong(0);	 
		

	private static final AtomicLong peakActiveHttpReqAgg= new AtomicLong( 0 );
	private static final AtomicLong totalHttpReqAgg= new AtomicLong( 0 );
	private static final AtomicLong totalNewCallsAgg= new AtomicLong( 0 );
	private static final AtomicLong maxCallsAgg= new AtomicLong( 0 );
		

	/**
	 * The number of latency times recorded in the interval
	 */
	private static final AtomicLong _numLatencyRequestsInt = new AtomicLong( 0 );

	/**
	 * The total of all latency times in the call period
	 */
	private static final AtomicLong _totalOfLatencyTimesInt = new AtomicLong( 0 );


	/**
	 * The average call latency for all the calls.
	 */
	private static final AtomicLong avgCallLatencyInt = new AtomicLong( 0 );

	/**
	 * The maximum call latency call.
	 */
	private static final AtomicLong maxCallLatencyInt = new AtomicLong(0);

	/**
	 * The minimum call latency call.
	 */
	private static final AtomicLong minCallLatencyInt = new AtomicLong( 0);

	/**
	 * The highest number of calls seen in the interval.
	 */
	private static final AtomicLong maxCallsInt = new AtomicLong( 0 );
	/**
	 * The number of new calls in the interval.
	 */
	private static final AtomicLong newCallsInt = new AtomicLong( 0 );

	/**
	 * The number of calls finished in the interval.
	 */
	private static final AtomicLong callsFinishedInt = new AtomicLong( 0);
    
   	/**
   	 * Increments the live count and raises the interval and aggregate peaks if they are exceeded.
   	 * It then counts the request in both totals and recomputes the rate.
   	 */
   	public static synchronized void incrActiveHTTPReqs( )
	{
   		if (SvcMgrUtil.getSvcMgr().willTrace(8L))
		{
			// The traced count is the value before this call's increment.
			SvcMgrUtil.getSvcMgr().trace("MESSAGE","Entered into incrActiveHTTPReqs, active http requests are :"+activeHttpReq);
		}
		activeHttpReq.incrementAndGet();
		
		if( activeHttpReq.longValue() > peakActiveHttpReqInt.longValue() )
		{
			peakActiveHttpReqInt.set(activeHttpReq.longValue());
		}
		if( activeHttpReq.longValue() > peakActiveHttpReqAgg.longValue() )
		{
			peakActiveHttpReqAgg.set(activeHttpReq.longValue());
		}
		
		incrTotalHttpReqsInt();
		incrTotalHttpReqsAgg();
		calcAvgHttpReqSec();
	}

	public static synchronized void decrActiveHTTPReqs( )
	{
		if (SvcMgrUtil.getSvcMgr().willTrace(8L))
		{
			SvcMgrUtil.getSvcMgr().trace("MESSAGE","Entered into decrActiveHTTPReq, active http requests are :"+activeHttpReq);
		}
		// Only the live count drops; totals and peaks keep the request.
		activeHttpReq.decrementAndGet();
	}
	
	public static synchronized Long getIVRActiveHttpReq()
	{
		return activeHttpReq.longValue();
	}
	public static synchronized Long getActiveHttpReqSimul()
	{
		return activeHttpReqSimul.longValue();
	}
	
    public static void incrTotalHttpReqsInt(){
		totalHttpReqInt.incrementAndGet();
	}
	
	public static void decrTotalHttpReqsInt(){
		totalHttpReqInt.decrementAndGet();
	}

	public static Long getTotalHttpReqInt()
	{
        
		return totalHttpReqInt.longValue();
	}
	
	/**
	 * Overwrites the interval's newCallsInt with the supplied value instead of adding to it, then
	 * lifts both maximums. For example, setActiveCalls(12) after a maximum of 9 makes both maxima
	 * 12.
	 */
	public static synchronized void setActiveCalls( long in_val )
	{
		newCallsInt.set(in_val);
		if( newCallsInt.longValue() > maxCallsInt.longValue() )
		{
			maxCallsInt.set( newCallsInt.longValue());
		}
		if( in_val > maxCallsAgg.longValue() )
		{
			maxCallsAgg.set( in_val );
		}
	}
	
	public static void calcAvgHttpReqSec()
	{
		// Elapsed whole seconds since the last reset. For example, 250 requests 100,900 ms after a
		// reset give 100 seconds and a rate of 2. Under one second, the rate is set to 0.
		long etime = (System.currentTimeMillis() - _lastResetTime.longValue()) / 1000;
		if(etime != 0)
		{
		     avgHttpReqSecInt.set(totalHttpReqInt.longValue() / etime);
		} else {
			avgHttpReqSecInt.set(0);	
		}
			// The interval's peak rate only rises until the next reset.
			if( avgHttpReqSecInt.longValue() > peakActiveHttpReqSecInt.longValue())
			{
				peakActiveHttpReqSecInt.set(avgHttpReqSecInt.longValue());
			}
		
	}
	
	/**
	 * Adds one latency sample to a running integer mean. A value of 0 is ignored, which also keeps
	 * the divisor from being 0. Min and max treat 0 as not yet set, so samples of 100 then 300
	 * give average 200, minimum 100 and maximum 300.
	 */
	public static synchronized void calcAvgCallLatency(long in_val)
	{
		if( in_val != 0 )
		{
			_numLatencyRequestsInt.getAndIncrement();

			_totalOfLatencyTimesInt.getAndAdd(in_val);

		   avgCallLatencyInt.set(_totalOfLatencyTimesInt.longValue() / _numLatencyRequestsInt.longValue());
			if( minCallLatencyInt.longValue() == 0 || minCallLatencyInt.longValue() > in_val )
			{
				minCallLatencyInt.set(in_val);
			}
			if( maxCallLatencyInt.longValue() == 0 || maxCallLatencyInt.longValue() < in_val )
			{
				maxCallLatencyInt.set(in_val);
			}
		}
	}

	/**
	 * Resets the interval counters and restarts the interval timer.
	 */
	public static synchronized void resetHTTPIntervalStats(){
		// The Agg fields and the live active count are left as they are.
		newCallsInt.set(0);
		callsFinishedInt.set(0);
		avgCallLatencyInt.set(0);
		maxCallLatencyInt.set(0);
		minCallLatencyInt.set(0);
		peakActiveHttpReqInt.set(0);
		totalHttpReqInt.set(0);
		avgHttpReqSecInt.set(0);
		peakActiveHttpReqSecInt.set(0);
		maxCallsInt.set(0);
		_numLatencyRequestsInt.set(0);
		_totalOfLatencyTimesInt.set(0);
		
		_lastResetTime.set(System.currentTimeMillis());	
	   
	   }
	
    /**
     * Request total that the interval reset does not zero, unlike totalHttpReqInt.
     */
    public static void incrTotalHttpReqsAgg(){
		totalHttpReqAgg.incrementAndGet();
	}
	
	public static void decrTotalHttpReqsAgg(){
		totalHttpReqAgg.decrementAndGet();
	}

	public static Long getTotalHttpReqAgg()
	{
		return totalHttpReqAgg.longValue();
	}
	
	public static Long getPeakActiveHttpReqInt()
	{
		return peakActiveHttpReqInt.longValue();

	}
	
	public static Long getAvgHttpReqSecInt()
	{
        	return avgHttpReqSecInt.longValue();

	}
	
	public Long getPeakActiveHttpReqSecInt()
	{
		return peakActiveHttpReqSecInt.longValue();	
	}
	public static synchronized Long getPeakActiveHttpReqAgg()
	{
		return peakActiveHttpReqAgg.longValue();
	}
	
	public static synchronized Long getAvgCallLatencyInt(){
		return avgCallLatencyInt.longValue();
	}
	public static synchronized Long getMaxCallLatencyInt(){
		return maxCallLatencyInt.longValue();
	}
	public static synchronized Long getMinCallLatencyInt(){
		return minCallLatencyInt.longValue();
	}
	
	public static synchronized Long getMaxCallsInt()
	{
		return maxCallsInt.longValue();
	}
	
	public static synchronized Long getNewCallsInt()
	{
		return newCallsInt.longValue();
	}
	public static synchronized Long getCallsFinishedInt()
	{
		return callsFinishedInt.longValue();
	}
	
	public static synchronized Long gettotalNewCallsAgg()
	{
		return totalNewCallsAgg.longValue();
	}

	public static synchronized Long getMaxCallsAgg()
	{
		return maxCallsAgg.longValue();
	}
	
	/**
	 * Counts calls over the life of the class; setActiveCalls does not change this total.
	 */
	public static void incrTotalNewCallsAgg(){
		totalNewCallsAgg.incrementAndGet();
	}
	
	public void decrTotalNewCallsAgg(){
		totalNewCallsAgg.decrementAndGet();
	}
	
	
	/**
	 * Adjusts the interval's new-call count, which a later setActiveCalls overwrites.
	 */
	public static void incrNewCalls(){
		newCallsInt.incrementAndGet();
	}
	
	public static void decNewCalls(){
		newCallsInt.decrementAndGet();
	}

	public static void incrFinishedCallsInt(){
		callsFinishedInt.incrementAndGet();
	}
	
	public static void decrFinishedCallsInt(){
		callsFinishedInt.decrementAndGet();
	}
}
