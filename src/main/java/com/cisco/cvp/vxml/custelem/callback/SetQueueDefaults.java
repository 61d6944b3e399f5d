/*
 * Defines a callback decision element, listed in the folder returned by getDisplayFolderName, that
 * reads a queue's configured settings and sends them in one HTTP request to a servlet whose URL
 * comes from session data. getSettings, getExitStates and getElementData describe the element to
 * the voice platform, while doDecision does the work each time a call reaches it. doDecision reads
 * the servlet URL and timeout from session data, reads and checks the numeric settings, and builds
 * a parameter map. It hands that map to sendHttpRequest and turns the HTTP status and reply status
 * into the done or error exit state. Every return from doDecision is preceded by an ELEMENT_EXIT
 * log entry.
 */
package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This custom element is responsible for updating the
 * DBServletReferenceDataServlet with information regarding queue-specific
 * information, such as maximum scheduled percentages and maximum
 * queue times.
 */
public class SetQueueDefaults extends DecisionElementBase
                              implements ElementInterface {

    /**
     * Serves both as the name getElementName reports and as the key of every addToLog entry
     * doDecision writes, so changing it renames the element and its log entries together.
     */
    static final String ELEMENT_LOG_NAME = "Callback_Set_Queue_Defaults";
    /**
     * Returned by getDescription; CallbackConstants.NEW_LINE splits the text into lines.
     */
    static final String ELEMENT_DESCRIPTION =

        "This custom element is responsible for updating the DBServlet with the values " + CallbackConstants.NEW_LINE +
        "that should be used for each queue type.  There is always a \"default\" queue type. "+ CallbackConstants.NEW_LINE +
        "These values will be used whenever a queue type is encountered for which " + CallbackConstants.NEW_LINE +
        "the administrator has not explicitly defined values.";
    /**
     * Appears only inside warning texts. The "method" query parameter sent to the servlet comes
     * from the class's simple name instead, so renaming the class changes the request while these
     * warnings still say SetQueueDefaults.
     */
    static final String METHOD_NAME = "SetQueueDefaults";
    /**
     * Exit state ids returned by doDecision; they must match the ids registered in getExitStates,
     * which uses these same constants for both id and label.
     */
    static final String EXIT_STATE_DONE = "done";
    static final String EXIT_STATE_ERROR = "error";
    static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there is no error.";
    static final String EXIT_STATE_ERROR_DESCRIPTION =

        "This exit state is used if an error occured " + CallbackConstants.NEW_LINE +
        "when trying to set the queue defaults.";
    /**
     * Bounds handed to the ranged Setting constructors in getSettings; doDecision does not check
     * them again, it only rejects negative values and an rna that is not below keepalive.
     */
    static final int MIN_MAXPCT_ALLOWED = 0;
    static final int MAX_MAXPCT_ALLOWED = 100;
    static final int MIN_RNA_ALLOWED = 0;
    static final int MAX_RNA_ALLOWED = 300;
    static final int MIN_REFRESH = 1;
    static final int MAX_REFRESH = 1440; // 24 hours
    static final int MIN_MAXEWT = 0;
    static final int MAX_MAXEWT = 86400; // 24 hours
    static final int MIN_KEEPALIVE = 1;
    static final int MAX_KEEPALIVE = 300; // 5 minutes
    static final int MIN_RECONNECT_TIME = 1;
    static final int MAX_RECONNECT_TIME = 300; // 5 minutes
    static final int MIN_SLA_TIME = 0;
    static final int MAX_SLA_TIME = 1800; // 30 mins

    public String getElementName() {
        return ELEMENT_LOG_NAME;
    }

    public String getDisplayFolderName() {
        return "Cisco/Callback";
    }

    public String getDescription() {
        return ELEMENT_DESCRIPTION;
    }

    /**
     * Each setting's id string is the name doDecision later reads back with getSettingValue or
     * getIntSettingValue, so an id changed here must be changed there too.
     */
    public com.lanrenor.server.voiceElement.Setting[] getSettings()
        throws ElementException {

        // The size equals the number of settings, indexes 0 to 24; adding a setting means raising
        // this number and filling the next index, since an unfilled slot would stay null in the
        // returned array.
        Setting[] settingArray = new Setting[25];
        settingArray[0] = new Setting(
                                 "qname",
                                 "Queue Name",
                                 "The name of the Queue",
                                 true,
                                 true,
                                 false,  // no expressions allowed
                                 3);

        // The ranged form takes the MIN and MAX constants as its last two arguments, as do
        // refresh, maxewt, keepalive, reconnect_time, SLA_time and rna below.
        settingArray[1] = new Setting(
                                 "maxpct",
                                 "Maximum Percentage",
                                 CallbackConstants.NAME_MAXPCT_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_MAXPCT_ALLOWED),
                                 Integer.valueOf(MAX_MAXPCT_ALLOWED));
        // Defaults are given as strings even for numeric settings; 100 here equals
        // MAX_MAXPCT_ALLOWED.
        settingArray[1].setDefaultValue(String.valueOf(100));

        // maxcnt uses the form without bounds, so no upper limit is attached; its default of
        // 9999999 goes through String.valueOf like the others.
        settingArray[2] = new Setting(
                                 "maxcnt",
                                 "Maximum Count",
                                 CallbackConstants.NAME_MAXCNT_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 1);
        settingArray[2].setDefaultValue(String.valueOf(9999999));

        settingArray[3] = new Setting(
                                 "refresh",
                                 "Refresh Interval",
                                 "Number of minutes between refreshes of this reference data. (Default is 1)",
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_REFRESH),
                                 Integer.valueOf(MAX_REFRESH));
        settingArray[3].setDefaultValue(String.valueOf(1));

        // The default of 900 lies inside MIN_MAXEWT to MAX_MAXEWT.
        settingArray[4] = new Setting(
                                 "maxewt",
                                 "Maximum Estimated Wait Time",
                                 CallbackConstants.NAME_MAXEWT_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_MAXEWT),
                                 Integer.valueOf(MAX_MAXEWT));
        settingArray[4].setDefaultValue(String.valueOf(900));

        // make "tz" set-able through Element Studio
        settingArray[5] = new Setting(
                                 "tz",
                                 "Timezone",
                                 "Timezone to apply to this queue",
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 TimeZone.getAvailableIDs());

        // The default of 180 together with the rna default of 30 satisfies the rna-below-keepalive
        // rule that doDecision enforces; changing either default must keep rna below keepalive, or
        // every call that relies on defaults exits with error.
        settingArray[6] = new Setting(
                                 "keepalive",
                                 "Keepalive Interval",
                                 CallbackConstants.NAME_KEEPALIVE_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_KEEPALIVE),
                                 Integer.valueOf(MAX_KEEPALIVE));
        // note string, since INT default not supported
        settingArray[6].setDefaultValue(String.valueOf(180));

        settingArray[7] = new Setting(
                                 "dnis",
                                 "Dialed Number",
                                 "DN to which a scheduled callback will be directed for this queue.",
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);

        settingArray[8] = new Setting(
                                 "reconnect_time",
                                 "Reconnect Time",
                                 CallbackConstants.NAME_RECONNECT_TIME_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_RECONNECT_TIME),
                                 Integer.valueOf(MAX_RECONNECT_TIME));
        settingArray[8].setDefaultValue(String.valueOf(30));

        // Set "cli" to required
        settingArray[9] = new Setting(
                                 "cli",
                                 "Calling Line ID",
                                 "The calling line ID to be used on the callback.",
                                 true,
                                 true,
                                 false,  // no expressions allowed
                                 3);

        // The default of 60 matches the fallback doDecision passes to getIntSettingValue for
        // SLA_time.
        settingArray[10] = new Setting(
                                 "SLA_time",
                                 "SLA time",
                                 "Service Level Agreement time - number of seconds to wait before connecting to an agent after a caller is called back.",
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_SLA_TIME),
                                 Integer.valueOf(MAX_SLA_TIME));
        settingArray[10].setDefaultValue(String.valueOf(60));

        // The burst text, default "10:1", is forwarded to the servlet as it stands; doDecision
        // does not parse or check it.
        settingArray[11] = new Setting(
                                 "burst",
                                 "Burst",
                                 CallbackConstants.NAME_BURST_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[11].setDefaultValue("10:1");

        // Its range allows up to 300, but doDecision also requires rna below keepalive, so rna 200
        // with keepalive 180 passes this range yet still ends with error.
        settingArray[12] = new Setting(
                                 "rna",
                                 "Ring No Answer Timeout",
                                 "Ring No Answer timeout for the callback, in seconds. (Default is 30)",
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 Integer.valueOf(MIN_RNA_ALLOWED),
                                 Integer.valueOf(MAX_RNA_ALLOWED));
        settingArray[12].setDefaultValue(String.valueOf(30));

        // The seven day ranges, su through sa at indexes 13 to 19, all default to the whole day
        // and are forwarded as raw text.
        settingArray[13] = new Setting(
                                 "su",
                                 "Sunday Time Range",
                                 CallbackConstants.NAME_SU_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[13].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[14] = new Setting(
                                 "mo",
                                 "Monday Time Range",
                                 CallbackConstants.NAME_MO_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[14].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[15] = new Setting(
                                 "tu",
                                 "Tuesday Time Range",
                                 CallbackConstants.NAME_TU_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[15].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[16] = new Setting(
                                 "we",
                                 "Wednesday Time Range",
                                 CallbackConstants.NAME_WE_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[16].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[17] = new Setting(
                                 "th",
                                 "Thursday Time Range",
                                 CallbackConstants.NAME_TH_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[17].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[18] = new Setting(
                                 "fr",
                                 "Friday Time Range",
                                 CallbackConstants.NAME_FR_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[18].setDefaultValue("00:00:00 - 23:59:59");

        settingArray[19] = new Setting(
                                 "sa",
                                 "Saturday Time Range",
                                 CallbackConstants.NAME_SA_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expressions allowed
                                 3);
        settingArray[19].setDefaultValue("00:00:00 - 23:59:59");

        // The five count settings at indexes 20 to 24 are text values forwarded unchanged;
        // doDecision neither splits nor checks them.
        settingArray[20] = new Setting(
                                 "noresponse",
                                 "Max No Response Count",
                                 CallbackConstants.NAME_NO_RESPONSE_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[20].setDefaultValue("3;300");

        settingArray[21] = new Setting(
                                 "busy",
                                 "Max Busy Count",
                                 CallbackConstants.NAME_BUSY_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[21].setDefaultValue("3;300");

        settingArray[22] = new Setting(
                                 "noanswer",
                                 "Max No Answer Count",
                                 CallbackConstants.NAME_NO_ANSWER_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[22].setDefaultValue("3;300");

        settingArray[23] = new Setting(
                                 "trunksbusy",
                                 "Max Trunks Busy Count",
                                 CallbackConstants.NAME_TRUNKS_BUSY_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[23].setDefaultValue("3;60");

        settingArray[24] = new Setting(
                                 "error",
                                 "Max Error Count",
                                 CallbackConstants.NAME_ERROR_DESCRIPTION,
                                 false,
                                 true,
                                 false,  // no expression allowed
                                 3);
        settingArray[24].setDefaultValue("3;60");
        return settingArray;
    }

    /**
     * Registers the two exit states doDecision can return, each using its constant as both id and
     * display name.
     */
    public ExitState[] getExitStates()
        throws ElementException {

        ExitState[] exitStateArray = new ExitState[2];

        exitStateArray[0] = new ExitState(EXIT_STATE_DONE,
                                          EXIT_STATE_DONE,
                                          EXIT_STATE_DONE_DESCRIPTION);

        exitStateArray[1] = new ExitState(EXIT_STATE_ERROR,
                                          EXIT_STATE_ERROR,
                                          EXIT_STATE_ERROR_DESCRIPTION);

        return exitStateArray;
    }

   /**
    * Declares no element data and returns null rather than an empty array.
    */
   public com.lanrenor.server.voiceElement.ElementData[] getElementData()
        throws ElementException {

        return null;
    }

    /**
     * Within this element, we send the queue defaults to the DBServlet.
     *
     * @param callId the name of the element
     * @param data the decision element data
     * @return one of the following exit states describing the result
     *         of the decision: <br><br>
     *         done (the queue defaults were set) <br>
     *         error (there was an error executing the element)
     */
    public String doDecision(String callId, DecisionElementData data)
        throws ElementException {

        // Starts as done; each failure below switches it to error. Only the HTTP checks at the end
        // fall through to the common exit instead of returning early.
        String toReturn = EXIT_STATE_DONE;

        data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_ENTRY");

        // retrieve the webserver URL and the request timeout from session data
        String url = (String)data.getSessionData("_ccbServlet");
        // A null, empty or whitespace-only URL ends the element at once with error, before any
        // setting is read.
        if ((url == null) || (url.trim().length() == 0)) {
            toReturn = EXIT_STATE_ERROR;
            String errorToReturn = String.format("Could not retrieve \"%s\". Please check your configuration.", "_ccbServlet");
            data.logWarning(errorToReturn);
            data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
            return toReturn;
        }
        // Fallback of 10000 ms, kept when the session value is missing, blank or negative.
        int timeout = 10000;
        String tempActualSessionData = (String)data.getSessionData("_ccbServletReqTimeout");
        // Only the emptiness test trims. The value itself is parsed untrimmed, so text such as "
        // 15" fails to parse and leads to the error exit.
        if ((tempActualSessionData != null) && (tempActualSessionData.trim().length() != 0)) {
            try {
                // convert the timeout value to milliseconds for the http call
                int convertedSessionData = Integer.valueOf(tempActualSessionData);
                if (convertedSessionData >= 0) {
                    // The session value is in seconds: "15" gives 15 * 1000 = 15000 ms, and "0"
                    // gives 0.
                    timeout = convertedSessionData*1000;
                }
            } catch (NumberFormatException nfe) {
                // A non-numeric timeout counts as a configuration error rather than falling back
                // to the 10000 ms default.
                toReturn = EXIT_STATE_ERROR;
                String errorToReturn = String.format("\"%s\" is not valid %s. Please check your configuration.", "_ccbServletReqTimeout", "number");
                data.logWarning(errorToReturn);
                data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
                return toReturn;
            }
        }

        // Via the APIs provided to access the element's settings, get the
        // value of each setting the caller provided to the element.
        DecisionElementConfig config = data.getDecisionElementConfig();
        // Each numeric setting is read with -1 as the fallback, so the negative check below
        // catches both an unset setting and a negative value; SLA_time falls back to 60 instead.
        int maxpct = config.getIntSettingValue("maxpct", -1, data);
        int maxcnt = config.getIntSettingValue("maxcnt", -1, data);
        int maxewt = config.getIntSettingValue("maxewt", -1, data);
        int refresh = config.getIntSettingValue("refresh", -1, data);
        int keepalive = config.getIntSettingValue("keepalive", -1, data);
        int reconnect_time = config.getIntSettingValue("reconnect_time", -1, data);
        // SLA time defaults to 60 seconds when no value is configured
        int SLA_time = config.getIntSettingValue("SLA_time", 60, data);
        int rna = config.getIntSettingValue("rna", -1, data);
        String noresponse = config.getSettingValue("noresponse", data);
        String busy = config.getSettingValue("busy", data);
        String noanswer = config.getSettingValue("noanswer", data);
        String trunksbusy = config.getSettingValue("trunksbusy", data);
        String error = config.getSettingValue("error", data);
        String qname = config.getSettingValue("qname", data);
        String tz = config.getSettingValue("tz", data);
        String dnis = config.getSettingValue("dnis", data);
        String cli = config.getSettingValue("cli", data);
        String burst = config.getSettingValue("burst", data);
        String su = config.getSettingValue("su", data);
        String mo = config.getSettingValue("mo", data);
        String tu = config.getSettingValue("tu", data);
        String we = config.getSettingValue("we", data);
        String th = config.getSettingValue("th", data);
        String fr = config.getSettingValue("fr", data);
        String sa = config.getSettingValue("sa", data);

        // Check to ensure we got all the data we needed
        if ((maxpct < 0) ||
            (maxcnt < 0) ||
            (maxewt < 0) ||
            (refresh < 0) ||
            (keepalive < 0) ||
            (reconnect_time < 0) ||
            (SLA_time < 0) ||
            (rna < 0)) {

            // Any negative numeric value aborts before a request is built, and the warning lists
            // all eight values so the bad one can be found.
            toReturn = EXIT_STATE_ERROR;
            data.logWarning("doDecision- Error while validating inputs for SetQueueDefaults. " +
               "maxpct=" + maxpct +
               " maxcnt=" + maxcnt +
               " maxewt=" + maxewt +
               " refresh=" + refresh +
               " keepalive=" + keepalive +
               " reconnect_time=" + reconnect_time +
               " SLA_time=" + SLA_time +
               " rna=" + rna);
            data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
            return toReturn;
        }
        // rna must be strictly below keepalive: rna 30 with keepalive 180 passes, while rna 180
        // with keepalive 180 fails.
        if (rna >= keepalive) {
            toReturn = EXIT_STATE_ERROR;
            data.logWarning("doDecision- Error while validating inputs for SetQueueDefaults. RNA must be less than KEEPALIVE");
            data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
            return toReturn;
        }

        // accumulate query parameters to send to CCBServlet
        Map<String, String> queryParams = new HashMap<String, String>(20);
        // Names the servlet operation; getSimpleName yields "SetQueueDefaults".
        queryParams.put("method", SetQueueDefaults.class.getSimpleName());
        // Each numeric value is sent as decimal text. After the checks above every one is
        // non-negative, so all eight are included.
        if (maxpct >= 0) {
            queryParams.put("maxpct", String.valueOf(maxpct));
        }
        if (maxcnt >= 0) {
            queryParams.put("maxcnt", String.valueOf(maxcnt));
        }
        if (refresh >= 0) {
            queryParams.put("refresh", String.valueOf(refresh));
        }
        if (maxewt >= 0) {
            queryParams.put("maxewt", String.valueOf(maxewt));
        }
        if (keepalive >= 0) {
            queryParams.put("keepalive", String.valueOf(keepalive));
        }
        if (reconnect_time >= 0) {
            queryParams.put("reconnect_time", String.valueOf(reconnect_time));
        }
        if (SLA_time >= 0) {
            queryParams.put("SLA_time", String.valueOf(SLA_time));
        }
        if (rna >= 0) {
            queryParams.put("rna", String.valueOf(rna));
        }
        // Text settings go in as returned. If getSettingValue yields null for an unset setting
        // such as tz or dnis, HashMap keeps the key with a null value and it is passed on as such.
        queryParams.put("noresponse", noresponse);
        queryParams.put("busy", busy);
        queryParams.put("noanswer", noanswer);
        queryParams.put("trunksbusy", trunksbusy);
        queryParams.put("error", error);
        queryParams.put("qname", qname);
        queryParams.put("tz", tz);
        queryParams.put("dnis", dnis);
        queryParams.put("cli", cli);
        queryParams.put("burst", burst);
        queryParams.put("su", su);
        queryParams.put("mo", mo);
        queryParams.put("tu", tu);
        queryParams.put("we", we);
        queryParams.put("th", th);
        queryParams.put("fr", fr);
        queryParams.put("sa", sa);

        // The URL, the parameters and the timeout in milliseconds go to sendHttpRequest. The
        // returned HttpClientMgr is then asked for its status code and, on HTTP 200, for the
        // status it reads from the reply.
        HttpClientMgr httpClient = sendHttpRequest(url, queryParams, timeout);
        // Any status other than 200 is an error, and the warning includes the manager's error
        // text.
        if (httpClient.getStatusCode() != HttpURLConnection.HTTP_OK) {
            toReturn = EXIT_STATE_ERROR;
            data.logWarning("doDecision- Error while sending " + METHOD_NAME +
                            " request to CallbackServlet " + CallbackConstants.NEW_LINE + httpClient.getError());
        }
        else {
            String resultStatus = httpClient.getXMLReturnStatus();
            // Success requires the exact, case-sensitive text "success"; a null status or any
            // other text gives error.
            if ((resultStatus == null) || (!"success".equals(resultStatus))) {
                toReturn = EXIT_STATE_ERROR;
                data.logWarning(
                        "doDecision- \"" + resultStatus + "\" returned from sending " +
                        METHOD_NAME + " request to CallbackServlet");
            }
        }
        // Reached both on success and on HTTP failure, so ELEMENT_EXIT is logged once before every
        // return.
        data.addToLog(ELEMENT_LOG_NAME, "ELEMENT_EXIT");
        return toReturn;
    }

    /**
     * Builds the HttpClientMgr from the URL, parameters and timeout. Because the method is
     * protected, a subclass can override it to return a different HttpClientMgr without changing
     * doDecision.
     */
    protected HttpClientMgr sendHttpRequest(String url, Map<String, String> queryParams, int timeout) {
        HttpClientMgr httpClient = new HttpClientMgr(url, queryParams, timeout);
        return httpClient;
    }

}
