package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * This class represents an error of the server outside any call.
 */
public class GlobalSystemErrorEvent extends GlobalEvent {

    // Member data
    protected String errorMessage = null;
    /**
     * Kept as a Throwable so a logger can write the full stack trace.
     */
    protected Throwable exception = null;

    /**
     * Standard constructor. The error message and the exception are passed along
     * with the timestamp.
     */
    public GlobalSystemErrorEvent(Calendar eventTimestamp, LoggerGlobalAPI loggerGlobalAPI,
            String theMessage, Throwable theException) {
        super(GLOBAL_SYSTEM_ERROR_EVENT_ID, eventTimestamp, loggerGlobalAPI);
        errorMessage = theMessage;
        // May be null, in which case a logger has only the message.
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
        return exception;
    }
}
