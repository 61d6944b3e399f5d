package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/**
 * This class represents an Element Exit Event for a Voice Application. It contains
 * all the data and APIs necessary to record an Element Exit as well as retrieve
 * that data later.
 */
public class ElementExitEvent extends ElementEvent {

    /**
     * These are the values returned by getHowElementExited. Only ELEMENT_EXIT_NORMAL makes
     * getExitState return the stored exit state.
     */
    public static final int		ELEMENT_EXIT_NORMAL 		= 1;
    public static final int		ELEMENT_EXIT_INVALIDATED 	= 2;
    public static final int		ELEMENT_EXIT_HOTEVENT 		= 3;
    public static final int		ELEMENT_EXIT_HOTLINK 		= 4;
    public static final int		ELEMENT_EXIT_HANGUP 		= 5;
    public static final int		ELEMENT_EXIT_ERROR 			= 6;
    public static final int 	ELEMENT_EXIT_TRANSFER 		= 7;

    // Member data
    protected int endedType = -1;
    protected String exitState = null;
    /**
     * This stays an empty map only until the constructor replaces it, so the getter never sees the
     * initial value.
     */
    private Map<String, Object> sessionDataShallowClone = Collections.emptyMap();

    /**
     * Standard constructor. The type of exit ended this element is passed along
     * with the name of the exit state traversed. The exit state does not exist/have meaning
     * if the element didn't exit normally.
     */
    public ElementExitEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElementName,
            int howEnded,
            String theExitState) {
        super(ELEMENT_EXIT_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI, theElementName);
        endedType = howEnded;
        exitState = theExitState;
        // Session data is captured once, when this exit is logged. Every later call to
        // getAllSessionDataShallowClone returns this same map.
        sessionDataShallowClone = loggerAPI.getAllSessionDataShallowClone();
    }

    /**
     * Returns the name of the exit state traversed. This is only relevant when 
     * the element ended normally.
     */
    public String getExitState() {

        // For every other exit type null is returned, even when an exit state was passed to the
        // constructor.
        if (didElementExitNormally()) {
            return exitState;
        } else {
            return null;
        }
    }

    /**
     * Returns how the element ended.
     */
    public int getHowElementExited() {
        return endedType;
    }

    /**
     * Returns true if this element ended normally, false otherwise.
     */
    public boolean didElementExitNormally() {
        return (endedType == ELEMENT_EXIT_NORMAL);
    }

    /**
     * Retrieves the complete shallow clone of session data at this point.
     */
    public Map<String, Object> getAllSessionDataShallowClone() {
        // Retrieve silently
        return sessionDataShallowClone;
    }
}
