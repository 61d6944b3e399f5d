/*
 * Generates, over two requests, a dialog that hands the call to a built-in call handoff object,
 * then turns the reported result into an exit state. The first call to addXmlBody reads the PROBE
 * TYPE setting, maps it to a type word, adds a form that runs the handoff and submits its outcome,
 * and marks the session scratch data. The next call finds that mark and reads the submitted
 * outcome. It stores the outcome as the "result" element data and logs it. It exits done only when
 * the outcome equals "done"; any other outcome exits error.
 */
package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VObject;
import com.lanrenor.core.vfc.util.VAction;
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

public class DisconnectCaller extends VoiceElementBase implements ElementInterface 
{
	/**
	 * Also used as the element name and inside the log text of the generated actions.
	 */
	protected static final String ELEMENT_LOG_NAME = "Callback_Disconnect_Caller";
	protected static final String ELEMENT_DESCRIPTION =
			"This custom element is responsible for disconnecting the caller's leg of the call. "
			+ CallbackConstants.NEW_LINE
			+ "The IP leg of the call towards CVP is preserved.";

	/*
	 * Exit states 
	 */
	protected static final String EXIT_STATE_DONE = "done";
	protected static final String EXIT_STATE_ERROR = "error";

	/*
	 * Exit state descriptions
	 */
	protected static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
    protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occurs on disconnect.";

    /**
     * Name of the variable the generated page submits back; the second pass reads it from the
     * request parameters.
     */
    protected static final String RETURN_VAR = "call_outcome";
    /**
     * Substituted when the submitted outcome is missing or blank, so "result" is always set.
     */
    protected static final String CALL_OUTCOME_UNKNOWN = "unknown";

    public String getElementName() 
    {
    	return (ELEMENT_LOG_NAME);
    }

    public String getDisplayFolderName() 
    {
    	return ("Cisco/Callback");
    }

    public String getDescription() 
    {
    	return (ELEMENT_DESCRIPTION);
    }
    
    public Setting [] getSettings() throws ElementException
    {

    	Setting [] settingArray = new Setting[1];

    	settingArray[0] = new Setting(
    				"PROBE TYPE",
    				"Probe Type",
    				"Determines which of three probe messages should be sent to the GW",
    				true, true, false,
    				new String [] {"Disconnect Caller", "Intercept Caller Hangup", "No Intercept Caller Hangup"});
    	// The default maps to the type "disconnect" in addXmlBody.
    	settingArray[0].setDefaultValue("Disconnect Caller");

    	return(settingArray);
    }

    public HashMap getAudioGroups() throws ElementException
    {
    	return (null);
    }

    public String [] getAudioGroupDisplayOrder()
    {
    	return null;
    }

    public ExitState [] getExitStates() throws ElementException
    {
    	ExitState [] exitStateArray = new ExitState[2];

    	// The second pass chooses done only for the exact outcome "done"; every other value,
    	// including "unknown", goes to error.
    	exitStateArray[0] = new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE, EXIT_STATE_DONE_DESCRIPTION);
    	exitStateArray[1] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR, EXIT_STATE_ERROR_DESCRIPTION);

    	return(exitStateArray);
    }

	public ElementData[] getElementData() throws ElementException
	{
		ElementData[] elementDataArray = new ElementData[1];

		// Filled on the second pass with the outcome from RETURN_VAR.
		elementDataArray[0] = new ElementData("result", "Call outcome");

		return(elementDataArray);
	}

	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) throws VException, ElementException 
	{
		VPreference pref = ved.getPreference();

		// If we already sent our request, process the response.
		Boolean process_response = (Boolean)ved.getScratchData("setup_sent");
		// Stays null on the first pass, which returns no exit state.
		String toReturn = null;
		
		// A missing scratch flag means the dialog has not been generated yet in this visit.
		if(process_response == null)
		{
			String type = null;
			VoiceElementConfig cfg = ved.getVoiceElementConfig();
			String setting_probe_type = (String) cfg.getSettingValue("PROBE TYPE", ved);
			// One submit action is shared by the exit handler and the completion block, so both
			// paths post RETURN_VAR back to this element.
			VAction submit_action = getSubmitVAction(RETURN_VAR, pref);

			// Set up the exit handler action.
			VAction ev_submit = VAction.getNew(pref, 18, RETURN_VAR, "disconnect", true);
			ev_submit.add(submit_action);

			// The three checks map each listed setting value to one type word, for example
			// "Intercept Caller Hangup" gives "intercept".
			if("Disconnect Caller".equals(setting_probe_type))
			{
				type = "disconnect";
			}
	    	if("Intercept Caller Hangup".equals(setting_probe_type))
	    	{
	    		type = "intercept";
	    	}
	    	if("No Intercept Caller Hangup".equals(setting_probe_type))
	    	{
	    		type = "nointercept";
	    	}
			
			// Set up a form for the Application Handoff Framework dialog
			VForm handoff_form = VForm.getNew(pref, "start");
			VBlock handoff_init_blk = VBlock.getNew(pref);
			VAction handoff_setup = VAction.getNew(pref, null, null,
					"Callback_Disconnect_Caller, handing off to CC.TCL, type <"
					+ type + '>', false);

			handoff_init_blk.add(handoff_setup);
			handoff_form.add(handoff_init_blk);

			
			// Generate parameters for Application Handoff Framework dialog and run it
 			String handoff_argstr = "'type=" + type + '\'';
 			
				// For type "intercept" the arg-string param is 'type=intercept', in single quotes
				// like the app-uri value.
				VObject handoff_obj = VObject.getNew(pref, "cc",
					"builtin://com.cisco.callhandoff",	null);
				handoff_obj.addParam("return", "true", true);
				handoff_obj.addParam("app-uri", "'builtin://cvp_cc'", true);
				handoff_obj.addParam("arg-string", handoff_argstr, true);

			handoff_obj.setOutsideSubmit(false);
			handoff_form.add(handoff_obj);

			// Set up block handling result of Application Handoff Framework dialog
			VBlock handoff_complete_blk = VBlock.getNew(pref);
			VAction handoff_submit = VAction.getNew(pref, null, null,
					"Callback_Disconnect_Caller, returned from CC.TCL, type < wait <"
					+ type + '>', false);

			// Copies the handoff object's cc.argstring into RETURN_VAR before submitting, so the
			// handed-off application's reply becomes call_outcome.
			handoff_submit.add(18, RETURN_VAR, "cc.argstring", false);
			handoff_submit.add(submit_action);
			handoff_complete_blk.add(handoff_submit);

			handoff_form.add(handoff_complete_blk);

			vxml.add(handoff_form);
			// Without this flag the next request would rebuild the form instead of reading the
			// outcome.
			ved.setScratchData("setup_sent", true);
			return (null);
		}
		else // Handle called dialog exit.
		{
			String call_outcome =
				(String)reqParameters.get(RETURN_VAR);

			// Trimming first means a value of only spaces also becomes "unknown".
			if (call_outcome == null || call_outcome.trim().length() == 0)
				call_outcome = CALL_OUTCOME_UNKNOWN;

			// Element data type 0 = string
			ved.setElementData("result", call_outcome,
					0, true);
			
			// Logs the outcome after any substitution, so a blank reply is logged as "unknown".
			ved.addToLog("result",call_outcome);
			
			if(EXIT_STATE_DONE.equals(call_outcome)) 
			{
				toReturn = EXIT_STATE_DONE;
			}
			else 
			{
				toReturn = EXIT_STATE_ERROR;
			}

			return toReturn;
		}
	}
}
