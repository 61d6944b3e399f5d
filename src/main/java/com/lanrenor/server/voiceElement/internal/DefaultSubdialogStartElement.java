package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.Setting;

import java.util.Map;

/**
 * The Subdialog_Start element: the first element of an application called
 * as a VoiceXML subdialog. Each parameter named in its "parameter" settings
 * that the calling document passed is stored as element data of the same
 * name.
 */
public class DefaultSubdialogStartElement extends SubdialogStartElementBase {

	private static final String ELEMENT_NAME = "Subdialog_Start";
	private static final String ELEMENT_DESCRIPTION =
		"Receives the parameters passed to an application called as a subdialog";
	private static final String DISPLAY_FOLDER_NAME = "Subdialog";

	/** The repeatable setting naming the parameters to receive. */
	private static final String PARAMETER = "parameter";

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
				"The name of a parameter passed by the calling application. " +
				"Its value is stored as element data of the same name.",
				Setting.OPTIONAL, Setting.REPEATABLE, Setting.SUBSTITUTION_NOT_ALLOWED, Setting.STRING)
		};
	}

	void storeParameters(Map<String, String> parameters, VoiceElementData ved)
			throws ElementException {
		String[] names = ved.getVoiceElementConfig().getSettingValues(PARAMETER, ved);
		// With no parameter settings nothing is stored.
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			// Trimmed, so a setting of " x " matches a parameter passed as "x"; the lookup is
			// otherwise exact and case-sensitive.
			String name = names[i].trim();
			String value = parameters.get(name);
			// A named parameter that the caller did not pass sets no element data, not even an
			// empty one.
			if (value != null) {
				ved.setElementData(name, value, 0, true);
			}
		}
	}
}
