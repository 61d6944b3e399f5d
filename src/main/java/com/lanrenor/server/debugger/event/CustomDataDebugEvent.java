/*
 * Holds one custom name/value entry for the debugger, tagged with the same event ID the logger's
 * CustomEvent uses. The constructor fixes both strings, and the getters only read them back.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * A custom name/value pair that the application asked to log.
 */
public class CustomDataDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public CustomDataDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, String name, String value)
    {
        // Name and value are stored as given, null included.
        super(IEventIDs.CUSTOM_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
