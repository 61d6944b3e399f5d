/*
 * Records the call's session data as three parallel string lists under the session-data event ID;
 * the constructor snapshots the caller's lists, and the getters read those snapshots.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The session data of the call: names, values (as text) and Java class names of
 * the values, index by index.
 */
public class SessionDataDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Index i of names, values and types belongs to one session entry; the sizes are not checked
     * here, so callers must keep them equal.
     */
    private final List<String> sessionDataNames;
    private final List<String> sessionDataValues;
    private final List<String> sessionDataTypes;

    public SessionDataDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            List<String> sessionDataNames, List<String> sessionDataValues, List<String> sessionDataTypes)
    {
        super(IEventIDs.SESSION_DATA_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        // Copying into new ArrayLists detaches the event from later edits to the caller's lists;
        // passing null throws NullPointerException.
        this.sessionDataNames = new ArrayList<String>(sessionDataNames);
        this.sessionDataValues = new ArrayList<String>(sessionDataValues);
        this.sessionDataTypes = new ArrayList<String>(sessionDataTypes);
    }

    public List<String> getSessionDataNames()
    {
        return sessionDataNames;
    }

    public List<String> getSessionDataValues()
    {
        return sessionDataValues;
    }

    public List<String> getSessionDataTypes()
    {
        return sessionDataTypes;
    }
}
