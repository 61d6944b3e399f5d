/*
 * Carries the caller details known at the start of a call: ANI, DNIS, UUI, II digits, the source
 * application and the initial URL parameters. The ID is fixed to START_EVENT_ID. The start time is
 * not stored on its own; it is the event timestamp, which getCallStartDate turns into a Date.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The start of a call.
 */
public class CallStartDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String ani;
    private final String dnis;
    private final String uui;
    private final String iiDigits;
    private final String srcAppName;
    private final HashMap initialURLParameters;

    public CallStartDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            String ani, String dnis, String uui, String iiDigits, String srcAppName,
            HashMap initialURLParameters)
    {
        super(IEventIDs.START_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.ani = ani;
        this.dnis = dnis;
        this.uui = uui;
        this.iiDigits = iiDigits;
        this.srcAppName = srcAppName;
        // Copies the map, so later changes to the caller's map do not reach the event. A null map
        // becomes an empty one, so getInitialURLParameters never returns null. The copy is
        // shallow, so keys and values are shared with the caller's map.
        this.initialURLParameters = (initialURLParameters == null) ? new HashMap() : new HashMap(initialURLParameters);
    }

    /**
     * @return when the call started
     */
    public Date getCallStartDate()
    {
        // Builds a new Date on each call, so changing the returned Date leaves the event
        // unchanged.
        return new Date(getTimestamp());
    }

    public String getAni()
    {
        return ani;
    }

    public String getDnis()
    {
        return dnis;
    }

    public String getUui()
    {
        return uui;
    }

    public String getIIDigits()
    {
        return iiDigits;
    }

    /**
     * @return the application that transferred the call here, or null for a new call
     */
    public String getSrcAppName()
    {
        return srcAppName;
    }

    /**
     * Returns the stored copy itself, so a caller that changes the returned map changes the
     * event's parameters.
     */
    public Map getInitialURLParameters()
    {
        return initialURLParameters;
    }
}
