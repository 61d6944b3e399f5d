/*
 * Wraps an element-entry debug event and answers every query by reading it straight from that
 * event, giving the activity layer a serializable view of the element's state on entry. The
 * constructor passes the event to the base class. Each getter then reads it back from the
 * inherited activityDebugEvent field, casts it to ElementEnterDebugEvent and forwards the call.
 * Nothing is computed or cached, so results are only as current as the event.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;

import java.util.List;

public class ElementEnterActivityObject extends ActivityObject {

	/**
	 * Fixes the serialization identity; changing it makes Java serialization reject instances
	 * written with the old value.
	 */
	private static final long serialVersionUID = 7016641936401408621L;

	public ElementEnterActivityObject(ElementEnterDebugEvent elementEnterDebugEvent) {
		super(elementEnterDebugEvent);
	}
	
	/**
	 * The constructor accepts only an ElementEnterDebugEvent, which is the type this cast expects
	 * to find in the inherited field.
	 */
	private ElementEnterDebugEvent getElementEnterDebugEvent() {
		return (ElementEnterDebugEvent) this.activityDebugEvent;
	}
	
	public String getCurrentElement() {
		return getElementEnterDebugEvent().getCurrentElement();
	}

	public String getCurrentCallflow() {
		return getElementEnterDebugEvent().getCurrentCallflow();
	}

	public List<String> getElementDataNames() {
		return getElementEnterDebugEvent().getElementDataNames();
	}

	public List<String> getElementDataValues() {
		return getElementEnterDebugEvent().getElementDataValues();
	}
	
	public List<Integer> getElementDataTypes() {
		return getElementEnterDebugEvent().getElementDataTypes();
	}
	
	public List<String> getArgumentDataNames() {
		return getElementEnterDebugEvent().getArgumentDataNames();
	}

	public List<String> getArgumentDataValues() {
		return getElementEnterDebugEvent().getArgumentDataValues();
	}

	public List<String> getReturnDataNames() {
		return getElementEnterDebugEvent().getReturnDataNames();
	}

	public List<String> getReturnDataValues() {
		return getElementEnterDebugEvent().getReturnDataValues();
	}

	public List<String> getSessionDataNames() {
		return getElementEnterDebugEvent().getSessionDataNames();
	}
	
	public List<String> getSessionDataValues() {
		return getElementEnterDebugEvent().getSessionDataValues();
	}
	
	public List<String> getSessionDataTypes() {
		return getElementEnterDebugEvent().getSessionDataTypes();
	}

	/**
	 * Bridges naming: the event's getApplicationName feeds the attribute the MBean calls
	 * CurrentApplicationName.
	 */
	public String getCurrentApplicationName() {
		return getElementEnterDebugEvent().getApplicationName();
	}

}
