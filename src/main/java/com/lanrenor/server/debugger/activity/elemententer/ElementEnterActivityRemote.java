package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ElementEnterActivityRemote extends ActivityRemote implements
    ElementEnterActivityMBean {

	@Override
	protected ElementEnterActivityMBean getMBeanProxy() {
		if (this.mbeanProxy != null)
			return (ElementEnterActivityMBean) this.mbeanProxy;
		else {
			try{
				// ObjectName rejects a malformed string with a checked exception, which the catch
				// below wraps.
				ObjectName objectName = new ObjectName(ElementEnterActivityMBean.NAME);
				// Builds a proxy from the interface and the connection. The true flag makes the
				// proxy also implement NotificationEmitter, so notification listeners can be added
				// through it.
				ElementEnterActivityMBean elementEnterActivityMBean = (ElementEnterActivityMBean) MBeanServerInvocationHandler
						.newProxyInstance(getRemoteConnection(), objectName,
								ElementEnterActivityMBean.class, true);

				// Caching here means later calls skip both name parsing and proxy creation.
				this.mbeanProxy = elementEnterActivityMBean;
			
			} catch (Exception e) {

				// Checked JMX exceptions are wrapped as unchecked because the interface getters
				// declare no exceptions.
				throw new DebugRuntimeException(e);
			}
		}

		return (ElementEnterActivityMBean) this.mbeanProxy;

	}
	
	// ElementEnterActivityMBean methods

	@Override
	public String getCurrentElement() {
		// Every getter goes through getMBeanProxy, so the first call creates the proxy. The JMX
		// proxy turns each getter into a remote getAttribute request.
		return getMBeanProxy().getCurrentElement();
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
	public List<String> getReturnDataNames() {
		return getMBeanProxy().getReturnDataNames();
	}

	@Override
	public List<String> getReturnDataValues() {
		return getMBeanProxy().getReturnDataValues();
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
	public String getCurrentApplicationName() {
		return getMBeanProxy().getCurrentApplicationName();
	}

}
