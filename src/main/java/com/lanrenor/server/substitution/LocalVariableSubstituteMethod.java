/*
 * Substitutes the value of a named local variable. init takes the name attribute, and invoke reads
 * that variable through the APIBase held by the SessionAPIFacade; without a successful init,
 * invoke throws.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

public class LocalVariableSubstituteMethod implements SubstituteMethod
{
	private static final String LOCAL_VARIABLE_SUBSTITUTION = "local variable substitution";
	public static final String LOCAL_VARIABLE = "local_variable";
	public static final String NAME = "name";
	
	private static final String INVALID_LOCAL_VAR = "Invalid local variable specified. Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT = "A local variable substitution was improperly initialized. Please check the name attribute.";
	private static final String INVALID_INVOKE = "Invalid invocation. Please double check the SessionAPI used for invocation";
	
	private String localVarName = null;

	public String getTagName()
	{
		return LOCAL_VARIABLE;
	}

	public Object invoke(SessionAPIFacade sessionFacade, UserAPIFacade userFacade, CalendarFacade calendarFacade) 
		throws LanrenorException
	{
		if (localVarName == null) {
			throw new LanrenorException(IMPROPER_INIT);
		}
		
		// A facade built with the no-argument constructor has no APIBase, so the lookup cannot run
		// and the call fails instead.
		if (sessionFacade.componentAPI != null)
		{
			return sessionFacade.componentAPI.getLocalVariableData(localVarName);
		} else {
			throw new LanrenorException(INVALID_INVOKE);
		}
		
	}

	public void init(Element element)
		throws LanrenorException 
	{
		String varName = element.getAttribute(NAME);
		// The name is cleared before validation, so a failed init never keeps the name from an
		// earlier one.
		localVarName = "";
		if (varName == null || "".equals(varName))
		{
			throw new LanrenorException(INVALID_LOCAL_VAR + ": null");
		}
		this.localVarName = varName;

	}

	public String getDescription()
	{
		return LOCAL_VARIABLE_SUBSTITUTION;
	}

	public String getMaskedSubtitutionName() 
	{
		// For example, a variable named total gives local_variable_total.
		return LOCAL_VARIABLE + "_" + localVarName;
	}
	
	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException 
	{ 
		return invoke(eaf, uaf, cf);
	}
}
