package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.Setting;

import java.util.Iterator;
import java.util.Map;

/**
 * The CVP Subdialog_Start element: the first element of an application
 * that the CVP IVR service calls as a subdialog. The IVR service passes the
 * call's "callid", "_dnis" and "_ani" and the name=value pairs of the ICM
 * script's ToExtVXML variables. Every parameter passed is stored as session
 * data; the call identification is also stored as element data.
 */
public class CiscoSubdialogStartElement extends SubdialogStartElementBase {

	private static final String ELEMENT_NAME = "CVP_Subdialog_Start";
	private static final String ELEMENT_DESCRIPTION =
		"Receives the call data and ICM variables passed by the CVP IVR service";
	private static final String DISPLAY_FOLDER_NAME = "Cisco";

	/** The parameters that identify the call, stored as element data. */
	private static final String[] CALL_PARAMETERS = { "callid", "_dnis", "_ani" };

	/** The parameter that names the application, not passed on. */
	private static final String APPLICATION_PARAMETER = "application";

	/** The prefix of the server's own parameters, not passed on. */
	private static final String SERVER_PARAMETER_PREFIX = "lanrenor";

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
		return new Setting[] {};
	}

	@Override
	public ElementData[] getElementData() throws ElementException {
		// The order here follows CALL_PARAMETERS: callid, _dnis, then _ani.
		return new ElementData[] {
			new ElementData(CALL_PARAMETERS[0], "The call's GUID"),
			new ElementData(CALL_PARAMETERS[1], "The DNIS of the call"),
			new ElementData(CALL_PARAMETERS[2], "The ANI of the call")
		};
	}

	void storeParameters(Map<String, String> parameters, VoiceElementData ved)
			throws ElementException {
		Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> parameter = it.next();
			String name = parameter.getKey();
			// Skips "application" and every name that starts with "lanrenor"; the test is
			// case-sensitive, so "Lanrenor..." is passed on.
			if (APPLICATION_PARAMETER.equals(name) || name.startsWith(SERVER_PARAMETER_PREFIX)) {
				continue;
			}
			// Every other parameter becomes session data under its own name, including callid,
			// _dnis and _ani.
			ved.getControllerData().setSessionData(name, parameter.getValue());
		}

		// The three call parameters are also stored as element data; a parameter that was not
		// passed is skipped rather than stored empty.
		for (int i = 0; i < CALL_PARAMETERS.length; i++) {
			String value = parameters.get(CALL_PARAMETERS[i]);
			if (value != null) {
				ved.setElementData(CALL_PARAMETERS[i], value, 0, true);
			}
		}
	}
}
