/*
 * Hands the call off to a built-in video connect application, then reads the handoff outcome on
 * the next request. addXmlBody runs twice per visit. On the first pass, with no "handed_off"
 * scratch flag, it reads the three settings, builds the handoff form through build_handoff_vxml
 * and returns null so that page is served. On the second pass it parses the submitted "xfer_data"
 * string into element data and an exit state. catch_block adds disconnect handlers that submit
 * xfer_data as it stands.
 */
package com.cisco.cvp.vxml.custelem;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VObject;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * This custom element connects a caller to a video media server and
 * collects DTMF input from the caller.
 */
public class VideoConnect extends VoiceElementBase implements ElementInterface {

	public String getElementName() {
		return "VideoConnect";
	}
	
	public String getDescription() {
		return "Connect caller to video media server and collect caller DTMF input";
	}
	
	public String getDisplayFolderName() {
		return "Video";
	}
	
	/**
	 * Only video_dn is required; all three settings allow variables and multiple values, following
	 * the argument order noted in SilenceStripper.
	 */
	public Setting[] getSettings() throws ElementException {
		// Settings in order of display
		Setting dst = new Setting("video_dn", "Video Media Server DN", "Video media server destination number. Example: 5000",
			true, true, true, 3);
		Setting pat = new Setting("match_digits", "Digit Match Pattern", "Pattern to use for matching incoming digit collection. Leave blank for no digit collection. Example: 600.",
			false, true, true, 3);
		Setting nit = new Setting("no_input_timeout", "No-input Timeout", "Maximum time (secs) to wait for caller input (default: no timeout). Example: 15",
				false, true, true, 3);
		   
		Setting[] cfg_settings = {dst, pat, nit};
		return cfg_settings;
	}

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}
	
	public String[] getAudioGroupDisplayOrder() {
		return null;
	}
	
	public ExitState[] getExitStates() throws ElementException {
		final ExitState endmed = new ExitState("end_of_media", "end_of_media", "Video completed");
		final ExitState input = new ExitState("caller_input", "caller_input", "Caller input collected");
		final ExitState noinput = new ExitState("no_input", "no_input", "Caller input timed-out");		
		final ExitState error = new ExitState("error", "error", "Error connecting to video media server");		
		final ExitState hangup = new ExitState("caller_hangup", "caller_hangup", "Caller has disconnected");
		
		ExitState[] exitStateArray = { endmed, input, noinput, error, hangup };
		return exitStateArray;
	}

	public ElementData[] getElementData() throws ElementException {
		final ElementData rspdig = new ElementData("callerdtmf", "Digits entered by caller");
		final ElementData result = new ElementData("result", "Video call outcome");
		
		ElementData[] elemDataArray = { rspdig, result };
		return elemDataArray;
	}

	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) throws VException, ElementException {
		VPreference pref = ved.getPreference();
		String exit_state = null;
		// The null check separates the first pass from the return trip, because the flag is set
		// only after the handoff page is built.
		Boolean process_response = (Boolean)ved.getScratchData("handed_off");		
		if (process_response == null) {
			// construct the call handoff
			VoiceElementConfig cfg = ved.getVoiceElementConfig();
			String dst = cfg.getSettingValue("video_dn", ved);
			String pat = cfg.getSettingValue("match_digits", ved);
			String nit = cfg.getSettingValue("no_input_timeout", ved);
			
			// Settings left unset are omitted. For example, dst 5000, pat 600 and nit 15 give
			// "dest=5000 pattern=600 noinput=15", while only dst 5000 gives "dest=5000".
			String argstr = "dest=" + dst;
			if (pat != null)
				argstr += " pattern=" + pat;
			if (nit != null)
				argstr += " noinput=" + nit;
			
			build_handoff_vxml(vxml, pref, argstr, "caller_hangup");

			ved.setScratchData("handed_off", true);
			// A null exit state keeps the element active so the handoff page is rendered and the
			// next request returns here.
			return null;
		} else {
			// process the handoff results
			String transfer_outcome = (String)reqParameters.get("xfer_data");
			if (transfer_outcome == null)
				transfer_outcome = "unknown";

			// The expected shape is outcome;key:value;... For example,
			// "caller_input;callerdtmf:123" gives the outcome caller_input and stores
			// callerdtmf=123. Tokens that do not split into exactly two parts on ':' are skipped.
			// split always yields at least one token, so rsptoken[0] exists even for an empty
			// string.
			String[] rsptoken = transfer_outcome.split(";");
			transfer_outcome = rsptoken[0];
			for (int i = 1; i < rsptoken.length; i++) {
				String[] kv = rsptoken[i].split(":");
				if (kv.length == 2)
					ved.setElementData(kv[0], kv[1], 0, true);
			}
			
			// Any other outcome, including "unknown" when xfer_data was absent, takes the error
			// exit. The raw outcome is still stored in result below.
			if (transfer_outcome.equals("end_of_media") ||
				transfer_outcome.equals("caller_input") ||
				transfer_outcome.equals("no_input") ||
				transfer_outcome.equals("caller_hangup")) {
				exit_state = transfer_outcome;
			} else {
				exit_state = "error";
			}
			ved.setElementData("result", transfer_outcome, 0, true);
		}

		return exit_state;
	}
	
	private void build_handoff_vxml(VMain vxml, VPreference pref, String transfer_params, String default_result) throws VException {
		VForm handoff_form = VForm.getNew(pref, "start");
		
		// xfer_data starts as default_result ("caller_hangup"), so a disconnect caught before the
		// object returns submits that value.
		handoff_form.add("xfer_params", transfer_params, true, false);
		handoff_form.add("xfer_data", default_result, true, true);

		handoff_form.add(catch_block(pref, "telephone.disconnect.com.cisco.callhandoff"));
		handoff_form.add(catch_block(pref, "connection.disconnect"));

		VObject handoff_obj = VObject.getNew(pref,
				"videoconnect",
				"builtin://com.cisco.callhandoff",
				null);
		handoff_obj.addParam("return", "true", true);
		handoff_obj.addParam("app-uri", "'builtin://cvp_videoconnect'", true);
		// arg-string names the xfer_params form variable, which carries the dest/pattern/noinput
		// string built in addXmlBody.
		handoff_obj.addParam("arg-string", "xfer_params", true);
		handoff_obj.setOutsideSubmit(false);

		handoff_form.add(handoff_obj);

		VBlock handoff_complete_blk = VBlock.getNew(pref);
		// After the object returns, xfer_data takes the object's argstring before the submit, and
		// addXmlBody parses that value on the next request.
		handoff_complete_blk.add(VAction.getNew(pref, 20, "xfer_data", "videoconnect.argstring", false));
		handoff_complete_blk.add(getSubmitVAction(null, pref));
		handoff_form.add(handoff_complete_blk);

		vxml.add(handoff_form);
	}
	
	/**
	 * Each handler fires on the first occurrence of its event without reprompting and submits
	 * xfer_data, whose value at that point is still the default outcome unless the object already
	 * returned.
	 */
	private VEvent catch_block(VPreference pref, String event_name) throws VException {
		VEvent ev = VEvent.getNew(pref, event_name);
		VAction submit_action = getSubmitVAction("xfer_data", pref);
		ev.addCount(1);
		ev.setReprompt(1, false);
		ev.addItem(1, submit_action);
		return ev;
	}
}
