package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;

/**
 * Base class of the events sent to the management observers: the application
 * the event belongs to, when it happened and the APIs on the call (null for an
 * event outside a call).
 */
public abstract class ManagementEvent {

	private final String applicationName;
	private final Calendar date;
	private final ApplicationAPI applicationAPI;
	private final ManagementAPI managementAPI;

	protected ManagementEvent(String applicationName, Calendar date, ApplicationAPI applicationAPI,
			ManagementAPI managementAPI) {
		this.applicationName = applicationName;
		// The Calendar is kept and returned as the same object. A caller that changes it changes
		// the date every observer sees.
		this.date = date;
		// Both APIs are null for an event outside a call, so observers must check them before use.
		this.applicationAPI = applicationAPI;
		this.managementAPI = managementAPI;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @return when the event happened
	 */
	public Calendar getDate() {
		return date;
	}

	public ApplicationAPI getApplicationAPI() {
		return applicationAPI;
	}

	public ManagementAPI getManagementAPI() {
		return managementAPI;
	}
}
