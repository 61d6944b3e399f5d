package com.lanrenor.server.debugger.activity;

import com.lanrenor.server.debugger.event.ActivityDebugEvent;

import java.io.Serializable;

/**
 * The payload of an activity MBean: the debug event it shows, which the
 * subclasses read through their own getters.
 */
public class ActivityObject implements Serializable
{
	/**
	 * Serializable so the object can cross the JMX RMI connection. The event it holds must be
	 * serializable as well.
	 */
	private static final long serialVersionUID = 1L;

	protected ActivityDebugEvent activityDebugEvent;

	public ActivityObject( ActivityDebugEvent activityDebugEvent )
	{
		this.activityDebugEvent = activityDebugEvent;
	}
}
