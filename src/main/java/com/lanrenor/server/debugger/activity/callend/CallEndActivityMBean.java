/*
 * Lists the call-end attributes; by JMX standard-MBean naming each getter becomes a read-only
 * attribute of CallEndActivity.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Date;

public interface CallEndActivityMBean
		extends ActivityMBean
{
	/**
	 * Used both to register the bean and to look up its remote proxy, so both sides must use this
	 * same name.
	 */
	public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallEndActivity";
	

	public String getHowEnd();
	
	public String getResult();
	
	public long getCallDuration();
	
	public Date getCallEndTime();
	
	public String getCurrentApplicationName();
}
