package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a warning raised during a call.
 */
public class WarningEvent extends ActivityEvent {

    // Member data
    protected String elementOccurredIn = null;
    protected String warningMessage = null;

    /**
     * Standard constructor. The element the warning occurred in and the warning
     * text are passed along with the timestamp.
     */
    public WarningEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElement, String theMessage) {
        // WARNING_EVENT_ID is what tells this event apart from the other ActivityEvent subclasses
        // built from the same base arguments.
        super(WARNING_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // The element comes before the message here, the reverse of the error events. Both are
        // Strings, so a swap compiles.
        elementOccurredIn = theElement;
        warningMessage = theMessage;
    }

    /**
     * Returns the element the warning occurred in.
     */
    public String getElementOccurredIn() {
        return elementOccurredIn;
    }

    /**
     * Returns the warning text.
     */
    public String getWarningMessage() {
        return warningMessage;
    }
}
