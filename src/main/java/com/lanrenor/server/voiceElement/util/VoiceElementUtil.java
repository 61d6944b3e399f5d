package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.IfCondition;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Static helpers for building the VXML logging assignments, event counters,
 * audio group blocks and element data used by the Voice Elements.
 */
public class VoiceElementUtil {

	/**
	 * Not instantiable; every member is static.
	 */
	private VoiceElementUtil() {
	}
	
	// Constant used with the getEventInteractionAssignment(int, int, VPreference) 
	public static final int NOMATCH = 1;
	
	// Constant used with the getEventInteractionAssignment(int, int, VPreference) 
	public static final int NOINPUT = 2;

	// Constant used with the getEventCollectionCountersInteractionAssignment(int, VPreference)
	// method to get the relevant noinput_count string.
	public static final String COLLECTION_NOINPUT_COUNT = "noinput_count";
						   
	// Constant used with the getEventCollectionCountersInteractionAssignment(int, VPreference)
	// method to get the relevant nomatch_count string.
	public static final String COLLECTION_NOMATCH_COUNT = "nomatch_count";

	// Constant used with the getEventConfirmationCountersInteractionAssignment(int, VPreference)
	// method to get the relevant noinput_count string.
	public static final String CONFIRMATION_NOINPUT_COUNT = "confirm_noinput_count";
						   
	// Constant used with the getEventConfirmationCountersInteractionAssignment(int, VPreference)
	// method to get the relevant nomatch_count string.
	public static final String CONFIRMATION_NOMATCH_COUNT = "confirm_nomatch_count";
	
	// Constants used with the setElementData method in VoiceElementData to help
	// with secure logging. 
	public static final String SECURE_LOGGING_SUFFIX = "_secureLogging";
	/**
	 * The raw mask is stored as element data. The quoted form below is the one used inside VXML
	 * expressions, where an unquoted value would be evaluated as a variable.
	 */
	public static final String SECURE_LOGGING_VALUE = "*****";
	
	// Constant for a complete NBest name
	public static final String COMPLETE_NBEST_STR = "completeNBestStr";
	
	// Constant for a element_data_created name
	public static final String ELEMENT_DATA_CREATED = "element_data_created";
	
	// Constant for a secureLogging value (with quotes)
	public static final String SECURE_LOGGING_VALUE_WITH_QUOTES ="'" + SECURE_LOGGING_VALUE + "'";
	
	// Form name used for the disconfirm form on Intervoice browsers.
	public static final String DISCONFIRMED_FORM_NAME = "disconfirmForm";
	
	// Constants for variable names for storing the utterance filename and the
	// waveform filename.
	public static final String UTTERANCE_FILENAME = "utterance_filename";
	public static final String WAVEFORM_FILENAME = "filename";	
	
	// errors associated with setting the created element data as an element data itself
	private static final String SET_ELEMENT_DATA_CREATED_ERROR_PART1 = "Could not set element data: " + ELEMENT_DATA_CREATED;
	private static final String SET_ELEMENT_DATA_CREATED_ERROR_PART2A = " StringBuffer input is null.";
	private static final String SET_ELEMENT_DATA_CREATED_ERROR_PART2B = " VoiceElementData input is null.";
	
	// errors associated with parsing and logging the completeNBestStr
	private static final String PARSE_AND_LOG_ERROR_PART1 = "Error with parsing and logging completeNBest String: ";
	private static final String PARSE_AND_LOG_ERROR_STRINGBUFFER = "String Buffer input is null";
	private static final String PARSE_AND_LOG_ERROR_COMPLETE_NBEST_STR = "the completeNBest String input is null";
	private static final String PARSE_AND_LOG_ERROR_VOICE_ELEMENT_DATA = "VoiceElementData input is null";
	
	// Errors associated with removing prior element data
	private static final String REMOVE_PRIOR_ELEMENT_DATA_ERROR_PART1 = "Error with removing prior element data: ";
	private static final String REMOVE_PRIOR_ELEMENT_DATA_ERROR_VOICE_ELEMENT_DATA = "VoiceElementData input is null";
	
	/**
	 * Used to get a utterance_interaction variable assignment for an utterance,
	 * inputmode, interpretation, and confidence.  utterance will be assigned to
	 * lanrenor_vxmlLog.  inputmode, interpretation, and confidence will
	 * be appended after the appropriate command indicator.
	 * If the specific VoiceElement is being securely logged, use the getUtteranceInteractionAssignment(String, String, String, String, VPreference, boolean) 
	 * method and send in true for the secureLogging boolean.
	 * 
 	 * @param utterance - the String representation of the path or file name (or
	 * something similar) used for the user's utterance or key press.
 	 * @param inputmode - the String type of DTMF or SPEECH
	 * @param interpretation - the String to associate the user input with
 	 * @param confidence - the float value for interpretation confidence
	 * @param pref - the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate an utterance_interaction assignment
	 * @throws VException 
	 */
	public static VAction getUtteranceInteractionAssignment(
												String utterance, 
												String inputmode,
												String interpretation,
												String confidence,
												VPreference pref) throws VException {
		// Create the assignment to the lanrenor_vxmlLog variable
		// and add the utterance assignment.
		VAction action = getVxmlLogAssignment("utterance", utterance, pref);
		// Each call appends its own entry with its own elapsed time, so the log holds four entries
		// in this order. The values are spliced in as expressions, so literal values must already
		// carry quotes.
		action.add(getVxmlLogAssignment("inputmode", inputmode, pref));
		action.add(getVxmlLogAssignment("interpretation", interpretation, pref));
		action.add(getVxmlLogAssignment("confidence", confidence, pref));
		return action;
	}
	
	/**
	 * Used to get a utterance_interaction variable assignment for an utterance,
	 * inputmode, interpretation, confidence, and secure logging values 
	 * for a given Voice Element.  
	 * 
	 * <p>This method will
	 * be assigned to lanrenor_vxmlLog rather than to the generic utterance_interaction
	 * variable.  inputmode, interpretation, and confidence will	 
	 * be appended after the appropriate command indicator.
	 * 
	 * <p>If secure logging is on, the utterance and interpretation are replaced
	 * by masked values.
	 * 
 	 * @param utterance
 	 * 	the String representation of the path or file name (or
	 *  something similar) used for the user's utterance or key press.
 	 * @param inputmode - the String type of DTMF or SPEECH
	 * @param interpretation the String to associate the user input with
 	 * @param confidence - the float value for interpretation confidence
	 * @param pref - the type of VPreference to get a VAction for
	 * @param secureLogging 
	 * 	a boolean stating whether logging should be secure (true) or not secure (false).
	 *  This is only for the specific Voice Element that is using it.
	 * @return the variable assignment object to encapsulate an utterance_interaction assignment
	 * @throws VException 
	 */
	public static VAction getUtteranceInteractionAssignment(
		String utterance, 
		String inputmode,
		String interpretation,
		String confidence,
		VPreference pref,
		boolean secureLogging) throws VException {
		// get the VAction from the flow
		VAction action = null;;
		// When secure logging is on, the utterance and interpretation arguments are never used.
		if(secureLogging){
			// mask the utterance and interpretation
			action = getSecureUtteranceInteractionAssignment(inputmode, confidence, pref);
		}
		else{
			// secure logging is false.  Use regular logging.
			action = getVxmlLogAssignment("utterance", utterance, pref);
			action.add(getVxmlLogAssignment("inputmode", inputmode, pref));
			action.add(getVxmlLogAssignment("interpretation", interpretation, pref));
			action.add(getVxmlLogAssignment("confidence", confidence, pref));
		}
		return action;
	}
	
	/**
	 * Similar to getUtteranceInteractionAssignment(...), but when secure logging
	 * is off only the inputmode and confidence are logged.
	 * 
	 * <p>This method will be assigned to lanrenor_vxmlLog rather than to the 
	 * generic utterance_interaction variable.
	 * 
 	 * @param utterance
 	 * 	the String representation of the path or file name (or
	 *  something similar) used for the user's utterance or key press.
 	 * @param inputmode - the String type of DTMF or SPEECH
	 * @param interpretation the String to associate the user input with
 	 * @param confidence - the float value for interpretation confidence
	 * @param pref - the type of VPreference to get a VAction for
	 * @param secureLogging 
	 * 	a boolean stating whether logging should be secure (true) or not secure (false).
	 *  This is only for the specific Voice Element that is using it.
	 * @return the variable assignment object to encapsulate an utterance_interaction assignment
	 * @throws VException 
	 */
	public static VAction getUtteranceInteraction(
		String utterance, 
		String inputmode,
		String interpretation,
		String confidence,
		VPreference pref,
		boolean secureLogging) throws VException {
		// get the VAction from the flow
		VAction action = null;;
		// Unlike getUtteranceInteractionAssignment, the non-secure branch logs only inputmode and
		// confidence. Utterance and interpretation are ignored in both branches.
		if(secureLogging){
			// mask the utterance and interpretation
			action = getSecureUtteranceInteractionAssignment(inputmode, confidence, pref);
		}
		else{
			// secure logging is false.  Use regular logging.
			action = getVxmlLogAssignment("inputmode", inputmode, pref);
			action.add(getVxmlLogAssignment("confidence", confidence, pref));
		}
		return action;
	}
	
	/**
	 * Used to get a utterance_interaction variable assignment where the utterance
	 * and interpretation are logged as masked values.
	 * 
 	 * @param inputmode - the String type of DTMF or SPEECH
 	 * @param confidence - the float value for interpretation confidence
	 * @param pref - the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate a secure utterance_interaction assignment
	 * @throws VException 
	 */
	public static VAction getSecureUtteranceInteractionAssignment(String inputmode,
																  String confidence,
																  VPreference pref) throws VException {
		// The masked entries use command names with the _secureLogging suffix, so the log shows
		// which values were masked. Their value is the quoted mask literal.
		VAction action = getVxmlLogAssignment("utterance" + SECURE_LOGGING_SUFFIX, SECURE_LOGGING_VALUE_WITH_QUOTES, pref);
		action.add(getVxmlLogAssignment("inputmode", inputmode, pref));
		action.add(getVxmlLogAssignment("interpretation" + SECURE_LOGGING_SUFFIX, SECURE_LOGGING_VALUE_WITH_QUOTES, pref));
		action.add(getVxmlLogAssignment("confidence", confidence, pref));
		return action;
	}
	
	/**
	 * Used to get a lanrenor_vxmlLog variable assignment which appends a command
	 * and its value, followed by the elapsed time since the element started.
	 * 
	 * @param vxmlAction
	 * 	The type of action to be logged, such as utterance, nomatch, noinput
	 *  or audio_group.
	 * @param vxmlValue
	 * 	The values associated with the vxmlAction.  This should be
	 *  the representation of the data such as an utterance filename, 
	 *  confidence score, etc.
	 * @param pref
	 * 	The type of VPreference to get a VAction for.
	 * @return
	 * 	the VAction object for a vxml logging commands to be added to the Voice Element flow
	 * @throws VException 
	 */
	public static VAction getVxmlLogAssignment(String vxmlAction, String vxmlValue, VPreference pref) throws VException {
		// Builds an expression that appends to lanrenor_vxmlLog. For vxmlAction "nomatch" and
		// vxmlValue "'2'" it is: lanrenor_vxmlLog + '|||nomatch$$$' + '2' + '^^^' +
		// application.getElapsedTime(lanrenor_element_start_time_millisecs). Entries are separated
		// by "|||", the command from the value by "$$$", and the value from the time by "^^^".
		// vxmlValue is inserted unquoted.
		String vxmlLogValue = "lanrenor_vxmlLog + '|||"
							  + vxmlAction + "$$$' + " + vxmlValue
							  + " + '^^^' + application.getElapsedTime("
							  + "lanrenor_element_start_time_millisecs"
							  + ")";

		return VAction.getNew(pref,
							  20,
							  "lanrenor_vxmlLog", 
							  vxmlLogValue,
							  false);
	}
	
	
	
	/**
	 * Used to get a event_interaction variable assignment for a count based event
	 * (NOMATCH or NOINPUT)
	 * 
	 * @param eventType
	 * 	Used to signify which event to get a variable assignment for.  This can be
	 * 	VoiceElementUtil.NOMATCH or VoiceElementUtil.NOINPUT
	 * @param count the event count to log
 	 * @param pref - the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate a event_interaction count method assignment
	 * @throws VException 
	 * @throws ElementException If the action is not the nomatch or noinput event
	 */
	public static VAction getEventInteractionAssignment(int eventType, 
												  		int count,
												  		VPreference pref) throws VException, ElementException {
		// The count is wrapped in quotes so that it is logged as a string literal. Any other event
		// type throws instead of logging.
		if (eventType == NOMATCH) {
			// return a vxml log assignment for the nomatch count
			return getVxmlLogAssignment("nomatch", "'" + String.valueOf(count) + "'", pref);
		} else if (eventType == NOINPUT) {
			// return a vxml log assignment for the noinput count
			return getVxmlLogAssignment("noinput", "'" + String.valueOf(count) + "'", pref);			
		} else {
			// throw an exception as the eventType is not NOMATCH or NOINPUT
			throw new ElementException("The getEventInteractionAssignment(int, int, VPreference) " +
									   "method can only be used with the VoiceElementUtil.NOMATCH and " +
									   "VoiceElementUtil.NOINPUT event types.");
		}		
	}
	
	
	/**
	 * Given a block name, an audio group name, and an associated field name, this method
	 * will return that block with the vxml notation to state that the audio group is being 
	 * played and associate it with a field
	 * 
	 * @param pref
	 * @param blockName
	 * @param audioGroupName
	 * @param fieldName
	 * @return the block which logs the audio group name and associates it with a field
	 * @throws VException
	 */
	public static VBlock getInitialAudioGroupLogBlock(VPreference pref, String blockName, String audioGroupName, String fieldName) throws VException {
		// create a new block
		VBlock block = VBlock.getNew(pref, blockName);
		
		// get the lanrenor vxml log assignment statement for audio_group
		VAction action = getAudioGroupInteractionAssignment(audioGroupName, pref);
		action.add(4, fieldName);
		
		// add the assignment into the block
		block.add(action);
		
		return block;
	}
	
	/**
	 * This command declares the noinput_count and nomatch_count variables, both
	 * set to 0.  They can be used by audio on the fly to help with Audio Groups
	 * 
	 * @param vxml -- the VMain document
	 */
	public static void declareCollectionNomatchNoInputVariables(VMain vxml) throws VException {
		// declare the variables and set them to 0
		vxml.add(VoiceElementUtil.COLLECTION_NOINPUT_COUNT, "0", false);
		// Both counters start at 0. The increments built by
		// getEventCollectionCountersInteractionAssignment expect these variables to be declared in
		// the document.
		vxml.add(VoiceElementUtil.COLLECTION_NOMATCH_COUNT, "0", false);
	}
	

		
	/**
	 * Used to get a variable assignment which increments the collection
	 * counter for a count based event (NOMATCH or NOINPUT).  The counters are:
	 * 	noinput_count
	 * 	nomatch_count
	 * 
	 * @param eventType
	 * 	Used to signify which event to get a variable assignment for.  This can be
	 * 	VoiceElementUtil.NOMATCH or VoiceElementUtil.NOINPUT
 	 * @param pref - the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate a event_interaction assignment
	 * @throws VException 
	 * @throws ElementException If the action is not the nomatch or noinput event
	 */
	public static VAction getEventCollectionCountersInteractionAssignment(int eventType,
																		  VPreference pref) throws VException, ElementException {
		// declare the VAction to be built
		VAction action = null;
		
		// The + 1 is evaluated in the VXML document each time the event fires, not here.
		if (eventType == NOMATCH) {
			// return a std variable assignment for the nomatch count
			action = VAction.getNew(pref, 20, VoiceElementUtil.COLLECTION_NOMATCH_COUNT, 
					 				VoiceElementUtil.COLLECTION_NOMATCH_COUNT + " + 1", false);
		} else if (eventType == NOINPUT) {
			// return a std variable assignment for the noinput count
			action = VAction.getNew(pref, 20, VoiceElementUtil.COLLECTION_NOINPUT_COUNT, 
									VoiceElementUtil.COLLECTION_NOINPUT_COUNT + " + 1", false);
		} else {
			// throw an exception as the eventType is not NOMATCH or NOINPUT
			throw new ElementException("The getEventCounterInteractionAssignment(int, VPreference) " +
									   "method can only be used with the VoiceElementUtil.NOMATCH and " +
									   "VoiceElementUtil.NOINPUT event types.");
		}
		
		// return the VAction
		return action;
	}
	
	

	/**
	 * Used to get a variable assignment which increments the confirmation
	 * counter for a count based event (NOMATCH or NOINPUT).  The counters are:
	 * 	confirm_noinput_count
	 * 	confirm_nomatch_count
	 * 
	 * If the event type is neither, then an exception is thrown.
	 * 
	 * @param eventType
	 * 	Used to signify which event to get a variable assignment for.  This can be
	 * 	VoiceElementUtil.NOMATCH or VoiceElementUtil.NOINPUT
	 * @param pref - the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate a event_interaction assignment
	 * @throws VException 
	 * @throws ElementException
	 */
	public static VAction getEventConfirmationCountersInteractionAssignment(int eventType,
																		  	VPreference pref) throws VException, ElementException {
		// declare the VAction to be built
		VAction action = null;
		
		// These confirm_ counters are not declared by declareCollectionNomatchNoInputVariables,
		// which declares only the collection counters.
		if (eventType == NOMATCH) {
			// return a std variable assignment for the nomatch count
			action = VAction.getNew(pref, 20, VoiceElementUtil.CONFIRMATION_NOMATCH_COUNT, 
					 				VoiceElementUtil.CONFIRMATION_NOMATCH_COUNT + " + 1", false);
		} else if (eventType == NOINPUT) {
			// return a std variable assignment for the noinput count
			action = VAction.getNew(pref, 20, VoiceElementUtil.CONFIRMATION_NOINPUT_COUNT, 
									VoiceElementUtil.CONFIRMATION_NOINPUT_COUNT + " + 1", false);
		} else {
			// throw an exception as the eventType is not NOMATCH or NOINPUT
			throw new ElementException("The getEventCounterInteractionAssignment(int, VPreference) " +
									   "method can only be used with the VoiceElementUtil.NOMATCH and " +
									   "VoiceElementUtil.NOINPUT event types.");
		}
		
		// return the VAction
		return action;
	}

	
	/**
	 * Used to get a "audio_group" in Lanrenor VXML log 
	 * (in conjunction with the utterance_interaction
	 * assignment) to log the audio groups being played
	 * 
	 * @param audioGroup -- the <audioGroup> string
	 * @param pref -- the type of VPreference to get a VAction for
	 * @return the variable assignment object to encapsulate an audio_group assignment
	 * @throws VException
	 */
	public static VAction getAudioGroupInteractionAssignment(String audioGroup,
															 VPreference pref) throws VException{
		// return the standard VXMLLog variable assignment for audio_group
		return VoiceElementUtil.getVxmlLogAssignment(
							"audio_group",
				            "'" + audioGroup + "'",
				            pref);		
	}
	
	
	/**
	 * Used to parse the completeNBestStr String and then into the VoiceElementData
	 * Note: completeNBestStr is typically in the following form: 
	 * [CONFIDENCE]^^^[UTTERANCE]^^^[inputmode]^^^[INTERPRETATION]|||...
	 * 
	 * This will parse the String and properly set the VoiceElementData
	 * for the expected fields for nbest, as well as NBest logging.
	 * 
	 * The elementDataCreatedStrBuff will have the following stored:
	 * "nbestConfidence1,nbestUtterance1,nbestInputmode1,nbestInterpretation1,...nbestLength,"
	 * 
	 * @param completeNBestStr
	 * 	the String in the format from the Client class regarding a complete nbest string.
	 * @param md
	 * 	the VoiceElementData used for setting all of the values for the NBest fields.
	 * @param elementDataCreatedStrBuff
	 * 	a string buffer used for adding all of the element data names
	 * @param logElementData
	 * 	if true, then the utterance and interpretation Element Data will be logged.  If false, the
	 * 	Element Data is still saved but not logged, and masked secureLogging element data
	 * 	is logged instead.
	 * @throws ElementException
	 * 
	 */
	public static void parseAndLogCompleteNBestStr(String completeNBestStr,
												   VoiceElementData md,
												   StringBuffer elementDataCreatedStrBuff,
												   boolean logElementData) throws ElementException {
		
		// error checking on inputs
		if(completeNBestStr == null){
			// error with parsing and logging the completeNBestStr
			throw new ElementException(PARSE_AND_LOG_ERROR_PART1
												+ PARSE_AND_LOG_ERROR_COMPLETE_NBEST_STR);			
		}
		// All three inputs are checked before anything is written, so a failure leaves md and the
		// buffer unchanged.
		if(md == null){
			// error with parsing and logging the completeNBestStr
			throw new ElementException(PARSE_AND_LOG_ERROR_PART1
												+ PARSE_AND_LOG_ERROR_VOICE_ELEMENT_DATA);
		}
		// The buffer is only appended to and never cleared, so names from earlier calls stay in
		// front.
		if(elementDataCreatedStrBuff == null){
			// error with parsing and logging the completeNBestStr
			throw new ElementException(PARSE_AND_LOG_ERROR_PART1
												+ PARSE_AND_LOG_ERROR_STRINGBUFFER);
		}
		
		// Parse the completeNBestStr String passed which stores the nBestStr set
		// and it's NBestItem sets using the "|||" as the outer token, and
		// "^^^" as the inner token.
		String[] nBestSets = completeNBestStr.split("\\|\\|\\|");
		// k walks every split segment, while i numbers only non-empty ones, so the nbest names
		// stay contiguous from 1.
		int k = 0;
		
		// declare the inner set elements
		String[] subST = null;
		
		String tokens = null;
		int i = 1;
		    				
		// For each set of the nBestSet, get the confidence, utterance, inputmode, and interpretation 
		while (k < nBestSets.length) {
			// get the nBestSet set elements separated by the "^^^" symbols, and
			// then set each element's value in the VoiceElementData.
			tokens = nBestSets[k++];
			// Empty segments, such as the one before a leading "|||", are skipped without using a
			// number. An empty completeNBestStr therefore gives nbestLength 0.
			if (tokens.length() == 0) {
				continue;
			}
			// The limit of 4 keeps any further "^^^" inside the interpretation. Each set must hold
			// at least three separators, or indexing subST[3] throws.
			subST	 = tokens.split("\\^\\^\\^", 4);
			
			// Set the data for confidence, utterance, inputmode, interpretation.
			// Make sure to associate the correct count for the fields.
			md.setElementData("nbestConfidence" + i, subST[0], 0, true);
			// The utterance and interpretation are always stored. logElementData only decides
			// whether they are logged.
			md.setElementData("nbestUtterance" + i, subST[1], 0, logElementData);
			md.setElementData("nbestInputmode" + i, subST[2], 0, true);
			md.setElementData("nbestInterpretation" + i, subST[3], 0, logElementData);
			
			
			// Set the data within the stringBuffer.  This will be appended
			// to any names already appended
			elementDataCreatedStrBuff.append("nbestConfidence").append(i).append(",");
			// These names are what removePriorElementData later resets, so every stored name must
			// be appended here.
			elementDataCreatedStrBuff.append("nbestUtterance").append(i).append(",");
			elementDataCreatedStrBuff.append("nbestInputmode").append(i).append(",");
			elementDataCreatedStrBuff.append("nbestInterpretation").append(i).append(",");
			
			// When the real values are not logged, masked copies under the _secureLogging names
			// are stored and logged in their place.
			if(!logElementData){
				// this is to be securely logged... log masked values for the
				// utterance and the interpretation
				md.setElementData("nbestUtterance" + i + SECURE_LOGGING_SUFFIX, SECURE_LOGGING_VALUE, 0, true);
				md.setElementData("nbestInterpretation" + i + SECURE_LOGGING_SUFFIX, SECURE_LOGGING_VALUE, 0, true);
				
				// append these values too
				elementDataCreatedStrBuff.append("nbestUtterance").append(i).append(SECURE_LOGGING_SUFFIX).append(",");
				elementDataCreatedStrBuff.append("nbestInterpretation").append(i).append(SECURE_LOGGING_SUFFIX).append(",");
			}
			
			// increment i
			i++;
		} // end while (k < nBestSets.length)
		
		// One more out of range now... store the Length
		md.setElementData("nbestLength", Integer.toString(i - 1), 1, true);		
		// append the length as a name
		elementDataCreatedStrBuff.append("nbestLength").append(",");
	}


	/**
	 * Given a String of element data names to delete in the VoiceElementData object,
	 * the data will be set to null.  This is only used for VoiceElements that recall
	 * multiple times.
	 * 
	 * @param elementDataNames
	 * 	the comma separated String of element names to remove from the the VoiceElementData
	 * @param ved
	 * 	the VoiceElementData used for removing data
	 * @throws ElementException
	 * 
	 */
	public static void removePriorElementData(VoiceElementData ved,
											  String elementDataNames) throws ElementException {
		
		// error checking on inputs
		if(ved == null){
			// no VoiceElementData to remove the data from
			throw new ElementException(REMOVE_PRIOR_ELEMENT_DATA_ERROR_PART1
										+ REMOVE_PRIOR_ELEMENT_DATA_ERROR_VOICE_ELEMENT_DATA);
		}
		
		// Null is treated as an empty list, so nothing is removed.
		if(elementDataNames == null){
			// no data was removed.  Do not parse.
			elementDataNames = "";
		}
		
		// split the comma separated element data names
		StringTokenizer token = new StringTokenizer(elementDataNames, ",");
		
		String name = null;
		// StringTokenizer skips empty tokens, so trailing or doubled commas such as "a,,b," reset
		// only "a" and "b".
		while(token.hasMoreTokens()){
			name = token.nextToken();
			if(name != null){
				// reset the element of md, if not null
				ved.setElementData(name, null);
			}
		}
	}
	
	
	/**
	 * Given a string buffer containing the names of the element data saved and logged,
	 * store these names as the element_data_created element data.
	 * 
	 * @param elementDataCreatedStrBuff
	 * 	contains the list of element data names separated by commas
	 * @param ved
	 * 	VoiceElementData -- containing a particular Voice Element's data.
	 * @throws ElementException 
	 */
	public static void setElementDataCreatedAsElementData(StringBuffer elementDataCreatedStrBuff,
														  VoiceElementData ved) throws ElementException {	
		// error checking on inputs
		if(elementDataCreatedStrBuff == null){
			// make sure the string buffer is not null
			throw new ElementException(SET_ELEMENT_DATA_CREATED_ERROR_PART1
										+ SET_ELEMENT_DATA_CREATED_ERROR_PART2A);
		}		
		
		// get the elementDataCreated String from the stringBuffer
		String elementDataCreated = elementDataCreatedStrBuff.toString();
		
		// send off to the String based method.
		setElementDataCreatedAsElementData(elementDataCreated, ved);
	}
	
	/**
	 * Given a string containing the names of the element data saved and logged,
	 * store these names as the element_data_created element data, without a
	 * trailing comma.
	 * 
	 * @param elementDataCreated
	 * 	contains the list of element data names separated by commas
	 * @param ved
	 * 	VoiceElementData -- containing a particular Voice Element's data.
	 * @throws ElementException 
	 */
	public static void setElementDataCreatedAsElementData(String elementDataCreated, VoiceElementData ved) throws ElementException {	
		// error checking on inputs
		if(ved == null){
			// make sure ved is not null
			throw new ElementException(SET_ELEMENT_DATA_CREATED_ERROR_PART1
										+ SET_ELEMENT_DATA_CREATED_ERROR_PART2B);
		}
		
		// If null, then make it ""
		if(elementDataCreated == null){
			// allow blank names
			elementDataCreated = "";
		}
		
		// if a blank String, don't check anything.
		if(!"".equals(elementDataCreated)){
			// if the only comma is the first character, the value becomes ""
			if(elementDataCreated.lastIndexOf(',') == 0){
				// This covers "," from an otherwise empty list. Only one trailing comma is removed
				// below, for example "a,b," becomes "a,b".
				elementDataCreated = "";
			}
			else if (elementDataCreated.lastIndexOf(',') == (elementDataCreated.length() - 1) ) {
				// remove the trailing comma.
				elementDataCreated = elementDataCreated.substring(0, elementDataCreated.length() - 1); 
			}
		}
		
		// save the elementData and do not do any logging on it.
		ved.setElementData(VoiceElementUtil.ELEMENT_DATA_CREATED, elementDataCreated, 0, false);
	}
	
	
	/**
	 * This method will check to see if the confidence parameter will be used 
	 * and if so, add it as a property to the document.  If it is not set, then
	 * add the default confidence.
	 * 
	 * @param aVxml
	 * 	the VMain document
	 * @param inputMode
	 * 	the String representing the input mode: "dtmf", "voice", or anything else for both
	 * @param confidenceProperty
	 * 	the String representing the confidence property
	 * @param defaultValue
	 * 	the default value of confidence
	 * @throws ElementException 
	 * 	thrown if they try to pass in a confidence level that is not of type float
	 */
	public static void addConfidenceProperty(VMain aVxml, String inputMode, 
											 String confidenceProperty,
											 String defaultValue) throws VException, 
											                             ElementException{
		// initialize to speech and dtmf
		int vInputMode = 3;  
		
		// Calling equalsIgnoreCase on the literal makes a null inputMode fall through to the
		// default of 3.
		if ("dtmf".equalsIgnoreCase(inputMode)) {
			vInputMode = 1; 
		
		} else if ("voice".equalsIgnoreCase(inputMode)) {
			vInputMode = 2;
		}
		
		// send it off to the method who deals with the int input mode
		// to add the confidence property.
		addConfidenceProperty(aVxml, vInputMode, confidenceProperty, defaultValue);
	}
	
	
	
	/**
	 * This method will check to see if the confidence parameter will be used 
	 * and if so, add it as a property to the document.  If it is not set, then
	 * add the default confidence.
	 * 
	 * @param aVxml
	 * 	the VMain document
	 * @param inputMode
	 * 	the int representing the input mode: 1 for DTMF, 2 for voice, 3 for both
	 * @param confidenceProperty
	 * 	the String representing the confidence property
	 * @param defaultValue
	 * 	the default value of confidence
	 * @throws ElementException 
	 * 	thrown if they try to pass in a confidence level that is not of type float
	 */
	public static void addConfidenceProperty(VMain aVxml, int inputMode, 
											 String confidenceProperty,
											 String defaultValue) throws VException, ElementException {
		
		// if it's DTMF, then don't use and quit this method
		if (inputMode == 1) {
			// Input mode 1 adds no confidence property at all, not even the default.
			return;
		} 

		// otherwise, use the confidence value
		
		// get the property form the VMain document
		VProperty prop = aVxml.getProperties();
		
		// The default value is added as given, without the range check applied to
		// confidenceProperty.
		if (confidenceProperty == null) {
			// set the default value
			prop.add(0, defaultValue);
		} else {
			double conf = 0.0;
			// parseDouble also accepts forms such as "NaN", "Infinity" and "1e-1", so the range
			// test below is still needed.
			try{
				conf = Double.parseDouble(confidenceProperty);	
			} catch(NumberFormatException ex){
				throw new ElementConfigException("The confidence level should be a float value in the range of 0.0 to 1.0");
			}
			// Written as a negated range so that NaN, for which every comparison is false, is
			// rejected too.
			if ( !((conf >= 0.0) && (conf <= 1.0)) ) {
				throw new ElementConfigException("The confidence level should be a float value in the range of 0.0 to 1.0");			
			} else {
				// The original string is stored, not the parsed number, so "0.50" stays "0.50".
				prop.add(0, confidenceProperty);				
			}
		}		
		
	}

	
	/**
	 * Given a form and an audio group, add a block which plays the bargeable audio group:
	 * 
	 * form.add(doneBlock<br>
	 * -->  play bargeable audio group<br>
	 * -->  log the playing done audio group<br>
	 * -->  perform the done action<br>
	 * 
	 * @param ved
	 * @param pref
	 * @param bargeinAudioGroup
	 * @param form -- the form the block is added to.
	 * @param logDoneAudioAction -- the action logging the audio group
	 * @param finalAction -- the action performed after the audio
	 * @param bargeinBlockName -- the name of the new block
	 * @throws VException - error with using methods in VXML Form Compiler
	 * @throws ElementException - error passing in a null audio group.
	 */
	public static void addBargeinableAudioGroup(VoiceElementData ved,
												VPreference pref,
												VoiceElementConfig.AudioGroup bargeinAudioGroup,
												VForm form,
												VAction logDoneAudioAction,
												VAction finalAction,
												String bargeinBlockName) throws VException, ElementException {
		
		// error check that the audio group is not null, if so, throw exception.
		if(bargeinAudioGroup == null){
			// an invalid method call has been made using this method.
			throw new ElementException("Barge-in-able audio group cannot be null!");			
		}
		
		// create a new block for the done block for the bargeinable audio group
		VBlock doneBlock = VBlock.getNew(pref, bargeinBlockName);
		
		// get the bargeinable audio group audio
		VAudio doneAudio = bargeinAudioGroup.constructAudio(ved);
		// Barge-in comes from the audio group's own setting, not from the caller.
		doneAudio.setBargein(bargeinAudioGroup.getBargein());
		
		// add the audio group which will be output before any machine output
		doneBlock.add(doneAudio);
		
		// log the fact that the audio group is playing
		doneBlock.add(logDoneAudioAction);
		
		// continue to the done action.
		doneBlock.add(finalAction);
		
		// add the block to the form.
		form.add(doneBlock);
	}


	/**
	 * Used when the confirmation node is max disconfirmed.  A form is added which
	 * plays the max disconfirmation audio, logs the disconfirmed_audio_group and
	 * then performs the given action.
	 * @param vxml
	 * @param ved
	 * @param inputMode
	 * @param maxDisconfirmAud
	 * @param action
	 * @throws VException
	 * @throws ElementException
	 */
	public static void playMaxDisconfirmAud(VMain vxml, VoiceElementData ved, int inputMode, VAudio maxDisconfirmAud, VAction action) throws VException, ElementException {
		// get the preference to use
		VPreference pref = ved.getPreference();
		
		// Intervoice browsers use a different form name than "start"
		String theFormName = null;
		// The prefix match is case-sensitive, and only such browser types get the disconfirmForm
		// name.
		if (pref.getBrowserType().startsWith("intervoice")) {
			theFormName = DISCONFIRMED_FORM_NAME;
		} else {
			theFormName = "start";
		}
		
		// get a form 
		VForm form = VForm.getNew(pref, theFormName);
		
		// create a block to play the audio, log its playback, and execute an action
		VBlock block = VBlock.getNew(pref);
				
		// play the max disconfirmation audio, then log it
		block.add(maxDisconfirmAud);
		
		// The logged value is the fixed name "disconfirmed_audio_group", not the count that was
		// played.
		VAction logAction = VoiceElementUtil.getAudioGroupInteractionAssignment("disconfirmed_audio_group", pref);
		
		block.add(logAction);

		// The action is added last, after the audio and the log entry.
		block.add(action);
		
		// add the block to the form.
		form.add(block);
		
		// add the entire form to the document
		vxml.add(form);
	}

	/**
	 * Get the disconfirm audio for the given disconfirm count.
	 * Falls back to lower counts if no audio group is defined for the given count.
	 * @param ved
	 * @param config
	 * @param maxDisconfirmCount
	 * @return the audio, or null if no disconfirmed audio group was found
	 * @throws VException 
	 * @throws ElementException
	 */
	public static VAudio getDisconfirmAud(VoiceElementData ved, VoiceElementConfig config, int maxDisconfirmCount)
			throws VException, ElementException {
		// return variable
		VAudio aud = null;

		// the very max disconfirmation audio group
		int i = maxDisconfirmCount;

		// Searches down from maxDisconfirmCount to 1. With groups at 1 and 3 and a count of 5,
		// group 3 is used. A count of 0 or less returns null.
		for (; i > 0; i--) {
			VoiceElementConfig.AudioGroup pg = config
					.getAudioGroup("disconfirmed_audio_group", i);

			// if it's not null, then get the audio
			if (pg != null) {
				aud = pg.constructAudio(ved);
				break;
			}
		}
		return aud;
	}

	
	/**
	 * Builds an if group over the given count variable, with one condition per
	 * configured audio group of promptName, and a final condition for the max
	 * count which submits to submitURL.
	 * 
	 * @return the if group, or null if no audio groups are configured and
	 * 	maxNomatchCount is not positive
	 * @throws VException
	 * @throws ElementException
	 */
	public static VIfGroup getCustomEvent(int maxNomatchCount, String promptName, 
			                              VoiceElementData md, String submitURL, String varName, 
    		                              String maxVar) throws VException, ElementException {
		
		// get the configuration
		VoiceElementConfig config = md.getVoiceElementConfig();
	
		VPreference pref = md.getPreference();

		// create a new ifgroup
		VIfGroup ifg = VIfGroup.getNew(pref);

		// get the audio groups with the nomatch_prompt name
		List pgList = config.getAudioGroupList(promptName);

		// array which will store the PromptGroups list
		Object[] pgArray = pgList.toArray();

		// number of prompt groups
		int numPGs = pgArray.length;

		// initialize the number of prompts
		int[] counts = null;

		// This action sets maxVar to true and submits lanrenor_vxmlLog and maxVar to submitURL. It
		// is used by the max condition in both branches below.
		VAction maxAction = VAction.getNew(pref, 18, maxVar,
				"true", true);
		// add the submit of the log and the max variable
		maxAction.add(submitURL, "lanrenor_vxmlLog " + maxVar);

		// get the number of prompt groups and initialize the promptCounts array
		if (numPGs > 0) {

			// initialize the number of prompt counts to the number of pgs
			counts = new int[numPGs];

			// get the count for each of the audiogroups allowed
			for (int i = 0; i < numPGs; i++) {

				// get the individual audiogroup
				VoiceElementConfig.AudioGroup group = (VoiceElementConfig.AudioGroup) pgArray[i];

				// get the number of the audiogroup
				counts[i] = group.getAudioGroupCount();
			}
		} else {
			// there are no prompt groups for the prompt name
			counts = null;
		}

		// counts is null only when promptName has no audio groups, whatever maxNomatchCount is.
		if (counts == null) {
			if (maxNomatchCount > 0) {
				// no audio groups were defined within the voice element config,
				// so add the conditions without audio.
				IfCondition cond;

				// create an If condition for every count below the max
				for (int i = 0; i < maxNomatchCount; i++) {
					// One condition for each count from 0 to maxNomatchCount - 1, each with an
					// empty action. With a max of 3 this gives 0, 1 and 2, then the max condition
					// at 3.
					cond = new IfCondition(varName, 1,
							4, Integer.toString(i), false);

					// no audio, only an empty action
					ifg.add(cond, null, VAction.getNew(pref, 15));
				}

				// add a max condition
				IfCondition maxCond = new IfCondition(varName,
						1, 4, Integer
								.toString(maxNomatchCount), false);

				ifg.add(maxCond, null, maxAction);
			} else {
				// no audio groups and no max count, so there is nothing to build
				return null;
			}
		} else {
			// make sure to sort the counts array in ascending order
			Arrays.sort(counts);

			// get the audio and comparison condition for every possible count up
			// to the highest into the If Condition construct
			for (int j = 0; j < counts.length; j++) {

				// Groups at or above a positive max get no condition of their own. The loop stops
				// at the first one because counts is sorted. With counts {1, 2, 5} and max 3, only
				// 1 and 2 get conditions before the max condition.
				if (!((maxNomatchCount > 0) && (counts[j] >= maxNomatchCount))) {		
					
					IfCondition cond = null;
					
					// without a max count, the last audio group covers all higher counts
					if((maxNomatchCount == 0) && (j == (counts.length-1))){						
						// This branch needs maxNomatchCount to be exactly 0. A negative max gives
						// the last group the same condition as the others and adds no max
						// condition.
						cond = new IfCondition(varName, 1,
								3, Integer.toString(counts[j]), false);
					}
					else{
						// match this count exactly
						cond = new IfCondition(varName, 1,
								4, Integer.toString(counts[j]), false);
					}
							
					// aud stays null when no group exists at or below counts[j], which includes a
					// count of 0 or less, because then the search loop never runs.
					VAudio aud = null;
					
					// get the audio group audio.  As soon as one has been
					// found, stop the for loop
					for (int i = counts[j]; i > 0; i--) {
						VoiceElementConfig.AudioGroup pg = config
								.getAudioGroup(promptName, i);
		
						// if it's not null, then get the audio
						if (pg != null) {
							aud = pg.constructAudio(md);
							break;
						}
					}
		
					// make sure the audio is not null
					if (aud == null) {
						// An empty action still gives the condition a body when there is no audio.
						VAction action = VAction.getNew(pref, 15);
						ifg.add(cond, null, action);
					}
					else {
						ifg.add(cond, aud, null);
					}
				}
				else {
					// reached the max count, stop here
					break;
				}
			}
			
			// Only a positive max adds the final condition. With 0 or a negative value, no submit
			// to submitURL is built.
			if (maxNomatchCount > 0) {
				// add a max condition
				IfCondition maxCond = new IfCondition(varName, 1, 3,
						Integer.toString(maxNomatchCount), false);

				VAudio maxAud = null;
				
				// use the audio group of the max count, or the closest lower one
				for (int i = maxNomatchCount; i > 0; i--) {
					// Uses the group of the max count or the nearest lower one. With groups {1, 2}
					// and max 4, group 2 plays before the submit. If none is found, maxAud stays
					// null.
					VoiceElementConfig.AudioGroup pg = config.getAudioGroup(promptName, i);

					// if it's not null, then get the audio
					if (pg != null) {
						maxAud = pg.constructAudio(md);
						break;
					}
				}
				
				// add it to the ifgroup element
				ifg.add(maxCond, maxAud, maxAction);
			}
		}
		
		return ifg;
	}
	
	
	
}
