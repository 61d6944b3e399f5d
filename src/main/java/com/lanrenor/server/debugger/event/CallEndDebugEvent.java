package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

/**
 * The end of a call.
 */
public class CallEndDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final long callStartTime;
    private final String howEnd;
    private final String result;

    public CallEndDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI,
            long callStartTime, String howEnd, String result)
    {
        // The event timestamp doubles as the call's end time. The duration is end minus start, for
        // example 61000 - 1000 = 60000 ms.
        super(IEventIDs.END_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.callStartTime = callStartTime;
        this.howEnd = howEnd;
        this.result = result;
    }

    /**
     * @return when the call ended, in milliseconds since the epoch
     */
    public long getCallEndTime()
    {
        return getTimestamp();
    }

    /**
     * @return when the call started, in milliseconds since the epoch
     */
    public long getCallStartTime()
    {
        return callStartTime;
    }

    public String getHowEnd()
    {
        return howEnd;
    }

    public String getResult()
    {
        return result;
    }
}
