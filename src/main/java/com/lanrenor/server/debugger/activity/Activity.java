package com.lanrenor.server.debugger.activity;

/**
 * Server side of an activity MBean: it shows the activity object it was last
 * given.
 */
public abstract class Activity
{
	/**
	 * Null until setActivityObject is first called.
	 */
	protected ActivityObject activityObject = null;

	/**
	 * Sets the activity the MBean shows.
	 */
	public void setActivityObject( ActivityObject activityObject )
	{
		this.activityObject = activityObject;
	}
}
