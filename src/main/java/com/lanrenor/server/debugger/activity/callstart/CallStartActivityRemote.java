/*
 * Client side of the call-start activity: it implements the same MBean interface and forwards
 * every getter over the connection from ActivityRemote, so each call is a remote attribute read of
 * the bean registered under CallStartActivityMBean.NAME.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Date;
import java.util.Map;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class CallStartActivityRemote
		extends ActivityRemote implements CallStartActivityMBean
{
	/**
	 * Builds the proxy on the first call and caches it in mbeanProxy for the rest; the true
	 * argument also makes it a notification broadcaster, and any failure, including one from
	 * getRemoteConnection, is rethrown unchecked as DebugRuntimeException.
	 */
	@Override
	protected CallStartActivityMBean getMBeanProxy()
	{
		if (mbeanProxy != null)
		{
			return (CallStartActivityMBean)mbeanProxy;
		}

		try
		{
			ObjectName objectName = new ObjectName( CallStartActivityMBean.NAME );
			mbeanProxy = (CallStartActivityMBean)
					MBeanServerInvocationHandler.newProxyInstance(
						getRemoteConnection(),
						objectName,
						CallStartActivityMBean.class,
						true );
		}
		catch ( Exception e )
		{
			throw new DebugRuntimeException( e );
		}

		return (CallStartActivityMBean)mbeanProxy;
	}
	
	public Date getCallStartTime()
	{
		return getMBeanProxy().getCallStartTime();
	}

	public String getAni()
	{
		return getMBeanProxy().getAni();
	}
	
	public String getDnis()
	{
		return getMBeanProxy().getDnis();
	}
	
	public String getUui()
	{
		return getMBeanProxy().getUui();
	}

	public String getIIDigits()
	{
		return getMBeanProxy().getIIDigits();
	}
	
	public String getSrcAppName()
	{
		return getMBeanProxy().getSrcAppName();
	}
	
	public Map getInitialURLParameters()
	{
		return getMBeanProxy().getInitialURLParameters();
	}
	
	public String getCurrentApplicationName()
	{
		return getMBeanProxy().getCurrentApplicationName();
	}
	
}
