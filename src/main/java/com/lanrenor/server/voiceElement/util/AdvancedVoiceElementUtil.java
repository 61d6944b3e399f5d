package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.IfCondition;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.HashMap;
import java.util.List;

/**
 * Static builders for a voice element form: a field with no match, no input and help events and
 * utterance bookkeeping, returned with its form in a map.
 */
public class AdvancedVoiceElementUtil
{
	// Variables used with this class
	public static final int STANDARD_NO_MATCH = 0;
	/**
	 * doBaseVxml compares the form type with DERIVED_NO_MATCH to choose plugin no match and
	 * derived no input handling.
	 */
	public static final int DERIVED_NO_MATCH = 1;
	public static final int OMIT_NO_MATCH = 2;	
	
	public static final int STANDARD_NO_INPUT = 3;
	public static final int DERIVED_NO_INPUT = 4;
	public static final int OMIT_NO_INPUT = 5;	
	
	// Keys of the returned map and the default form name
	public static final String FORM = "form";
	public static final String FORM_NAME = "mainForm";

	public static final String FIELD = "field";	
	private static final String DEFAULT_NOINPUT_TIMEOUT = "5s";
	
	/**
	 * Twelve DTMF keys, used both as keys and as values of the inline grammar. Any array passed
	 * alongside must have the same length.
	 */
	private static String[] DTMF_START_GRAMMAR = {"0", "1", "2", "3", "4",
		"5", "6", "7", "8", "9", "#", "*"};

	/**
	 * Utility method for creating the vxml for the form
	 *
	 * @param vxml VMain
	 * @param field VBuiltInField
	 * @param ved VoiceElementData
	 * @param initialAudioGroupName String
	 * @param defaultMaxNomatch int
	 * @param defaultMaxNoinput int
	 * @param submitURL String
	 * @param inputMode int
	 * @param formType int
	 * @param confidence String
	 * @param ch ConfigHelper
	 * @return HashMap
	 * @throws VException
	 * @throws ElementException
	 */
	public static HashMap doBaseVxml(VMain vxml, VBuiltInField field,
									 VoiceElementData ved,
									 String initialAudioGroupName,
									 int defaultMaxNomatch,
									 int defaultMaxNoinput,
									 String submitURL, int inputMode,
									 int formType, String confidence,
									 ConfigHelper ch) throws VException,
															 ElementException
	{
		// Resolves the group and delegates to the AudioGroup overload. The form is therefore named
		// "start" or FORM_NAME, and a group that is not found raises the generic message without
		// its name.
		VoiceElementConfig config = ved.getVoiceElementConfig();
		VoiceElementConfig.AudioGroup initialAudioGroup =
			config.getAudioGroup(initialAudioGroupName, 1);
		return doBaseVxml(vxml, field, ved, initialAudioGroup, defaultMaxNomatch, defaultMaxNoinput, submitURL, inputMode, formType, confidence, ch);
	}
	
	/**
	 * Utility method for creating the vxml for the form
	 *
	 * @param vxml VMain
	 * @param field VBuiltInField
	 * @param ved VoiceElementData
	 * @param initialAudioGroupName String
	 * @param defaultMaxNomatch int
	 * @param defaultMaxNoinput int
	 * @param submitURL String
	 * @param inputMode int
	 * @param formType int
	 * @param confidence String
	 * @param ch ConfigHelper
	 * @param formName String
	 * @return HashMap
	 * @throws VException
	 * @throws ElementException
	 */
	public static HashMap doBaseVxml(VMain vxml, VBuiltInField field,
									 VoiceElementData ved,
									 String initialAudioGroupName,
									 int defaultMaxNomatch,
									 int defaultMaxNoinput,
									 String submitURL, int inputMode,
									 int formType, String confidence,
									 ConfigHelper ch, String formName) throws VException,
															 ElementException
	{
		VPreference pref = ved.getPreference();
		VoiceElementConfig config = ved.getVoiceElementConfig();
		
		VProperty prop = vxml.getProperties();
		prop.addDtmfTerminationCharacter();
		// Every overload puts the termination character and DEFAULT_NOINPUT_TIMEOUT on the whole
		// document before building the form.
		prop.add(9,DEFAULT_NOINPUT_TIMEOUT);

		// general form property settings
		VoiceElementUtil.addConfidenceProperty(vxml, inputMode, confidence, confidence);

		// main form for voice element
		// variable declarations
		VForm form = VForm.getNew(pref, formName);
		// These counters start at "0" and are raised by the event actions. Their names must match
		// the count variable names given to the events, such as noinput_count in addNoInput.
		form.add("dtmf_nomatch", "0");
		form.add("voice_nomatch", "0");
		form.add("noinput_count", "0");

		// main form for voice element
		VoiceElementConfig.AudioGroup initialAudioGroup = config.getAudioGroup(initialAudioGroupName, 1);
		
		// The properties are already on vxml at this point, so a missing group throws with vxml
		// changed but no form added.
		if(initialAudioGroup != null)
		{
			form.add(VoiceElementUtil.getInitialAudioGroupLogBlock(pref, null, initialAudioGroup.getName(), field.getName()));
			field.setPromptCount(1,	initialAudioGroup.constructAudio(ved));
			
			// Derived forms get their no match handling from the browser plugin. A
			// LanrenorException there is swallowed, and the field then gets no no match event from
			// this method.
			if(formType == AdvancedVoiceElementUtil.DERIVED_NO_MATCH)
			{
				String browser = ved.getPreference().getBrowserType();
				try
				{
					PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler()
						.addNoMatch(field, null, ved, submitURL, defaultMaxNomatch, inputMode, ch, false, null);
				}
				catch(LanrenorException ae2)
				{
					// do nothing
				}                                                              
			}
			else
			{
				// custom no match event on field
				NoMatchPromptCustom nomatch = new NoMatchPromptCustom(ved,
					ch.getNomatchAudioGroup(formType, inputMode),
					ch.getMaxNomatchCount(formType), submitURL,
					defaultMaxNomatch, field.getName());

				field.add(nomatch.getEvent());
			}
 			
			
			// Derived forms build the counted no input event from the derived settings. Other
			// types use NoInputPrompt with the settings for their form type.
			if (formType == AdvancedVoiceElementUtil.DERIVED_NO_MATCH)
			{               
				addNoInput(field, ved, submitURL, defaultMaxNoinput, 
						   inputMode, ch, null);
			}
			else
			{
				// standard no input event on field  
				NoInputPrompt noinput = new NoInputPrompt(ved,
					ch.getNoinputAudioGroup(formType, inputMode), 
					ch.getMaxNoinputCount(formType), submitURL,
					defaultMaxNoinput);                    

				field.add(noinput.getEvent());
			}
			
			List list = config.getAudioGroupList(ch.getHelpAudioGroup(formType,
											inputMode));
		
			// The help event is added only when the configured help group has at least one entry.
			if(list.size() > 0)
			{
				HelpPrompt help = new HelpPrompt(ved,
							 ch.getHelpAudioGroup(formType, inputMode));
				field.add(help.getEvent());
			}

			field.add(VoiceElementUtil.getUtteranceInteractionAssignment(
						   field.getName() + "$.utterance",
						   field.getName() + "$.inputmode",
						   field.getName(),
						   field.getName() + "$.confidence",
						   pref
						   ));

			// record the input mode of the field
			VAction asV = VAction.getNew(pref, 18, "input_mode",
											field.getName() + "$.inputmode",
											false);
			field.add(asV);

			form.add(field);
			vxml.add(form);

			// Callers read the result by FORM and FIELD. The map holds nothing else.
			HashMap h = new HashMap();
			h.put(FORM, form);
			h.put(FIELD, field);
			return h;
		}
		else
		{
			throw new ElementException("The " + initialAudioGroupName + " audio group is required for voice element.");
		}
	}

	/**
	 * Utility method for creating the vxml for the form
	 *
	 * @param vxml VMain
	 * @param field VBuiltInField
	 * @param ved VoiceElementData
	 * @param initialAudioGroup AudioGroup
	 * @param defaultMaxNomatch int
	 * @param defaultMaxNoinput int
	 * @param submitURL String
	 * @param inputMode int
	 * @param formType int
	 * @param confidence String
	 * @param ch ConfigHelper
	 * @return HashMap
	 * @throws VException
	 * @throws ElementException
	 */
	public static HashMap doBaseVxml(VMain vxml, VBuiltInField field,
									 VoiceElementData ved,
									 VoiceElementConfig.AudioGroup initialAudioGroup,
									 int defaultMaxNomatch,
									 int defaultMaxNoinput,
									 String submitURL, int inputMode,
									 int formType, String confidence,
									 ConfigHelper ch) throws VException,
															 ElementException
	{
		VPreference pref = ved.getPreference();
		VoiceElementConfig config = ved.getVoiceElementConfig();
		
		VProperty prop = vxml.getProperties();
		prop.addDtmfTerminationCharacter();
		prop.add(9,DEFAULT_NOINPUT_TIMEOUT);

		// general form property settings
		VoiceElementUtil.addConfidenceProperty(vxml, inputMode, confidence, confidence);

		// main form for voice element
		// variable declarations
		VForm form = VForm.getNew(pref, "start");

		// The form keeps the name "start" unless a unique name format is set, in which case it
		// becomes FORM_NAME.
		if (form.getUniqueFormNameFormat() != null) {
			  form.setName(FORM_NAME);
		}

		form.add("dtmf_nomatch", "0");
		form.add("voice_nomatch", "0");
		form.add("noinput_count", "0");

		if(initialAudioGroup != null)
		{
			form.add(VoiceElementUtil.getInitialAudioGroupLogBlock(pref, null, initialAudioGroup.getName(), field.getName()));
			field.setPromptCount(1,	initialAudioGroup.constructAudio(ved));

			if(formType == AdvancedVoiceElementUtil.DERIVED_NO_MATCH)
			{
				String browser = ved.getPreference().getBrowserType();
				try
				{
					PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler()
						.addNoMatch(field, null, ved, submitURL, defaultMaxNomatch, inputMode, ch, false, null);
				}
				catch(LanrenorException ae2)
				{
					// do nothing
				}                                                              
			}
			else
			{
				// custom no match event on field
				NoMatchPromptCustom nomatch = new NoMatchPromptCustom(ved,
					ch.getNomatchAudioGroup(formType, inputMode),
					ch.getMaxNomatchCount(formType), submitURL,
					defaultMaxNomatch, field.getName());

				field.add(nomatch.getEvent());
			}
			
			if (formType == AdvancedVoiceElementUtil.DERIVED_NO_MATCH)
			{               
				addNoInput(field, ved, submitURL, defaultMaxNoinput, 
						   inputMode, ch, null);
			}
			else
			{
				// standard no input event on field                                    
				NoInputPrompt noinput = new NoInputPrompt(ved,
					ch.getNoinputAudioGroup(formType, inputMode), 
					ch.getMaxNoinputCount(formType), submitURL,
					defaultMaxNoinput);                    

				field.add(noinput.getEvent());
			}

			List list = config.getAudioGroupList(ch.getHelpAudioGroup(formType,
											inputMode));
		
			if(list.size() > 0)
			{
				HelpPrompt help = new HelpPrompt(ved,
							 ch.getHelpAudioGroup(formType, inputMode));
				field.add(help.getEvent());
			}

			field.add(VoiceElementUtil.getUtteranceInteractionAssignment(
						   field.getName() + "$.utterance",
						   field.getName() + "$.inputmode",
						   field.getName(),
						   field.getName() + "$.confidence",
						   pref
						   ));

			// record the input mode of the field
			VAction asV = VAction.getNew(pref, 20, "input_mode",
											field.getName() + "$.inputmode",
											false);
			// This overload uses action code 18 only for STANDARD_NO_MATCH and 20 otherwise. The
			// overload taking formName always uses 18.
			if (formType == AdvancedVoiceElementUtil.STANDARD_NO_MATCH) {
			  asV = VAction.getNew(pref, 18, "input_mode",
										   field.getName() + "$.inputmode",
										   false);
			}
			field.add(asV);

			form.add(field);
			vxml.add(form);

			HashMap h = new HashMap();
			h.put(FORM, form);
			h.put(FIELD, field);
			return h;
		}
		else
		{
			throw new ElementException("The initial audio group is required for voice element.");
		}
	}

	/**
	 * Utility method for adding the VEvent for No input to the field
	 *
	 * @param field VBuiltInField
	 * @param ved VoiceElementData
	 * @param submitURL String
	 * @param defaultMaxNoinput int
	 * @param inputMode int
	 * @param ch ConfigHelper
	 * @param initialAudioGroupBlockName String
	 * @throws VException
	 * @throws ElementException
	 */
	public static void addNoInput(VBuiltInField field, 
								  VoiceElementData ved, 
								  String submitURL,
								  int defaultMaxNoinput,
								  int inputMode,
								  ConfigHelper ch,
								  String initialAudioGroupBlockName
								  ) throws VException,
                                           ElementException 
	{		                                                       		                     		
		VPreference pref = ved.getPreference();		
		VoiceElementConfig config = ved.getVoiceElementConfig();
		
		// The maximum comes from the setting named by ch.getMaxNoinputCount(DERIVED_NO_MATCH),
		// falling back to defaultMaxNoinput. This event always uses the derived settings, whatever
		// the caller's form type.
		int maxNoinputCount = config.getIntSettingValue(
			ch.getMaxNoinputCount(DERIVED_NO_MATCH), defaultMaxNoinput, ved);
				
		// The increment goes in before addEventAudioGroups appends its branches, so the branch
		// conditions see the new count. The first no input is checked with noinput_count at 1.
		VEvent mEvent = VEvent.getNew(pref, 1);
		mEvent.addCount(1);
		VAction nAct = VAction.getNew(pref, 20, "noinput_count",
				"noinput_count + 1", false);
		mEvent.addItem(1, nAct);								
		addEventAudioGroups(mEvent, field, ch.getNoinputAudioGroup(DERIVED_NO_MATCH, inputMode),
			maxNoinputCount, defaultMaxNoinput, submitURL, "noinput_count", "maxNoInput", null, ved, pref,
			initialAudioGroupBlockName);
		field.add(mEvent);									
	}

	/**
	 * Utility method for adding the Event to the field
	 *
	 * @param field VBuiltInField
	 * @param ved VoiceElementData
	 * @param eventName String
	 * @param submitURL String
	 * @param maxCount int
	 * @param defaultMaxCount int
	 * @param audioGroupConfigName String
	 * @param countVarName String
	 * @throws VException
	 * @throws ElementException
	 */
	public static void addCustom(VBuiltInField field, VoiceElementData ved, 
								 String eventName, String submitURL,
								 int maxCount, int defaultMaxCount, 
								 String audioGroupConfigName, 
								 String countVarName)
		throws VException, ElementException
	{
		VPreference pref = ved.getPreference();
		VEvent mEvent = VEvent.getNew(pref, eventName);
		mEvent.addCount(1);	

	    // no match in DTMF input mode
		mEvent.addItem(1,VAction.getNew(pref, 20,
										"input_mode", "dtmf", true));  
	    // countVarName must name a numeric form variable, such as dtmf_nomatch or voice_nomatch
	    // declared with "0" in doBaseVxml.
	    VAction dAct = VAction.getNew(pref, 20, countVarName,
                          countVarName + " + 1", false); 
		mEvent.addItem(1,dAct); 

		// inputMode is null here, so no branch tests input_mode, and "maxNoMatch" is the indicator
		// set once the maximum is reached.
		addEventAudioGroups(mEvent, field, audioGroupConfigName, maxCount,
			defaultMaxCount, submitURL, countVarName, "maxNoMatch", null, ved,
			pref, null);
		field.add(mEvent);
	}
	
	/**
	 * Adds the audio groups of an event as conditional prompts to the event
	 *
	 * @param event
	 * @param field
	 * @param audioGroupName
	 * @param maxCount
	 * @param defaultMaxCount
	 * @param submitURL
	 * @param countVarName
	 * @param maxEventIndicator
	 * @param inputMode
	 * @param ved
	 * @param pref
	 * @param initialAudioGroupBlockName
	 * @throws VException
	 * @throws ElementException
	 */
	public static void addEventAudioGroups(VEvent event, VBuiltInField field, 
			String audioGroupName, int maxCount, int defaultMaxCount,
			String submitURL, String countVarName, String maxEventIndicator,
			String inputMode, VoiceElementData ved, VPreference pref,
			String initialAudioGroupBlockName) throws VException, ElementException
	{
		event.addItem(1,VAction.getNew(pref, 20, "input_mode_flag", 
		    			"false", true));           
		
		VIfGroup ifG = VIfGroup.getNew(pref);	
		VoiceElementConfig config = ved.getVoiceElementConfig();
		List pgList = config.getAudioGroupList(audioGroupName);

		// Reprompt starts off because the branches play their own audio. It is switched on only in
		// the no-group cases below.
		event.setReprompt(1, false);
		
		// Two actions are built from the same group name. mFinalAction also sets maxEventIndicator
		// to "yes" and submits input_mode, the indicator and lanrenor_vxmlLog to submitURL.
		// mAction carries only the group assignment.
		VAction mFinalAction = VoiceElementUtil.getAudioGroupInteractionAssignment(audioGroupName, pref);
		
		mFinalAction.add(18, maxEventIndicator, "yes", true);
		mFinalAction.add(submitURL, "input_mode " + 
						 maxEventIndicator + " " + "lanrenor_vxmlLog");

		VAction mAction = VoiceElementUtil.getAudioGroupInteractionAssignment(audioGroupName, pref);	

	    // Walks the groups in order and stops at the last group or at the group at position
	    // maxCount, whichever comes first, so groups past maxCount are never rendered. Example:
	    // five groups with maxCount 3 give groups 1 and 2 mAction and group 3 mFinalAction, and
	    // groups 4 and 5 are skipped. A maxCount of zero or less never equals i + 1, so then every
	    // group is walked.
	    VoiceElementConfig.AudioGroup pg = null;
	    
	    // Processing the AudioGroup objects
		for(int i=0; i < pgList.size(); i++)
		{
			pg = (VoiceElementConfig.AudioGroup)pgList.get(i);
	          
			IfCondition pgCond = new IfCondition(countVarName, 1, 4,
				 pg.getAudioGroupCount());  

			if (inputMode != null)
			{
				pgCond.addANDCondition("input_mode", 1, 4,
					inputMode, true);
			}
	
			// Earlier groups get only mAction and the loop moves on; just the stopping group falls
			// through to the branches below.
			if (i + 1 != pgList.size() && maxCount != i + 1)
			{
				ifG.add(pgCond, pg.constructAudio(ved), mAction);
				continue;
			}

			// last audio group handled, or maximum count reached
			if (maxCount > 0 && (maxCount == i + 1))
			{
				ifG.add(pgCond, pg.constructAudio(ved), mFinalAction);
			}
			else
			{
				// Reached only when the stopping group is the last one and maxCount is not hit on
				// it. It gets a condition on its own count, plus a clause on maxCount when
				// maxCount lies above that count.
				IfCondition cond = new IfCondition(countVarName, 1, 3, pg.getAudioGroupCount());

				if (maxCount > pg.getAudioGroupCount())
				{
				    cond.addANDCondition(countVarName, 1, 0, maxCount);
				}

				if (inputMode != null)
				{
				    cond.addANDCondition("input_mode", 1, 4, inputMode, true);               
				}

				ifG.add(cond, pg.constructAudio(ved), mAction);
			}
			break;
		} 
 
		if(pgList.size() > 0)
		{
			// This is always the last group in the list, even when the loop stopped earlier at
			// maxCount. Example: groups counted 1 and 2 with maxCount 4 add one more branch that
			// replays group 2's audio with mFinalAction under the condition built on 4.
			pg = (VoiceElementConfig.AudioGroup)pgList.get(pgList.size() -1);

			// counts beyond the maximum trigger the final action
			if (maxCount > pg.getAudioGroupCount())
			{
				IfCondition cond = new IfCondition(countVarName, 
												   1, 
												   3,
												   maxCount);

				if (inputMode != null)
				{
					cond.addANDCondition("input_mode", 1, 
										 4, inputMode, true);
				}				
				ifG.add(cond, pg.constructAudio(ved), mFinalAction);
			}
			event.addItem(1,ifG);

		}
		else if (maxCount > 0)
		{			
			// business logic cases in which the maxCount exceeded.
			IfCondition cond = new IfCondition(countVarName, 1,
										   3, maxCount);
			ifG.add(cond, null, mFinalAction);
			event.setReprompt(1, true);
			event.addItem(1,ifG);

			if (initialAudioGroupBlockName != null)
			{
				VAction repromptAction = VAction.getNew(pref,
														4,
													    initialAudioGroupBlockName);
				event.addItem(1, repromptAction);
			}
		}
		// no audio groups and no maximum: return to the initial audio group block
		else if (initialAudioGroupBlockName != null)							
		{
			IfCondition cond = new IfCondition(countVarName, 1,
											   2, 0);
			VAction repromptAction = VAction.getNew(pref, 4,
												    initialAudioGroupBlockName);
			ifG.add(cond, null, repromptAction);
			// The jump goes on the event itself, so it runs on every occurrence whatever the
			// count.
			event.addItem(1, repromptAction);
		}
		else
		{
			// No groups, no maximum and no block: the event relies on the reprompt alone.
			event.setReprompt(1, true);
		}								
	}
	
	/**
	 * Utility method for creating the vxml for the form
	 *
	 * @param vxml VMain
	 * @param startFormName String
	 * @param field VBuiltInField
	 * @param dtmfField VBuiltInField
	 * @param ved VoiceElementData
	 * @param initialAudioGroupName String
	 * @param defaultMaxNomatch int
	 * @param defaultMaxNoinput int
	 * @param submitURL String
	 * @param inputMode int
	 * @param formType int
	 * @param confidence String
	 * @param ch ConfigHelper
	 * @param dtmfFieldNoInputSubmit boolean
	 * @return HashMap
	 * @throws VException
	 * @throws ElementException
	 */
	public static HashMap doBaseVxml(VMain vxml, 
									 String startFormName,
									 VBuiltInField field,
									 VBuiltInField dtmfField,
									 VoiceElementData ved,
									 String initialAudioGroupName,
									 int defaultMaxNomatch,
									 int defaultMaxNoinput,
									 String submitURL, int inputMode,
									 int formType, String confidence,
									 ConfigHelper ch,
									 boolean dtmfFieldNoInputSubmit) throws VException,
																	 ElementException
	{
		VPreference pref = ved.getPreference();
		VoiceElementConfig config = ved.getVoiceElementConfig();
		
		VProperty prop = vxml.getProperties();
		prop.addDtmfTerminationCharacter();
		prop.add(9,DEFAULT_NOINPUT_TIMEOUT);

		// general form property settings
		VoiceElementUtil.addConfidenceProperty(vxml, inputMode, confidence,confidence);

		// main form for voice element
		// variable declarations
		VForm form = VForm.getNew(pref, startFormName);

		form.add("dtmf_nomatch","0");
		form.add("voice_nomatch","0");
		form.add("noinput_count","0");

		// get the initialAudioGroup and create Prompt
		// needed for reprompt on events
		if(initialAudioGroupName != null)
		{
			VoiceElementConfig.AudioGroup initialAudioGroup = 
				config.getAudioGroup(initialAudioGroupName, 
									 1);

			if (initialAudioGroup == null)
			{
				throw new ElementException("The initial audio group is required for voice element.");
			}
					
			// The log block is tagged "initial_audio_group_block" rather than with the field name.
			// The same string names the block and is the target passed to the event handlers
			// below, so all of them must stay equal.
			form.add(VoiceElementUtil.getInitialAudioGroupLogBlock(pref, 
																   null,
																   initialAudioGroup.getName(),
																   "initial_audio_group_block"));			

			// initial_audio_group_block needed to feed nomatch and noinput 
			// prompts and fields
			VBlock initialAudioGroupBlock = 
				VBlock.getNew(pref, "initial_audio_group_block");
			
			initialAudioGroupBlock.add(initialAudioGroup.constructAudio(ved));

			// After the initial audio the block jumps to the field, so events sent to this block
			// replay the prompt and reopen input.
			initialAudioGroupBlock.add(VAction.getNew(pref, 
													  4,
													  field.getName()));
			form.add(initialAudioGroupBlock);

		}


		// post action to jump back to field
		VAction postAction = VAction.getNew(pref, 4, field.getName());

		// no match events for combined field
		String browser = ved.getPreference().getBrowserType();
		try 
		{
			PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler()
				.addNoMatch(field, null, ved, submitURL, defaultMaxNomatch, inputMode, ch,
				false, "initial_audio_group_block");            
		}
		catch (LanrenorException ae1)
		{
			// ignored when no plugin is available
		}
		
        // no input for combined field
		addNoInput(field, ved, submitURL, defaultMaxNoinput, 
				   inputMode, ch, "initial_audio_group_block");

		// no match for combined DTMF field
		if (inputMode == 1)
		{  
			boolean dtmfFieldNoInputRepromptValue = false;	
			
			try 
			{
				PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler()
					.addNoMatch(dtmfField, postAction, ved, submitURL, defaultMaxNomatch, 1, ch,
					dtmfFieldNoInputRepromptValue, "initial_audio_group_block");            
			}
			catch (LanrenorException ae1)
			{
				// ignored when no plugin is available
			}			
		}
		else
		{              
			try 
			{
				boolean dtmfFieldNoInputRepromptValue = true;	
				PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler()
					.addNoMatch(dtmfField, postAction, ved, submitURL, defaultMaxNomatch, 1, ch,
					dtmfFieldNoInputRepromptValue, "initial_audio_group_block");            
			}
			catch (LanrenorException ae2)
			{
				// ignored when no plugin is available
			}						
		}

		// no input event for the combined DTMF field
		VEvent dtmfNoInputEvent = VEvent.getNew(pref, 1);        
		VAction noInputAction;

		// Either submits lanrenor_vxmlLog and input_mode to submitURL, or uses action code 19 with
		// 0 and no submit.
		if (dtmfFieldNoInputSubmit)
		{
			noInputAction = VAction.getNew(pref, submitURL, "lanrenor_vxmlLog input_mode ");
		}
		else
		{
			noInputAction = VAction.getNew(pref, 19, 0);				
		}

		dtmfNoInputEvent.addCount(1, noInputAction);
		dtmfField.add(dtmfNoInputEvent);			

		// Add the help event to combined field
		List list = config.getAudioGroupList(ch.getHelpAudioGroup(formType,
																  inputMode));

		if(list.size() > 0)
		{
			HelpPrompt help = 
				new HelpPrompt(ved, 
							   ch.getHelpAudioGroup(formType,
													inputMode));
			field.add(help.getEvent());
		}

		// store utterance, input mode and confidence of the field
		field.add(VoiceElementUtil.getUtteranceInteractionAssignment(
					   field.getName() + "$.utterance",
					   field.getName() + "$.inputmode",
					   field.getName(),
					   field.getName() + "$.confidence",
					   pref
					   ));

		// Recorded before the branch below so the branch can test the input mode just used.
		field.add(VAction.getNew(pref, 20, "input_mode",
								field.getName() + "$.inputmode", false));		

		// Set the input mode to DTMF for the DTMF element and
		// check to change to DTMF field if the user
		// interacted with the non-DTMF field in DTMF input mode
		dtmfField.add(VAction.getNew(pref, 20,
									 "input_mode", "dtmf", true));		
		
		// goto dtmfField when input mode is DTMF
		VIfGroup ifVG = VIfGroup.getNew(pref);
		IfCondition cond = new IfCondition("input_mode", 
				            1, 
							4, "dtmf", true);
		VAction gotoDtmfField = VAction.getNew(pref, 4,
											   dtmfField.getName());		
		ifVG.add(cond, null, gotoDtmfField);
		field.add(ifVG);
		
		VGrammar gram = VGrammar.getNew(pref);

		// inline DTMF grammar for the digits, # and *
		if((inputMode == 3) || 
		   (inputMode == 1))
		{ 
			String tmpFldName2 = field.getName();
			// Holds one field name per entry of DTMF_START_GRAMMAR, so every key fills the same
			// field. The two arrays must keep the same length.
			String[] tmpFldNameArray2 =  {tmpFldName2, tmpFldName2 , tmpFldName2, 
										  tmpFldName2, tmpFldName2 , tmpFldName2,
										  tmpFldName2, tmpFldName2 , tmpFldName2,
										  tmpFldName2, tmpFldName2 , tmpFldName2};
 
			gram.setDtmfInline(DTMF_START_GRAMMAR, 
							   tmpFldNameArray2,
							   DTMF_START_GRAMMAR);
		}

		field.setGrammar(gram);

		form.add(field);
		// dtmfField joins the form after field, but only field is returned in the map.
		form.add(dtmfField);
		vxml.add(form);

		HashMap h = new HashMap();
		h.put(FORM, form);
		h.put(FIELD, field);
		return h;
	}
}
