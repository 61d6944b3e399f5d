/*
 * Notes that the call passed a flag element, keeping only the element's name under the
 * element-flag event ID; the timestamp and APIs go to the superclass.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * The call passing a flag element.
 */
public class ElementFlagDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String currentElement;

    public ElementFlagDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, String currentElement)
    {
        super(IEventIDs.ELEMENT_FLAG_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        // Stored as given; null is not rejected.
        this.currentElement = currentElement;
    }

    public String getCurrentElement()
    {
        return currentElement;
    }
}
