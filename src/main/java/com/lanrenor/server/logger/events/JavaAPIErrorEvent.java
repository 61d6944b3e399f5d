package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents an error raised by a component written to the Java API
 * (an element, an on-call class, a logger...) during a call.
 */
public class JavaAPIErrorEvent extends ActivityEvent {

    // Member data
    protected String errorMessage = null;
    protected String elementOccurredIn = null;
    /**
     * Component type is a bare int with no range check here.
     */
    protected int componentType = 0;
    protected Throwable exception = null;

    /**
     * Standard constructor. The error message, the element the error occurred in,
     * the type of the component that caused it and the exception are passed
     * along with the timestamp.
     */
    public JavaAPIErrorEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theMessage, String theElement, int theComponentType, Throwable theException) {
        // Message, element and exception are stored as given. The element is null outside an
        // element, and the exception may be null, leaving only the message.
        super(JAVA_API_ERROR_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        errorMessage = theMessage;
        elementOccurredIn = theElement;
        componentType = theComponentType;
        exception = theException;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the element the error occurred in, or null outside an element.
     */
    public String getElementOccurredIn() {
        return elementOccurredIn;
    }

    /**
     * Returns the type of the component that caused the error.
     */
    public int getComponentType() {
        return componentType;
    }

    /**
     * Returns the exception behind the error, if any.
     */
    public Throwable getException() {
        return exception;
    }
}
