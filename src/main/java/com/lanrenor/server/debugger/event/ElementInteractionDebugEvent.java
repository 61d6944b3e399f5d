package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * The interaction of the caller with a voice element, as the VoiceXML log of the
 * element holds it.
 */
public class ElementInteractionDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String currentElement;
    private final String voiceXMLHistory;

    public ElementInteractionDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String currentElement, String voiceXMLHistory)
    {
        // The event uses the ID for default interaction logging, not an ID of its own.
        super(IEventIDs.ELEMENT_DEFAULT_INTERACTION_EVENT_ID, eventTimestamp, applicationName,
                applicationAPI, managementAPI);
        this.currentElement = currentElement;
        this.voiceXMLHistory = voiceXMLHistory;
    }

    public String getCurrentElement()
    {
        return currentElement;
    }

    /**
     * @return the VoiceXML log of the element (entries |||action$$$value^^^elapsed)
     */
    public String getVoiceXMLHistory()
    {
        return voiceXMLHistory;
    }
}
