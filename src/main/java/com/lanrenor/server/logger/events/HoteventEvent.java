package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a hotevent of the call flow being caught.
 */
public class HoteventEvent extends ActivityEvent {

    // Member data
    protected String hoteventName = null;

    /**
     * Standard constructor. The name of the hotevent is passed along with the
     * timestamp.
     */
    public HoteventEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theName) {
        // Only the name is recorded. The event ID marks it as a caught hotevent, and the name is
        // stored as given.
        super(HOTEVENT_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        hoteventName = theName;
    }

    /**
     * Returns the name of the hotevent.
     */
    public String getHoteventName() {
        return hoteventName;
    }
}
