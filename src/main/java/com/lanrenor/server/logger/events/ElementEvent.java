package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Base class of the call events that concern one element of the call flow.
 */
public abstract class ElementEvent extends ActivityEvent {

    // Member data
    protected String elementName = null;

    /**
     * Standard constructor. The name of the element is passed along with the
     * call data.
     */
    public ElementEvent(String eventID, Calendar eventTimestamp,
            LoggerApplicationAPI loggerApplicationAPI, String applicationName,
            LoggerAPI loggerAPI, String theElementName) {
        // Application and call data go to ActivityEvent. This class adds only the element name,
        // which is stored as given.
        super(eventID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        elementName = theElementName;
    }

    /**
     * Returns the name of the element, prefixed with its subflow when the
     * element is in a subflow.
     */
    public String getElementName() {
        // The name is returned as stored, so any subflow prefix must already be in the name passed
        // in.
        return elementName;
    }
}
