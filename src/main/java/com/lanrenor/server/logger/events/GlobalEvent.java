package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * Base class of the events of the whole server. Global loggers receive only
 * events of this kind.
 */
public abstract class GlobalEvent extends LoggerEvent {

    // Member data
    protected LoggerGlobalAPI loggerGlobalAPI = null;

    /**
     * Standard constructor. The API the global logger may use is passed along
     * with the ID and the timestamp.
     */
    public GlobalEvent(String eventID, Calendar eventTimestamp, LoggerGlobalAPI theLoggerGlobalAPI) {
        // Global events carry no application name. The API is the only handle a global logger
        // gets, and it is stored as given and may be null.
        super(eventID, eventTimestamp);
        loggerGlobalAPI = theLoggerGlobalAPI;
    }

    /**
     * Returns the API through which the global logger reaches the server.
     */
    public LoggerGlobalAPI getLoggerGlobalAPI() {
        return loggerGlobalAPI;
    }
}
