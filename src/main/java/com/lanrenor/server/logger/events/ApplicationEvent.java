package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

/**
 * Base class of the events that belong to one application. Application loggers
 * receive only events of this kind.
 */
public abstract class ApplicationEvent extends LoggerEvent {

    // Member data
    protected LoggerApplicationAPI loggerApplicationAPI = null;
    protected String applicationName = null;

    /**
     * Standard constructor. The application the event belongs to is passed along
     * with the API the logger may use to reach it.
     */
    public ApplicationEvent(String eventID, Calendar eventTimestamp,
            LoggerApplicationAPI theLoggerApplicationAPI, String theApplicationName) {
        // The ID and timestamp go to LoggerEvent first. Both fields below are stored as given,
        // with no null check, so either getter may return null.
        super(eventID, eventTimestamp);
        loggerApplicationAPI = theLoggerApplicationAPI;
        applicationName = theApplicationName;
    }

    /**
     * Returns the name of the application this event belongs to.
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Returns the API through which the logger reaches the application.
     */
    public LoggerApplicationAPI getLoggerApplicationAPI() {
        return loggerApplicationAPI;
    }
}
