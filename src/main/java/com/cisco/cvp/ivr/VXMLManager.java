package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * Handles template retrieval, population and VXML generation
 */
public final class VXMLManager {
	private static final String PROMPT_TAG_BEGIN = "<prompt";
	private static final String PROMPT_TAG_END = "</prompt>";

	/**
	 * The position of each name here is its index constant below. Reordering or inserting a name
	 * means renumbering every constant after it.
	 */
	private static final String[] TemplateFileNames = {
			"PlayMedia.template",
			"PlayMediaIOS.template",
			"PlayData.template",
			"PlayDataIOS.template",
			"GetSpeech.template",
			"GetDigits.template",
			"GetDigits-Regex.template",
			"Menu-Regex.template",
			"Transfer.template",
			"Monitor.template",
			"Ack.template",
			"Disconnect.template",
			"SubmitBack.template",
			"PlayExternal.template",
			"GetSpeech-External.template",
			"TransferGW.template",
			"DisconnectGW.template",
			"AckDisconnect.template"
	};

	// These indices match the ones from the above array.
	private static final int PMVxmlTemplate = 0,
			PMVxmlIOSTemplate = 1,
			PDVxmlTemplate = 2,
			PDVxmlIOSTemplate = 3,
			GSVxmlTemplate = 4,
			GDVxmlTemplate = 5,
			GDRegexVxmlTemplate = 6,
			MRegexVxmlTemplate = 7,
			TransferVxmlTemplate = 8,
			MonitorVxmlTemplate = 9,
			AckVxmlTemplate = 10,
			DisconnectVxmlTemplate = 11,
			SubmitBackVxmlTemplate = 12,
			ExternalVxmlTemplate = 13,
			GSExternalVxmlTemplate = 14,
			TransferSimplifiedVxmlTemplate = 15,
			DisconnectSimplifiedVxmlTemplate = 16,
			AckDisconnectVxmlTemplate = 17;


	private static final String METHOD_GEN_VXML = "generateVXML";

	/**
	 * The system service manager.
	 */
	private ServiceabilityManager _svcMgr;

	/**
	 * The system property manager.
	 */
	private IVRPropManager _propMgr;

	/**
	 * The VXML template manager instance.
	 */
	private static VXMLManager vxmlMgr;

	/**
	 * The map holds all the VXML templates, keyed by template file name.
	 */
	private final Map<String, String> _templateMap = new ConcurrentHashMap<String, String>(15);

	/**
	 * Construct an instance.
	 *
	 * @param servMgr serviceability manager
	 */
	private VXMLManager(ServiceabilityManager servMgr){
		_svcMgr = servMgr;
		_propMgr = IVRPropManager.getInstance();
	}

	/**
	 * Get the VXML template manager instance.
	 *
	 * @return the instance.
	 */
	public static VXMLManager getInstance() {
		if (vxmlMgr == null) {
			vxmlMgr = new VXMLManager(SvcMgrUtil.getSvcMgr());
		}

		return vxmlMgr;
	}

	/**
	 * Initialize the VXML template manager.
	 */
	public synchronized void init() {
		loadVXMLTemplates();
	}

	/**
	 * Read template file into a string
	 *
	 * @return a String representation of the file
	 */
	private String loadTemplate(String fullFileName) {
		final String METHOD_NAME = "loadTemplate";

		boolean bIgnoreMissingFile = false ;
		// fullFileName is a full path, so a template name never starts at index 0 and > 0 means
		// found. The TransferGW and DisconnectGW files are optional unless the simplified setting
		// is on.
		if(!_propMgr.isSimplifiedEnabled() && (fullFileName.indexOf(getTransferSimplifiedTemplateName()) > 0
				|| fullFileName.indexOf(getDisconnectSimplifiedTemplateName()) > 0)) {
			bIgnoreMissingFile = true ;
		}
		
		FileReader fileReader = null ;
		// Every line, including a last line with no line break, is ended with the server's line
		// separator. The output's line endings therefore follow the platform, not the file.
		String newLine = System.getProperty("line.separator");
		try {
			// FileReader decodes with the platform's default charset.
			fileReader = new FileReader (fullFileName);
			BufferedReader in = new BufferedReader(fileReader);
			StringWriter strWriter = new StringWriter(2048);
			String line;

			while((line = in.readLine()) != null) {
				strWriter.append(line);
				strWriter.append(newLine);
			}

			return strWriter.toString();
		} catch (FileNotFoundException e) {
			if(!bIgnoreMissingFile) {
				_svcMgr.alert(CVPLogMessages.IVR_VXML_TEMPLATE_MISSING_OR_UNREADABLE,
						new Object[] { fullFileName });
				
				if (_svcMgr.willTrace(64L)) {
					_svcMgr.trace("HANDLED_EXCEPTION",
							String.format("Exception:%n%s", Logging.stackTrace(e)),
							this, METHOD_NAME);
				}
			}
		} catch (IOException e) {
			if(!bIgnoreMissingFile) {
				_svcMgr.alert(CVPLogMessages.IVR_VXML_TEMPLATE_MISSING_OR_UNREADABLE,
						new Object[] { fullFileName });
				
				if (_svcMgr.willTrace(64L)) {
					_svcMgr.trace("HANDLED_EXCEPTION",
							String.format("Exception:%n%s", Logging.stackTrace(e)),
							this, METHOD_NAME);
				}
			}
		} finally {
			try {
				// Closing the FileReader frees the file. The BufferedReader wraps only this
				// reader.
				if (fileReader != null) {
					fileReader.close();	
				}
			} catch (IOException e) {
				if (_svcMgr.willTrace(64L)) {
					_svcMgr.trace("HANDLED_EXCEPTION",
							String.format("Exception:%n%s", Logging.stackTrace(e)),
							this, METHOD_NAME);
				}
			}
		}
		// A file that is missing or unreadable yields an empty string, not null. Its template is
		// then stored as "" and written out as empty VXML instead of raising IVRException.
		return "";
	 }

	/**
	 * Loads the VXML templates from the configured location.
	 */
	private void loadVXMLTemplates() {
		final String METHOD_NAME = "loadVXMLTemplates";

		if (_svcMgr.willTrace(2L)) {
			_svcMgr.trace("METHOD_ENTRY",
					"Loading VXML templates",
					this, METHOD_NAME);
		}

		int cTemplates = TemplateFileNames.length;
		// Templates live in the VXMLTemplates folder under the configuration directory.
		String vxmlTemplateRelativePath =
			PropertyManager.getConfDirAbsPath() +
			File.separator +
			"VXMLTemplates" +
			File.separator;

		for (int i = 0; i < cTemplates; i++) {
			// Every listed template gets an entry, even one whose file failed to load.
			String strTemplate = loadTemplate(vxmlTemplateRelativePath + TemplateFileNames[i]);
			_templateMap.put(TemplateFileNames[i], strTemplate);
		}
	}

	/**
	 * Get Playmedia template name.
	 *
	 * @return the Playmedia template name.
	 */
	public static String getPMTemplateName(){
		return TemplateFileNames[PMVxmlTemplate];
	}

	public static String getPMIOSTemplateName(){
		return TemplateFileNames[PMVxmlIOSTemplate];
	}

	/**
	 * Get External template name.
	 *
	 * @return the External template name.
	 */
	public static String getExternalTemplateName(){
		return TemplateFileNames[ExternalVxmlTemplate];
	}

	public static String getGetSpeechExternalTemplateName(){
		return TemplateFileNames[GSExternalVxmlTemplate];
	}

	public static String getPDTemplateName(){
		return TemplateFileNames[PDVxmlTemplate];
	}

	public static String getPDIOSTemplateName(){
		return TemplateFileNames[PDVxmlIOSTemplate];
	}

	/**
	 * Get GetSpeech template name.
	 *
	 * @return the GetSpeech template name.
	 */
	public static String getGSTemplateName(){
		return TemplateFileNames[GSVxmlTemplate];
	}

	/**
	 * Get GetDigits template name.
	 *
	 * @return the GetDigits template name.
	 */
	public static String getGDTemplateName(){
		return TemplateFileNames[GDVxmlTemplate];
	}

	/**
	 * Get GetDigits Regex template name.
	 *
	 * @return the GetDigits Regex template name.
	 */
	public static String getGDRegexTemplateName(){
		return TemplateFileNames[GDRegexVxmlTemplate];
	}

	/**
	 * Get Menu Regex template name.
	 *
	 * @return the Menu Regex template name.
	 */
	public static String getMRegexTemplateName(){
		return TemplateFileNames[MRegexVxmlTemplate];
	}

	/**
	 * Get Transfer template name.
	 *
	 * @return the Transfer template name.
	 */
	public static String getTransferTemplateName(){
		return TemplateFileNames[TransferVxmlTemplate];
	}

	/**
	 * Get Monitor template name.
	 *
	 * @return the Monitor template name.
	 */
	public static String getMonitorTemplateName(){
		return TemplateFileNames[MonitorVxmlTemplate];
	}

	/**
	 * Get Ack template name.
	 *
	 * @return the template name.
	 */
	public static String getAckTemplateName(){
		return TemplateFileNames[AckVxmlTemplate];
	}
	
	/**
	 * Get Ack Disconnect template name.
	 *
	 * @return the template name.
	 */
	public static String getAckDisconnectTemplateName(){
		return TemplateFileNames[AckDisconnectVxmlTemplate];
	}

	/**
	 * Get Disconnect template name.
	 *
	 * @return the Disconnect template name.
	 */
	public static String getDisconnectTemplateName(){
		return TemplateFileNames[DisconnectVxmlTemplate];
	}


	/**
	 * Get Submitback template name.
	 *
	 * @return the Submitback template name.
	 */
	public static String getSubmitBackTemplateName(){
		return TemplateFileNames[SubmitBackVxmlTemplate];
	}

	public static String getTransferSimplifiedTemplateName(){
		return TemplateFileNames[TransferSimplifiedVxmlTemplate];
	}

	public static String getDisconnectSimplifiedTemplateName(){
		return TemplateFileNames[DisconnectSimplifiedVxmlTemplate];
	}


	/**
	 * Generate the ACK VXML response.
	 *
	 * @param servletResp a response to the buffer in which to write VXML.
	 * @param callId the callID for the current call.
	 * @param client the voice browser client.
	 *
	 * @throws IOException if the output stream could not be obtained from servletResp.
	 * @throws IVRException if the template could not be found.
	 */
	public void generateAckVXML(HttpServletResponse servletResp, String callId,
								VBClient client) throws IOException, IVRException {
		// The content type is set before getWriter(), because a charset named later no longer
		// changes the writer's encoding.
		servletResp.setContentType("text/xml");
		generateAckVXML(servletResp.getWriter(), callId, client);
	}

	/**
	 * Generate the ACK VXML response to a writer.
	 *
	 * @param pw the writer for the VXML.
	 * @param callId the callID for the current call.
	 * @param client the voice browser client.
	 *
	 * @throws IVRException if the template could not be found.
	 */
	public void generateAckVXML(PrintWriter pw, String callId,
								VBClient client) throws IVRException {
		if (_svcMgr.willTrace(2L)) {
			_svcMgr.trace("METHOD_ENTRY", "CallId=" + callId + " client=" + client, this, "generateAckVXML");
		}

		/*
		 * The ACK VXML contains no template params, so the template
		 * is written out as is.
		 */
		String ackTemplateName = getAckTemplateName();

		String ackTemplate = getTemplateString(ackTemplateName, null);
		pw.print(ackTemplate);
		// The trace reads the client's fields, so it is skipped when client is null.
		if (callId != null && client != null && _svcMgr.willTrace(1L)) {
			_svcMgr.trace("CALL", String.format(
					"CALLGUID=%s Generated VXML from template '%s' for client: %s clientType: %s",
					callId, ackTemplateName, client.getName(),
					client.getClientType()), this, "generateAckVXML");
		}
	}
	
	/**
	 * Generate the ACK Disconnect VXML response.
	 *
	 * @param servletResp a response to the buffer in which to write VXML.
	 * @param callId the callID for the current call.
	 * @param client the voice browser client.
	 *
	 * @throws IOException if the output stream could not be obtained from servletResp.
	 * @throws IVRException if the template could not be found.
	 */
	public void generateAckDisconnectVXML(HttpServletResponse servletResp, String callId,
			VBClient client) throws IOException, IVRException {
		servletResp.setContentType("text/xml");
		generateAckDisconnectVXML(servletResp.getWriter(), callId, client);
	}

	/**
	 * Generate the ACK Disconnect VXML response to a writer.
	 *
	 * @param pw the writer for the VXML.
	 * @param callId the callID for the current call.
	 * @param client the voice browser client.
	 *
	 * @throws IVRException if the template could not be found.
	 */
	public void generateAckDisconnectVXML(PrintWriter pw, String callId, VBClient client) throws IVRException {
		if (_svcMgr.willTrace(2L)) {
			_svcMgr.trace("METHOD_ENTRY", "CallId=" + callId + " client=" + client, this, "generateAckDisconnectVXML");
		}

		/*
		 * The ACK Disconnect VXML contains no template params, so the
		 * template is written out as is.
		 */
		String ackDisconnectTemplateName = getAckDisconnectTemplateName();

		String ackDisconnectTemplate = getTemplateString(ackDisconnectTemplateName, null);
		pw.print(ackDisconnectTemplate);
		if (callId != null && client != null && _svcMgr.willTrace(1L)) {
			_svcMgr.trace("CALL", String.format(
					"CALLGUID=%s Generated VXML from template '%s' for client: %s clientType: %s",
					callId, ackDisconnectTemplateName, client.getName(),
					client.getClientType()), this, "generateAckDisconnectVXML");
		}
	}

	/**
	 * Generate the Submitback VXML response from a template.
	 *
	 * @param callID the current call ID.
	 * @param dnis the DNIS of the call.
	 * @param uui the UUI of the call.
	 * @param recoveryVXML the recovery VXML.
	 * @param client the voice browser client.
	 * @param servletPath the servlet path.
	 * @param pw the writer for the generated VXML.
	 *
	 *  @throws IVRException exception thrown in case a template might not have
	 *  		replacement values.
	 */
	public void generateSubmitBackVXML(String callID, String dnis, String uui, String recoveryVXML,
			VBClient client, String servletPath, PrintWriter pw) throws IVRException {
		if (_svcMgr.willTrace(2L)) {
			_svcMgr.trace("METHOD_ENTRY", "Entered", this, "generateSubmitBackVXML");
		}

		Map<String, String> vxmlSubstMap = new HashMap<String, String>(8);

		// The call ID, DNIS and UUI are XML-escaped. The recovery VXML and servlet path are
		// inserted as given. A null value is kept in the map, and generateVXML then treats it as
		// missing and throws IVRException.
		vxmlSubstMap.put(VXMLResponse.VS_CALL_ID, escapeXml(callID));
		vxmlSubstMap.put(VXMLResponse.VS_RECOVERY_VXML, recoveryVXML);
		vxmlSubstMap.put(VXMLResponse.VS_SERVLET_PATH, servletPath);
		// MaxTries counts the first try, so with the default of 1 retry the template gets 2.
		vxmlSubstMap.put(VXMLResponse.VS_MAX_TRIES,
				Integer.toString(_propMgr.getIVRSSRetry() + 1));
		vxmlSubstMap.put(VXMLResponse.VS_CLIENT_DEBUG_LEVEL,
				Integer.toString(_propMgr.getClientDebugLeval()));
		// The VXML fetch timeout is the whole IVR service timeout, 8 seconds by default.
		vxmlSubstMap.put(VXMLResponse.VS_FETCH_TIMEOUT,
				Integer.toString(_propMgr.getIVRSSTimeoutSecs()));
		vxmlSubstMap.put(VXMLResponse.VS_DNIS, escapeXml(dnis));
		vxmlSubstMap.put(VXMLResponse.VS_UUI,  escapeXml(uui));

		VXMLResponse.addFetchAudioParameters(
				vxmlSubstMap,
				_propMgr.getFetchAudioDelay(),
				_propMgr.getFetchAudioMinimum(),
				_propMgr.getFetchAudio());

		generateVXML(getSubmitBackTemplateName(), pw, vxmlSubstMap, false, client);
	}

	/**
	 * Generates the specified VXML template using the given PrintWriter and the given replacement
	 * parameters.
	 *
	 * @param strTemplateName the name of the template.
	 * @param pw the writer for the generated VXML.
	 * @param replacementProps the set of replacement parameters.
	 * @param bRemovePrompt a "remove prompt" flag.
	 * @param client the voice browser client.
	 *
	 *  @throws IVRException exception thrown in case a template might not have a replacement value.
	 */
	void generateVXML(String strTemplateName, PrintWriter pw, Map<String, String> replacementProps,
			boolean bRemovePrompt, VBClient client) throws IVRException {
	    final String METHOD_NAME = "generateVXML";

		if (_svcMgr.willTrace(2L)) {
			_svcMgr.trace("METHOD_ENTRY",
					String.format("template: %s bRemovePrompt=%b", strTemplateName, bRemovePrompt),
					this, METHOD_GEN_VXML);
		}

		// These checks come after the entry trace, so the trace can still show a null template
		// name.
		if (strTemplateName == null || replacementProps == null || pw == null) {
			throw new IllegalArgumentException("Null param passed to " + METHOD_GEN_VXML);
		}

		// The generated text is copied into a buffer only when level 8 tracing is on. Otherwise it
		// goes straight to pw.
		boolean doTraceVXML = _svcMgr.willTrace(8L);
		TracePrintWriter tpw = new TracePrintWriter(pw, doTraceVXML);
		// The call ID is used only for messages, and may be null.
		String callId = replacementProps.get(VXMLResponse.VS_CALL_ID);
		String strTemplate = getTemplateString(strTemplateName, callId);
		int nBeginIndex = 0, nEndIndex = 0, nLastWritePos = 0;

		// Only the first <prompt ... </prompt> span is removed. Without a closing tag, the
		// template is left as it is.
		if (bRemovePrompt) {
			int nPromptBegin = 0, nPromptEnd = 0;
			// Strip out the prompt
			nPromptBegin = strTemplate.indexOf(PROMPT_TAG_BEGIN);
			if (nPromptBegin != -1) {
				nPromptEnd = strTemplate.indexOf(PROMPT_TAG_END, nPromptBegin);
				if (nPromptEnd != -1) {
					strTemplate = strTemplate.substring(0, nPromptBegin) +
					strTemplate.substring(nPromptEnd + PROMPT_TAG_END.length());
				}
			}
		}

		// Tokens are %NAME% pairs. For example, "a%X%b" with X mapped to "1" writes "a", then "1",
		// and the tail "b" after the loop, giving "a1b". Text is written as it is scanned, so an
		// IVRException for a later token leaves earlier output already in pw.
		while (nBeginIndex != -1) {
			nLastWritePos = nEndIndex;
			nBeginIndex = strTemplate.indexOf("%", nEndIndex);
			if (nBeginIndex != -1) {
				nEndIndex = strTemplate.indexOf("%", nBeginIndex+1);
				if (nEndIndex != -1) {
					// We have a token!
					String strReplace = strTemplate.substring(nBeginIndex + 1, nEndIndex);
					// Replace the token
					String strNewString = replacementProps.get(strReplace);
					// "%%" looks up the empty name, so a literal percent sign needs an entry keyed
					// by "".
					if (strNewString == null) {
						String message = String.format(
								"CALLGUID=%s No template substitution value found for '%s' for template: %s",
								callId == null ? "-Unknown-" : callId, strReplace, strTemplateName);
						_svcMgr.error(CVPLogMessages.IVR_VXML_PROCESSING_ERROR, new Object[] { message });
						throw new IVRException(message);
					}
					tpw.print(strTemplate.substring(nLastWritePos, nBeginIndex));
					tpw.print(strNewString);
					// Step past the closing % so the next search starts after the token.
					nEndIndex+= 1;
				} else {
					// A lone % with no partner ends the scan. The rest of the template, from the
					// last write, is written unchanged below.
					nEndIndex = nLastWritePos;
					nBeginIndex = -1;
				}
			}
		}

		tpw.print(strTemplate.substring(nLastWritePos));

		// client is dereferenced in both traces, so it must not be null whenever trace level 8 or
		// 1 is on.
		if (doTraceVXML) {
			String vxmlString = tpw.getTraceString();
			if (vxmlString.length() > 0) {
				_svcMgr.trace("LOW_LEVEL", String.format(
						"CALLGUID=%s Generated VXML from template '%s' for client: %s clientType: %s%n%s",
						callId, strTemplateName, client.getName(),
						client.getClientType(), vxmlString), this, METHOD_NAME);
			}
		} else if (_svcMgr.willTrace(1L)) {
			_svcMgr.trace("CALL", String.format(
					"CALLGUID=%s Generated VXML from template '%s' for client: %s clientType: %s",
					callId, strTemplateName, client.getName(),
					client.getClientType()), this, METHOD_NAME);
		}
	}

	/**
	 * Escapes XML special characters in a plain text value.
	 *
	 * @param value the text value (may be null).
	 *
	 * @return the escaped text, or null if value is null.
	 */
	private static String escapeXml(String value) {
		// Null comes back as null, which generateVXML treats as a missing substitution.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Get the template for the given template name.
	 *
	 * @param templateName the name of the template.
	 * @param callId the ID of the current call.
	 *
	 * @return String representation of the template.
	 *
	 *  @throws IVRException if there is no template for the specified name.
	 */
	private String getTemplateString(String templateName, String callId) throws IVRException {
		// Only a name that was never loaded gives null. A template whose file failed to load is ""
		// and is returned as is.
		String strTemplate = _templateMap.get(templateName);
		if (strTemplate == null) {
			String message = String.format("CALLGUID=%s Can't get VXML string for template: %s",
					callId == null ? "<none>" : callId, templateName);
			_svcMgr.error(CVPLogMessages.IVR_VXML_PROCESSING_ERROR, new Object[] { message });
			throw new IVRException(message);
		}

		return strTemplate;
	}

	/**
	 * Helper class that bundles a PrintWriter with an instance of a StringBuffer for trace purposes.
	 * If tracing is turned off this class will do nothing most efficiently.
	 */
	static class TracePrintWriter {
		/**
		 * This buffer is null unless tracing was asked for, so print and println then only write
		 * to the wrapped writer.
		 */
		private StringBuffer _strBuffer;
		private PrintWriter _printWriter;

		TracePrintWriter(PrintWriter printWriter, boolean doTrace) {
			_printWriter = printWriter;
			if (doTrace) {
				_strBuffer = new StringBuffer(1024);
			}
		}

		/**
		 * Writes the specified string to printWriter.  The specified text will be
		 * followed by a newline character for trace.
		 *
		 * @param text the text to write.
		 */
		void println(String text) {
			_printWriter.println(text);
			if (_strBuffer != null) {
				_strBuffer.append(text);
				_strBuffer.append(StringUtils.newline);
			}
		}

		/**
		 * Writes the specified string to printWriter.
		 *
		 * @param text the text to write.
		 */
		void print(String text) {
			_printWriter.print(text);
			if (_strBuffer != null) {
				_strBuffer.append(text);
			}
		}

		/**
		 * Returns the accumulated text.
		 *
		 * @return the trace string (can be empty).
		 */
		String getTraceString() {
			// The result is empty when tracing is off, and also when nothing was printed.
			if (_strBuffer != null) {
				return _strBuffer.toString();
			} else {
				return "";
			}
		}
	}
}
