/*
 * Serves the details of the latest call end as JMX attributes: DebuggerManager registers it under
 * CallEndActivityMBean.NAME and, on each call-end debug event, swaps in a new
 * CallEndActivityObject that every getter reads.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Date;

public class CallEndActivity
		extends Activity implements CallEndActivityMBean
{
	private CallEndActivityObject getCallEndActivityObject()
	{
		return (CallEndActivityObject)activityObject;
	}
	
	public String getHowEnd()
	{
		return getCallEndActivityObject().getHowEnd();
	}
	
	public String getResult()
	{
		return getCallEndActivityObject().getResult();
	}
	
	public long getCallDuration()
	{
		return getCallEndActivityObject().getCallDuration();
	}

	public Date getCallEndTime()
	{
		return getCallEndActivityObject().getCallEndTime();
	}
	
	public String getCurrentApplicationName()
	{
		return getCallEndActivityObject().getCurrentApplicationName();
	}
}
