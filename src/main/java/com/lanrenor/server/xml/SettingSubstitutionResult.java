package com.lanrenor.server.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic specific implementation of element configuration settings. Represents
 * a configuration setting that has been resolved, together with the values
 * of the variables substituted into it.
 */
public class SettingSubstitutionResult {

	private Map<String, Object> substResultHash;
	private String settingValue;

	public SettingSubstitutionResult() {
		substResultHash = new HashMap<>();
		settingValue = "";
	}

	/** 
	 * Set the setting's value.
	 */
	public void setSettingValue(String setting) {
		settingValue = setting;
	}

	public String getSettingValue() {
		return settingValue;
	}

	/**
	 * Adds a substitution value to the settings results hash.
	 * @param name	The variable name
	 * @param result	The variable value
	 */
	public void addResult(String name, Object result) {
		substResultHash.put(name, result);
	}

	/**
	 * Return the value of a substitution variable that was stored in the 
	 * SettingSubstitutionResult. A null value is returned if no value has 
	 * been stored.
	 *  
	 */
	public Object getResultValue(String mockedName) {
		Object result;
		
		// A stored null and a missing name both return null.
		if (substResultHash.containsKey(mockedName))
		{
			result = substResultHash.get(mockedName);
		}
		else
		{
			result = null;
		}
		
		return result;
	}

	/**
	 * This returns the live map, so changes made by the caller affect this result.
	 */
	public Map<String, Object> getSubstituteValues()
	{
		return substResultHash;
	}
}
