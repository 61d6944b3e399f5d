/*
 * Holds the values of a play-data request and uses them when the VXML template is prepared.
 * preGenerateVXML picks the play-data template for the client type and fills in the barge-in flag.
 * With TTS on, it adds a synthesizer property and a say-as element built from the data; otherwise
 * it adds media file URLs. The type-ahead flush flag is added only for IOS clients. The
 * package-private setters must be called before preGenerateVXML, which reads the values they
 * store.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * PlayDataResponse is associated with PlayData response generation.
 */
public class PlayDataResponse extends RunScriptResponse {
    private PlayDataType _dataType = null;

    private String _playData = null;
    private TimeFormat _timeFmt = null;
    private String _currency = null;
    private boolean _useTTS = false;

    /**
     * This field is package-visible rather than private, and it reaches the template only for IOS
     * clients.
     */
    boolean _isTypeAheadFlush = false;

    /**
     * These fragments make up the say-as element as VXML_PLAY_9 or VXML_PLAY_9a, then the type,
     * VXML_PLAY_5, the escaped data and VXML_PLAY_10.
     */
    private static final String VXML_PLAY_5 = "\">";
    private static final String VXML_PLAY_9 = " <say-as interpret-as=\"";
    private static final String VXML_PLAY_9a = " <say-as type=\"";
    private static final String VXML_PLAY_10 = " </say-as>";

    PlayDataResponse(IVRCall call, String locale, boolean isBargeInAllowed) {
        super(Response.Type.PD, ScriptType.PD.name(), call, locale, isBargeInAllowed);
    }

    void setDataType(PlayDataType dataType) {
        _dataType = dataType;
    }

    PlayDataType getDataType() {
        return _dataType;
    }

    void setData(String data) {
        _playData = data;
    }

    String getData() {
        return _playData;
    }

    void setTimeFormat(TimeFormat tFormat) {
        _timeFmt = tFormat;
    }

    TimeFormat getTimeFormat() {
        return _timeFmt;
    }

    void setCurrency(String currency) {
        _currency = currency;
    }

    String getCurrency() {
        return _currency;
    }

    void setUseTTS(boolean useTTS) {
        _useTTS = useTTS;
    }

    boolean isUseTTS() {
        return _useTTS;
    }

    void setTypeAheadFlush(boolean isTypeAheadFlush) {
        _isTypeAheadFlush = isTypeAheadFlush;
    }

    boolean isTypeAheadFlush() {
        return _isTypeAheadFlush;
    }

    /**
     * Requires non-null data and data type, since it calls data.length() and switches on the type.
     * Any type not listed leaves both the type and the data empty.
     */
    private String generatePlayDataForTTS() {
        String strType = "";
        String strData = "";
        String data = getData();
        int dataLen = data.length();
        StringBuffer sb;

        switch (getDataType()) {
        case TNumber:
            strType = "number";
            strData = data;
            break;
        case TChar:
            strType = "vxml:digits";
            strData = data;
            break;
        case TEtime: //drop through
        case TTOD:
            // The data is cut into pairs. For example, "093015" becomes "09:30:15" with HHMMSS and
            // "09:30" otherwise; the seconds are dropped unless the format is HHMMSS.
            sb = new StringBuffer(10);
            if (dataLen >= 2) {
                sb.append(data.substring(0, 2));
            }
            if (dataLen >= 4) {
                sb.append(":").append(data.substring(2, 4));
            }
            if (_timeFmt == TimeFormat.HHMMSS) {
                if (dataLen >= 6) {
                    sb.append(":").append(data.substring(4, 6));
                }
                // The type string carries a closing quote and a format attribute, so the element
                // reads interpret-as="vxml:time" format="hms".
                strType =getDataType() == PlayDataType.TEtime ? "duration:hms" : "vxml:time\" format=\"hms";
            } else {
                strType = getDataType() == PlayDataType.TEtime ? "duration:hm" : "vxml:time\" format=\"hm";
            }
            strData = sb.toString();
            break;
        case TDate:
            strType = "date\" format=\"ymd";
            // Data of 8 characters such as "12345678" becomes "1234/56/78". Shorter data throws
            // StringIndexOutOfBoundsException.
            strData = data.substring(0, 4) + '/'
                    + data.substring(4, 6) + '/' + data.substring(6, 8);
            break;
        case TCurrency:
            strType = "vxml:currency";
            strData = data;
            break;
        }

        // Only the data is escaped. The type strings contain their own quotes on purpose, and
        // escaping them would break the attribute.
        strData = escapeXmlText(strData);

        // Elapsed time uses the "type" attribute, all other types use "interpret-as".
        if (getDataType() == PlayDataType.TEtime) {
            return VXML_PLAY_9a + strType + VXML_PLAY_5
                    + strData + VXML_PLAY_10;
        } else {
            // A TNumber value "42" gives " <say-as interpret-as="number">42 </say-as>".
            return VXML_PLAY_9 + strType + VXML_PLAY_5
                    + strData + VXML_PLAY_10;
        }
    }

    /**
     * Replaces the five XML special characters with entities, so "A&B" becomes "A&amp;B" and the
     * remaining characters are copied unchanged.
     */
    private static String escapeXmlText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @Override
    protected void preGenerateVXML(boolean resend, VBClient client) {
        super.preGenerateVXML(resend, client);

        // IOS clients get their own play-data template. The same check later adds the
        // Type_Ahead_Flush parameter for them only.
        if (client.getClientType() == VBClient.ClientType.IOS) {
            setVXMLTemplateName(client.getPDIOSTemplateName());
        } else {
            setVXMLTemplateName(client.getPDTemplateName());
        }

        addTemplateParam("Barge_in_Allowed", isBargeInAllowed());

        // Both branches set UrlForSynthesizer and Url_Or_TtsText, so the template always receives
        // both. Without TTS, the synthesizer property is empty and the text is the media file
        // URLs.
        if (_useTTS) {
            addTemplateParam("UrlForSynthesizer", "<property name=\"com.cisco.tts-server\""
                    + " value=\"rtsp://" + handleTTSServerName(getLocale(), resend)
                    + "/synthesizer\"/>");

            addTemplateParam("Url_Or_TtsText", generatePlayDataForTTS());
        } else {
            addTemplateParam("UrlForSynthesizer", "");

            String strAudioPrompts = generateMediaFileURLsText(resend);

            addTemplateParam("Url_Or_TtsText", strAudioPrompts);
        }

        if (client.getClientType() == VBClient.ClientType.IOS) {
            addTemplateParam("Type_Ahead_Flush", isTypeAheadFlush());
        }
    }

    @Override
    public void dump(PrintStream os, int level) {
        super.dump(os, level);

        ++level;

        Logging.indent(os, level); os.println("dataType: " + _dataType);
        Logging.indent(os, level); os.println("playData: " + _playData);
        Logging.indent(os, level); os.println("timeFmt: " + _timeFmt);
        Logging.indent(os, level); os.println("currency: " + _currency);
        Logging.indent(os, level); os.println("useTTS: " + _useTTS);
        Logging.indent(os, level); os.println("isTypeAheadFlush: " + _isTypeAheadFlush);
    }
}
