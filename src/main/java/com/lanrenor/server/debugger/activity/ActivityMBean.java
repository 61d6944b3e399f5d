package com.lanrenor.server.debugger.activity;

/**
 * Common interface of the debugger's activity MBeans, each of which shows the
 * last activity of one kind (call start, call end, element enter, element exit).
 */
public interface ActivityMBean
{
	/**
	 * The one member that all activity MBeans share. ActivityRemote types its proxies by this
	 * interface.
	 */
	public String getCurrentApplicationName();
}
