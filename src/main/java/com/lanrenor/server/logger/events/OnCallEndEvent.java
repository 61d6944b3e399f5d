package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents the run of the application's on-call-end class, the
 * class (or URL) the application runs after the call ends.
 */
public class OnCallEndEvent extends ActivityEvent {

    // Member data
    protected String name = null;

    /**
     * Standard constructor. The name of the on-call-end class is passed along
     * with the timestamp.
     */
    public OnCallEndEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theName) {
        // Only the name is recorded, stored as given. The event ID alone marks this as the run of
        // the on-call-end class.
        super(ON_CALL_END_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        name = theName;
    }

    /**
     * Returns the name of the on-call-end class.
     */
    public String getName() {
        return name;
    }
}
