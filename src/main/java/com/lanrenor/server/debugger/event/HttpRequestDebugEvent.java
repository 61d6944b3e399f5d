/*
 * Takes a snapshot of one HTTP request for the debugger. The constructor copies the header and
 * parameter maps and stores eleven further request properties as given, and the getters read them
 * back unchanged. The snapshot is tagged with the HTTP-request event ID, and all its fields are
 * final.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An HTTP request of the voice browser that reached the call: a copy of what the
 * request held.
 */
public class HttpRequestDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Never null: a null map passed in becomes an empty one, so readers can iterate without a
     * check.
     */
    private final HashMap<String, String[]> headers;
    private final HashMap<String, String[]> parameters;
    private final String method;
    private final String sessionId;
    /**
     * Taken as given, negative values included.
     */
    private final int contentLength;
    private final String contentType;
    private final String characterEncoding;
    private final Locale locale;
    private final String protocol;
    private final String remoteAddr;
    private final String remoteHost;
    private final String scheme;
    private final int serverPort;

    public HttpRequestDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            Map<String, String[]> headers, Map<String, String[]> parameters, String method,
            String sessionId, int contentLength, String contentType, String characterEncoding,
            Locale locale, String protocol, String remoteAddr, String remoteHost, String scheme,
            int serverPort)
    {
        super(IEventIDs.HTTP_REQUEST_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        // new HashMap(map) copies the entries but not the String[] arrays, so adding or removing
        // keys in the caller's map later does not reach the event, but writing into one of its
        // arrays does.
        this.headers = (headers == null) ? new HashMap<String, String[]>() : new HashMap<String, String[]>(headers);
        this.parameters = (parameters == null)
                ? new HashMap<String, String[]>() : new HashMap<String, String[]>(parameters);
        this.method = method;
        this.sessionId = sessionId;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.characterEncoding = characterEncoding;
        // The Locale is kept by reference; Locale is immutable, so this still fixes its value.
        this.locale = locale;
        this.protocol = protocol;
        this.remoteAddr = remoteAddr;
        this.remoteHost = remoteHost;
        this.scheme = scheme;
        // The remaining values are references or primitives stored without checks, so any of them
        // except the two ints may be null.
        this.serverPort = serverPort;
    }

    /**
     * @return the headers of the request: header name to values
     */
    public Map<String, String[]> getHeaders()
    {
        return headers;
    }

    /**
     * @return the parameters of the request: parameter name to values
     */
    public Map<String, String[]> getParameters()
    {
        return parameters;
    }

    public String getMethod()
    {
        return method;
    }

    /**
     * @return the ID of the HTTP session of the call
     */
    public String getSessionId()
    {
        return sessionId;
    }

    public int getContentLength()
    {
        return contentLength;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getCharacterEncoding()
    {
        return characterEncoding;
    }

    /**
     * @return the locale the browser prefers
     */
    public Locale getLocale()
    {
        return locale;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getRemoteAddr()
    {
        return remoteAddr;
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public String getScheme()
    {
        return scheme;
    }

    public int getServerPort()
    {
        return serverPort;
    }
}
