package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.VoiceElementBase;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common part of the elements that end an application called as a
 * VoiceXML subdialog. The element's page declares one variable per value to
 * return and hands them back to the calling document with a
 * &lt;return namelist="..."/&gt;. The application is left, so the element has
 * no exit state.
 */
abstract class SubdialogReturnElementBase extends VoiceElementBase
		implements LanrenorElement, InternalElement {

	/** The name of the form of the element's page. */
	private static final String FORM_NAME = "subdialog_return";

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] {};
	}

	@Override
	protected String addXmlBody(VMain vmain, Hashtable params, VoiceElementData ved)
			throws VException, ElementException {
		VPreference pref = ved.getPreference();
		VForm form = VForm.getNew(pref, FORM_NAME);
		StringBuilder namelist = new StringBuilder();

		Iterator<Map.Entry<String, String>> it = getReturnValues(ved).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> value = it.next();
			// the value becomes an ECMAScript string literal
			String literal = value.getValue().replace("\\", "\\\\").replace("'", "\\'");
			form.add(value.getKey(), literal, true, false);
			if (namelist.length() > 0) {
				namelist.append(' ');
			}
			// Names follow the map's order, joined by single spaces. With no values the namelist
			// is empty.
			namelist.append(value.getKey());
		}

		VBlock block = VBlock.getNew(pref);
		block.add(VAction.getNew(pref, VAction.RETURN, namelist.toString()));
		form.add(block);
		vmain.add(form);

		// No exit state: the return hands control back to the calling document.
		return null;
	}

	/**
	 * Returns the values to hand back to the calling document.
	 *
	 * @param ved the data of the element, with its configuration.
	 * @return the values by variable name, in the order to return them.
	 * @throws ElementException if the configuration cannot be read.
	 */
	abstract LinkedHashMap<String, String> getReturnValues(VoiceElementData ved)
			throws ElementException;
}
