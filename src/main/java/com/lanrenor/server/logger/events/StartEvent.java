package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a Start Event for a Voice Application. It contains
 * all the data and APIs necessary to record a Start as well as retrieve
 * that data later.
 */
public class StartEvent extends ActivityEvent {

    // Member data
    protected String ani = null;
    protected String dnis = null;
    protected String uui = null;
    protected String iidigits = null;
    protected String sourceApp = null;
    /**
     * The map is kept by reference, and getInitialURLParameters returns this same object.
     */
    protected HashMap initialParams = null;
    private Map<String, Object> sessionDataShallowClone = Collections.emptyMap();

    /**
     * Standard Constructor. ANI, DNIS, UUI, IIDIGITS, source app name, and initial URL
     * parameters are passed along with the timestamp and ID.
     */
    public StartEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theAni, String theDnis, String theUui,
            String theIIdigits, String source, HashMap theInitialParams) {
        super(START_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        ani = theAni;
        dnis = theDnis;
        uui = theUui;
        iidigits = theIIdigits;
        sourceApp = source;
        initialParams = theInitialParams;
        // Session data is captured once at construction, and the getter always returns this same
        // map.
        sessionDataShallowClone = loggerAPI.getAllSessionDataShallowClone();
    }

    /**
     * Returns the ANI of the caller that started this application.
     */
    public String getAni() {
        return ani;
    }

    /**
     * Returns the DNIS of the caller that started this application.
     */
    public String getDnis() {
        return dnis;
    }

    /**
     * Returns the UUI of the caller that started this application.
     */
    public String getUui() {
        return uui;
    }

    /**
     * Returns the IIDIGITS of the caller that started this application.
     */
    public String getIIDigits() {
        return iidigits;
    }

    /**
     * Returns the name of the application which transferred control over
     * to this application. If this is a new call, it won't be there and
     * this method will return null.
     */
    public String getSrcAppName() {
        return sourceApp;
    }

    /**
     * Returns the list of currently set/parsed URL parameters. There may
     * be more or less than there normally would be depending on when this
     * event gets logged.
     */
    public HashMap getInitialURLParameters() {
        return initialParams;
    }

    /**
     * Returns true if this is a new call. If this is not a new call, then a transfer
     * must have occurred - and the caller should have more information available
     * in the form of URL parameters.
     */
    public boolean isNewCall() {
        // A null source app is the only sign of a new call. An empty string counts as a transfer.
        return (sourceApp == null);
    }

    /**
     * Returns the area code by searching through the ANI. We assume
     * the standard NANPA format here.
     */
    public String getAreaCode() {

        // "NA" is returned for the "NA" marker, for any length other than 10, or for text that
        // does not parse as a number.
        if ("NA".equals(ani)) {
            return "NA";
        } else if (ani.length() != 10) {
            return "NA";
        }

        // Verify we have a value number in the numeric range
        try {
            // The parse only serves as a numeric check; its value is discarded.
            Long.parseLong(ani);
        } catch (NumberFormatException nfe) {
            return "NA";
        }

        // Takes the first three of the ten digits, so "9195551234" gives "919".
        return ani.substring(0, 3);
    }

    /**
     * Returns the three digit exchange. This is a NANPA based operation.
     */
    public String getExchange() {

        if ("NA".equals(ani)) {
            return "NA";
        } else if (ani.length() < 6) {
            return "NA";
        } else if (ani.length() != 10) {
            return "NA";
        }

        // Verify we have a value number in the numeric range
        try {
            Long.parseLong(ani);
        } catch (NumberFormatException nfe) {
            return "NA";
        }

        // Takes digits four to six, so "9195551234" gives "555".
        return ani.substring(3, 6);
    }

    /**
     * Retrieves the complete shallow clone of session data at this point.
     */
    public Map<String, Object> getAllSessionDataShallowClone() {
        // Retrieve silently
        return sessionDataShallowClone;
    }
}
