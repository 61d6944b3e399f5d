/*
 * Wraps the call-end debug event passed to its constructor and derives the values the call-end
 * MBean shows from it.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;

import java.util.Date;

public class CallEndActivityObject
		extends ActivityObject
{
	private static final long	serialVersionUID	= 8668870912432181047L;

	
	public CallEndActivityObject( CallEndDebugEvent callEndDebugEvent )
	{
		super( callEndDebugEvent );
	}

	private CallEndDebugEvent getCallEndDebugEvent()
	{
		return (CallEndDebugEvent)activityDebugEvent;
	}
	
	public String getHowEnd()
	{
		return getCallEndDebugEvent().getHowEnd();
	}
	
	public String getResult()
	{
		return getCallEndDebugEvent().getResult();
	}
	
	/**
	 * Subtracts the start timestamp from the end timestamp, in the unit of the event's timestamps;
	 * for example, start 1000 and end 4500 give 3500.
	 */
	public long getCallDuration()
	{
		return getCallEndDebugEvent().getCallEndTime() 
				- getCallEndDebugEvent().getCallStartTime();
	}

	/**
	 * Builds a new Date on each call, reading the end timestamp as milliseconds since the epoch.
	 */
	public Date getCallEndTime()
	{
		return new Date( getCallEndDebugEvent().getCallEndTime() );
	}
	
	public String getCurrentApplicationName()
	{
		return getCallEndDebugEvent().getApplicationName();
	}
}
