package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents an error raised by a component reached through the XML
 * API (over HTTP) during a call.
 */
public class XMLAPIErrorEvent extends ActivityEvent {

    // Member data
    protected String errorMessage = null;
    protected String elementOccurredIn = null;

    /**
     * Standard constructor. The error message and the element the error occurred
     * in are passed along with the timestamp.
     */
    public XMLAPIErrorEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theMessage, String theElement) {
        // XML_API_ERROR_EVENT_ID is what tells this event apart from the other ActivityEvent
        // subclasses built from the same base arguments.
        super(XML_API_ERROR_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // The message comes before the element, the reverse of WarningEvent. Both are Strings, so
        // a swap compiles.
        errorMessage = theMessage;
        elementOccurredIn = theElement;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the element the error occurred in.
     */
    public String getElementOccurredIn() {
        return elementOccurredIn;
    }
}
