/*
 * The element works over two visits. On the first, addXmlBody writes a form whose subdialog calls
 * the configured URI and submits the named return variables back. It then sets a scratch marker
 * and returns no exit state. On the next visit the marker is set, so it reads the submitted
 * variables from the request parameters, stores them, and returns done. getSubdialogURI builds the
 * called URI, appending each URL-encoded parameter pair to the query string. Both visits read the
 * return_variable settings, and must trim them the same way so that the submitted names match the
 * names read back.
 */
package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The Subdialog_Invoke element: calls a VoiceXML subdialog. The values of
 * its "parameter" settings, each written "name=value", are passed on the
 * query string of the subdialog URI. When the subdialog returns, each
 * variable named in a "return_variable" setting is stored as element data of
 * the same name and the element exits with "done".
 */
public class SubdialogInvokeElement extends VoiceElementBase implements LanrenorElement, InternalElement {

	private static final String ELEMENT_NAME = "Subdialog_Invoke";
	private static final String ELEMENT_DESCRIPTION = "Calls a VoiceXML subdialog and stores the values it returns";
	private static final String DISPLAY_FOLDER_NAME = "Subdialog";

	private static final String SUBDIALOG_URI = "subdialog_uri";
	private static final String PARAMETER = "parameter";
	private static final String RETURN_VARIABLE = "return_variable";

	/** The names of the form and of the subdialog in the element's page. */
	private static final String FORM_NAME = "subdialog_invoke";
	/**
	 * The subdialog name is also the prefix of the returned variables. Return variable x is
	 * submitted as sub.x and read back from params under that same key.
	 */
	private static final String SUBDIALOG_NAME = "sub";

	/** The scratch data marking that the subdialog was called. */
	private static final String INVOKED_KEY = "lanrenor_subdialog_invoked";

	private static final String BAD_PARAMETER_ERROR =
		"A Subdialog_Invoke parameter must be written name=value with a non-empty name. The value given was \"";
	private static final String NO_URI_ERROR = "The Subdialog_Invoke element needs a subdialog URI.";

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
			new Setting(SUBDIALOG_URI, "Subdialog URI", "The URI of the VoiceXML subdialog to call.",
				Setting.REQUIRED, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING),
			new Setting(PARAMETER, "Parameter",
				"A parameter passed to the subdialog on its query string, written name=value.",
				Setting.OPTIONAL, Setting.REPEATABLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING),
			new Setting(RETURN_VARIABLE, "Return Variable",
				"The name of a variable returned by the subdialog. Its value is stored as element data of the same name.",
				Setting.OPTIONAL, Setting.REPEATABLE, Setting.SUBSTITUTION_NOT_ALLOWED, Setting.STRING)
		};
	}

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] { new ExitState(ExitState.DONE) };
	}

	@Override
	protected String addXmlBody(VMain vmain, Hashtable params, VoiceElementData ved)
			throws VException, ElementException {
		VoiceElementConfig config = ved.getVoiceElementConfig();
		String[] returnVariables = config.getSettingValues(RETURN_VARIABLE, ved);

		// The marker set below is what tells the second visit apart from the first.
		if (ved.getScratchData(INVOKED_KEY) == null) {
			VPreference pref = ved.getPreference();
			VForm form = VForm.getNew(pref, FORM_NAME);
			VSubdialog subdialog = VSubdialog.getNew(pref, SUBDIALOG_NAME,
				VAction.getNew(pref, VAction.URL, getSubdialogURI(config, ved)));

			StringBuilder namelist = new StringBuilder();
			// Builds a space-separated namelist. For example, return variables "a" and " b" give
			// "sub.a sub.b".
			for (int i = 0; returnVariables != null && i < returnVariables.length; i++) {
				if (namelist.length() > 0) {
					namelist.append(' ');
				}
				namelist.append(SUBDIALOG_NAME).append('.').append(returnVariables[i].trim());
			}
			// With no return variables, the submit action gets a null namelist rather than an
			// empty string.
			subdialog.add(getSubmitVAction(namelist.length() > 0 ? namelist.toString() : null, pref));

			form.add(subdialog);
			vmain.add(form);
			// The marker is set only after the form is added. If building the page throws, for
			// example on a missing URI, the marker stays unset.
			ved.setScratchData(INVOKED_KEY, Boolean.TRUE);
			return null;
		}

		// the subdialog returned
		for (int i = 0; returnVariables != null && i < returnVariables.length; i++) {
			String name = returnVariables[i].trim();
			// Reads the value submitted under sub.<name>. A variable the subdialog did not send
			// back is skipped rather than stored as empty.
			String value = (String) params.get(SUBDIALOG_NAME + '.' + name);
			if (value != null) {
				ved.setElementData(name, value, 0, true);
			}
		}
		return "done";
	}

	/**
	 * Returns the subdialog URI with the parameters added to its query string.
	 */
	private String getSubdialogURI(VoiceElementConfig config, VoiceElementData ved) throws ElementException {
		String uri = config.getSettingValue(SUBDIALOG_URI, ved);
		// A missing or blank URI fails the element on its first visit, before the form is added to
		// the page.
		if (uri == null || uri.trim().isEmpty()) {
			throw new ElementException(NO_URI_ERROR);
		}

		StringBuilder toReturn = new StringBuilder(uri.trim());
		// Uses '&' when the URI already has a query string. For example, "x.vxml?a=1" with
		// parameter b=2 becomes "x.vxml?a=1&b=2", and "x.vxml" becomes "x.vxml?b=2".
		char separator = (toReturn.indexOf("?") < 0) ? '?' : '&';
		String[] parameters = config.getSettingValues(PARAMETER, ved);

		for (int i = 0; parameters != null && i < parameters.length; i++) {
			int equals = parameters[i].indexOf('=');
			// A pair with no '=' or a blank name is refused. The name is trimmed, and the value is
			// everything after the first '=', kept as written.
			String name = (equals < 0) ? "" : parameters[i].substring(0, equals).trim();
			if (name.isEmpty()) {
				throw new ElementException(BAD_PARAMETER_ERROR + parameters[i] + "\".");
			}
			try {
				// The name and value are each URL-encoded as UTF-8, so a space becomes '+' and an
				// '=' or '&' inside a value cannot split the pair.
				toReturn.append(separator)
					.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(parameters[i].substring(equals + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new ElementException(e);
			}
			// Every pair after the first is joined with '&'.
			separator = '&';
		}
		return toReturn.toString();
	}
}
