package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * This class represents an administration activity on the whole server.
 */
public class GlobalAdminEvent extends GlobalEvent {

    // Member data
    protected int activityType = 0;
    protected String activityValue = null;

    /**
     * Standard constructor. The type of the activity is passed along with its
     * value.
     */
    public GlobalAdminEvent(Calendar eventTimestamp, LoggerGlobalAPI loggerGlobalAPI,
            int theActivityType, String theActivityValue) {
        // The activity type is a bare int with no range check here. The value holds the detail as
        // text and may be null.
        super(GLOBAL_ADMINISTRATION_EVENT_ID, eventTimestamp, loggerGlobalAPI);
        activityType = theActivityType;
        activityValue = theActivityValue;
    }

    /**
     * Returns the type of the administration activity.
     */
    public int getActivityType() {
        return activityType;
    }

    /**
     * Returns the value of the administration activity.
     */
    public String getActivityValue() {
        return activityValue;
    }
}
