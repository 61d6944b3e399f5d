/*
 * Builds the VXML template parameters for a speech-collection response, in one of two modes chosen
 * by _mediaLibraryType: a hand-off to an external VXML application, or a built-in dialog driven by
 * a data type or a grammar. Package-private setters fill the fields first, and preGenerateVXML
 * then runs the base-class step, picks a template name and adds every parameter. In external mode,
 * values reach the external application either as param elements (setVXMLParams) or as var
 * elements plus a namelist (setDynamicURL), and getExternalVxmlURL adds a query string only when
 * param elements are off. Values can be escaped for JavaScript and then for XML, depending on the
 * property manager.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.util.JavascriptTextConverter;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.XMLTextConverter;

import java.io.PrintStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * GetSpeechResponse implementation of CollectionResponse uses template to
 * generate GetSpeech description
 */
public class GetSpeechResponse extends CollectionResponse
{
	/**
	 * Shared by every instance; both converters are fetched once, when the class loads.
	 */
	private static final JavascriptTextConverter	_JavascriptTextConverter			= JavascriptTextConverter.getConverter();

	private static final XMLTextConverter			_XMLTextConverter					= XMLTextConverter.getConverter();

	private String									_externalFileName					= "";
	/**
	 * Read only when _dataType is null and _grammarFileUrl is null or empty.
	 */
	private String[]								_arrayGrammarChoices				= null;
	/**
	 * Emitted with an "s" suffix, so the value is taken as seconds.
	 */
	private int										_asrIncompleteTimeout				= 0;
	/**
	 * When non-null, this takes precedence over both the grammar file URL and the grammar choices.
	 */
	private GetSpeechDataType						_dataType							= null;
	private int										_interdigitTimeout					= 0;
	/**
	 * In external mode, true sends values as param elements and keeps them out of the URL; false
	 * sends them as var elements plus a namelist and as a query string.
	 */
	private boolean									_useVxmlParams						= false;
	/**
	 * Its iteration order sets the order of the generated elements, namelist entries and query
	 * pairs.
	 */
	private Map<String,String>						_toExternalVXMLMap					= null;
	private String									_grammarFileUrl						= null;

	/**
	 * Defaults of 2 and 5 seconds, passed unchanged to addFetchAudioParameters.
	 */
	private int										_fetchAudioDelaySecs				= 2;
	private int										_fetchAudioMinimumSecs				= 5;
	private String									_fetchAudio							= "";

	// Passed to the external VXML app
	private String									_podId								= "";
	private String									_cx_survey_info						= "";

	// Constants for the Get Speech VXML
	private static final String						VXML_GD_3							= " <property name=\"interdigittimeout\" value=\"";
	private static final String						VXML_GD_19							= "s";
	/**
	 * Used only for the fallback "1ms" timeout when no positive initial timeout is set.
	 */
	private static final String						VXML_GD_19a							= "ms";
	private static final String						VXML_GD_20							= "\"/>";

	private static final String						VXML_UTTERANCE						= "$.utterance";
	private static final String						VXML_GS_2							= "<grammar xml:lang=\"";
	private static final String						VXML_GS_2a							= "\" mode=\"voice\" version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"action\" >"
																								+ "<rule id=\"action\" scope=\"public\"><one-of>";
	private static final String						VXML_GS_3							= "<item>";
	private static final String						VXML_GS_3a							= "</item>";
	private static final String						VXML_GS_4							= "</one-of></rule></grammar>";
	private static final String						VXML_GS_5							= "<grammar src=\"";
	private static final String						VXML_GS_6							= "\" type=\"application/grammar+xml\" xml:lang=\"";
	private static final String						VXML_GS_6a							= "\"/>";

	private static final String						VXML_GD_4a							= " <property name=\"incompletetimeout\" value=\"";

	private static final String						VXML_PARAM_BEGIN					= " <param name=\"";
	private static final String						VXML_PARAM_MID						= "\" expr=\"'";
	private static final String						VXML_PARAM_END						= "'\"/>";

	private static final String						VXML_VAR_BEGIN						= " <var name=\"";

	private static final String						VXML_VAR_MID_NOQUOTE				= "\" expr=\"";
	private static final String						VXML_VAR_END_NOQUOTE				= "\"/>";

	public GetSpeechResponse(IVRCall call, String locale, boolean isBargeInAllowed)
	{
		super(Response.Type.GS, ScriptType.GS, call, locale, isBargeInAllowed);
	}

	void setGrammarFileUrl(String grammarFileUrl)
	{
		_grammarFileUrl = grammarFileUrl;
	}

	void setExternalFileName(String externalFileName)
	{
		_externalFileName = externalFileName;
	}

	public String getExternalFileName()
	{
		return _externalFileName;
	}

	void setInterDigitTimeout(int interdigitTimeout)
	{
		_interdigitTimeout = interdigitTimeout;
	}

	public int getInterDigitTimeout()
	{
		return _interdigitTimeout;
	}

	void setASRIncompleteTimeout(int asrIncompleteTimeout)
	{
		_asrIncompleteTimeout = asrIncompleteTimeout;
	}

	public int getASRIncompleteTimeout() throws MicroAppFormatException
	{
		return _asrIncompleteTimeout;
	}

	void setUseVxmlParamElements(boolean useVxmlParams)
	{
		_useVxmlParams = useVxmlParams;
	}

	public boolean isUseVxmlParamElements()
	{
		return _useVxmlParams;
	}

	void setToExternalVxmlMap(Map<String,String> map)
	{
		_toExternalVXMLMap = map;
	}

	void setCx_survey_info(String cx_survey_info)
	{
		_cx_survey_info = cx_survey_info;
	}

	void setPodId(String podId)
	{
		_podId = podId;
	}

	public Map<String,String> getToExternalVxmlMap()
	{
		return _toExternalVXMLMap;
	}

	void setGrammarChoices(String[] arrayGrammarChoices)
	{
		_arrayGrammarChoices = arrayGrammarChoices;
	}

	void setCollectDataType(GetSpeechDataType dataType)
	{
		_dataType = dataType;
	}

	public GetSpeechDataType getDataType()
	{
		return _dataType;
	}

	public String[] getGrammarChoices()
	{
		return _arrayGrammarChoices;
	}

	void setFetchAudioDelay(int secs)
	{
		_fetchAudioDelaySecs = secs;
	}

	int getFetchAudioDelay()
	{
		return _fetchAudioDelaySecs;
	}

	void setFetchAudioMinimum(int secs)
	{
		_fetchAudioMinimumSecs = secs;
	}

	int getFetchAudioMinimum()
	{
		return _fetchAudioMinimumSecs;
	}

	void setFetchAudio(String fetchAudio)
	{
		_fetchAudio = fetchAudio;
	}

	String getFetchAudio()
	{
		return _fetchAudio;
	}

	private void setDynamicURL()
	{
		// Params are cleared because this path uses vars; setVXMLParams clears the other two keys,
		// so the template gets all three keys on either path.
		addTemplateParam("ExternalVXMLParams", StringUtils.EMPTY);
		if ((_toExternalVXMLMap != null) && (!_toExternalVXMLMap.isEmpty()))
		{
			StringBuffer sbExternalVXMLVars = new StringBuffer(128);
			StringBuffer sbExternalVXMLNamelist = new StringBuffer(128);

			// The attribute is opened here and closed after all names are added, and each name
			// carries a trailing space: a map {a=1} with podId "p" gives namelist="a PodId ".
			sbExternalVXMLNamelist.append("namelist=\"");

			for (Map.Entry<String,String> entry : _toExternalVXMLMap.entrySet())
			{
				String name = entry.getKey();
				String value = entry.getValue();
				updateExternalVXMLVarsNames(name, value, sbExternalVXMLVars, sbExternalVXMLNamelist);
			}

			// Add PodId as variable if external vxml is used.
			if (StringUtils.isNotEmpty(_podId))
			{
				updateExternalVXMLVarsNames("PodId", _podId, sbExternalVXMLVars, sbExternalVXMLNamelist);
			}
			
			if (StringUtils.isNotEmpty(_cx_survey_info))
			{
				updateExternalVXMLVarsNames("CxSurveyInfo", _cx_survey_info, sbExternalVXMLVars, sbExternalVXMLNamelist);
			}

			if (StringUtils.isNotEmpty(dfUsed))
			{
				updateExternalVXMLVarsNames("dfUsed", dfUsed, sbExternalVXMLVars, sbExternalVXMLNamelist);
			}
			// end the namelist string
			sbExternalVXMLNamelist.append("\"");

			addTemplateParam("ExternalVXMLVars", sbExternalVXMLVars.toString());
			addTemplateParam("ExternalVXMLNamelist", sbExternalVXMLNamelist.toString());
		}
		else
		{
			addTemplateParam("ExternalVXMLVars", StringUtils.EMPTY);
			addTemplateParam("ExternalVXMLNamelist", StringUtils.EMPTY);
		}
	}

	/**
	 * Appends one var element and one namelist entry. The name is always XML-converted; the value
	 * is JavaScript- and XML-converted only if the property is set. Example: name "x" and value
	 * "v", with no conversion and escaping on, give ` <var name="x" expr="escape('v')"/>`.
	 */
	private void updateExternalVXMLVarsNames(String name, String value, StringBuffer sbExternalVXMLVars,
			StringBuffer sbExternalVXMLNamelist)
	{
		// Both properties are read on every call, so a change takes effect at the next generation.
		boolean doXMLEntitiyReference = _propMgr.getDoConvertToExtVXMLChars();
		boolean doEscapeVXMLVars = _propMgr.getDoEscapeToExtVXMLVars();
		String newline = System.getProperty("line.separator");

		String xmlName = _XMLTextConverter.convert(name);

		sbExternalVXMLVars.append(VXML_VAR_BEGIN);
		sbExternalVXMLVars.append(xmlName);
		sbExternalVXMLVars.append(VXML_VAR_MID_NOQUOTE);

		if (doXMLEntitiyReference)
		{
			value = getSafeToExternalVxmlValue(value);
		}

		// Have a property that says do we wrap the expr in escape('')
		if (doEscapeVXMLVars)
		{
			sbExternalVXMLVars.append("escape('").append(value).append("')");
		}
		else
		{
			sbExternalVXMLVars.append("'").append(value).append("'");
		}
		// The newline and two tabs indent the next element within the template.
		sbExternalVXMLVars.append(VXML_VAR_END_NOQUOTE).append(newline).append("\t\t");
		sbExternalVXMLNamelist.append(xmlName).append(" ");
	}

	/**
	 * Each map entry becomes ` <param name="key" expr="'value'"/>`, so the value is a quoted
	 * literal; for example {a=1} gives ` <param name="a" expr="'1'"/>`.
	 */
	private void setVXMLParams()
	{
		if ((_toExternalVXMLMap != null) && (!_toExternalVXMLMap.isEmpty()))
		{
			String newline = System.getProperty("line.separator");
			StringBuffer sbExternalVXMLParams = new StringBuffer(128);

			for (Map.Entry<String,String> entry : _toExternalVXMLMap.entrySet())
			{
				sbExternalVXMLParams.append(VXML_PARAM_BEGIN);
				sbExternalVXMLParams.append(_XMLTextConverter.convert(entry.getKey()));
				sbExternalVXMLParams.append(VXML_PARAM_MID);

				String value = entry.getValue();

				// Read once per entry rather than once per call.
				boolean doXMLEntitiyReference = _propMgr.getDoConvertToExtVXMLChars();

				if (doXMLEntitiyReference)
				{
					value = getSafeToExternalVxmlValue(value);
				}

				sbExternalVXMLParams.append(value);
				sbExternalVXMLParams.append(VXML_PARAM_END).append(newline).append("\t\t");
			}
			addTemplateParam("ExternalVXMLParams", sbExternalVXMLParams.toString());
		}
		else
		{
			addTemplateParam("ExternalVXMLParams", StringUtils.EMPTY);
		}
		// Vars and namelist are cleared so the template keys always exist on the param path.
		addTemplateParam("ExternalVXMLVars", StringUtils.EMPTY);
		addTemplateParam("ExternalVXMLNamelist", StringUtils.EMPTY);
	}

	/**
	 * Converts a string that represents an external vxml value
	 * 
	 * @param rawValue
	 *            the value to be converted
	 * @return the value converted to JavaScript-safe characters and then to XML entity reference form
	 */
	static String getSafeToExternalVxmlValue(final String rawValue)
	{
		// Convert the special characters into JavaScript escaped form.
		String value = _JavascriptTextConverter.convert(rawValue);

		// Put into XML entity reference form.
		value = _XMLTextConverter.convert(value);

		// XML conversion runs last, so whatever the JavaScript step outputs is also made XML-safe
		// before it goes into an attribute.
		return value;
	}

	/**
	 * External VXML URL + params, prefer URL params
	 * 
	 * @return External VXML URL + parameters
	 */
	@Override
	public String getExternalVxmlURL()
	{
		// Outside external mode the result stays empty.
		String strUrl = StringUtils.EMPTY;
		if (_mediaLibraryType == MediaLibraryType.ExtVXML)
		{
			strUrl = getFirstFinalURLFromList();	// ExternalPath

			// With param elements on, values travel in the VXML, so the URL is returned without
			// parameters.
			if (!_useVxmlParams)
			{
				if ((_toExternalVXMLMap != null) && (_toExternalVXMLMap.size() > 0))
				{
					// iLast places "&" between pairs but not after the last one: {a=1,b=2} gives
					// "url?a=1&b=2". Keys and values are appended as stored.
					int iLast = _toExternalVXMLMap.size() - 1;
					int i = 0;
					StringBuffer sb = new StringBuffer(128);
					sb.append(strUrl).append("?");

					for (Map.Entry<String,String> entry : _toExternalVXMLMap.entrySet())
					{
						sb.append(entry.getKey()).append("=").append(entry.getValue());
						if (i++ < iLast)
						{
							sb.append("&");
						}
					}

					strUrl = sb.toString();
				}
			}
		}
		return strUrl;
	}

	@Override
	protected void preGenerateVXML(boolean resend, VBClient client)
	{
		// The base-class step runs before any parameter here is added.
		super.preGenerateVXML(resend, client);

		if (_mediaLibraryType == MediaLibraryType.ExtVXML)
		{
			setVXMLTemplateName(client.getGetSpeechExternalTemplateName());

			addTemplateParam("ExternalName", _externalFileName);

			// The resolved URL is added to the final list, which getExternalVxmlURL later reads
			// back through getFirstFinalURLFromList.
			String strUrl = handleMediaServerURL(getFirstURLFromList(), true /* ExternalVXML Type */, resend);
			addFinalURLToList(strUrl);
			addTemplateParam("ExternalPath", strUrl);

			// The TTS and ASR server names are resolved for this response's locale and wrapped in
			// RTSP property elements.
			addTemplateParam("UrlForSynthesizer", "<property name=\"com.cisco.tts-server\" value=\"rtsp://"
					+ handleTTSServerName(getLocale(), resend) + "/synthesizer\"/>");
			addTemplateParam("UrlForRecognizer", "<property name=\"com.cisco.asr-server\" value=\"rtsp://"
					+ handleASRServerName(getLocale(), resend) + "/recognizer\"/>");

			addFetchAudioParameters(_fetchAudioDelaySecs, _fetchAudioMinimumSecs, _fetchAudio); // fetchaudio/delay/min parameters

			// Exactly one of the two builders runs, and each sets the ExternalVXMLParams,
			// ExternalVXMLVars and ExternalVXMLNamelist keys.
			if (_useVxmlParams)
			{
				setVXMLParams();
			}
			else
			{
				setDynamicURL();
			}

		}
		else
		{
			setVXMLTemplateName(client.getGSTemplateName());
			// Choose the ASR version (with/without ASR) and create property for ASR server if necessary
			// based on user input
			switch (_inputPreference)
			{
			// 'B' adds the recognizer property and 'D' leaves it empty; any other value throws a
			// RuntimeException and ends generation.
			case 'B':
				addTemplateParam("UrlForRecognizer", "<property name=\"com.cisco.asr-server\" value=\"rtsp://"
						+ handleASRServerName(getLocale(), resend) + "/recognizer\"/>");
				break;
			case 'D':
				addTemplateParam("UrlForRecognizer", StringUtils.EMPTY);
				break;
			default:
				throw new RuntimeException("Unknown input preference");
			}

			addTemplateParam("InputMode", getInputPreferenceString(_inputPreference));
			addTemplateParam("Barge_in_Allowed", isBargeInAllowed());

			// For example, a timeout of 3 gives ` <property name="incompletetimeout"
			// value="3s"/>`.
			addTemplateParam("IncompleteTimeoutProperty", VXML_GD_4a + _asrIncompleteTimeout + VXML_GD_19 + VXML_GD_20);

			// Differentiate between using a data type and grammar
			if (_dataType != null)
			{
				// If the type of data to be entered is specified, use that, setting the "grammar" to
				// empty
				addTemplateParam("CollectType", " type=\"" + _dataType + '"');
				// With a data type, the field relies on the type attribute, so both the grammar
				// and the utterance reference are empty.
				addTemplateParam("Grammar", StringUtils.EMPTY);
				addTemplateParam("utterance", StringUtils.EMPTY); // refers to the field.
			}
			else
			{
				StringBuffer sbGrammar = new StringBuffer(128);

				// Process _grammarFileUrl before _arrayGrammarChoices.
				if (_grammarFileUrl != null && _grammarFileUrl.length() > 0)
				{
					sbGrammar.append(VXML_GS_5).append(_grammarFileUrl).append(VXML_GS_6).append(getLocale()).append(VXML_GS_6a);
				}
				else if ((_arrayGrammarChoices != null) && (_arrayGrammarChoices.length > 0))
				{
					// Builds an inline grammar whose root rule "action" holds one-of items;
					// choices {"yes","no"} give <item>yes</item><item>no</item>, each
					// XML-converted.
					sbGrammar.append(VXML_GS_2).append(getLocale()).append(VXML_GS_2a);

					for (int i = 0; i < _arrayGrammarChoices.length; i++)
					{
						sbGrammar.append(VXML_GS_3).append(_XMLTextConverter.convert(_arrayGrammarChoices[i])).append(VXML_GS_3a);
					}
					sbGrammar.append(VXML_GS_4);
				}

				addTemplateParam("Grammar", sbGrammar.toString());
				addTemplateParam("CollectType", StringUtils.EMPTY);
				addTemplateParam("utterance", VXML_UTTERANCE);
			}

			// Adds prompt parameters after the grammar parameters, using the resend flag.
			setMediaFilesOrTTS(resend);

			// this is the overall TIMEOUT!

			if (_initialTimeout > 0)
			{
				// A zero or negative initial timeout becomes "1ms" instead of "0s".
				addTemplateParam("Timeout", _initialTimeout + VXML_GD_19);
			}
			else
			{
				addTemplateParam("Timeout", "1" + VXML_GD_19a);
			}

			// Always emitted, even when the value is 0, which gives value="0s".
			addTemplateParam("InterdigitTimeoutProperty", VXML_GD_3 + _interdigitTimeout + VXML_GD_19 + VXML_GD_20);
		}
	}

	@Override
	public void dump(PrintStream os, int level)
	{
		super.dump(os, level);
		// The level is raised so this class's fields print one step deeper than the base-class
		// dump.
		level++;

		Logging.indent(os, level);
		os.println("externalFileName: " + _externalFileName);

		Logging.indent(os, level);
		os.println("asrIncompleteTimeout: " + _asrIncompleteTimeout);

		Logging.indent(os, level);
		os.println("dataType: " + _dataType);

		Logging.indent(os, level);
		os.println("interdigitTimeout: " + _interdigitTimeout);

		Logging.indent(os, level);
		os.println("useVxmlParams: " + _useVxmlParams);

		Logging.indent(os, level);
		os.println("grammarFileUrl: " + _grammarFileUrl);

		Logging.indent(os, level);
		os.println("fetchAudio: " + _fetchAudio);

		Logging.indent(os, level);
		os.println("fetchAudioDelay: " + _fetchAudioDelaySecs);

		Logging.indent(os, level);
		os.println("fetchAudioMin: " + _fetchAudioMinimumSecs);

		// The map and the choices are dumped only when they are non-null, one level deeper still.
		if (_toExternalVXMLMap != null)
		{
			Logging.indent(os, level);
			os.println("toExternalVXMLMap: " );
			Logging.objectDump(_toExternalVXMLMap, os, level + 1);
		}

		if (_arrayGrammarChoices != null)
		{
			Logging.indent(os, level);
			os.println("arrayGrammarChoices: " );
			Logging.objectDump(_arrayGrammarChoices, os, level + 1);
		}
	}

	/**
	 * Empty by default, so setDynamicURL omits dfUsed until a non-empty value is set; it is sent
	 * only in var/namelist mode.
	 */
	private String dfUsed						= StringUtils.EMPTY;

	public void setDFUsed(String dfUsed)
	{
		this.dfUsed = dfUsed;
	}

}
