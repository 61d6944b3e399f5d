/*
 * Wraps the call-start debug event passed to its constructor and passes its caller and call
 * details through unchanged for the call-start MBean.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;

import java.util.Date;
import java.util.Map;

public class CallStartActivityObject
		extends ActivityObject
{
	private static final long	serialVersionUID	= -781977629019519005L;
	
	
	public CallStartActivityObject( CallStartDebugEvent callStartDebugEvent )
	{
		super( callStartDebugEvent );
	}

	private CallStartDebugEvent getCallStartDebugEvent()
	{
		return (CallStartDebugEvent)activityDebugEvent;
	}
	
	/**
	 * Returns the event's start Date as is, unlike the call-end object, which builds its Date from
	 * a timestamp.
	 */
	public Date getCallStartTime()
	{
		return getCallStartDebugEvent().getCallStartDate();
	}

	public String getAni()
	{
		return getCallStartDebugEvent().getAni();
	}
	
	public String getDnis()
	{
		return getCallStartDebugEvent().getDnis();
	}
	
	public String getUui()
	{
		return getCallStartDebugEvent().getUui();
	}

	public String getIIDigits()
	{
		return getCallStartDebugEvent().getIIDigits();
	}
	
	public String getSrcAppName()
	{
		return getCallStartDebugEvent().getSrcAppName();
	}
	
	public Map getInitialURLParameters()
	{
		// Returns the event's own map reference.
		return getCallStartDebugEvent().getInitialURLParameters();
	}
	
	public String getCurrentApplicationName()
	{
		// Comes from the event's application name, as in the call-end object.
		return getCallStartDebugEvent().getApplicationName();
	}
}
