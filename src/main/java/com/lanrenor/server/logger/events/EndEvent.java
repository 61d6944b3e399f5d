package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents the end of a call in a Voice Application.
 */
public class EndEvent extends ActivityEvent {

    // Member data
    protected String callResult = null;
    protected String howCallEnded = null;

    /**
     * Standard constructor. The result of the call is passed along with how the
     * call ended.
     */
    public EndEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theResult, String theHowCallEnded) {
        // Result and how-ended are free text stored as given. Neither is checked against a fixed
        // set, and either may be null.
        super(END_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        callResult = theResult;
        howCallEnded = theHowCallEnded;
    }

    /**
     * Returns the result of the call.
     */
    public String getCallResult() {
        return callResult;
    }

    /**
     * Returns how the call ended.
     */
    public String getHowCallEnded() {
        return howCallEnded;
    }
}
