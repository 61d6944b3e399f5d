package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents the call passing a flag element of the call flow.
 */
public class ElementFlagEvent extends ElementEvent {

    /**
     * Standard constructor. The name of the flag element is passed along with the
     * timestamp.
     */
    public ElementFlagEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElementName) {
        // Built like ElementEnterEvent. Only ELEMENT_FLAG_EVENT_ID sets the two apart for a
        // logger.
        super(ELEMENT_FLAG_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI, theElementName);
    }
}
