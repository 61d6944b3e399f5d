package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;
import java.util.HashMap;

/**
 * This class represents an HTTP request the server could not take, for instance
 * one that names no known application or session.
 */
public class GlobalRequestErrorEvent extends GlobalEvent {

    // Member data
    protected String errorMessage = null;
    protected String requestedURI = null;
    /**
     * These are raw HashMaps, so values must be cast to String[]. The constructor stores the maps
     * as passed and does not copy them.
     */
    protected HashMap parameters = null;
    protected HashMap headers = null;
    /**
     * The session ID the request asked for. It may name no known session.
     */
    protected String sessionId = null;

    /**
     * Standard constructor. The error message is passed along with the requested
     * URI (with its query), the parameters and headers (name to String[] maps)
     * and the session ID the request asked for.
     */
    public GlobalRequestErrorEvent(Calendar eventTimestamp, LoggerGlobalAPI loggerGlobalAPI,
            String theMessage, String theRequestedURI, HashMap theParameters,
            HashMap theHeaders, String theSessionId) {
        super(GLOBAL_INVALID_REQUEST_EVENT_ID, eventTimestamp, loggerGlobalAPI);
        errorMessage = theMessage;
        requestedURI = theRequestedURI;
        parameters = theParameters;
        headers = theHeaders;
        sessionId = theSessionId;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the URI requested, with its query string.
     */
    public String getRequestedURI() {
        return requestedURI;
    }

    /**
     * Returns the parameters of the request: parameter name to String[] of values.
     */
    public HashMap getParameters() {
        return parameters;
    }

    /**
     * Returns the headers of the request: header name to String[] of values.
     */
    public HashMap getHeaders() {
        return headers;
    }

    /**
     * Returns the session ID the request asked for.
     */
    public String getSessionId() {
        return sessionId;
    }
}
