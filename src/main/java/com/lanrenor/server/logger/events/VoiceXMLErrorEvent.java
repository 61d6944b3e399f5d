package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a VoiceXML error event that the voice browser reported
 * during a call.
 */
public class VoiceXMLErrorEvent extends ActivityEvent {

    // Member data
    protected String errorMessage = null;
    protected String elementOccurredIn = null;
    protected String voiceXMLEvent = null;

    /**
     * Standard constructor. The error message, the element the error occurred in
     * and the name of the VoiceXML event are passed along with the timestamp.
     */
    public VoiceXMLErrorEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theMessage, String theElement, String theVoiceXMLEvent) {
        // VXML_ERROR_EVENT_ID is what tells this event apart from the other ActivityEvent
        // subclasses, which pass the same base arguments.
        super(VXML_ERROR_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        // The three Strings arrive as message, element, VoiceXML event. Callers must keep that
        // order, because a swap still compiles. Each is stored unchecked and may be null.
        errorMessage = theMessage;
        elementOccurredIn = theElement;
        voiceXMLEvent = theVoiceXMLEvent;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the element the error occurred in.
     */
    public String getElementOccurredIn() {
        return elementOccurredIn;
    }

    /**
     * Returns the name of the VoiceXML error event.
     */
    public String getVoiceXMLEvent() {
        return voiceXMLEvent;
    }
}
