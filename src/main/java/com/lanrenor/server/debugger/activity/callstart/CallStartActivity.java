/*
 * Serves the details of the latest call start as JMX attributes: DebuggerManager registers it
 * under CallStartActivityMBean.NAME and, on each call-start debug event, swaps in a new
 * CallStartActivityObject that every getter reads.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Date;
import java.util.Map;

public class CallStartActivity
		extends Activity implements CallStartActivityMBean
{
	private CallStartActivityObject getCallStartActivityObject()
	{
		return (CallStartActivityObject)activityObject;
	}

	public Date getCallStartTime()
	{
		return getCallStartActivityObject().getCallStartTime();
	}

	public String getAni()
	{
		return getCallStartActivityObject().getAni();
	}

	public String getDnis()
	{
		return getCallStartActivityObject().getDnis();
	}

	public String getUui()
	{
		return getCallStartActivityObject().getUui();
	}

	public String getIIDigits()
	{
		return getCallStartActivityObject().getIIDigits();
	}

	public String getSrcAppName()
	{
		return getCallStartActivityObject().getSrcAppName();
	}

	/**
	 * Raw Map, as declared in the MBean interface; the map is the one the wrapped event returns.
	 */
	public Map getInitialURLParameters()
	{
		return getCallStartActivityObject().getInitialURLParameters();
	}

	public String getCurrentApplicationName()
	{
		return getCallStartActivityObject().getCurrentApplicationName();
	}

}
