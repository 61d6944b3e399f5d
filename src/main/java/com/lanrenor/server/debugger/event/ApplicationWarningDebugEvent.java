/*
 * Carries the element and message of a warning. The timestamp, application and APIs are passed up
 * to ActivityDebugEvent, and the ID is fixed.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * A warning raised during a call.
 */
public class ApplicationWarningDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String elementName;
    private final String warningMessage;

    public ApplicationWarningDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String elementName, String warningMessage)
    {
        // The ID is not a parameter, so every instance carries WARNING_EVENT_ID.
        super(IEventIDs.WARNING_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.elementName = elementName;
        this.warningMessage = warningMessage;
    }

    /**
     * @return the element the warning occurred in
     */
    public String getElementName()
    {
        return elementName;
    }

    public String getWarningMessage()
    {
        return warningMessage;
    }
}
