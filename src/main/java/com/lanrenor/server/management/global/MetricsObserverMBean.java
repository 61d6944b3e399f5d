package com.lanrenor.server.management.global;

/**
 * The JMX interface of the metrics bean: the calls and the HTTP response times
 * of the server since it started.
 */
public interface MetricsObserverMBean {

	/**
	 * JMX takes this as the standard MBean interface of MetricsObserver by its name, and each
	 * getter becomes a read-only attribute.
	 */
	long getCallsStarted();

	long getCallsEnded();

	/**
	 * @return the calls started and not yet ended
	 */
	long getCurrentCallers();

	/**
	 * @return the HTTP requests of calls answered
	 */
	long getHttpResponses();

	/**
	 * @return the average time taken to answer an HTTP request of a call, in milliseconds
	 */
	long getAverageHttpResponseTime();

	/**
	 * @return the longest time taken to answer an HTTP request of a call, in milliseconds
	 */
	long getMaxHttpResponseTime();
}
