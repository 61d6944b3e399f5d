package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

/**
 * This class represents an administration activity on an application (deploy,
 * update, suspend, resume, release...).
 */
public class ApplicationAdminEvent extends ApplicationEvent {

    // Member data
    protected int activityType = 0;
    protected String activityValue = null;

    /**
     * Standard constructor. The type of the activity (1 deploy, 2 update,
     * 3 suspend, 4 resume, 5 release, ...) is passed along with its value.
     */
    public ApplicationAdminEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, int theActivityType, String theActivityValue) {
        // The public constructor always uses the administration event ID. Subclasses pass their
        // own ID through the protected constructor.
        this(APPLICATION_ADMINISTRATION_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName,
                theActivityType, theActivityValue);
    }

    /**
     * Constructor for the subclasses, which log under their own ID.
     */
    protected ApplicationAdminEvent(String eventID, Calendar eventTimestamp,
            LoggerApplicationAPI loggerApplicationAPI, String applicationName,
            int theActivityType, String theActivityValue) {
        super(eventID, eventTimestamp, loggerApplicationAPI, applicationName);
        // The type is stored as given. Nothing limits it to the codes listed above.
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
