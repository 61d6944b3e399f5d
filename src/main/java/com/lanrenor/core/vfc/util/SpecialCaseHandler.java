package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.voiceelement.ConfigHelperInterface;
import com.lanrenor.core.voiceelement.VoiceElementDataInterface;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.proxy.HoteventInterface;
import com.lanrenor.server.session.ExtraData;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * A mechanism to handle Browser differences.
 *
 */
public abstract class SpecialCaseHandler {

	/**
	 * The error event names
	 */
	public ArrayList<String> EVENT_NAMES = new ArrayList<>();

	/**
	 * The name of the plug-in setting that selects the VXML error handling mode.
	 */
	protected static final String VXML_ERROR_HANDLING = "vxml_error_handling";
	
	/**
	 * The brief error event names
	 */
	protected List<String> minimalEventNames = new ArrayList<>(16);

	/**
	 * The name of the variable where the vxml log is stored.
	 */
	public static final String VXML_LOG_VARIABLE_NAME = "lanrenor_vxmlLog";
	public static final String ELEMENT_START_TIME_MILLISECS = "lanrenor_element_start_time_millisecs";

	// Namelist vars
	public static final String BUSY_PARAMETER = "lanrenor_busy";
	public static final String TYPE_PARAMETER = "lanrenor_type";
	public static final String MESSAGE_PARAMETER = "lanrenor_message";
	public static final String ACTION_PARAMETER = "lanrenor_action";
	public static final String HOTLINK_PARAMETER = "lanrenor_hotlink";
	/**
	 * Prefix of the events thrown for hotlinks that have no event name, for example
	 * com.lanrenor.hotlink.Banking.
	 */
	public static final String LANRENOR_HOTLINK_HEADER = "com.lanrenor.hotlink.";
	public static final String HOTEVENT_PARAMETER = "lanrenor_hotevent";
	public static final String VXMLEVENT_PARAMETER = "vxml_event";
	public static final String VXMLMESSAGE_PARAMETER = "vxml_message";
	public static final String SUBDIALOG_PARAMETER = "lanrenor_subdialog";
	public static final String SUBDIALOG_PARAMETER_VALUE = "true";
	private static final String PREFIX_FOR_ERROR_BADFETCH = "com.lanrenor.";
	public static final String LOCAL_HOTLINK_PARAMETER = "localHotlink";
	public static final String INSERT_EVENT_TYPE_PARAMETER = "lanrenor_vxml";
	public static final String ERROR_PARAMETER = "lanrenor_error";
	public static final String EXIT_STATE_PARAMETER = "lanrenor_exit_state";
	public static final String LANRENOR_START_FORM_NAME = "lanrenor_start_form";
	/**
	 * Thrown by the document from getVXMLInsertDocument and caught by the root document, which
	 * submits the error to the controller.
	 */
	public static final String VXML_INSERT_EVENT_NAME = "com.lanrenor.vxml.event";
	private static final String SUBDIALOG_RETURN_CODE_VAR_NAME = "return_code";
	private static final String SUSPENDED_APP_SUBDIALOG_RETURN_CODE = "suspended";
	private static final String EMERGENCY_DISCONNECT_SUBDIALOG_RETURN_CODE = "no_session_error";
	private static final String END_CALL_BLOCKING_ERROR_RETURN_CODE = "long_call_end_error";
	private static final String VOICE_NAME_PROPERTY = "Synthesize.voiceName";
	private static final String RETURN_PARAMETER = "caller_input";
	private static final String APP_ERROR_RETURN_CODE = "app_error";
	private static final String APP_HANGUP_RETURN_CODE = "app_hangup";

	public SpecialCaseHandler() {

		String EVENT_BADFETCH_HTTP = "error.badfetch.http";
		String EVENT_BADFETCH_HTTPS = "error.badfetch.https";
		String EVENT_BADFETCH = "error.badfetch";
		String EVENT_BADSOCKET_NOAUTHORIZATION = "error.connection.noauthorization";
		String EVENT_BADSOCKET_BADDESTINATION = "error.connection.baddestination";
		String EVENT_BADSOCKET_NOLICENSE = "error.connection.nolicense";
		String EVENT_BADSOCKET_NORESOURCE = "error.connection.noresource";
		String EVENT_BADSOCKET_NOROUTE = "error.connection.noroute";
		String EVENT_SEMANTIC = "error.semantic";
		String EVENT_UNSUPPORTED_BUILTIN = "error.unsupported.builtin";
		String EVENT_UNSUPPORTED_ELEMENT= "error.unsupported.element";
		String EVENT_UNSUPPORTED_FORMAT = "error.unsupported.format";
		String EVENT_UNSUPPORTED_LANGUAGE = "error.unsupported.language";
		String EVENT_UNSUPPORTED_OBJECT = "error.unsupported.object";
		String EVENT_UNSUPPORTED = "error.unsupported";
		String EVENT_NOAUTHORIZATION = "error.noauthorization";
		String EVENT_NORESOURCE = "error.noresource";
		String EVENT_ERROR = "error";

		EVENT_NAMES.add(EVENT_BADFETCH_HTTP);
		EVENT_NAMES.add(EVENT_BADFETCH_HTTPS);
		EVENT_NAMES.add(EVENT_BADFETCH);
		EVENT_NAMES.add(EVENT_BADSOCKET_NOAUTHORIZATION);
		EVENT_NAMES.add(EVENT_BADSOCKET_BADDESTINATION);
		EVENT_NAMES.add(EVENT_BADSOCKET_NOLICENSE);
		EVENT_NAMES.add(EVENT_BADSOCKET_NORESOURCE);
		EVENT_NAMES.add(EVENT_BADSOCKET_NOROUTE);
		EVENT_NAMES.add(EVENT_SEMANTIC);
		EVENT_NAMES.add(EVENT_UNSUPPORTED_BUILTIN);
		EVENT_NAMES.add(EVENT_UNSUPPORTED_ELEMENT);
		EVENT_NAMES.add(EVENT_UNSUPPORTED_FORMAT);
		EVENT_NAMES.add(EVENT_UNSUPPORTED_LANGUAGE);
		EVENT_NAMES.add(EVENT_UNSUPPORTED_OBJECT);
		EVENT_NAMES.add(EVENT_UNSUPPORTED);
		EVENT_NAMES.add(EVENT_NOAUTHORIZATION);
		EVENT_NAMES.add(EVENT_NORESOURCE);
		EVENT_NAMES.add(EVENT_ERROR);
		
		// The minimal list holds only "error". In VoiceXML a catch for "error" also matches every
		// error.* event, so this one handler stands in for the full list.
		minimalEventNames.add(0, EVENT_ERROR);
		
	}

	/**
	 * Set the Cache-Control header from the browser plug-in's "cache_control" setting, if any.
	 */
	protected void setCacheControl(HttpServletResponse resp, String browserType) {
		// The plug-in for browserType must exist, and a non-null setting must be a String.
		Object cacheControl = PluginManager.getInstance().getPlugin(browserType).getSettingValue("cache_control");
		//Add the cache control
		if (cacheControl != null) {
			resp.setHeader("Cache-Control", (String) cacheControl);
		}
	}

	/**
	 * Set the response headers for main documents
	 *
	 * @param resp The HttpServletResponse
	 * @param browserType The browser type
	 */
	public void setMainDocResponseHeaders(HttpServletResponse resp, String browserType) {
		/**
		 * By default, do nothing
		 */
	}

	/**
	 * Get a probe page that submits to the Lanrenor Server to start the application.
	 *
	 * @param pref The VoicePreference
	 * @param arguments The VXML arguments
	 * @param lanrenorServerURL The URL to Lanrenor Server
	 * @param appName The Application Name
	 * @return The probe page
	 */
	public VMain getProbePage(VPreference pref, HashMap<String, String> arguments, String lanrenorServerURL, String appName, ExtraData extra) throws VException {
		VMain vxml = VMain.getNew(pref);

		VForm form = VForm.getNew(pref);

		StringBuilder args = new StringBuilder();
		for (Iterator iter = arguments.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();

			// session.* and application.* names go into the submit namelist. Any other name not
			// starting with application becomes a form variable, so keys such as application or
			// applicationId are dropped.
			if (name.startsWith("session.") || name.startsWith("application.")) {
				args.append(' ').append(name);
			} else if (!name.startsWith("application")) {
				form.add(name, (String) entry.getValue(), true, true);
			}
		}
		// With no such names the namelist is null rather than empty.
		String argString = (args.length() > 0) ? args.toString() : null;

		VAction submitAction = VAction.getNew(pref, lanrenorServerURL + "?" + "application=" + appName, argString);
		VBlock block = VBlock.getNew(pref);
		block.add(submitAction);
		form.add(block);
		vxml.add(form);
		return vxml;
	}

	/**
	 * Return the URL of the root document. By default this is the given controller url.
	 *
	 * @param url The controller url
	 * @param sessionID The Session Id
	 * @param browserType The browser type
	 */
	public String getRootDocURL(String url, String sessionID, String browserType) {
		return url;
	}

	/**
	 * Set the response headers for rootdoc documents
	 *
	 * @param resp The HttpServletResponse
	 * @param browserType The browser type
	 */
	public void setRootDocResponseHeaders(HttpServletResponse resp, String browserType) {
		/* By default, do nothing */
	}

	/**
	 * Return a rootdocument.
	 *
	 * @param pref The VoicePreference
	 * @param busyCount The number of concurrent queued calls, null if none
	 * @param lanrenorServerURL The lanrenor server url
	 * @param xmlEncoding The xml encoding to use
	 * @param xmlLanguage The xml language to use
	 * @param vxmlPropertyHash The properties to use
	 * @param vxmlVariableHash The variables to define in the root document
	 * @param vxmlJavascriptList The scripts to define
	 * @param extra The ExtraData object
	 * @return The rootdocument
	 */
	public VMain getRootDocument(VPreference pref, String busyCount, String lanrenorServerURL, String xmlEncoding, String xmlLanguage,
		HashMap<?, ?> vxmlPropertyHash, HashMap<?, ?> vxmlVariableHash, ArrayList<?> vxmlJavascriptList, ExtraData extra)
		throws VException {

		/* Create base VXML rootdocument */
		VMain vxml = VMain.getNew(pref);

		// The log and the element start time are always declared, because the error handlers
		// submit the log and hotevent entries read the start time.
		vxml.add(VXML_LOG_VARIABLE_NAME, "", true);
		vxml.add(ELEMENT_START_TIME_MILLISECS, "0", false);
		vxml.add(TYPE_PARAMETER);		
		/* Busy count, if calls are queued */
		if (busyCount != null) {
			// BUSY_PARAMETER is declared only when calls are queued, which is why the namelists
			// below name it only when busyCount is not null.
			vxml.add(BUSY_PARAMETER, busyCount, true);
		}
		
		/* Add javascript. */
		handleJavascript(pref, vxml, vxmlJavascriptList, extra);

		/* Add in the Lanrenor "help" logic */
		handleHelpContent(pref, vxml, extra);

		/* Add in the custom rootdoc content.*/
		handleCustomRootDocContent(pref, vxml, xmlEncoding, xmlLanguage, vxmlPropertyHash, vxmlVariableHash, extra);

		/* Do all the initial error event handling to send us straight to
		 * the controller */
		handleStandardEvents(pref, vxml, lanrenorServerURL, extra);

		/* End call handling */
		VAction hangupAction = VAction.getNew(pref, 18, ACTION_PARAMETER, "hangup", true);
		// This one action serves both connection.disconnect.hangup and connection.disconnect in
		// handleDisconnect, so both submit TYPE_PARAMETER as connection.disconnect.
		hangupAction.add(20, TYPE_PARAMETER, "connection.disconnect", true);

		if (busyCount == null) {
			hangupAction.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + ACTION_PARAMETER + " "
				+ TYPE_PARAMETER);
		} else {
			hangupAction.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + ACTION_PARAMETER + " "
				+ BUSY_PARAMETER + " " + TYPE_PARAMETER);
		}

		handleDisconnect(pref, vxml, hangupAction, busyCount, lanrenorServerURL, extra);

		/* Add in the Lanrenor disconnect logic */
		VEvent event = null;
		event = VEvent.getNew(pref, "com.lanrenor.disconnect");
		VAction customDisconnectAction = VAction.getNew(pref, 18, ACTION_PARAMETER, "custom_disconnect", true);
		// finalResponse tests for this type and turns it into the app_hangup return code for a
		// calling document.
		customDisconnectAction.add(20, TYPE_PARAMETER, "disconnect.lanrenor", true);
		customDisconnectAction.add(lanrenorServerURL, ACTION_PARAMETER + " " + TYPE_PARAMETER);
		event.addCount(1, customDisconnectAction);
		event.setReprompt(1, false);
		vxml.add(event);

		event = VEvent.getNew(pref, "com.lanrenor.error");
		VAction customErrorDisconnectAction = VAction.getNew(pref, 18, ACTION_PARAMETER, "custom_disconnect", true);
		// This handler sets no type of its own; disconnect sets TYPE_PARAMETER before throwing
		// com.lanrenor.error.
		customErrorDisconnectAction.add(lanrenorServerURL, ACTION_PARAMETER + " " + TYPE_PARAMETER);
		event.addCount(1, customErrorDisconnectAction);
		event.setReprompt(1, false);
		vxml.add(event);

		event = VEvent.getNew(pref, VXML_INSERT_EVENT_NAME);
		VAction vxmlInsertEventAction = VAction.getNew(pref, 18, ACTION_PARAMETER, "vxml_event", true);
		// ERROR_PARAMETER and TYPE_PARAMETER both take _message, which for a VXML insert is the
		// string built by getVXMLInsertDocument.
		vxmlInsertEventAction.add(18, ERROR_PARAMETER, "_message", false);
		vxmlInsertEventAction.add(20, TYPE_PARAMETER, "_message", false);
		vxmlInsertEventAction.add(lanrenorServerURL, ACTION_PARAMETER + " " + ERROR_PARAMETER + " " + TYPE_PARAMETER);
		event.addCount(1, vxmlInsertEventAction);
		event.setReprompt(1, false);
		vxml.add(event);

		return vxml;
	}

	public VMain getVxmlInsertRootDocument(VPreference pref,
										   String xmlEncoding, String xmlLanguage,
										   HashMap vxmlPropertyHash, HashMap vxmlVariableHash,
										   ArrayList vxmlJavascriptList, HashMap inputs,
										   ExtraData extra)
		throws VException {

		VMain vxml = VMain.getNew(pref);

		// Every variable named in the return namelists of the insert handlers is declared here
		// with an empty value, so each return can name it.
		vxml.add(VXML_LOG_VARIABLE_NAME, "", true);
		vxml.add(ELEMENT_START_TIME_MILLISECS, "0", false);
		vxml.add(ERROR_PARAMETER, "", true);
		vxml.add(MESSAGE_PARAMETER, "", true);
		vxml.add(HOTLINK_PARAMETER, "", true);
		vxml.add(HOTEVENT_PARAMETER, "", true);
		vxml.add(ACTION_PARAMETER, "", true);
		vxml.add(EXIT_STATE_PARAMETER, "", true);
		vxml.add(INSERT_EVENT_TYPE_PARAMETER, "", true);
		
		/* Add input variables (if any) */
		handleVxmlInsertInputVariables(vxml, inputs, extra);

		/* Add javascript. */
		handleJavascript(pref, vxml, vxmlJavascriptList, extra);

		/* Add in the Lanrenor "help" logic */
		handleHelpContent(pref, vxml, extra);

		/* Add in the custom rootdoc content.*/
		handleCustomRootDocContent(pref, vxml, xmlEncoding, xmlLanguage, vxmlPropertyHash, vxmlVariableHash, extra);

		/* Handle the error events */
		handleStandardEvents(pref, vxml, extra);

		handleDisconnect(pref, vxml, extra);

		return vxml;
	}

	protected void handleHelpContent(VPreference pref, VMain vxml, ExtraData extra) throws VException {
		// Enable the help universal and turn a help request into a nomatch
		VProperty props = VProperty.getNew(pref, "universals", "help");
		vxml.setProperties(props);
		VEvent event = VEvent.getNew(pref, "help");
		VAction throwNomatchAction = VAction.getNew(pref, 19, "nomatch");
		event.addCount(1, throwNomatchAction);
		event.setReprompt(1, false);
		vxml.add(event);
	}

	protected void handleCustomRootDocContent(VPreference pref, VMain vxml,
											  String xmlEncoding, String xmlLanguage,
											  HashMap vxmlPropertyHash, HashMap vxmlVariableHash,
											  ExtraData extra) throws VException {

		/* Add properties, keeping any already set on the document */
		VProperty props = vxml.getProperties();
		// Properties already on the document, such as the universals set by handleHelpContent, are
		// kept and extended. The callers therefore run the help handling first.
		if (props == null) {
			props = VProperty.getNew(pref);
		}

		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}

		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		/* Add custom properties */
		String tempName = null;
		String tempValue = null;
		if (vxmlPropertyHash != null && vxmlPropertyHash.size() > 0) {

			Iterator iter = vxmlPropertyHash.keySet().iterator();
			while (iter.hasNext()) {
				tempName = iter.next().toString();
				// Keys are turned into strings before the lookup, so keys must be Strings and
				// values non-null, or the lookup or toString throws.
				tempValue = vxmlPropertyHash.get(tempName).toString();
				props.add(tempName, tempValue);
			}
		}

		vxml.setProperties(props);

		/* Add additional variables */
		if (vxmlVariableHash != null && vxmlVariableHash.size() > 0) {

			Iterator iter = vxmlVariableHash.keySet().iterator();
			while (iter.hasNext()) {
				tempName = iter.next().toString();
				tempValue = vxmlVariableHash.get(tempName).toString();
				// Unlike the input variables of a VXML insert, these are added with the false
				// flag, the one this class uses for expressions such as _message.
				vxml.add(tempName, tempValue, false);
			}
		}
	}

	protected void handleStandardEvents(VPreference pref, VMain vxml, String lanrenorServerURL, ExtraData extra)
		throws VException {

		/* Do all the initial error event handling to send us straight to
		 * the controller */

		//find the setting from plugin settings
		boolean minimalEvents = "minimal".equalsIgnoreCase(getPluginSettingValue(pref, VXML_ERROR_HANDLING, extra));
		List<String> eventList;
		
		if (minimalEvents) { 
			eventList = minimalEventNames;
		} else { 
			eventList = EVENT_NAMES;
		}
		
		int size = eventList.size();
		for (int i = 0; i < size; i++) {
			String eventName = eventList.get(i);

			VEvent event = VEvent.getNew(pref, eventName);
			VAction action = VAction.getNew(pref, 18, ACTION_PARAMETER, "error", true);
			// _event and _message go in with the false flag, the one this class uses for
			// expressions, so the caught event's name and message are sent rather than the words
			// themselves.
			action.add(18, TYPE_PARAMETER, "_event", false);
			action.add(18, MESSAGE_PARAMETER, "_message", false);
			action.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + ACTION_PARAMETER + " "
				+ TYPE_PARAMETER + " " + MESSAGE_PARAMETER);
			event.addCount(1, action);
			event.setReprompt(1, false);
			vxml.add(event);
		}

	}

	protected void handleStandardEvents(VPreference pref, VMain vxml, ExtraData extra)
		throws VException {

		/* Return error events to the calling document */
		String returnNamelist = VXML_LOG_VARIABLE_NAME + " "
			+ INSERT_EVENT_TYPE_PARAMETER + " "
			+ ACTION_PARAMETER + " "
			+ ERROR_PARAMETER + " "
			+ MESSAGE_PARAMETER + " "
			+ HOTLINK_PARAMETER + " "
			+ HOTEVENT_PARAMETER;

		//find the setting from plugin settings
		boolean minimalEvents = "minimal".equalsIgnoreCase(getPluginSettingValue(pref, VXML_ERROR_HANDLING, extra));
		List<String> eventList;
		
		if (minimalEvents) { 
			eventList = minimalEventNames;
		} else { 
			eventList = EVENT_NAMES;
		}
		
		int size = eventList.size();
		for (int i = 0; i < size; i++) {
			String eventName = eventList.get(i);

			VEvent event = VEvent.getNew(pref, eventName);
			// Setting INSERT_EVENT_TYPE_PARAMETER to vxml_event is what makes
			// getVXMLInsertDocument rethrow the error as VXML_INSERT_EVENT_NAME.
			VAction action = VAction.getNew(pref, 20, INSERT_EVENT_TYPE_PARAMETER, "vxml_event", true);
			action.add(20, ACTION_PARAMETER, "error", true);
			action.add(20, ERROR_PARAMETER, "_event", false);
			action.add(20, MESSAGE_PARAMETER, "_message", false);
			action.add(7, returnNamelist);

			event.addCount(1, action);
			event.setReprompt(1, false);
			vxml.add(event);
		}
	}

	protected void handleDisconnect(VPreference pref, VMain vxml, VAction hangupAction, String busyCount, String lanrenorServerURL, ExtraData extra)
		throws VException {

		VEvent event = VEvent.getNew(pref, "connection.disconnect.hangup");
		event.addCount(1, hangupAction);
		event.setReprompt(1, false);
		vxml.add(event);

		VAction callTransferAction = VAction.getNew(pref, 18, ACTION_PARAMETER, "call_transfer", true);

		// BUSY_PARAMETER is named only when the root document declared it.
		if (busyCount == null) {
			callTransferAction.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + ACTION_PARAMETER);
		} else {
			callTransferAction.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + ACTION_PARAMETER
				+ " " + BUSY_PARAMETER);
		}

		event = VEvent.getNew(pref, "connection.disconnect.transfer");
		event.addCount(1, callTransferAction);
		event.setReprompt(1, false);
		vxml.add(event);

		event = VEvent.getNew(pref, "connection.disconnect");
		event.addCount(1, hangupAction);
		event.setReprompt(1, false);
		vxml.add(event);
	}

	protected void handleDisconnect(VPreference pref, VMain vxml, ExtraData extra)
		throws VException {

		String returnNamelist = VXML_LOG_VARIABLE_NAME + " "
			+ INSERT_EVENT_TYPE_PARAMETER + " "
			+ ACTION_PARAMETER + " "
			+ ERROR_PARAMETER + " "
			+ MESSAGE_PARAMETER + " "
			+ HOTLINK_PARAMETER + " "
			+ HOTEVENT_PARAMETER;

		VEvent event =
			VEvent.getNew(pref, "connection.disconnect.hangup");
		VAction hangupAction =
			VAction.getNew(pref, 20, INSERT_EVENT_TYPE_PARAMETER, "vxml_event", true);
		hangupAction.add(20, ACTION_PARAMETER, "hangup", true);
		// ERROR_PARAMETER carries the disconnect event name, which reaches the controller inside
		// the message built by getVXMLInsertDocument.
		hangupAction.add(20, ERROR_PARAMETER, "connection.disconnect.hangup", true);
		hangupAction.add(7, returnNamelist);
		event.addCount(1, hangupAction);
		event.setReprompt(1, false);
		vxml.add(event);

		event =
			VEvent.getNew(pref, "connection.disconnect.transfer");
		VAction callTransferAction =
			VAction.getNew(pref, 20, INSERT_EVENT_TYPE_PARAMETER, "vxml_event", true);
		callTransferAction.add(20, ACTION_PARAMETER, "call_transfer", true);
		callTransferAction.add(20, ERROR_PARAMETER, "connection.disconnect.transfer", true);
		callTransferAction.add(7, returnNamelist);
		event.addCount(1, callTransferAction);
		event.setReprompt(1, false);
		vxml.add(event);

		event =
			VEvent.getNew(pref, "connection.disconnect");
		VAction customAction =
			VAction.getNew(pref, 20, INSERT_EVENT_TYPE_PARAMETER, "vxml_event", true);
		customAction.add(20, ACTION_PARAMETER, "hangup", true);
		customAction.add(20, ERROR_PARAMETER, "connection.disconnect", true);
		customAction.add(7, returnNamelist);
		event.addCount(1, customAction);
		event.setReprompt(1, false);
		vxml.add(event);

	}

	protected void handleVxmlInsertInputVariables(VMain vxml, HashMap inputs, ExtraData extra)
			throws VException {
		// inputs must not be null and no value may be null. Names and values are taken with
		// toString and added with the true flag used for literal text.
		Set varNames = inputs.keySet();
		String inputName;
		String inputValue;

		for (Iterator iterator = varNames.iterator(); iterator.hasNext();) {
			inputName = iterator.next().toString();
			inputValue = inputs.get(inputName).toString();
			vxml.add(inputName, inputValue, true);
		}
	}

	/**
	 * This routine provides standard functionality to:
	 *
	 * 1) Define the standard javascript function getElapsedTime
	 * 2) Define any other functions the application requires
	 *
	 * @param vxml The VMain to add the javascript functions to
	 * @exception VException
	 */
	protected void handleJavascript(VPreference pref, VMain vxml, ArrayList vxmlJavascripts, ExtraData extra)
		throws VException {

		// getElapsedTime is defined in the root document, which is why addHotevent calls it as
		// application.getElapsedTime.
		String standardScript = "function getElapsedTime(startTime)\n"
			+ "{\n"
			+ "\tvar numMilliseconds = new Date().getTime();\n"
			+ "\treturn numMilliseconds - startTime;\n"
			+ "}";
		// The standard function always comes first. Custom scripts are appended as given, and a
		// null entry makes toString throw.
		VAction scriptAction = VAction.getNew(pref, 9, standardScript);

		/* Add the custom functions to the script object */
		if (vxmlJavascripts != null) {
			int size = vxmlJavascripts.size();
			for (int i = 0; i < size; i++) {
				scriptAction.add(9, vxmlJavascripts.get(i).toString());
			}
		}
		vxml.setScript(scriptAction);
	}

	/**
	 * Add in a VXML hotlink that is used to drive the application, based on event names.
	 * The hotlinks are named (e.g.) "Banking", "Credit Cards", etc.
	 * If no event name is given, the event thrown
	 * will be the hotlink name prefixed with LANRENOR_HOTLINK_HEADER.
	 *
	 * @param vxml The VMain to add the hotlink to.
	 * @param hotlinkName The name of the hotlink (e.g. "Banking")
	 * @param hotlinkEventName The name of the String event to throw when hitting the hotlink.
	 * @param asrInline The inline speech grammar, if any
	 * @param dtmfInline The inline dtmf grammar, if any
	 * @param asrSrc The external speech grammar, if any
	 * @param dtmfSrc The external dtmf grammar, if any
	 * @param rootDocURL the root document url, if applicable
	 * @param lanrenorServerURL the Lanrenor Server Controller URL
	 * @param extra The ExtraData object
	 * @param isLocalHotlink A flag from the runtime to indicate whether this is a local hotlink
	 */
	public void addHotlink(VMain vxml, String hotlinkName, String hotlinkEventName, String[] asrInline, String[] dtmfInline, String asrSrc, String dtmfSrc, String rootDocURL, String lanrenorServerURL, ExtraData extra, boolean isLocalHotlink)
		throws VException {

		VPreference pref = vxml.voicePreference;

		VGrammar grammar = VGrammar.getNew(pref, true);

		// An inline grammar takes precedence over the external source; with neither, no speech
		// grammar is set.
		if (asrInline != null && asrInline.length > 0) {
			grammar.setInlineSpeechXmlGrammarId(hotlinkName + "_VOICE");
			grammar.setSpeechInline(asrInline);
		} else if (asrSrc != null) {
			grammar.setSpeechSource(asrSrc);
		}

		if (dtmfInline != null && dtmfInline.length > 0) {
			grammar.setInlineDtmfXmlGrammarId(hotlinkName + "_DTMF");
			grammar.setDtmfInline(dtmfInline);
		} else if (dtmfSrc != null) {
			grammar.setDtmfSource(dtmfSrc);
		}

		// extra must not be null here.
		if (extra.getApplicationLanguage() != null) {
			grammar.setLanguage(extra.getApplicationLanguage());
		}

		/* Without an event name, create a custom hotlink event */
		if (hotlinkEventName == null) {

			// Builds the name that getVXMLInsertDocument rethrows, for example Banking becomes
			// com.lanrenor.hotlink.Banking. A catch handler is added only for this generated name;
			// a given event name gets only the link.
			hotlinkEventName = LANRENOR_HOTLINK_HEADER + hotlinkName;

			VEvent customHotlinkEvent = VEvent.getNew(pref, hotlinkEventName);

			/* Add in the custom hotlink event logic */
			VAction action = null;
			// A null controller URL marks the insert case: the values are returned to the calling
			// document instead of submitted, and isLocalHotlink is ignored.
			if (lanrenorServerURL == null) {
				//Insert case.
				action = VAction.getNew(pref, 20, HOTLINK_PARAMETER, hotlinkName, true);
				action.add(7, VXML_LOG_VARIABLE_NAME
					+ " " + ERROR_PARAMETER
					+ " " + HOTLINK_PARAMETER
					+ " " + HOTEVENT_PARAMETER
					+ " " + ACTION_PARAMETER);
			} else if (isLocalHotlink) {

				/* A local hotlink */
				action = VAction.getNew(pref, 18, LOCAL_HOTLINK_PARAMETER, hotlinkName, true);
				action.add(lanrenorServerURL, LOCAL_HOTLINK_PARAMETER + " " + VXML_LOG_VARIABLE_NAME);
			} else {

				/* A global link */
				action = VAction.getNew(pref, 18, HOTLINK_PARAMETER, hotlinkName, true);
				action.add(lanrenorServerURL, HOTLINK_PARAMETER + " " + VXML_LOG_VARIABLE_NAME);
			}

			customHotlinkEvent.addCount(1, action);
			customHotlinkEvent.setReprompt(1, false);
			vxml.add(customHotlinkEvent);

		} 

		// All hotlinks of a document share one VLink; the first call creates it and later calls
		// add to it.
		VLink links = vxml.getLinks();

		if (links == null) {
			links = VLink.getNew(pref, 3, hotlinkEventName, grammar);
		} else {
			links.add(3, hotlinkEventName, grammar);
		}

		vxml.setLinks(links);

	}
	
	/**
	 * Add in a VXML hotevent that is used to drive the application.
	 *
	 * Two cases are handled:
	 *
	 * 1. The hotevent acts like a link: higher counts are removed and the event returns
	 *      the hotevent to the controller (or to the calling document when there is no controller URL).
	 * 2. Otherwise the hotevent is only recorded in the VXML log.
	 *
	 * @param vxml The VMain to add the hotevent to.
	 * @param hoteventName The name of the hotevent (e.g. "Banking")
	 * @param eventName The name of the event to catch
	 * @param actsAsLink True if this really acts like a global link
	 * @param hoteventInterface An interface that adds the content of the event, if any
	 * @param lanrenorServerURL the Lanrenor Server Controller URL
	 * @param extra The ExtraData object
	 */
	public void addHotevent(VMain vxml, String hoteventName, String eventName, boolean actsAsLink, HoteventInterface hoteventInterface, String lanrenorServerURL, ExtraData extra) throws VException{
		
		VPreference pref = vxml.voicePreference;
		
		VEvent event = VEvent.getNew(pref, eventName);
		
		if (hoteventInterface != null) {
			hoteventInterface.addEventBody(pref, event);
		}
		
		VAction finalAction = null;
		if (actsAsLink) {
			
			/* Keep only the first count, and return the lanrenor_hotevent value so the controller can decide what comes next.
			 */
			int maxCount = event.getMaxCount();
			if (maxCount > 1) {
				// Counts above 1 are deleted from the top down, for example maxCount 3 deletes 3
				// and then 2. Only count 1 remains, and it ends with the final action.
				for (int i = maxCount; i > 1; i--) {
					event.deleteCount(i);
				}
			}
			
			/* Now add the final action */
			if (lanrenorServerURL == null){
				//Insert case.
				finalAction = VAction.getNew(pref, 20, HOTEVENT_PARAMETER, eventName, true);
				finalAction.add(7, VXML_LOG_VARIABLE_NAME
						 + " " + ERROR_PARAMETER
						 + " " + HOTLINK_PARAMETER
						 + " " + HOTEVENT_PARAMETER
						 + " " + ACTION_PARAMETER);
			} else {
				finalAction = VAction.getNew(pref, 18, HOTEVENT_PARAMETER, hoteventName, true);
				finalAction.add(lanrenorServerURL, VXML_LOG_VARIABLE_NAME + " " + HOTEVENT_PARAMETER);
			}
			// Count 1 may not exist, for example when no hoteventInterface added a body, so in
			// that case it is created holding the final action.
			if (event.containsCount(1)) {
				event.addItem(1, finalAction);
			} else {
				event.addCount(1, finalAction);
			}
			event.setReprompt(1, false);
			
		} else {

			/* Hotevents that don't act as links are only added to the event log.
			 */
			String vxmlLogValue = VXML_LOG_VARIABLE_NAME + " + '|||hotevent$$$' + '" + hoteventName + "' + '^^^' + " + "application.getElapsedTime(" + ELEMENT_START_TIME_MILLISECS + ")";
			finalAction = VAction.getNew(pref, 20,
				VXML_LOG_VARIABLE_NAME,
				vxmlLogValue, false);

			int maxCount = event.getMaxCount();
			// Missing counts between 1 and maxCount are skipped; each existing count gets the same
			// log action.
			for (int i = 1; i <= maxCount; i++) {
				if (event.containsCount(i)) {
					event.addItem(i, finalAction);
				}
			}
		}
		vxml.add(event);
	}

	/**
	 * Function used to return a VXML document that is used to start a voice element.
	 *
	 * @param pref The voice preference
	 * @param rootDocURL The root document URL
	 * @param xmlEncoding The XML encoding to specify
	 * @param xmlLanguage The XML language
	 * @param voiceName The voice name to use, if no property sets one
	 * @param maintainer The maintainer meta data, if any
	 * @param localHotlinks Any local hotlinks, with grammar and such
	 * @param propertyNames The names of the properties to put into the document
	 * @param propertyValues the values of the properties to put into the document
	 * @param firstPage True if the page to be used is the first in the application
	 * @param extra The ExtraData object
	 */
	public VMain getVoiceElementStarterVXML(VPreference pref,
									  String rootDocURL,
									  String xmlEncoding,
									  String xmlLanguage,
									  String voiceName,
									  String maintainer,
									  ArrayList<HashMap<String,Object>> localHotlinks,
									  String[] propertyNames,
									  String[] propertyValues,
									  boolean firstPage,
									  ExtraData extra)
		throws VException {

		VMain vxml = VMain.getNew(pref, rootDocURL, null);

		if (maintainer != null) {
			vxml.addMeta(4, maintainer);
		}

		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}

		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		if (localHotlinks != null) {

			/* Now go through the local hotlinks and insert them into the document  */
			int numberOfLocalHotlinks = localHotlinks.size();
			String controllerURL = DirectoryStructure.getInstance().getControllerURL();
			for (int i = 0; i < numberOfLocalHotlinks; i++) {

				// An entry is used only if it has at least one of the four grammar keys.
				HashMap<String, Object> localHotlink = localHotlinks.get(i);
				/* Local hotlinks without any grammar are skipped */
				if ((localHotlink.get("speechInlineGrammar") != null)
					|| (localHotlink.get("dtmfInlineGrammar") != null)
					|| (localHotlink.get("speechExternalGrammar") != null)
					|| (localHotlink.get("dtmfExternalGrammar") != null)) {


					// Local hotlinks always get the controller URL, so they never take the insert
					// branch of addHotlink and always submit LOCAL_HOTLINK_PARAMETER.
					addHotlink(vxml, (String) localHotlink.get("name"),
						(String) localHotlink.get("event"),
						(String[]) localHotlink.get("speechInlineGrammar"),
						(String[]) localHotlink.get("dtmfInlineGrammar"),
						(String) localHotlink.get("speechExternalGrammar"),
						(String) localHotlink.get("dtmfExternalGrammar"),
						null,
						controllerURL,
						extra,
						true); // Yes it is a local link
				}
			}
		}

		VProperty props = VProperty.getNew(pref);

		// propertyNames must not be null, and propertyValues must have at least as many entries.
		for (int i = 0; i < propertyNames.length; i++) {
			props.add(propertyNames[i], propertyValues[i]);
		}
		// voiceName is used, trimmed, only when it is not blank and no given property already sets
		// Synthesize.voiceName.
		if (null != props && StringUtils.isNotBlank(voiceName) && (!props.exists(VOICE_NAME_PROPERTY))) {
			props.add(VOICE_NAME_PROPERTY, voiceName.trim());
		}
		vxml.setProperties(props);

		/* Add a start form that resets the VXML log before moving on */
		VForm logResetForm = VForm.getNew(pref, LANRENOR_START_FORM_NAME);
		VBlock block = VBlock.getNew(pref);
		// The log is cleared on every page that starts a voice element.
		VAction action = VAction.getNew(pref, 20, VXML_LOG_VARIABLE_NAME, "", true);
		if (firstPage) {
			// Only the first page sets the start time, so on later pages getElapsedTime keeps
			// measuring from the same start. The root document initialises it to 0.
			action.add(20, ELEMENT_START_TIME_MILLISECS, "new Date().getTime()", false);
		}
		// changeStarterVXMLGotoLocation may later rewrite the first goto in this block to point at
		// the first custom form.
		action.add(1, "start");
		block.add(action);
		logResetForm.add(block);
		vxml.add(logResetForm);

		return vxml;
	}

	/**
	 * Point the goto of the start form to the first custom form of the document.
	 *
	 * @param vxml The starter document
	 */
	public void changeStarterVXMLGotoLocation(VMain vxml) {
		Element mainElement = vxml.getElement();
		Object[] allFormElements = mainElement.getChildren("form").toArray();
		// The document must have at least one form, and at least two when the first is the start
		// form, or the array access throws.
		Element firstFormElement = (Element) allFormElements[0];
		String idAttribute = firstFormElement.getAttributeValue("id");
		// If the first form is not the start form, the document is left unchanged. Otherwise only
		// the first goto in its block is changed, for example to next="#getInfo".
		if (idAttribute != null && idAttribute.equals(LANRENOR_START_FORM_NAME)) {
			String firstCustomFormName = ((Element) allFormElements[1]).getAttributeValue("id");
			Element firstBlockElement = firstFormElement.getChild("block");
			List<?> children = firstBlockElement.getChildren();
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Element elem = (Element) children.get(i);
				if (elem.getName().equals("goto")) {
					elem.setAttribute("next", "#" + firstCustomFormName);
					break;
				}
			}
		}
	}

	/**
	 * Return a document that calls the VXML insert as a subdialog and, on return, throws
	 * the VXML event, hotlink or hotevent it reports, or otherwise submits to the Lanrenor Server.
	 *
	 * @param pref The VPreference
	 * @param mSrc The source of the subdialog
	 * @param rootDocURL the root document url, if applicable
	 * @param lanrenorServerURL The Lanrenor Server URL
	 * @param xmlEncoding The xml encoding
	 * @param xmlLanguage The xml Language to use
	 * @param subdialogName The name of the subdialog
	 * @param hotlinkNames The names of the possible hotlinks
	 * @param hotLinkActsAsLink Whether each hotlink is a link, or a hotevent
	 * @param hoteventEvents The events from any hotevents
	 * @param hoteventActsAsLink Whether each hotevent is really acting like a link
	 * @param extra From the running application
	 */
	public VMain getVXMLInsertDocument(VPreference pref,
							  String mSrc,
							  String rootDocURL,
							  String lanrenorServerURL,
							  String xmlEncoding,
							  String xmlLanguage,
							  String subdialogName,
							  String[] hotlinkNames,
							  boolean[] hotLinkActsAsLink,
							  String[] hoteventEvents,
							  boolean[] hoteventActsAsLink,
							  ExtraData extra)
		throws VException {

		VMain vxml = VMain.getNew(pref, rootDocURL, null);
		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}

		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		VForm form = VForm.getNew(pref);

		VSubdialog sub = VSubdialog.getNew(pref, subdialogName, VAction.getNew(pref, 2, mSrc));
		// Added before the if group, so the insert's log is copied back before any branch throws
		// or submits.
		sub.add(VAction.getNew(pref, 20, VXML_LOG_VARIABLE_NAME, subdialogName + "." + VXML_LOG_VARIABLE_NAME, false));
		IfCondition cond = null;
		VIfGroup ifGroup = VIfGroup.getNew(pref);

		/* The returned VXML event, if any, is rethrown here */
		cond = new IfCondition(subdialogName + "." + INSERT_EVENT_TYPE_PARAMETER,
			1, 4, "vxml_event", true);

		// In the condition above, 1 and 4 are IfCondition.VARIABLE and IfCondition.EQUAL.
		// INSERT_EVENT_TYPE_PARAMETER equals vxml_event only when the insert returned through an
		// error or disconnect handler of getVxmlInsertRootDocument.
		VAction throwAction = VAction.getNew(pref, 19, VXML_INSERT_EVENT_NAME);
		HashMap<String, String> attributes = new HashMap<String, String>();
		// The message joins three values returned by the insert: for example error + '|||' +
		// error.semantic + '^^^' + the message text gives error|||error.semantic^^^text. The
		// hotevent log entry in addHotevent uses the same '|||' and '^^^' separators.
		attributes.put("messageexpr", subdialogName + "." + ACTION_PARAMETER + " + '|||' + "
			+ subdialogName + "." + ERROR_PARAMETER + " + '^^^' + " + subdialogName + "."
			+ MESSAGE_PARAMETER);
		throwAction.insertProprietaryAttributes(0, attributes);
		ifGroup.add(cond, null, throwAction);

		/* hotlinks too */
		for (int i = 0; i < hotlinkNames.length; i++) {

			/* Only hotlinks that act like links are thrown */
			if (hotLinkActsAsLink[i]) {

				// hotLinkActsAsLink needs at least as many entries as hotlinkNames, or the loop
				// throws ArrayIndexOutOfBoundsException.
				cond = new IfCondition(subdialogName + "." + HOTLINK_PARAMETER,
						1, 4,
						hotlinkNames[i], true);

				// The thrown name, LANRENOR_HOTLINK_HEADER plus the hotlink name, is the event
				// addHotlink catches when it was given no event name.
				ifGroup.add(cond, null, VAction.getNew(pref, 19,
													LANRENOR_HOTLINK_HEADER + hotlinkNames[i]));
			}

		}

		/* And add any hotevents that act like links */
		for (int i = 0; i < hoteventEvents.length; i++) {

			/* Only hotevents that act like links are thrown */
			if (hoteventActsAsLink[i]) {

				// hoteventActsAsLink needs at least as many entries as hoteventEvents. The insert
				// case of addHotevent stores the event name in HOTEVENT_PARAMETER, so the match
				// and the rethrow use the same name.
				cond = new IfCondition(subdialogName + "." + HOTEVENT_PARAMETER,
					1, 4,
					hoteventEvents[i], true);

				ifGroup.add(cond, null, VAction.getNew(pref, 19,
					hoteventEvents[i]));
			}
		}

		/* Otherwise submit to the Lanrenor Server */
		ifGroup.add(null, VAction.getNew(pref, lanrenorServerURL, null));
		sub.add(ifGroup);

		form.add(sub);
		vxml.add(form);

		return vxml;
	} 

	/**
	 * Get an OnHold message for Lanrenor to use.
	 *
	 * @param pref The Lanrenor Voice Preference
	 * @param busyCount The number of calls currently in the queue
	 * @param rootDocURL The root document URL to set the VMain to, if applicable.
	 * @param lanrenorServerURL The Lanrenor Server controller URL
	 * @param xmlEncoding The encoding to set
	 * @param xmlLanguage The language to set
	 * @param initialAudioURL The audio to use when it is the first call in the queue
	 * @param initialTTS The TTS for the initial audio
	 * @param mainAudioURL The audio to use when it is NOT the first call in the queue
	 * @param mainTTS The TTS for the main audio
	 * @param extra From the server
	 */
	public VMain getOnHoldDocument(VPreference pref,
								   int busyCount,
								   String rootDocURL,
								   String lanrenorServerURL,
								   String xmlEncoding,
								   String xmlLanguage,
								   String initialAudioURL,
								   String initialTTS,
								   String mainAudioURL,
								   String mainTTS,
								   ExtraData extra)
			throws VException {

		VMain vxml = VMain.getNew(pref, rootDocURL, null);
		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}
		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		VForm form = VForm.getNew(pref);

		String audioFile;
		String tts;

		// Only a busy count of exactly 1 plays the initial audio; every other value, 0 included,
		// plays the main audio.
		if (busyCount == 1) {
			audioFile = initialAudioURL;
			tts = initialTTS;
		} else {
			audioFile = mainAudioURL;
			tts = mainTTS;
		}
		VAudio busyAudio = VAudio.getNew(pref, null, audioFile, tts, null, false);
		busyAudio.setUseDefaultAudioPath(0, false);
		busyAudio.setBargein(false);
		// The busy count is written as text and submitted on its own, so the controller gets it
		// back.
		VAction action = VAction.getNew(pref, 18, BUSY_PARAMETER, String.valueOf(busyCount), true);
		/* Submit the busy count back to the server */
		action.add(lanrenorServerURL, BUSY_PARAMETER);
		action.setMethod(0);

		VBlock block = VBlock.getNew(pref);
		block.add(busyAudio);
		block.add(action);

		form.add(block);

		vxml.add(form);

		return vxml;
	}

    public void addPromptBlockingWorkaround(VPreference pref, String formName, VMain vxml,
    		VAudio finalAudio, VAction exitAction, boolean isVoiceElementWorkaround)
    		throws VException {
    	/* Do nothing */
    	return;
    }


	/**
	 * Get a simple audio file that informs the person that an application has been
	 * suspended.
	 *
	 * @param pref The Lanrenor Voice Preference
	 * @param xmlEncoding The encoding to set
	 * @param xmlLanguage The language to set
	 * @param audioURL The path to the audio file to play
	 * @param tts The TTS message
	 * @param containsSSML True if SSML is encountered
	 * @param extra From the server
	 */
	public VMain getSuspendedAppDocument(VPreference pref,
			 String xmlEncoding,
			 String xmlLanguage,
			 String audioURL,
			 String tts,
			 boolean containsSSML,
			 ExtraData extra)
	throws VException {

		VMain vxml = VMain.getNew(pref);
		//Encoding
		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}
		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}
		VForm form = VForm.getNew(pref);
		VBlock block = VBlock.getNew(pref);
		VAudio appShutDownAudio = null;

		//Add the audio
		if (audioURL == null) {
			// Without an audio URL only TTS is played, passing 4 when the TTS holds SSML and 0
			// otherwise.
			if (containsSSML) {
				appShutDownAudio = VAudio.getNew(pref, tts, 4);
			} else {
				appShutDownAudio = VAudio.getNew(pref, tts, 0);
			}
		} else {
			appShutDownAudio = VAudio.getNew(pref, null, audioURL, tts, null, containsSSML);
		}

		appShutDownAudio.setUseDefaultAudioPath(0, false);
		block.add(appShutDownAudio);
		// A subdialog returns return_code as suspended to its caller instead of exiting.
		if (extra.isSubdialog()) {
			//Set the return code variable
			VAction toReturn = VAction.getNew(pref, 18, SUBDIALOG_RETURN_CODE_VAR_NAME, SUSPENDED_APP_SUBDIALOG_RETURN_CODE, true);
			//Return it as a namelist.
			toReturn.add(7, SUBDIALOG_RETURN_CODE_VAR_NAME);
			//Add it to the block
			block.add(toReturn);
		} else {
			//Add an exit action
			block.add(VAction.getNew(pref, 11));
		}
		form.add(block);
		vxml.add(form);
		return vxml;
	}

	/**
	 * Return an Lanrenor Disconnect.
	 *
	 * @param pref The Lanrenor Voice Preference
	 * @param rootDocURL The root document URL, if any
	 * @param playError True if there actually was an error that needs to play back. Just disconnects if false
	 * @param errorAudioFile The audio URL of the audio file to play, null if none
	 * @param errorTTSMessage The error message. Can still be set when an audio file is specified
	 * @param ttsContainsSSML if the message contains SSML tags and the engine should evaluate them.
	 * @param xmlEncoding The encoding to set
	 * @param xmlLanguage The language to set
	 * @param extra From the server
	 */
	public VMain disconnect(VPreference pref,
							String rootDocURL,
							boolean playError,
							String errorAudioFile,
							String errorTTSMessage,
							boolean ttsContainsSSML,
							String xmlEncoding,
							String xmlLanguage,
							ExtraData extra)
		throws VException {

		VMain vxml = null;

		if (rootDocURL == null) {
			vxml = VMain.getNew(pref);
		} else {
			vxml = VMain.getNew(pref, rootDocURL, null);
		}
		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}
		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		VForm form = VForm.getNew(pref);

		VBlock block = VBlock.getNew(pref);

		if (playError) {

			// Audio is played only when an error is played and there is an audio file or a TTS
			// message.
			if (errorAudioFile != null || errorTTSMessage != null) {

				VAudio errorAudio = null;
				if (errorAudioFile == null) {
					if (ttsContainsSSML) {
						errorAudio = VAudio.getNew(pref, errorTTSMessage, 4);
					} else {
						errorAudio = VAudio.getNew(pref, errorTTSMessage, 0);	
					}
				} else {
					errorAudio = VAudio.getNew(pref, null, errorAudioFile, errorTTSMessage, null, ttsContainsSSML);
				}
				errorAudio.setUseDefaultAudioPath(0, false);
				block.add(errorAudio);
			}

			/* Set the error type from the request, defaulting to error.lanrenor,
			 * and throw the Lanrenor error event */
			String errorType = extra.getRequestParameterValue(TYPE_PARAMETER);
			// A missing or empty type becomes error.lanrenor. finalResponse turns that value into
			// app_error for a calling document.
			if (errorType == null || errorType.compareTo("") == 0) {
				errorType = "error.lanrenor";
			}
			block.add(VAction.getNew(pref, 20, TYPE_PARAMETER, errorType, true));
			block.add(VAction.getNew(pref, 19, "com.lanrenor.error"));
		} else {
			// The root document built by getRootDocument catches com.lanrenor.disconnect and sets
			// the type to disconnect.lanrenor.
			block.add(VAction.getNew(pref, 19, "com.lanrenor.disconnect"));
		}

		form.add(block);

		vxml.add(form);

		return vxml;
	}

	/**
	 * Return the final response. In a subdialog, unless the call ended normally, the
	 * error is returned or rethrown to the caller; otherwise the call exits.
	 *
	 * @param pref From the server
	 * @param xmlEncoding The encoding to set
	 * @param xmlLanguage The language to set
	 * @param extra From the server
	 */
	public VMain finalResponse(VPreference pref,
							   String xmlEncoding,
							   String xmlLanguage,
							   ExtraData extra) throws VException {

		VMain vxml = VMain.getNew(pref);

		/* Encoding */
		if (xmlEncoding != null) {
			vxml.setEncoding(xmlEncoding);
		}
		if (xmlLanguage != null) {
			vxml.setLanguage(xmlLanguage);
		}

		/* Add in the event handling */
		if (extra.isSubdialog()) {
			// Only subdialog pages get these handlers, which rethrow errors and disconnects to the
			// caller.
			handleEventsForNoRootDocPages(pref, vxml, extra);
		}

		VForm form = VForm.getNew(pref);
		VBlock block = VBlock.getNew(pref);

		/* The type of the event that ended the call, error.lanrenor by default */
		String typeParam = extra.getRequestParameterValue(TYPE_PARAMETER);
		// Only null is replaced here; an empty type falls through to the last branch and is thrown
		// as given.
		if (typeParam == null){
			typeParam = "error.lanrenor";
		}

		boolean normalDisconnect = false;
		if (extra.getSessionData("causecode") != null){
			// The causecode session value must be an Integer. Only 0 counts as a normal end, and
			// only then does a subdialog exit instead of returning a code or rethrowing.
			int disconnectCauseCode = (Integer)extra.getSessionData("causecode");
			normalDisconnect = (disconnectCauseCode == 0);
		}

		if (extra.isSubdialog() && !normalDisconnect){
			//Return a code or rethrow the event for the caller to catch
			if (typeParam.equals("error.lanrenor")){
				block.add(VAction.getNew(pref, 18, RETURN_PARAMETER, APP_ERROR_RETURN_CODE, true));
				block.add(VAction.getNew(pref, 7, RETURN_PARAMETER));
			} else if (typeParam.equals("disconnect.lanrenor")){
				block.add(VAction.getNew(pref, 18, RETURN_PARAMETER, APP_HANGUP_RETURN_CODE, true));
				block.add(VAction.getNew(pref, 7, RETURN_PARAMETER));
			} else if (typeParam.startsWith("error.badfetch")){
				// Badfetch types are rethrown under the com.lanrenor. prefix, for example
				// error.badfetch.http becomes com.lanrenor.error.badfetch.http. Other types are
				// rethrown unchanged.
				block.add(VAction.getNew(pref, 8, PREFIX_FOR_ERROR_BADFETCH + typeParam));
			} else {
				block.add(VAction.getNew(pref, 8, typeParam));
			}
		} else {
			block.add(VAction.getNew(pref, 11));
		}

		form.add(block);

		vxml.add(form);

		return vxml;
	}

	/**
	 * Return an Emergency Disconnect
	 *
	 * @param pref The VoicePreference object
	 * @param emergencyAudioURL The audio URL of the audio file to play, null if none
	 * @param emergencyTTSMessage The emergency error message. Can still be set when an audio URL is specified
	 * @param extra The ExtraData object
	 * @return The disconnect document
	 */
	public VMain emergencyDisconnect(VPreference pref, String emergencyAudioURL, String emergencyTTSMessage, ExtraData extra)
			throws VException {

		VMain vxml = VMain.getNew(pref);

		VForm form = VForm.getNew(pref);

		VBlock block = VBlock.getNew(pref);

		// The audio is built with SSML off, so the message is treated as plain text.
		VAudio emergencyErrorAudio = VAudio.getNew(pref, null, emergencyAudioURL, emergencyTTSMessage, null, false);
		emergencyErrorAudio.setUseDefaultAudioPath(0, false);
		block.add(emergencyErrorAudio);

		//Emergency error messages play this message, then punt user
		//from subdialogs/applications.
		if (extra.isSubdialog()) {
			//Set the return code variable
			VAction toReturn = VAction.getNew(pref, 18, SUBDIALOG_RETURN_CODE_VAR_NAME, EMERGENCY_DISCONNECT_SUBDIALOG_RETURN_CODE, true);
			//Return it as a namelist.
			toReturn.add(7, SUBDIALOG_RETURN_CODE_VAR_NAME);
			//Add it to the block
			block.add(toReturn);
		} else {
			block.add(VAction.getNew(pref, 11));
		}

		form.add(block);

		vxml.add(form);

		return vxml;
	}


	/**
	 * Return a "Session Expired" Disconnect.
	 *
	 * @param pref The Lanrenor Voice Preference
	 * @param sessionNullTTSMessage The error message
	 * @param extra From the server
	 */
	public VMain sessionNullDisconnect(VPreference pref,
								  String sessionNullTTSMessage,
								  ExtraData extra)
		throws VException {

		VMain vxml = VMain.getNew(pref);
		VForm form = VForm.getNew(pref);
		VBlock block = VBlock.getNew(pref);
		// Only the TTS message is played; no audio URL is given.
		VAudio sessionNullErrorAudio = VAudio.getNew(pref, null, null, sessionNullTTSMessage, null, false);
		sessionNullErrorAudio.setUseDefaultAudioPath(0, false);
		block.add(sessionNullErrorAudio);

		//Play this message, then punt user
		//from subdialogs/applications.
		if (extra.isSubdialog()) {
			/* The type of the event that ended the call, error.lanrenor by default */
			String typeParam = extra.getRequestParameterValue(TYPE_PARAMETER);
			// The return and rethrow rules match finalResponse, without the cause code check.
			if (typeParam == null){
				typeParam = "error.lanrenor";
			}
			//Return a code or rethrow the event for the caller to catch
			if (typeParam.equals("error.lanrenor")){
				block.add(VAction.getNew(pref, 18, RETURN_PARAMETER, APP_ERROR_RETURN_CODE, true));
				block.add(VAction.getNew(pref, 7, RETURN_PARAMETER));
			} else if (typeParam.equals("disconnect.lanrenor")){
				block.add(VAction.getNew(pref, 18, RETURN_PARAMETER, APP_HANGUP_RETURN_CODE, true));
				block.add(VAction.getNew(pref, 7, RETURN_PARAMETER));
			} else if (typeParam.startsWith("error.badfetch")){
				block.add(VAction.getNew(pref, 8, PREFIX_FOR_ERROR_BADFETCH + typeParam));
			} else {
				block.add(VAction.getNew(pref, 8, typeParam));
			}
		} else {
			block.add(VAction.getNew(pref, 11));
		}

		form.add(block);

		vxml.add(form);

		return vxml;
	}

	/**
	 * Put up an error message and end the call after a long-running dialog is over. This is
	 * specifically tied into call blocking
	 *
	 * @param pref The Lanrenor Voice Preference
	 * @param blockingAudioURL The audio URL of the audio file to play, null if none
	 * @param blockingTTSMessage The error message. Can still be set when an audio URL is specified
	 * @param extra From the server
	 */
	public VMain onEndCallBlockingResponse(VPreference pref,
										   String blockingAudioURL,
										   String blockingTTSMessage,
										   ExtraData extra)
		throws VException {

		VMain vxml = VMain.getNew(pref);
		VForm form = VForm.getNew(pref);
		VBlock block = VBlock.getNew(pref);
		VAudio blockingAudio = VAudio.getNew(pref, null, blockingAudioURL, blockingTTSMessage, null, false);
		blockingAudio.setUseDefaultAudioPath(0, false);
		block.add(blockingAudio);

		//Play this message, then punt user
		//from subdialogs/applications.
		if (extra.isSubdialog()) {
			//Set the return code variable
			VAction toReturn = VAction.getNew(pref, 18, SUBDIALOG_RETURN_CODE_VAR_NAME, END_CALL_BLOCKING_ERROR_RETURN_CODE, true);
			//Return it as a namelist.
			toReturn.add(7, SUBDIALOG_RETURN_CODE_VAR_NAME);
			//Add it to the block
			block.add(toReturn);
		} else {
			block.add(VAction.getNew(pref, 11));
		}

		form.add(block);

		vxml.add(form);

		return vxml;
	}

	/**
	 * Get the plug-in setting value from the plug-in manager
	 */
	protected String getPluginSettingValue(VPreference pref, String name, ExtraData extra) {
			// The plug-in for the browser type must exist; an unset setting yields null.
			return PluginManager.getInstance().getPlugin(pref.getBrowserType()).getSettingValue(name);
	}
		
	/**
	 * Add in the default event handling to a VMain for content that is not being returned from a
	 * root document. Each error and disconnect event is rethrown in a subdialog, and
	 * exits the call otherwise.
	 *
	 * @param pref The VoicePreference
	 * @param vxml The VXML page to add the events to
	 * @param extra The ExtraData object
	 */
	public void handleEventsForNoRootDocPages(VPreference pref, VMain vxml, ExtraData extra)
		throws VException {

		//find the plug-in setting from the PluginManager
		boolean minimalEvents = "minimal".equalsIgnoreCase(getPluginSettingValue(pref, VXML_ERROR_HANDLING, extra));
		List<String> eventList = null;
		
		if (minimalEvents) { 
			eventList = minimalEventNames;
		} else { 
			eventList = EVENT_NAMES;
		}
		
		int size = eventList.size();
		for (int i = 0; i < size; i++) {
			String eventName = eventList.get(i);

			VEvent event = VEvent.getNew(pref, eventName);
			event.addCount(1);
			VAction action;
			if (extra.isSubdialog()) {
				// In a subdialog each event is rethrown under its own name for the caller to
				// catch; otherwise the call exits.
				action = VAction.getNew(pref, 8,
					eventName);
			} else {
				action = VAction.getNew(pref, 11);
			}
			event.addItem(1, action);
			event.setReprompt(1, false);
			vxml.add(event);
		}

		VEvent event =
			VEvent.getNew(pref, "connection.disconnect.hangup");
		if (extra.isSubdialog()) {
			event.addCount(1, VAction.getNew(pref, 8,
				"connection.disconnect.hangup"));
		} else {
			event.addCount(1, VAction.getNew(pref, 11));
		}
		event.setReprompt(1, false);
		vxml.add(event);

		event =
			VEvent.getNew(pref, "connection.disconnect");
		if (extra.isSubdialog()) {
			event.addCount(1, VAction.getNew(pref, 8,
				"connection.disconnect"));
		} else {
			event.addCount(1, VAction.getNew(pref, 11));
		}
		event.setReprompt(1, false);
		vxml.add(event);
		
	}
	

	/**
	 * Add a nomatch handler to a built-in field. Implemented by each plug-in.
	 *
	 * @param builtInField The built-in field
	 * @param action The action to take
	 * @param voiceElementData The voice element data
	 * @param nomatchName The name of the nomatch
	 * @param index The current count of the nomatch
	 * @param total The max count for the nomatch
	 * @param configHelper The config helper to use for audio files, etc.
	 * @param isSubdialog True if running as a subdialog
	 * @param lanrenorServerURL The URL to the Lanrenor Server
	 * @exception VException
	 * @exception LanrenorException
	 */
	public abstract void addNoMatch(VBuiltInField builtInField, VAction action,
			VoiceElementDataInterface voiceElementData, String nomatchName, int index, int total,
			ConfigHelperInterface configHelper, boolean isSubdialog, String lanrenorServerURL) throws VException, LanrenorException;
	
}
