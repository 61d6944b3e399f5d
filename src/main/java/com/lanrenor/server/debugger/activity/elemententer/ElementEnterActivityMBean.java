/*
 * Declares the read-only attributes a JMX client can read for an element-entry activity, with each
 * getX becoming attribute X, plus the object name the bean is found under.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

public interface ElementEnterActivityMBean extends ActivityMBean {
	
	/**
	 * The remote proxy looks the bean up by this exact string, so the name the bean is registered
	 * under must match it.
	 */
	String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementEnterActivity";
	
	String getCurrentElement();
	
	List<String> getElementDataNames();

	List<String> getElementDataValues();
	
	List<Integer> getElementDataTypes();

	List<String> getArgumentDataNames();

	List<String> getArgumentDataValues();
	
	List<String> getSessionDataNames();

	List<String> getSessionDataValues();
	
	List<String> getSessionDataTypes();
	
	List<String> getReturnDataNames();

	List<String> getReturnDataValues();
	
	String getCurrentApplicationName();
}
