/*
 * Records the name of a caught hotevent under the hotevent event ID; the timestamp, application
 * name and APIs go to the superclass constructor.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * A hotevent being caught.
 */
public class HoteventDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String hoteventName;

    public HoteventDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, String hoteventName)
    {
        super(IEventIDs.HOTEVENT_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        // Kept as given, so it may be null.
        this.hoteventName = hoteventName;
    }

    public String getHoteventName()
    {
        return hoteventName;
    }
}
