/*
 * Wraps an element-exit debug event and answers every query by reading it straight from that
 * event, giving the activity layer a serializable view of the element's state on exit. The
 * constructor passes the event to the base class. Each getter reads it back from the inherited
 * activityDebugEvent field, casts it to ElementExitDebugEvent and forwards the call. Nothing is
 * computed or cached, so results track the event.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;

import java.util.List;

public class ElementExitActivityObject extends ActivityObject {

	/**
	 * Fixes the serialization identity; changing it makes Java serialization reject instances
	 * written with the old value.
	 */
	private static final long serialVersionUID = -581572474528997299L;

	public ElementExitActivityObject(ElementExitDebugEvent elementExitDebugEvent) {
		super(elementExitDebugEvent);
	}
	
	/**
	 * The constructor accepts only an ElementExitDebugEvent, which is the type this cast expects
	 * to find in the inherited field.
	 */
	private ElementExitDebugEvent getElementExitDebugEvent() {
		return (ElementExitDebugEvent) this.activityDebugEvent;
	}
	
	public String getCurrentElement() {
		return getElementExitDebugEvent().getCurrentElement();
	}

	/**
	 * Returned as the event reports it, with no mapping of the number here.
	 */
	public int getExitType() {
		return getElementExitDebugEvent().getExitType();
	}
	
	public String getExitValue() {
		return getElementExitDebugEvent().getExitValue();
	}
	
	public List<String> getElementDataNames() {
		return getElementExitDebugEvent().getElementDataNames();
	}

	public List<String> getElementDataValues() {
		return getElementExitDebugEvent().getElementDataValues();
	}
	
	public List<Integer> getElementDataTypes() {
		return getElementExitDebugEvent().getElementDataTypes();
	}
	
	public List<String> getArgumentDataNames() {
		return getElementExitDebugEvent().getArgumentDataNames();
	}

	public List<String> getArgumentDataValues() {
		return getElementExitDebugEvent().getArgumentDataValues();
	}

	public List<String> getReturnDataNames() {
		return getElementExitDebugEvent().getReturnDataNames();
	}

	public List<String> getReturnDataValues() {
		return getElementExitDebugEvent().getReturnDataValues();
	}

	public List<String> getSessionDataNames() {
		return getElementExitDebugEvent().getSessionDataNames();
	}
	
	public List<String> getSessionDataValues() {
		return getElementExitDebugEvent().getSessionDataValues();
	}
	
	public List<String> getSessionDataTypes() {
		return getElementExitDebugEvent().getSessionDataTypes();
	}

	/**
	 * Bridges naming: the event's getApplicationName feeds the attribute the MBean calls
	 * CurrentApplicationName.
	 */
	public String getCurrentApplicationName() {
		return getElementExitDebugEvent().getApplicationName();
	}

}
