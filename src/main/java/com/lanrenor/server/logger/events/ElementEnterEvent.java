package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents the entry of the call into an element of the call flow.
 */
public class ElementEnterEvent extends ElementEvent {

    /**
     * Standard constructor. The name of the element entered is passed along with
     * the timestamp.
     */
    public ElementEnterEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElementName) {
        // Only the element name is recorded. The event ID alone tells a logger this is an entry
        // and not a flag event.
        super(ELEMENT_ENTER_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI, theElementName);
    }
}
