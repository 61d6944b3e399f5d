/*
 * Client side of the call-end activity: it implements the same MBean interface and forwards each
 * getter, as a remote attribute read, to the bean found by name over the connection from
 * ActivityRemote.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Date;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class CallEndActivityRemote
		extends ActivityRemote implements CallEndActivityMBean
{
	/**
	 * Builds the proxy once and caches it in mbeanProxy; the true argument also makes it a
	 * notification broadcaster, and any failure comes out unchecked as DebugRuntimeException.
	 */
	@Override
	protected CallEndActivityMBean getMBeanProxy()
	{
		if (mbeanProxy != null)
		{
			return (CallEndActivityMBean)mbeanProxy;
		}

		try
		{
			ObjectName objectName = new ObjectName( CallEndActivityMBean.NAME );
			mbeanProxy = (CallEndActivityMBean)
					MBeanServerInvocationHandler.newProxyInstance(
						getRemoteConnection(),
						objectName,
						CallEndActivityMBean.class,
						true );
		}
		catch ( Exception e )
		{
			throw new DebugRuntimeException( e );
		}

		return (CallEndActivityMBean)mbeanProxy;
	}
	
	public String getHowEnd()
	{
		return getMBeanProxy().getHowEnd();
	}
	
	public String getResult()
	{
		return getMBeanProxy().getResult();
	}
	
	public long getCallDuration()
	{
		return getMBeanProxy().getCallDuration();
	}

	public Date getCallEndTime()
	{
		return getMBeanProxy().getCallEndTime();
	}
	
	public String getCurrentApplicationName()
	{
		return getMBeanProxy().getCurrentApplicationName();
	}
	
}
