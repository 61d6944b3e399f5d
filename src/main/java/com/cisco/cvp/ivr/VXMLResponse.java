package com.cisco.cvp.ivr;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.cisco.cvp.ivr.util.Logging;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

/**
 * Base class for all VXML responses.  Class contains the template properties and responsibility
 * for populating the properties based on the system configuration.  Each subclass is responsible
 * for specifying, at registration time, the associated VXML template.
 */
public abstract class VXMLResponse extends Response {


	protected static final String METHOD_PREGENERATE_VXML = "preGenerateVXML";

    /**
     * These names must match the template placeholders exactly; the fetch-audio keys are
     * lowercase.
     */
    public static final String VS_CALL_ID = "Call_Identifier",
    		VS_RECOVERY_VXML =  "RecoveryVXML",
    		VS_SERVLET_PATH = "ServletPath",
    		VS_MAX_TRIES = "MaxTries",
    		VS_CLIENT_DEBUG_LEVEL = "ClientDebugLevel",
    		VS_FETCH_TIMEOUT = "FetchTimeout",
    		VS_FETCH_DELAY = "fetchaudiodelay",
    		VS_FETCH_MIN = "fetchaudiominimum",
    		VS_FETCH_AUDIO = "fetchaudio",
    		VS_DNIS = "Call_Dnis",
    		VS_UUI = "Call_Uui";

	/**
	 * The number of times the response object has created its VXML.
	 */
	private final AtomicInteger _sentCounter = new AtomicInteger();

	/**
	 * The replacement token-to-value set used when processing the VXML template.
	 */
    private final Map<String, String> _vxmlSubstMap = new HashMap<String, String>(10);

    /**
     * The VXML template name.
     */
    private String _vxmlTemplateName = "";

    /**
     * The VXML template manger that handles template processing.
     */
    private VXMLManager _vxmlMgr;

    /**
     * The sequence number for the current response.
     */
    private int _seqNum = 0;

    private boolean _addGeneralTemplateParams = true;

    /**
     * Full constructor.
     *
     * @param type the response type.
     * @param call the current call.
     */
	protected VXMLResponse(Response.Type type, IVRCall call) {
		// An empty template name must be replaced through setVXMLTemplateName before the response
		// is generated.
		this(type, call, "");
	}

	/**
	 * Full constructor.
	 *
	 * @param type the response type.
	 * @param call the current call.
	 * @param template the template name to be used by the response.
	 */
	protected VXMLResponse(Response.Type type, IVRCall call, String template) {
		this(type, call, template, true);
	}

	/**
	 * Full constructor.
	 *
	 * @param type the response type.
	 * @param call the current call.
	 * @param template the template name to be used by the response.
	 * @param addGeneralTemplateParams add the general template parameters if true
	 */
	protected VXMLResponse(Response.Type type, IVRCall call, String template, boolean addGeneralTemplateParams) {
		super(type, call);
        // The manager is looked up once per response; it must be registered under this key before
        // any response is built, or generation fails later.
        _vxmlMgr = (VXMLManager) LanrenorServerConfiguration.getGlobalData("vxmlMgrInstance");
        setVXMLTemplateName(template);
        // When false, the subclass must supply every token the template needs, since only the
        // sequence number is added for it.
        _addGeneralTemplateParams = addGeneralTemplateParams;
	}

	/**
	 * Gets the property manager.
	 *
	 * @return the property manager.
	 */
	protected IVRPropManager getPropertyManager() {
		return _propMgr;
	}

	/**
	 * Sets the VXML template name for the response.
	 *
	 * @param templateName the template name.
	 */
	protected final void setVXMLTemplateName(String templateName) {
		_vxmlTemplateName = templateName;
	}

	/**
	 * Gets the VXML template name for the response.
	 *
	 * @return the template name.
	 */
	protected final String getVXMLTemplateName() {
		return _vxmlTemplateName;
	}

	/**
	 * Gets the sequence number for this response.
	 *
	 * @return the sequence number.
	 */
	public int getSequenceNumber() {
		return _seqNum;
	}

	/**
	 * Adds a parameter to the set of template parameters.
	 *
	 * @param paramToReplace the template token to replace.
	 * @param newParam the replacement value.
	 */
	protected void addTemplateParam(String paramToReplace, String newParam) {
		_vxmlSubstMap.put(paramToReplace, newParam);
	}

	/**
	 * Adds a long parameter to the set of template parameters.
	 *
	 * @param paramToReplace the template token to replace.
	 * @param value the replacement value.
	 */
	protected void addTemplateParam(String paramToReplace, long value) {
		addTemplateParam(paramToReplace, Long.toString(value));
	}

	/**
	 * Adds an int parameter to the set of template parameters.
	 *
	 * @param paramToReplace the template token to replace.
	 * @param value the replacement value.
	 */
	protected void addTemplateParam(String paramToReplace, int value) {
		addTemplateParam(paramToReplace, Integer.toString(value));
	}

	/**
	 * Adds a boolean parameter to the set of template parameters.
	 *
	 * @param paramToReplace the template token to replace.
	 * @param value the replacement value.
	 */
	protected void addTemplateParam(String paramToReplace, boolean value) {
		addTemplateParam(paramToReplace, Boolean.toString(value));
	}

	/**
	 * Adds general template parameters to the set of replacement parameters.  Derived classes can set properties specific to them.
	 *
	 * @param callID the current call identifier.
	 * @param recoveryVXML the recovery VXML to place in the template.
	 * @param servletPath the servlet path to be used in function calls.
	 * @param dnis the DNIS of the current call.
	 */
	protected void addGeneralTemplateParams(String callID, String recoveryVXML, String servletPath, String dnis) {
		// Call ID and DNIS go into XML text, so they are escaped; recovery VXML is markup and is
		// inserted as given.
		addTemplateParam(VS_CALL_ID, escapeXml(callID));
		addTemplateParam(VS_RECOVERY_VXML, recoveryVXML);
		addTemplateParam(VS_SERVLET_PATH, servletPath);
		// Template wants total attempts, not retries: a retry setting of 2 gives MaxTries 3.
		addTemplateParam(VS_MAX_TRIES, _propMgr.getIVRSSRetry() + 1);
		addTemplateParam(VS_CLIENT_DEBUG_LEVEL, _propMgr.getClientDebugLeval());
		addTemplateParam(VS_FETCH_TIMEOUT, _propMgr.getIVRSSTimeoutSecs());
		addTemplateParam(VS_DNIS, escapeXml(dnis));
	}

	/**
	 * Escapes XML special characters in a plain text value.
	 *
	 * @param value the text value (may be null).
	 *
	 * @return the escaped text, or null if value is null.
	 */
	private static String escapeXml(String value) {
		// Null stays null so the map records the token with no value instead of a literal "null".
		if (value == null) {
			return null;
		}
		// Initial capacity is only a lower bound; each escaped character adds up to five more.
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
	 * Get the template parameter associated with the given field.
	 *
	 * @param field the field for which we want the template parameter.
	 *
	 * @return the template parameter associated with the given field.
	 */
	protected String getTemplateParam(String field) {
		return _vxmlSubstMap.get(field);
	}

	/**
	 * Generates response VXML into the given servlet response.  Sets the content type
	 * and delegates to the PrintWriter variant.
	 *
	 * @param servletResp the servlet response to write the generated VXML to.
	 * @param resend true if a resend request.
	 * @param servletPath the servlet path to embed in the response.
	 *
	 * @throws IVRException if there is an error generating the response VXML.
	 * @throws IOException if the output stream can't be obtained from servletResp.
	 */
	public void generateResponseVXML(HttpServletResponse servletResp, boolean resend, String servletPath) throws IOException, IVRException {
		// setContentType() must be called before the call to getWriter().
		servletResp.setContentType("text/xml");
		PrintWriter out = servletResp.getWriter();
		generateResponseVXML(out, resend, servletPath);
	}


	/**
	 * Generates response VXML.  This is the outer wrapper around the generateVXML() method.
	 * This method is used to customize behavior per derived class and does the following:
	 *
	 * 1.  Adds the standard parameters to the map
	 * 2.  Gives derived classes a chance to add their own parameters
	 * 3.  Makes the call to generateVXML() to populate the template
	 *
	 * @param out the writer to which to write the generated VXML.
	 * @param resend true if a resend request.
	 * @param servletPath the servlet path to embed in the response.
	 *
	 * @throws IVRException if there is an error generating the response VXML.
	 */
	public synchronized void generateResponseVXML(PrintWriter out, boolean resend, String servletPath) throws IVRException {
		// Synchronized because each generation mutates the shared map and sequence number;
		// concurrent sends would mix their parameters.
		String callID = _call.getCallId();


		// A resend reuses the sequence number already assigned so the client sees the same
		// response; only a fresh send draws the next number from the call.
		if (!resend) {
			_seqNum = _call.getNextSequenceNumber();
		}

		// Cleared on every generation, including resends, so tokens set by an earlier send never
		// leak into this one; the whole map is rebuilt below.
		_vxmlSubstMap.clear();

		// Counts every generation, resends included; atomic so getSentCount can read it without
		// taking the lock.
		_sentCounter.incrementAndGet();

		// Add the general parameters.
		if (_addGeneralTemplateParams) {
			addGeneralTemplateParams(callID, _call.getRecoveryVXML(), servletPath, _call.getDNIS());
		}

		// Runs after the general parameters, so a subclass can overwrite any of them.
		preGenerateVXML(resend, _call.getClient());

		// Put after the subclass hook so this value always wins, even if preGenerateVXML stored
		// the same token.
		addTemplateParam("Call_Sequence_Number", _seqNum);

        _vxmlMgr.generateVXML(_vxmlTemplateName,
                              out,
                              _vxmlSubstMap,
                              doRemoveVxmlPromptElement(),
                              _call.getClient());
	}

	protected void addFetchAudioParameters(
            int fetchAudioDelay,
            int fetchAudioMinimum,
            String strFetchAudio) {
		// Writes into this response's map, so call it from preGenerateVXML or the values are
		// cleared before use.
		addFetchAudioParameters(_vxmlSubstMap, fetchAudioDelay, fetchAudioMinimum, strFetchAudio);
	}

	/**
	 * Static so a caller can fill any substitution map with the same three fetch-audio tokens.
	 */
	public static void addFetchAudioParameters(
			Map<String, String> vxmlSubstMap,
            int fetchAudioDelay,
            int fetchAudioMinimum,
            String strFetchAudio) {
		vxmlSubstMap.put(VS_FETCH_DELAY,
				Integer.toString(fetchAudioDelay));
		vxmlSubstMap.put(VS_FETCH_MIN,
				Integer.toString(fetchAudioMinimum));
		// An empty or null name yields an empty token, so the template omits the attribute;
		// "hold.wav" yields fetchaudio="hold.wav".
		String  value = strFetchAudio != null && strFetchAudio.length() != 0 ?
				"fetchaudio=\"" + strFetchAudio + '"' : "";
		vxmlSubstMap.put(VS_FETCH_AUDIO, value);
	}

	/**
	 * Hook for derived classes to add their own template parameters before the VXML is generated.
	 *
	 * @param resend true if a resend request.
	 * @param client the voice browser client.
	 */
	protected void preGenerateVXML(boolean resend, VBClient client) {
	}

	/**
	 * Indicates if an attempt should be made to remove the prompt element in the resulting VXML. Derived classes that don't
	 * place the prompt in the template should override this method and have it return "true".
	 *
	 * @return returns "true" if the prompt element should be stripped from the VXML.
	 */
	protected boolean doRemoveVxmlPromptElement() {
		// Default keeps the prompt element; override to return true when the template holds no
		// prompt.
		return false;
	}

	/**
	 * Return a count of the number of times our response has been sent.
	 *
	 * @return the number of times our response has been sent.
	 */
	public int getSentCount() {
		// Readable from any thread without synchronizing on the response.
		return _sentCounter.intValue();
	}

	/* (non-Javadoc)
	 * @see com.cisco.cvp.ivr.Response#dump(java.io.PrintStream, int)
	 */
    @Override
    public void dump(PrintStream os, int level) {
        super.dump(os, level);
        level++;
        // Fields are printed one level deeper than the base class output.
        Logging.indent(os, level);
        os.println("seqNum: " + _seqNum);
        Logging.indent(os, level);
        os.println("sentCounter: " + _sentCounter);
        Logging.indent(os, level);
        os.println("addGeneralTemplateParams: " + _addGeneralTemplateParams);
        Logging.indent(os, level);
        os.println("vxmlTemplateName: " + _vxmlTemplateName);
        if(_vxmlSubstMap != null) {
            Logging.indent(os, level);
            os.println("vxmlSubstMap: ");
            Logging.objectDump(_vxmlSubstMap, os, level+1);
        }
    }

}
