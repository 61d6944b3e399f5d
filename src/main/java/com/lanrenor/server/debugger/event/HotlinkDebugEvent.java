/*
 * Records the name of the hotlink the caller chose under the hotlink event ID; the timestamp,
 * application name and APIs go to the superclass constructor.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * The caller choosing a hotlink.
 */
public class HotlinkDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String hotlinkName;

    public HotlinkDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, String hotlinkName)
    {
        super(IEventIDs.HOTLINK_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        // Kept as given, so it may be null.
        this.hotlinkName = hotlinkName;
    }

    public String getHotlinkName()
    {
        return hotlinkName;
    }
}
