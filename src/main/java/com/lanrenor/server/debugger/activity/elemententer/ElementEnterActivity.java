/*
 * Exposes what was captured when a call flow entered an element as read-only attributes of a JMX
 * standard MBean. Each getter casts the inherited activity object to ElementEnterActivityObject
 * and returns its answer unchanged. Nothing is converted or stored here. What a client sees
 * depends entirely on the activity object the base class holds at the moment of the call.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

public class ElementEnterActivity extends Activity implements
    ElementEnterActivityMBean {
	
	/**
	 * Casts on each call, so whatever object the inherited field holds at that moment is used. If
	 * the field holds another ActivityObject subtype, the getters below throw ClassCastException;
	 * if it is null, they throw NullPointerException.
	 */
	private ElementEnterActivityObject getElementEnterActivityObject() {
		return (ElementEnterActivityObject)this.activityObject;
	}

	// ElementEnterActivityMBean methods


	@Override
	public String getCurrentElement() {
		return getElementEnterActivityObject().getCurrentElement();
	}

	@Override
	public List<String> getElementDataNames() {
		return getElementEnterActivityObject().getElementDataNames();
	}
	
	@Override
	public List<String> getElementDataValues() {
		return getElementEnterActivityObject().getElementDataValues();
	}
	
	@Override
	public List<Integer> getElementDataTypes() {
		// Element data types come back as integers, while session data types further down come
		// back as strings.
		return getElementEnterActivityObject().getElementDataTypes();
	}
	
	@Override
	public List<String> getArgumentDataNames() {
		return getElementEnterActivityObject().getArgumentDataNames();
	}

	@Override
	public List<String> getArgumentDataValues() {
		return getElementEnterActivityObject().getArgumentDataValues();
	}
	
	@Override
	public List<String> getReturnDataNames() {
		return getElementEnterActivityObject().getReturnDataNames();
	}

	@Override
	public List<String> getReturnDataValues() {
		return getElementEnterActivityObject().getReturnDataValues();
	}

	@Override
	public List<String> getSessionDataNames() {
		return getElementEnterActivityObject().getSessionDataNames();
	}
	
	@Override
	public List<String> getSessionDataValues() {
		return getElementEnterActivityObject().getSessionDataValues();
	}
	
	@Override
	public List<String> getSessionDataTypes() {
		return getElementEnterActivityObject().getSessionDataTypes();
	}

	@Override
	public String getCurrentApplicationName() {
		// The attribute is called CurrentApplicationName, but the activity object fills it from
		// the event's application name.
		return getElementEnterActivityObject().getCurrentApplicationName();
	}

}
