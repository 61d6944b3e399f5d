package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents an error of the server itself during a call.
 */
public class SystemErrorEvent extends ActivityEvent {

    // Member data
    protected String errorMessage = null;
    protected Throwable exception = null;

    /**
     * Standard constructor. The error message and the exception are passed along
     * with the timestamp.
     */
    public SystemErrorEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theMessage, Throwable theException) {
        // SYSTEM_ERROR_EVENT_ID is what tells this event apart from the other ActivityEvent
        // subclasses built from the same base arguments.
        super(SYSTEM_ERROR_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        errorMessage = theMessage;
        // May be null for an error that has only a message.
        exception = theException;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the exception behind the error, if any.
     */
    public Throwable getException() {
        // Returns the Throwable that was passed in, so its stack trace shows where it was thrown.
        return exception;
    }
}
