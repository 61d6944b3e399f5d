package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.util.IfCondition;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.voiceelement.ConfigHelperInterface;
import com.lanrenor.core.voiceelement.VoiceElementDataInterface;

import javax.servlet.http.HttpServletResponse;

/**
 * The pages of the VoiceXML 2.1 plug-in: those of SpecialCaseHandler, sent with
 * the plug-in's Cache-Control header, and the nomatch handling of the fields that
 * count their nomatches per input mode.
 */
public class SpecialCaseHandlerV21 extends SpecialCaseHandler {

	/** The input mode of the last recognition. */
	private static final String LAST_INPUT_MODE = "application.lastresult$.inputmode";

	/** The form variables counting the nomatches per input mode, and their sum. */
	private static final String DTMF_NOMATCH_COUNT = "dtmf_nomatch";
	private static final String VOICE_NOMATCH_COUNT = "voice_nomatch";
	/**
	 * This is a VoiceXML expression, not a variable name: it reads "dtmf_nomatch + voice_nomatch",
	 * the total nomatches of both modes.
	 */
	private static final String NOMATCH_COUNT = DTMF_NOMATCH_COUNT + " + " + VOICE_NOMATCH_COUNT;

	/** Input mode of a field that takes keys only, and one that takes speech only. */
	private static final int DTMF_ONLY = 1;
	private static final int VOICE_ONLY = 2;

	@Override
	public void setMainDocResponseHeaders(HttpServletResponse resp, String browserType) {
		setCacheControl(resp, browserType);
	}

	@Override
	public void setRootDocResponseHeaders(HttpServletResponse resp, String browserType) {
		setCacheControl(resp, browserType);
	}

	/**
	 * Adds a nomatch catch to a field of a form that declares the dtmf_nomatch and
	 * voice_nomatch counters. Each nomatch adds one to the counter of its input
	 * mode and is written to the VXML log. When the counters reach the maximum,
	 * maxNoMatch and input_mode are submitted; otherwise the caller is prompted
	 * again: through the given action, else the given block, else the field's prompts.
	 *
	 * @param field the field
	 * @param postAction the action run after a nomatch below the maximum, null for none
	 * @param voiceElementData the data of the voice element (not needed here)
	 * @param submitURL the URL submitted to at the maximum
	 * @param maxNomatch the maximum number of nomatches, 0 for no maximum
	 * @param inputMode 1 for keys only, 2 for speech only, else both
	 * @param configHelper the element's setting names (not needed here)
	 * @param reprompt true to queue the field's prompts again before the given action or block
	 * @param returnBlockName the block visited after a nomatch when there is no action, null for none
	 * @throws VException if the catch cannot be built
	 */
	@Override
	public void addNoMatch(VBuiltInField field, VAction postAction, VoiceElementDataInterface voiceElementData,
		String submitURL, int maxNomatch, int inputMode, ConfigHelperInterface configHelper, boolean reprompt,
		String returnBlockName) throws VException {

		VPreference pref = field.voicePreference;
		VEvent event = VEvent.getNew(pref, VEvent.NOMATCH);
		// The catch applies from the first nomatch on. The automatic reprompt is off because the
		// again action below decides whether to reprompt.
		event.addCount(1);
		event.setReprompt(1, false);

		/* Count the nomatch for its input mode, then log it */
		VAction countDtmf = VAction.getNew(pref, VAction.ASSIGN, DTMF_NOMATCH_COUNT, DTMF_NOMATCH_COUNT + " + 1", false);
		VAction countVoice = VAction.getNew(pref, VAction.ASSIGN, VOICE_NOMATCH_COUNT, VOICE_NOMATCH_COUNT + " + 1", false);
		// In a single-mode field only that mode's counter grows. The other counter keeps the value
		// the form gave it.
		if (inputMode == DTMF_ONLY) {
			event.addItem(1, countDtmf);
		} else if (inputMode == VOICE_ONLY) {
			event.addItem(1, countVoice);
		} else {
			VIfGroup counter = VIfGroup.getNew(pref);
			// A mixed-mode field counts a key nomatch as DTMF and every other input mode as voice.
			counter.add(new IfCondition(LAST_INPUT_MODE, IfCondition.VARIABLE, IfCondition.EQUAL, "dtmf", true), countDtmf);
			counter.add(null, countVoice);
			event.addItem(1, counter);
		}
		// The log entry is added before the maximum check, so the submitted log already holds this
		// nomatch. For example, the second one appends "|||nomatch$$$2^^^" followed by the elapsed
		// time.
		event.addItem(1, VAction.getNew(pref, VAction.ASSIGN, VXML_LOG_VARIABLE_NAME, VXML_LOG_VARIABLE_NAME
			+ " + '|||nomatch$$$' + (" + NOMATCH_COUNT + ") + '^^^' + application.getElapsedTime("
			+ ELEMENT_START_TIME_MILLISECS + ")", false));

		/* Below the maximum, prompt again */
		VAction again = VAction.getNew(pref);
		// Without an action or a return block, nothing else would prompt the caller, so a reprompt
		// is forced.
		if (reprompt || (postAction == null && returnBlockName == null)) {
			again.add(VAction.REPROMPT);
		}
		if (postAction != null) {
			again.add(postAction);
		} else if (returnBlockName != null) {
			again.add(VAction.FIELD, returnBlockName);
		}

		// The counters are raised before this test, so with maxNomatch 3 the third nomatch
		// submits. A maxNomatch of 0 or less never submits.
		if (maxNomatch > 0) {
			VAction atMaximum = VAction.getNew(pref, VAction.VARIABLE, "maxNoMatch", "yes", true);
			atMaximum.add(VAction.VARIABLE, "input_mode", LAST_INPUT_MODE, false);
			atMaximum.add(submitURL, VXML_LOG_VARIABLE_NAME + " maxNoMatch input_mode");

			VIfGroup maximum = VIfGroup.getNew(pref);
			maximum.add(new IfCondition(NOMATCH_COUNT, IfCondition.VARIABLE, IfCondition.GREATER_THAN_OR_EQUAL,
				maxNomatch), atMaximum);
			maximum.add(null, again);
			event.addItem(1, maximum);
		} else {
			event.addItem(1, again);
		}
		field.add(event);
	}
}
