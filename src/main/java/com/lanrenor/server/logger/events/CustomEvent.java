package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a custom name/value pair that the application asked to
 * log.
 */
public class CustomEvent extends ActivityEvent {

    // Member data
    protected String name = null;
    protected String value = null;

    /**
     * Standard constructor. The name and the value of the custom entry are passed
     * along with the timestamp.
     */
    public CustomEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theName, String theValue) {
        // Every custom entry shares CUSTOM_EVENT_ID, so a logger tells entries apart by getName(),
        // not by the event ID.
        super(CUSTOM_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // Name and value are stored as given. Either may be null, and equal names across events
        // are not merged here.
        name = theName;
        value = theValue;
    }

    /**
     * Returns the name of the custom entry.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value of the custom entry.
     */
    public String getValue() {
        return value;
    }
}
