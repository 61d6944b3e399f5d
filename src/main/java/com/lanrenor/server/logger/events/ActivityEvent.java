package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Base class of the events that happen within a call. They carry the logger's
 * API on the call, from which the session the event belongs to is known.
 */
public abstract class ActivityEvent extends ApplicationEvent {

    // Member data
    protected LoggerAPI loggerAPI = null;

    /**
     * Standard constructor. The logger's API on the call is passed along with
     * the application data.
     */
    public ActivityEvent(String eventID, Calendar eventTimestamp,
            LoggerApplicationAPI loggerApplicationAPI, String applicationName,
            LoggerAPI theLoggerAPI) {
        // The application data comes through loggerApplicationAPI. The call the event belongs to
        // is known only through theLoggerAPI.
        super(eventID, eventTimestamp, loggerApplicationAPI, applicationName);
        loggerAPI = theLoggerAPI;
    }

    /**
     * Returns the logger's API on the call this event happened in.
     */
    public LoggerAPI getLoggerAPI() {
        return loggerAPI;
    }
}
