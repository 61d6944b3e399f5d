package com.lanrenor.server.management.event;

import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;

/**
 * Sent to the management observers on an administration activity on an
 * application. The activity types are those of the admin commands: 1 deploy,
 * 2 update, 3 suspend, 4 resume, 5 release, 6 init, 7 common classes updated.
 */
public class ManagementApplicationAdminEvent extends ManagementEvent {

	private final int activityType;
	private final String activityValue;

	public ManagementApplicationAdminEvent(Calendar date, ManagementAPI managementAPI,
			String applicationName, int activityType, String activityValue) {
		// No ApplicationAPI is passed, because an admin activity happens outside a call.
		super(applicationName, date, null, managementAPI);
		// Stored unchecked, so a value outside 1 to 7 reaches the observers as is.
		this.activityType = activityType;
		this.activityValue = activityValue;
	}

	public int getActivityType() {
		return activityType;
	}

	public String getActivityValue() {
		return activityValue;
	}
}
