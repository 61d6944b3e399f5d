package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents the caller choosing a hotlink of the call flow.
 */
public class HotlinkEvent extends ActivityEvent {

    // Member data
    protected String hotlinkName = null;

    /**
     * Standard constructor. The name of the hotlink is passed along with the
     * timestamp.
     */
    public HotlinkEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theName) {
        // Only the name is recorded. The event ID marks it as a chosen hotlink, and the name is
        // stored as given.
        super(HOTLINK_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        hotlinkName = theName;
    }

    /**
     * Returns the name of the hotlink.
     */
    public String getHotlinkName() {
        return hotlinkName;
    }
}
