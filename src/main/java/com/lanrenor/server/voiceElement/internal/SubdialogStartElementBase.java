package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.util.ParameterMap;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.VoiceElementResult;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The common part of the elements that start an application called as a
 * VoiceXML subdialog. The calling document passes its parameters on the
 * request that starts the application; the element keeps them and exits
 * at once with "done", producing no VoiceXML.
 */
abstract class SubdialogStartElementBase extends VoiceElementBase
		implements LanrenorElement, InternalElement {

	/** The scratch data holding the parameters of the request. */
	private static final String PARAMETERS_KEY = "lanrenor_subdialog_parameters";

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] { new ExitState(ExitState.DONE) };
	}

	/**
	 * Keeps the parameters of the request for the element's body, then
	 * handles the request as any voice element.
	 */
	@Override
	public VoiceElementResult service(HttpServletRequest req, HttpServletResponse resp)
			throws LanrenorException {
		// With false, no session is created here. Without one, nothing is kept and the body sees
		// an empty map.
		HttpSession session = req.getSession(false);
		if (session != null) {
			LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			// Names are kept in the order the request gives them.
			Enumeration<String> names = ParameterMap.get(req).getParameterNames();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				parameters.put(name, ParameterMap.getParameter(req, name));
			}
			// Stored before super.service handles the request, so the body can read them under the
			// same key.
			ControllerData.get(session).setScratchData(PARAMETERS_KEY, parameters);
		}
		return super.service(req, resp);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected String addXmlBody(VMain vmain, Hashtable params, VoiceElementData ved)
			throws VException, ElementException {
		Map<String, String> parameters = (Map<String, String>) ved.getScratchData(PARAMETERS_KEY);
		// Removed at once, so a later visit never sees the parameters of an earlier request.
		ved.removeScratchData(PARAMETERS_KEY);
		if (parameters == null) {
			// A missing entry becomes an empty map, so storeParameters never receives null.
			parameters = new LinkedHashMap<String, String>();
		}
		storeParameters(parameters, ved);
		// Exits at once with "done" and produces no VoiceXML.
		return "done";
	}

	/**
	 * Stores the parameters passed by the calling document.
	 *
	 * @param parameters the request parameters, by name.
	 * @param ved the data of the element.
	 * @throws ElementException if a parameter cannot be stored.
	 */
	abstract void storeParameters(Map<String, String> parameters, VoiceElementData ved)
			throws ElementException;
}
