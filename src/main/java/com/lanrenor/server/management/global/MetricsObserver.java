/*
 * Keeps the metrics bean's counters from the events that update receives: calls started and ended,
 * and the count, sum and maximum of HTTP response times. Every read and write is synchronized on
 * the instance, so a JMX read never sees a response counted without its time. Events of any other
 * type leave the counters as they are.
 */
package com.lanrenor.server.management.global;

import com.lanrenor.server.management.event.ManagementCallEndEvent;
import com.lanrenor.server.management.event.ManagementCallStartEvent;
import com.lanrenor.server.management.event.ManagementHttpResponseTimeEvent;

import java.util.Observable;

/**
 * The metrics bean (scope=Global,group=Metrics): counts the calls that start and
 * end and the HTTP response times from the events its update receives.
 */
public class MetricsObserver extends AbstractMetricsObserver implements MetricsObserverMBean {

	private long callsStarted = 0;
	private long callsEnded = 0;
	private long httpResponses = 0;
	private long totalHttpResponseTime = 0;
	private long maxHttpResponseTime = 0;

	@Override
	public synchronized void update(Observable o, Object arg) {
		// A null or unknown argument fails all three instanceof tests and is ignored.
		if (arg instanceof ManagementCallStartEvent) {
			callsStarted++;
		} else if (arg instanceof ManagementCallEndEvent) {
			callsEnded++;
		} else if (arg instanceof ManagementHttpResponseTimeEvent) {
			long elapsedTime = ((ManagementHttpResponseTimeEvent) arg).getElapsedTime();
			httpResponses++;
			totalHttpResponseTime += elapsedTime;
			maxHttpResponseTime = Math.max(maxHttpResponseTime, elapsedTime);
		}
	}

	public synchronized long getCallsStarted() {
		return callsStarted;
	}

	public synchronized long getCallsEnded() {
		return callsEnded;
	}

	public synchronized long getCurrentCallers() {
		return callsStarted - callsEnded;
	}

	public synchronized long getHttpResponses() {
		return httpResponses;
	}

	public synchronized long getAverageHttpResponseTime() {
		// Integer division: responses of 10, 20 and 25 ms total 55, which gives 18; with no
		// responses yet it returns 0 rather than dividing by zero.
		return httpResponses == 0 ? 0 : totalHttpResponseTime / httpResponses;
	}

	public synchronized long getMaxHttpResponseTime() {
		return maxHttpResponseTime;
	}
}
