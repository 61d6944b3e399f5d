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

/**
 * Custom element that runs in two passes, told apart by the "setup_sent" scratch flag. The first
 * pass emits a VoiceXML form that hands off to the builtin call-control app with a wait request
 * and returns null. The second pass reads the submitted "call_outcome" and returns an exit state
 * name.
 */
public class Wait extends VoiceElementBase implements ElementInterface
{
	protected static final String ELEMENT_LOG_NAME = "Callback_Wait";
	protected static final String ELEMENT_DESCRIPTION = "This custom element is responsible for \"sleeping\" in the application for X seconds";
	protected static final String EXIT_STATE_DONE = "done";
	protected static final String EXIT_STATE_ERROR = "error";
	protected static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
	protected static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occured on Wait.";
	
	protected static final int MIN_WAIT_TIME = 0;
	protected static final int MAX_WAIT_TIME = 60;
			
	public String getElementName() {
		return ELEMENT_LOG_NAME;
	}

	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	public String getDisplayFolderName() {
		return "Cisco/Callback";
	}

	public Setting[] getSettings() throws ElementException {
		// The "secs" setting is bounded by MIN_WAIT_TIME and MAX_WAIT_TIME (0 to 60 seconds).
		Setting secs = new Setting("secs", "Wait Time", "Number of seconds to wait.",true, true, false, Integer.valueOf(MIN_WAIT_TIME), Integer.valueOf(MAX_WAIT_TIME));
			Setting[] cfg_settings= new Setting[]{   
			secs
		};		         
		return cfg_settings;
	}

	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	public ExitState[] getExitStates() throws ElementException {
		ExitState[] exitStateArray = new ExitState[2];
		exitStateArray[0] = new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE, EXIT_STATE_DONE_DESCRIPTION);
		exitStateArray[1] = new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR, EXIT_STATE_ERROR_DESCRIPTION);		
		return exitStateArray;
	}

	public ElementData[] getElementData() throws ElementException {
		return null;
	}
	
	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) throws VException, ElementException {
		ved.addToLog(ELEMENT_LOG_NAME, "ELEMENT_ENTRY");

		VPreference pref = ved.getPreference();
		
		// Has this element already sent its handoff? If not, set it up now;
		// otherwise process the response returned from the handoff
		Boolean process_response = ((Boolean)(ved.getScratchData("setup_sent")));
		
		// this variable is used to tell us which exit state to go to, we'll assume 'done'
		// unless we encounter any problems below...
		String toReturn = EXIT_STATE_DONE;		
		
		if ( process_response == null) 
		{
			// Since process_response == null, this is not a response from the handoff, therefore we must
			// initiate the handoff now--
			
			// grab the guid for this call as well as some voice element configuration settings 
			String guid = (String)ved.getSessionData("callid");
			// A missing or blank "callid" ends on the error exit before any form is built, and
			// setup_sent stays unset.
			if (guid == null || guid.trim().length() == 0 )
			{
				// if for some reason we dont have a guid, return error exit state
				toReturn = EXIT_STATE_ERROR;
				
				// populate the message with contextual data
				String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", "callid");
				
				// log error
				ved.logWarning(errorToReturn);

				// exit
				ved.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return toReturn; 
			}
			
			VoiceElementConfig cfg = ved.getVoiceElementConfig();
			int secs = cfg.getIntSettingValue("secs", ved);
						
			// A value above MAX_WAIT_TIME ends on the error exit with no form built and setup_sent
			// unset.
			if ( secs > MAX_WAIT_TIME )
			{
				// if the wait time exceeds the maximum, return error exit state
				toReturn = EXIT_STATE_ERROR;
					
				// populate the message with contextual data
				String errorToReturn = String.format("\"%s\" = \"%s\" is invalid. Please check your configuration.", "Wait Time", String.valueOf(secs));

				// log error
				ved.logWarning(errorToReturn);

				// exit
				ved.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
				return toReturn; 				
			}	
			
			// From here, we know that, in order to proceed, we MUST receive some sort of
			// message from the handoff, so regardless of what happens
			// after here, we will at least set up a submit action to ensure 
			// a submit is reached at some point...
			VAction submit_action = getSubmitVAction( "call_outcome", pref );					
			
			// install an event handler that sets the outcome to 'disconnect' and submits
			VAction ev_submit = VAction.getNew(pref, 18, "call_outcome", "disconnect", true);		
			// The event handler ends with the same submit as the normal path, so "call_outcome" is
			// still sent, carrying "disconnect".
			ev_submit.add( submit_action );
						
			// this is the 'state machine' that will drive the life of this custom element/application	
			VForm handoff_form = VForm.getNew(pref, "start" );		
				
			// this will send the logging message into the audit log that shows that the 
			// custom element was setup properly
			VBlock handoff_init_blk = VBlock.getNew(pref);
			// Keep this text in step with the "returned from" line below so the two audit entries
			// pair up.
			VAction handoff_setup = VAction.getNew(pref, null, null, ELEMENT_LOG_NAME + ", handing off to CC.TCL, type < wait >, secs <" + secs + '>', false );
			handoff_init_blk.add(handoff_setup);
			handoff_form.add(handoff_init_blk);				
									
			// Example: guid "G1" and secs 10 give 'guid=G1 type=wait secs=10'. The single quotes
			// make it a string literal, like the app-uri value.
			String argstr = "";						
			argstr = "'guid=" + guid;				
			argstr += " type=wait";
			argstr += " secs=" + secs;
			argstr += '\'';

			VObject handoff_obj = VObject.getNew(pref, "cc", "builtin://com.cisco.callhandoff", null );
			handoff_obj.addParam("return", "true", true );	
			handoff_obj.addParam("app-uri", "'builtin://cvp_cc'", true );	
			handoff_obj.addParam("arg-string", argstr, true );			
			handoff_obj.setOutsideSubmit(false);
			handoff_form.add(handoff_obj);
							
			// when the handoff object returns, it will put us in the handoff_complete_blk
			// which will take the result of the handoff and set the output
			// param appropriately
			// Also note that this element performs a 2nd log command prior to set the output parameter,
			// which will then cause the audit log to read something like:
			//
			// Callback_Wait, handing off to CC.TCL, type < wait >, secs <10>
			// Callback_Wait, returned from CC.TCL, type < wait >, secs <10>
			//
			VBlock handoff_complete_blk = VBlock.getNew(pref);
			VAction handoff_submit = VAction.getNew(pref, null, null, ELEMENT_LOG_NAME + ", returned from CC.TCL, type < wait >, secs <" + secs + '>', false );	
			// Copies the handoff's returned cc.argstring into "call_outcome" before submitting.
			// Only "done" or "error" pass through unchanged on the second pass.
			handoff_submit.add(18, "call_outcome", "cc.argstring", false);
			handoff_submit.add( submit_action );
					 
			handoff_complete_blk.add(handoff_submit);			
			handoff_form.add(handoff_complete_blk);
						 					
			// add this form--otherwise we will have no clue where to go next...
			vxml.add(handoff_form);							
							
			// Set only after the form is added, so a pass that returned early never counts as a
			// sent handoff.
			ved.setScratchData("setup_sent", true);
			return null;
		}
		else
		{
			// Process the handoff's response, which is submitted back to us
			// in the 'call_outcome' request parameter
			String call_outcome = (String)reqParameters.get( "call_outcome" );
						
			// if the call_outcome is null, assign it "unknown", this code shouldnt get hit...
			if (call_outcome == null)
			{
				call_outcome = "unknown";
			}							
			
			// verify the result returned to us, then set the output param
			if (EXIT_STATE_DONE.equals(call_outcome) || EXIT_STATE_ERROR.equals(call_outcome))
			{
				toReturn = call_outcome;	
			}
			else
			{
				toReturn = EXIT_STATE_ERROR;
				ved.logWarning(ELEMENT_LOG_NAME + " - probe returned: \"" + call_outcome + '"');
			}
			
			ved.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
			return toReturn; 
		}
	}
}
