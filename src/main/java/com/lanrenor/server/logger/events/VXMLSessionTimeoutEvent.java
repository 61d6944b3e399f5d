package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a call whose session timed out because the voice browser
 * stopped sending requests.
 */
public class VXMLSessionTimeoutEvent extends ActivityEvent {

    // Member data
    protected String elementOccurredIn = null;
    protected String timeoutMessage = null;

    /**
     * Standard constructor. The element the call was in and the timeout text are
     * passed along with the timestamp.
     */
    public VXMLSessionTimeoutEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElement, String theMessage) {
        // VXML_SESSION_TIMEOUT_EVENT_ID is what tells this event apart from the other
        // ActivityEvent subclasses, which pass the same base arguments.
        super(VXML_SESSION_TIMEOUT_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // Unlike the error events, the element comes before the message. Both are Strings, so a
        // swapped call still compiles.
        elementOccurredIn = theElement;
        timeoutMessage = theMessage;
    }

    /**
     * Returns the element the call was in when its session timed out.
     */
    public String getElementOccurredIn() {
        return elementOccurredIn;
    }

    /**
     * Returns the timeout text.
     */
    public String getTimeoutMessage() {
        return timeoutMessage;
    }
}
