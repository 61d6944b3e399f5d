package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;

/**
 * Sent to the metrics observers with the time the server took to answer one
 * HTTP request of a call.
 */
public class ManagementHttpResponseTimeEvent extends ManagementEvent {

	private final long elapsedTime;

	public ManagementHttpResponseTimeEvent(String applicationName, Calendar date,
			ApplicationAPI applicationAPI, ManagementAPI managementAPI, long elapsedTime) {
		super(applicationName, date, applicationAPI, managementAPI);
		// Milliseconds, stored unchecked. MetricsObserver adds it to its total and compares it
		// with its maximum.
		this.elapsedTime = elapsedTime;
	}

	/**
	 * @return the time taken to answer the request, in milliseconds
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}
}
