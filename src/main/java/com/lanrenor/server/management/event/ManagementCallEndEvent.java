/*
 * Carries the end of one call to the management observers. Besides the application, date and APIs
 * kept by ManagementEvent, it holds when the call started, how it ended and its result, each set
 * once in the constructor.
 */
package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;
import java.util.Date;

/**
 * Sent to the management observers when a call ends in an application.
 */
public class ManagementCallEndEvent extends ManagementEvent {

	private final Date callStartDate;
	private final String howCallEnded;
	private final String callResult;

	public ManagementCallEndEvent(String applicationName, Calendar date, ApplicationAPI applicationAPI,
			ManagementAPI managementAPI, Date callStartDate, String howCallEnded, String callResult) {
		// The parent keeps the application name, date and both APIs, so only the three call-end
		// values are stored here.
		super(applicationName, date, applicationAPI, managementAPI);
		this.callStartDate = callStartDate;
		this.howCallEnded = howCallEnded;
		this.callResult = callResult;
	}

	public Date getCallStartDate() {
		return callStartDate;
	}

	public String getHowCallEnded() {
		return howCallEnded;
	}

	public String getCallResult() {
		return callResult;
	}
}
