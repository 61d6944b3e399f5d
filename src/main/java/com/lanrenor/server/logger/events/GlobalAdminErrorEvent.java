package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * This class represents an error met during an administration activity on the
 * whole server.
 */
public class GlobalAdminErrorEvent extends GlobalEvent {

    // Member data
    protected String errorMessage = null;

    /**
     * Standard constructor. The error message is passed along with the timestamp.
     */
    public GlobalAdminErrorEvent(Calendar eventTimestamp, LoggerGlobalAPI loggerGlobalAPI,
            String theMessage) {
        // Only a message is carried, unlike GlobalSystemErrorEvent, so a logger gets no exception
        // or stack trace here.
        super(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID, eventTimestamp, loggerGlobalAPI);
        errorMessage = theMessage;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
