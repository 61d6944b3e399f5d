/*
 * Lists the call-start attributes; by JMX standard-MBean naming each getter becomes a read-only
 * attribute of CallStartActivity, and CallStartActivityRemote implements it for clients.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Date;
import java.util.Map;

public interface CallStartActivityMBean
		extends ActivityMBean
{
	/**
	 * Used both to register the bean and to look up its remote proxy, so both sides must use this
	 * same name.
	 */
	public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallStartActivity";
	

	public Date getCallStartTime();
	
	public String getAni();
	
	public String getDnis();
	
	public String getUui();
	
	public String getIIDigits();
	
	public String getSrcAppName();
	
	public Map getInitialURLParameters();
	
	public String getCurrentApplicationName();
}
