package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.Locale;

/**
 * This class represents the response the call sent back to the voice browser.
 */
public class HttpResponseEvent extends ActivityEvent {

    // Member data
    protected String characterEncoding = null;
    protected Locale locale = null;
    protected String voiceXML = null;

    /**
     * Standard constructor. The encoding and locale of the response are passed
     * along with the VoiceXML page sent, which is null when no page was built.
     */
    public HttpResponseEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theCharacterEncoding, Locale theLocale, StringBuffer theVoiceXML) {
        super(HTTP_RESPONSE_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        characterEncoding = theCharacterEncoding;
        locale = theLocale;
        // The buffer is turned into a String now, so later appends to it do not change what is
        // logged. A null buffer keeps voiceXML null.
        voiceXML = (theVoiceXML == null) ? null : theVoiceXML.toString();
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns the VoiceXML page sent, or null when there was none.
     */
    public String getVoiceXML() {
        return voiceXML;
    }
}
