/*
 * Builds the VoiceXML template parameters for running a script, from the caller's prompt sources.
 * Callers fill _URLList with raw media URLs or set inline TTS text. During generation,
 * preGenerateVXML resets the resolved list and adds the script name and locale, then
 * setMediaFilesOrTTS chooses between audio elements and TTS text. Each raw URL passes through
 * handleMediaServerURL, which completes the scheme, swaps in a backup host when the call asks for
 * one and maps default ports for HTTPS. The result is recorded in _finalURLList. ASR and TTS
 * resource names are built from the locale in a similar way.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRConstants;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.VXMLResponse;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RunScriptResponse
        extends VXMLResponse {
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String ASR_NAME_BASE = "asr-";
    private static final String TTS_NAME_BASE = "tts-";
    private static final String ASRTTS_COMBO_NAME_BASE = "asrtts-";
    /**
     * Stays -999 until setRequestId is called, so dump and toString show that value for a response
     * without an assigned request.
     */
    protected long _requestId = -999;
    protected String _locale;
    protected boolean _isBargeInAllowed;
    protected String _scriptName;
    /**
     * Media URLs as callers supply them; entries are resolved only while VoiceXML is generated and
     * are never rewritten in this list.
     */
    protected List<String> _URLList = Collections.synchronizedList(new ArrayList<String>(10));
    /**
     * Resolved URLs, one per _URLList entry in the same order, appended by
     * generateMediaFileURLsText; getExternalVxmlURL and getFinalURList read from here.
     */
    protected List<String> _finalURLList = Collections.synchronizedList(new ArrayList<String>(10));
    protected String _vruScriptName;
    protected String _configParam;
    /**
     * Starts empty rather than null because setMediaFilesOrTTS calls length() on it without a null
     * check, so callers must not pass null to setInLineTTS.
     */
    protected String _inlineTTS = "";
    protected MediaLibraryType _mediaLibraryType;
    protected boolean _isCancelled = false;
    protected String _mediaServer = "";
    private boolean _isRTSPStreamingAudio = false;

    protected RunScriptResponse(Response.Type type, String scriptName, IVRCall call, String locale, boolean isBargeInAllowed) {
        super(type, call);
        this._scriptName = scriptName;
        setLocale(locale);
        setBargeInAllowed(isBargeInAllowed);
    }

    /**
     * Copies the network script name, config parameter and media server from the task; until this
     * runs the first two stay null and _mediaServer stays empty.
     */
    void init(RunScriptTask task) {
        this._vruScriptName = task.getVruScriptName();
        this._configParam = task.getConfigParam();
        this._mediaServer = task.getMediaServer();
    }

    public String getVruScriptName() {
        return this._vruScriptName;
    }

    public String getConfigParam() {
        return this._configParam;
    }

    protected final void setLocale(String locale) {
        this._locale = locale;
    }

    protected String getLocale() {
        return this._locale;
    }

    protected String getScriptName() {
        return this._scriptName;
    }

    protected final void setBargeInAllowed(boolean bargeInAllowed) {
        this._isBargeInAllowed = bargeInAllowed;
    }

    void setMediaLibraryType(MediaLibraryType type) {
        this._mediaLibraryType = type;
    }

    public MediaLibraryType getMediaLibraryType() {
        return this._mediaLibraryType;
    }

    public String getMediaServerName() {
        return this._mediaServer;
    }

    void setInLineTTS(String inlineTTS) {
        this._inlineTTS = inlineTTS;
    }

    String getInLineTTS() {
        return this._inlineTTS;
    }

    protected boolean isBargeInAllowed() {
        return this._isBargeInAllowed;
    }

    public void addURLToList(String url) {
        this._URLList.add(url);
    }

    public void clearURLList() {
        this._URLList.clear();
    }

    /**
     * Returns null instead of throwing for an out-of-range index, so getFirstURLFromList yields
     * null on an empty list.
     */
    protected String getURLFromList(int i) {
        if ((i < 0) || (i >= this._URLList.size())) {
            return null;
        }
        return this._URLList.get(i);
    }

    public String getFirstURLFromList() {
        return getURLFromList(0);
    }

    /**
     * Only ExtVXML responses expose a URL here; other types get an empty string, while an ExtVXML
     * response whose resolved list is still empty gets null.
     */
    public String getExternalVxmlURL() {
        if (this._mediaLibraryType == MediaLibraryType.ExtVXML) {
            return getFirstFinalURLFromList();
        }
        return "";
    }

    protected void addFinalURLToList(String url) {
        this._finalURLList.add(url);
    }

    protected void clearFinalURLList() {
        this._finalURLList.clear();
    }

    protected String getFinalURLFromList(int i) {
        if ((i < 0) || (i >= this._finalURLList.size())) {
            return null;
        }
        return this._finalURLList.get(i);
    }

    /**
     * Returns a new array sized to the list, or the shared empty array when no URL has been
     * resolved yet.
     */
    public String[] getFinalURList() {
        if ((this._finalURLList == null) || (this._finalURLList.size() == 0)) {
            return EMPTY_STRING_ARRAY;
        }
        return this._finalURLList.toArray(new String[this._finalURLList.size()]);
    }

    public String getFirstFinalURLFromList() {
        return getFinalURLFromList(0);
    }

    public void setRequestId(long requestId) {
        this._requestId = requestId;
    }

    public long getRequestId() {
        return this._requestId;
    }

    public void setCancelled(boolean bCancel) {
        this._isCancelled = bCancel;
    }

    public boolean isCancelled() {
        return this._isCancelled;
    }

    /**
     * The resolved list is cleared before each generation because generateMediaFileURLsText only
     * appends to it; without this a resend would hold every URL twice.
     */
    protected void preGenerateVXML(boolean resend, VBClient client) {
        super.preGenerateVXML(resend, client);
        clearFinalURLList();
        addTemplateParam("Vru_Script_Name", getScriptName());
        addTemplateParam("Locale", getLocale());
    }

    public boolean isRTSPStreamingAudio() {
        return this._isRTSPStreamingAudio;
    }

    public void setRTSPStreamingAudio(boolean isStrAudio) {
        this._isRTSPStreamingAudio = isStrAudio;
    }

    /**
     * Builds the recognizer resource name: prefix asr- when ASR and TTS run on separate servers,
     * asrtts- when they share one, then the locale, plus -backup when the call uses the backup
     * ASR. For locale en-US with shared servers and the backup in use, the result is
     * asrtts-en-US-backup.
     */
    protected String handleASRServerName(String strLocale, boolean reSend) {
        String _asrName = "";
        if (!this._propMgr.getIsASRTTSSameServer()) {
            _asrName = "asr-";
        } else {
            _asrName = "asrtts-";
        }
        if (!this._call.useBackupASR()) {
            _asrName = _asrName + strLocale;
        } else {
            _asrName = _asrName + strLocale + "-backup";
        }
        return _asrName;
    }

    /**
     * Same scheme as handleASRServerName but with the tts- prefix and the call's backup TTS flag;
     * en-US on separate servers without the backup gives tts-en-US.
     */
    protected String handleTTSServerName(String strLocale, boolean reSend) {
        String _ttsName = "";
        if (!this._propMgr.getIsASRTTSSameServer()) {
            _ttsName = "tts-";
        } else {
            _ttsName = "asrtts-";
        }
        if (!this._call.useBackupTTS()) {
            _ttsName = _ttsName + strLocale;
        } else {
            _ttsName = _ttsName + strLocale + "-backup";
        }
        return _ttsName;
    }

    /**
     * Resolves one media URL. Blank input throws IllegalArgumentException, and flash: URLs in all
     * lower or all upper case pass through. A URL without :// gets the call's HTTP scheme
     * prepended. Other non-HTTP schemes are returned untouched. HTTP and HTTPS URLs are rebuilt
     * from scheme, host and remainder, and the host may be replaced by its backup.
     */
    public String handleMediaServerURL(String url, boolean updateCounter, boolean reSend) {
        if ((url == null) || (url.length() == 0)) {
            throw new IllegalArgumentException("Media file URL is null or blank: URL=" + url);
        }
        if ((url.startsWith("flash:".toUpperCase())) || (url.startsWith("flash:"))) {
            return url;
        }
        String rtnVal;
        String httpScheme;
        if (url.indexOf("://") == -1) {
            url = this._call.getHTTPSchemeForMediaServerURL() + url;
        } else {
            if (url.startsWith("file://".toUpperCase())) {
                return "file://" + url.substring("file://".length());
            }
            if ((!url.startsWith("http://")) && (!url.startsWith("http://".toUpperCase()))
                    && (!url.startsWith("https://")) && (!url.startsWith("https://".toUpperCase()))) {
                return url;
            }
        }


        String tempsn = null;

        if ((!url.startsWith("http://")) && (!url.startsWith("http://".toUpperCase()))) {
            httpScheme = "https://";
        } else {
            httpScheme = "http://";
        }
        String rest = "";

        // Split the host name from the port/path that follows it
        int pos1 = url.indexOf(':', httpScheme.length());
        int pos2 = url.indexOf('/', httpScheme.length());
        if ((pos1 > 0) && (pos2 > 0) && (pos1 < pos2)) {
            tempsn = url.substring(httpScheme.length(), pos1);
            rest = url.substring(pos1);
        } else if ((pos1 > 0) && (pos2 > 0) && (pos1 > pos2)) {
            tempsn = url.substring(httpScheme.length(), pos2);
            rest = url.substring(pos2);
        } else if ((pos1 == -1) && (pos2 > 0)) {
            tempsn = url.substring(httpScheme.length(), pos2);
            rest = url.substring(pos2);
        } else if ((pos2 == -1) && (pos1 > 0)) {
            tempsn = url.substring(httpScheme.length(), pos1);
            rest = url.substring(pos1);
        } else if ((pos1 == -1) && (pos2 == -1)) {
            tempsn = url.substring(httpScheme.length());
        }
        if ((tempsn == null) || (tempsn.length() == 0)) {
            String s = "Missing Media Server name in URL. url=" + url;

            throw new RuntimeException(s);
        }
        if (this._call.useBackupMediaServer(tempsn)) {
            tempsn = tempsn + "-backup";
        }
        rtnVal = httpScheme + tempsn + rest;
        // Map the default HTTP ports to their HTTPS counterparts
        if (httpScheme.contains("https://")) {
            rtnVal = rtnVal.replaceFirst("^(https://[^:/]*):7000(?=[/?#]|$)", "$1:7443");
            rtnVal = rtnVal.replaceFirst("^(https://[^:/]*):80(?=[/?#]|$)", "$1:443");
        }
        return rtnVal;
    }

    /**
     * Sets two template parameters and reports whether any prompt exists. The synthesizer property
     * is filled only when there are no media URLs but inline TTS text exists. When both are
     * present the URLs win and the TTS text is dropped. Returns false only when both are empty.
     */
    protected boolean setMediaFilesOrTTS(boolean reSend) {
        boolean bFoundPrompt = false;
        if ((this._URLList.isEmpty()) && (this._inlineTTS.length() > 0)) {
            addTemplateParam("UrlForSynthesizer",
                    "<property name=\"com.cisco.tts-server\" value=\"rtsp://" + handleTTSServerName(getLocale(), reSend) + "/synthesizer\"/>");

            bFoundPrompt = true;
        } else {
            addTemplateParam("UrlForSynthesizer", "");
        }
        String Url_Or_TtsText = "";
        if (this._URLList.size() > 0) {
            Url_Or_TtsText = generateMediaFileURLsText(reSend);

            bFoundPrompt = true;
        } else if (this._inlineTTS.length() > 0) {
            Url_Or_TtsText = Url_Or_TtsText + this._inlineTTS;
        }
        addTemplateParam("Url_Or_TtsText", Url_Or_TtsText);
        return bFoundPrompt;
    }

    /**
     * Resolves every raw URL in order, records each in _finalURLList and wraps it in an audio
     * element with the configured fetch timeout in seconds. Elements are joined by newlines, with
     * none after the last. Two URLs with a 5 second timeout give two lines, each ending
     * fetchtimeout="5s" />. A blank entry throws from handleMediaServerURL and leaves earlier
     * resolved URLs in the final list.
     */
    String generateMediaFileURLsText(boolean reSend) {
        int size;
        if (this._URLList.size() == 0) {
            return "";
        }
        String strTimeOut = Integer.toString(this.getPropertyManager().getMediaServerTimeoutSecs());

        size = this._URLList.size();

        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < size; i++) {
            String fullUrl = handleMediaServerURL(this._URLList.get(i), i == 0, reSend);

            addFinalURLToList(fullUrl);
            sb.append(" <audio src=\"").append(fullUrl);
            sb.append("\" fetchtimeout=\"").append(strTimeOut).append("s").append("\" />");
            if (i >= size - 1) {
                continue;
            }
            sb.append(IVRConstants.NEWLINE);
        }

        return sb.toString();
    }

    public String toString() {
        return "[Response: type=" + this._type + " CALLGUID=" + getCallId() + " requestId=" + this._requestId + ']';
    }

    protected boolean doRemoveVxmlPromptElement() {
        return false;
    }

    private static final String VXML_PLAY_6 = " <audio src=\"";
    private static final String VXML_PLAY_7 = "\" />";
    private static final String VXML_PLAY_7a = "\" fetchtimeout=\"";
    protected static final String VXML_recognizer = "<property name=\"com.cisco.asr-server\" value=\"rtsp://";
    protected static final String VXML_recognizer_end = "/recognizer\"/>";
    protected static final String VXML_synthesizer = "<property name=\"com.cisco.tts-server\" value=\"rtsp://";
    protected static final String VXML_synthesizer_end = "/synthesizer\"/>";

    /**
     * Extends the parent dump one indent level deeper with the script details and both URL lists,
     * raw before resolved.
     */
    public void dump(PrintStream os, int level) {
        super.dump(os, level);


        level++;

        Logging.indent(os, level);
        os.println("Network VRU Script name: " + this._vruScriptName);
        Logging.indent(os, level);
        os.println("Network VRU Config param: " + this._configParam);

        Logging.indent(os, level);
        os.println("requestId: " + this._requestId);


        Logging.indent(os, level);
        os.println("scriptName: " + this._scriptName);


        Logging.indent(os, level);
        os.println("locale: " + this._locale);


        Logging.indent(os, level);
        os.println("isBargeInAllowed: " + this._isBargeInAllowed);


        Logging.indent(os, level);
        os.println("inlineTTS: " + this._inlineTTS);

        Logging.indent(os, level);
        os.println("mediaLibraryType: " + this._mediaLibraryType);

        if (this._URLList != null) {
            Logging.indent(os, level);
            os.println("URLList: ");
            Logging.objectDump(this._URLList, os, level + 1);
        }
        if (this._finalURLList != null) {
            Logging.indent(os, level);
            os.println("finalURLList: ");
            Logging.objectDump(this._finalURLList, os, level + 1);
        }
    }
}
