package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

/**
 * This class represents an error met during an administration activity on an
 * application.
 */
public class ApplicationAdminErrorEvent extends ApplicationAdminEvent {

    // Member data
    protected String errorMessage = null;
    protected Throwable exception = null;

    /**
     * Standard constructor. The error message and the exception are passed along
     * with the activity that failed.
     */
    public ApplicationAdminErrorEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, int theActivityType, String theActivityValue,
            String theMessage, Throwable theException) {
        // The event logs under the error ID, not the plain administration ID, so a logger can
        // listen for failed activities apart from ordinary ones.
        super(APPLICATION_ADMINISTRATION_ERROR_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName,
                theActivityType, theActivityValue);
        errorMessage = theMessage;
        // This may be null when the error has no exception. writeLine accepts a null exception.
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
