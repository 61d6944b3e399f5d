package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ElementExitActivityRemote extends ActivityRemote implements
    ElementExitActivityMBean {

	@Override
	protected ElementExitActivityMBean getMBeanProxy() {
		if (this.mbeanProxy != null)
			return (ElementExitActivityMBean) this.mbeanProxy;
		else {
			try{
				// A malformed name string throws a checked exception here, which the catch below
				// wraps.
				ObjectName objectName = new ObjectName(ElementExitActivityMBean.NAME);
				// Builds a proxy from the interface and the connection. The true flag makes it
				// also implement NotificationEmitter, so notification listeners can be registered
				// through it.
				ElementExitActivityMBean elementExitActivityMBean = (ElementExitActivityMBean) MBeanServerInvocationHandler
						.newProxyInstance(getRemoteConnection(), objectName,
								ElementExitActivityMBean.class, true);

				// Once stored, later calls return this instance without parsing the name or
				// creating another proxy.
				this.mbeanProxy = elementExitActivityMBean;
			
			} catch (Exception e) {

				// Checked JMX exceptions are rethrown unchecked because the interface getters
				// declare none.
				throw new DebugRuntimeException(e);
			}
		}

		return (ElementExitActivityMBean) this.mbeanProxy;
	}
	
	// ElementExitActivityMBean methods

	@Override
	public String getCurrentElement() {
		return getMBeanProxy().getCurrentElement();
	}
	
	@Override
	public int getExitType() {
		// Goes through getMBeanProxy like every getter here, so the first call builds the proxy.
		// Each call becomes a remote attribute read, and the int comes back unboxed from that
		// read.
		return getMBeanProxy().getExitType();
	}
	
	@Override
	public String getExitValue() {
		return getMBeanProxy().getExitValue();
	}
	
	@Override
	public List<String> getElementDataNames() {
		return getMBeanProxy().getElementDataNames();
	}
	
	@Override
	public List<String> getElementDataValues() {
		return getMBeanProxy().getElementDataValues();
	}
	
	@Override
	public List<Integer> getElementDataTypes() {
		return getMBeanProxy().getElementDataTypes();
	}

	@Override
	public List<String> getArgumentDataNames() {
		return getMBeanProxy().getArgumentDataNames();
	}

	@Override
	public List<String> getArgumentDataValues() {
		return getMBeanProxy().getArgumentDataValues();
	}
	
	@Override
	public List<String> getSessionDataNames() {
		return getMBeanProxy().getSessionDataNames();
	}
	
	@Override
	public List<String> getSessionDataValues() {
		return getMBeanProxy().getSessionDataValues();
	}
	
	@Override
	public List<String> getSessionDataTypes() {
		return getMBeanProxy().getSessionDataTypes();
	}

	@Override
	public List<String> getReturnDataNames() {
		return getMBeanProxy().getReturnDataNames();
	}

	@Override
	public List<String> getReturnDataValues() {
		return getMBeanProxy().getReturnDataValues();
	}

	@Override
	public String getCurrentApplicationName() {
		return getMBeanProxy().getCurrentApplicationName();
	}

}
