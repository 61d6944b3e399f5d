/*
 * Builds a fixed set of five return values for a CVP subdialog return. getSettings declares one
 * optional setting for each value, and getReturnValues reads each one back under the same name.
 * The shared constants keep the two lists aligned, so a value added in one place must be added in
 * the other.
 */
package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.LinkedHashMap;

/**
 * The CVP Subdialog_Return element: ends an application that the CVP IVR
 * service called as a subdialog, returning "caller_input" and
 * "FromExtVXML0" to "FromExtVXML3", which the IVR service hands to the ICM
 * script. A value not configured is returned empty.
 */
public class CiscoSubdialogReturnElement extends SubdialogReturnElementBase {

	private static final String ELEMENT_NAME = "CVP_Subdialog_Return";
	private static final String ELEMENT_DESCRIPTION =
		"Returns the caller input and the FromExtVXML values to the CVP IVR service";
	private static final String DISPLAY_FOLDER_NAME = "Cisco";

	private static final String CALLER_INPUT = "caller_input";
	private static final String FROM_EXT_VXML = "FromExtVXML";
	/**
	 * The number of FromExtVXML slots. It sets both the settings declared and the values returned,
	 * named FromExtVXML0 up to FromExtVXML(count-1).
	 */
	private static final int FROM_EXT_VXML_COUNT = 4;

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	public String getDisplayFolderName() {
		return DISPLAY_FOLDER_NAME;
	}

	public Setting[] getSettings() throws ElementException {
		// One slot for caller_input plus one for each FromExtVXML value, so a count of 4 gives 5
		// settings at indexes 0 to 4.
		Setting[] settings = new Setting[FROM_EXT_VXML_COUNT + 1];
		settings[0] = new Setting(CALLER_INPUT, CALLER_INPUT,
			"The value returned as the ICM variable caller_input.",
			Setting.OPTIONAL, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING);
		for (int i = 0; i < FROM_EXT_VXML_COUNT; i++) {
			settings[i + 1] = new Setting(FROM_EXT_VXML + i, FROM_EXT_VXML + i,
				"The value returned as the ICM ECC variable FromExtVXML[" + i + "].",
				Setting.OPTIONAL, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING);
		}
		return settings;
	}

	/**
	 * The LinkedHashMap keeps the order caller_input, FromExtVXML0 to FromExtVXML3. Every key is
	 * present even when its setting is unset.
	 */
	LinkedHashMap<String, String> getReturnValues(VoiceElementData ved) throws ElementException {
		VoiceElementConfig config = ved.getVoiceElementConfig();
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put(CALLER_INPUT, valueOf(config.getSettingValue(CALLER_INPUT, ved)));
		for (int i = 0; i < FROM_EXT_VXML_COUNT; i++) {
			values.put(FROM_EXT_VXML + i, valueOf(config.getSettingValue(FROM_EXT_VXML + i, ved)));
		}
		return values;
	}

	/**
	 * Maps an unset setting (null) to the empty string, so no value in the map is null.
	 */
	private static String valueOf(String setting) {
		return (setting == null) ? "" : setting;
	}
}
