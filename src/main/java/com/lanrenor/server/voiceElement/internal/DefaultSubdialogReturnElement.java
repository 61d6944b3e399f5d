/*
 * Turns the name=value pairs of the repeatable parameter setting into the map of values returned
 * from the subdialog. getSettings declares that setting and getReturnValues parses it, keeping the
 * order in which the setting values come.
 */
package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.Setting;

import java.util.LinkedHashMap;

/**
 * The Subdialog_Return element: ends an application called as a VoiceXML
 * subdialog, returning to the calling document the variables given by its
 * "parameter" settings, each written "name=value".
 */
public class DefaultSubdialogReturnElement extends SubdialogReturnElementBase {

	private static final String ELEMENT_NAME = "Subdialog_Return";
	private static final String ELEMENT_DESCRIPTION =
		"Returns values to the application that called this one as a subdialog";
	private static final String DISPLAY_FOLDER_NAME = "Subdialog";

	/** The repeatable setting giving the values to return. */
	private static final String PARAMETER = "parameter";

	private static final String BAD_PARAMETER_ERROR =
		"A Subdialog_Return parameter must be written name=value with a non-empty name. The value given was \"";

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
		return new Setting[] {
			new Setting(PARAMETER, "Parameter",
				"A variable to return to the calling application, written name=value.",
				Setting.OPTIONAL, Setting.REPEATABLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING)
		};
	}

	LinkedHashMap<String, String> getReturnValues(VoiceElementData ved) throws ElementException {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		String[] parameters = ved.getVoiceElementConfig().getSettingValues(PARAMETER, ved);
		// With no parameter settings the element returns an empty map rather than null.
		if (parameters == null) {
			return values;
		}

		for (int i = 0; i < parameters.length; i++) {
			int equals = parameters[i].indexOf('=');
			// A value with no '=', or with only spaces before it, gets an empty name and is
			// refused. For " x =5" the name is "x".
			String name = (equals < 0) ? "" : parameters[i].substring(0, equals).trim();
			if (name.isEmpty()) {
				throw new ElementException(BAD_PARAMETER_ERROR + parameters[i] + "\".");
			}
			// Only the name is trimmed. The value keeps everything after the first '=', so "a=b=c"
			// gives name a and value b=c. A repeated name keeps its first position in the map but
			// takes the last value.
			values.put(name, parameters[i].substring(equals + 1));
		}
		return values;
	}
}
