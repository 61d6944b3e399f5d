/*
 * Declares the read-only attributes a JMX client can read for an element-exit activity, with each
 * getX becoming attribute X, plus the object name used to find the bean.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

public interface ElementExitActivityMBean extends ActivityMBean {

	/**
	 * Differs from the element-entry name only in the group key. The remote proxy resolves the
	 * bean by this exact string.
	 */
	String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementExitActivity";
		
	String getCurrentElement();
	
	int getExitType();
	
	String getExitValue();
	
	List<String> getElementDataNames();

	List<String> getElementDataValues();
	
	List<Integer> getElementDataTypes();

	List<String> getArgumentDataNames();

	List<String> getArgumentDataValues();
	
	List<String> getReturnDataNames();

	List<String> getReturnDataValues();
	
	List<String> getSessionDataNames();

	List<String> getSessionDataValues();
	
	List<String> getSessionDataTypes();

	String getCurrentApplicationName();
}
