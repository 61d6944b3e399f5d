/*
 * Records the response the call sent (its character encoding, locale and VoiceXML text) under the
 * HTTP-response event ID.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Locale;

/**
 * The response the call sent back to the voice browser.
 */
public class HttpResponseDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String characterEncoding;
    private final Locale locale;
    private final String voiceXML;

    public HttpResponseDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String characterEncoding, Locale locale, StringBuffer voiceXML)
    {
        super(IEventIDs.HTTP_RESPONSE_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.characterEncoding = characterEncoding;
        this.locale = locale;
        // The StringBuffer is turned into a String here, so text appended to the buffer after the
        // event is built does not show in it; a null buffer stays null, which is the no-page case
        // getVoiceXML reports.
        this.voiceXML = (voiceXML == null) ? null : voiceXML.toString();
    }

    public String getCharacterEncoding()
    {
        return characterEncoding;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @return the VoiceXML page sent, or null when there was none
     */
    public String getVoiceXML()
    {
        return voiceXML;
    }
}
