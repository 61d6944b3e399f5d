package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class represents an HTTP request of the voice browser that reached the
 * call. It keeps a copy of what the request held, since the request object itself
 * is gone by the time the event is logged.
 */
public class HttpRequestEvent extends ActivityEvent {

    // Member data
    protected HashMap headers = null;
    protected HashMap parameters = null;
    protected String method = null;
    protected String sessionId = null;
    /**
     * Starts at -1, the servlet convention for an unknown content length.
     */
    protected int contentLength = -1;
    protected String contentType = null;
    protected String characterEncoding = null;
    protected List<Locale> locales = null;
    protected String protocol = null;
    protected String remoteAddr = null;
    protected String remoteHost = null;
    protected String scheme = null;
    protected int serverPort = 0;

    /**
     * Standard constructor. The headers and parameters (name to String[] maps)
     * are passed along with the other properties of the request.
     */
    public HttpRequestEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            HashMap theHeaders, HashMap theParameters, String theMethod, String theSessionId,
            int theContentLength, String theContentType, String theCharacterEncoding,
            Enumeration theLocales, String theProtocol, String theRemoteAddr,
            String theRemoteHost, String theScheme, int theServerPort) {
        super(HTTP_REQUEST_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // Headers and parameters are stored as passed and are not copied here. Values are String[]
        // and need a cast.
        headers = theHeaders;
        parameters = theParameters;
        method = theMethod;
        sessionId = theSessionId;
        contentLength = theContentLength;
        contentType = theContentType;
        characterEncoding = theCharacterEncoding;
        // An Enumeration can be read only once, so the locales are copied into a list now. A null
        // Enumeration leaves an empty list, so getLocales() never returns null.
        locales = new ArrayList<Locale>();
        if (theLocales != null) {
            // Unchecked cast. Every element must be a Locale, or a ClassCastException comes later
            // when the list is read.
            locales.addAll(Collections.list((Enumeration<Locale>) theLocales));
        }
        protocol = theProtocol;
        remoteAddr = theRemoteAddr;
        remoteHost = theRemoteHost;
        scheme = theScheme;
        serverPort = theServerPort;
    }

    /**
     * Returns the headers of the request: header name to String[] of values.
     */
    public HashMap getHeaders() {
        return headers;
    }

    /**
     * Returns the parameters of the request: parameter name to String[] of values.
     */
    public HashMap getParameters() {
        return parameters;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the ID of the HTTP session of the call.
     */
    public String getSessionId() {
        return sessionId;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * Returns the locales the browser accepts, preferred first.
     */
    public List<Locale> getLocales() {
        // Returns the stored list itself, so changes by a caller show in later calls.
        return locales;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getScheme() {
        return scheme;
    }

    public int getServerPort() {
        return serverPort;
    }
}
