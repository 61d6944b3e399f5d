/*
 * Exposes what was captured when a call flow left an element as read-only attributes of a JMX
 * standard MBean. Besides the data lists, it offers the exit type and exit value. Each getter
 * casts the inherited activity object to ElementExitActivityObject and returns its answer
 * unchanged, with no conversion or storage here. What a client sees depends on the activity object
 * the base class holds at call time.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

public class ElementExitActivity extends Activity implements
    ElementExitActivityMBean {
	
	/**
	 * Casts on each call. If the inherited field holds a different ActivityObject subtype, every
	 * getter throws ClassCastException; if it is null, they throw NullPointerException.
	 */
	private ElementExitActivityObject getElementExitActivityObject() {
		return (ElementExitActivityObject)this.activityObject;
	}

	// ElementExitActivityMBean methods

	@Override
	public String getCurrentElement() {
		return getElementExitActivityObject().getCurrentElement();
	}
	
	@Override
	public int getExitType() {
		// The exit type travels as a primitive int, so it is never null, unlike the other
		// attributes.
		return getElementExitActivityObject().getExitType();
	}
	
	@Override
	public String getExitValue() {
		return getElementExitActivityObject().getExitValue();
	}

	@Override
	public List<String> getElementDataNames() {
		return getElementExitActivityObject().getElementDataNames();
	}
	
	@Override
	public List<String> getElementDataValues() {
		return getElementExitActivityObject().getElementDataValues();
	}
	
	@Override
	public List<Integer> getElementDataTypes() {
		// Element data types are integers here, while session data types below are strings.
		return getElementExitActivityObject().getElementDataTypes();
	}
	
	@Override
	public List<String> getArgumentDataNames() {
		return getElementExitActivityObject().getArgumentDataNames();
	}

	@Override
	public List<String> getArgumentDataValues() {
		return getElementExitActivityObject().getArgumentDataValues();
	}
	
	@Override
	public List<String> getReturnDataNames() {
		return getElementExitActivityObject().getReturnDataNames();
	}

	@Override
	public List<String> getReturnDataValues() {
		return getElementExitActivityObject().getReturnDataValues();
	}

	@Override
	public List<String> getSessionDataNames() {
		return getElementExitActivityObject().getSessionDataNames();
	}
	
	@Override
	public List<String> getSessionDataValues() {
		return getElementExitActivityObject().getSessionDataValues();
	}
	
	@Override
	public List<String> getSessionDataTypes() {
		return getElementExitActivityObject().getSessionDataTypes();
	}

	@Override
	public String getCurrentApplicationName() {
		// Backed by the event's application name under the name the MBean exposes.
		return getElementExitActivityObject().getCurrentApplicationName();
	}

}
