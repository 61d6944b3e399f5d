/*
 * Holds the shared constants of the callback elements: setting keys, the labels and descriptions
 * shown for them, status and type values, numeric defaults, and format templates for error
 * messages. Every field is static final and is set once when the class is initialized; there are
 * no methods and no instance state. Most values are literal compile-time constants, which javac
 * copies into any class that reads them, so changing one means recompiling its users. Values built
 * from NEW_LINE or String.format are computed at class initialization instead, in declaration
 * order, so anything they depend on must stay declared above them.
 */
package com.cisco.cvp.vxml.custelem.callback;

/**
 * Only static final fields live here, so callers read them through the class name and no instance
 * holds any state.
 */
public class CallbackConstants {
    /**
     * A literal, so it is interned, but strings built at run time are not; compare against it with
     * equals rather than ==.
     */
    public static final String            SUCCESS                                   = "success";
    /**
     * Holds the bare word status, the same text as NAME_STATUS further down, with no quote
     * characters around it.
     */
    public static final String            XML_ELEMENT_STATUS                        = "status";           // Don't Change this to "\"status\""
    /**
     * Also a bare name without quotes; unlike status, no NAME_ constant in this class has the same
     * text.
     */
    public static final String            XML_ELEMENT_DATA                          = "new_data";         // Don't Change this to "\"new_data\""
    /**
     * An int rather than a String, so it compares numerically; a status held as text needs parsing
     * before it can be compared with this.
     */
    public static final int               SUCCESS_CODE                              = 200;
    /**
     * Holds 10000; read in milliseconds, as the name gives, that is ten seconds. As a compile-time
     * constant, a new value only reaches callers after they are recompiled.
     */
    public static final int               CCB_SERVLET_REQ_TIMEOUT_DEFAULT_IN_MILLI  = 10000;
    /**
     * The result key and the description on the next line are a pair: one names the entry, the
     * other is its human-readable text.
     */
    public static final String            ELEMENT_DATA_RESULT_NAME                  = "result";
    public static final String            ELEMENT_DATA_RESULT_DESCRIPTION           = "The result of the decision";
    public static final String            ELEMENT_DISPLAY_FOLDER_NAME               = "Cisco/Callback";
    /**
     * Set to -1, which lies below the minimums quoted in the attempt descriptions further down (1
     * attempt, 100 seconds), so it falls outside those ranges.
     */
    public static final int               INTEGER_DEFAULT_VALUE                     = -1;
    public static final String            ELEMENT_ENTRY                             = "ELEMENT_ENTRY";
    public static final String            ELEMENT_EXIT                              = "ELEMENT_EXIT";
    /**
     * Read from the system property once, during class initialization, so it is the platform
     * separator (\r\n on Windows, \n elsewhere). It is not a compile-time constant, so every field
     * that concatenates it is built at run time and its text differs between platforms. It must
     * stay declared above those fields, because Java rejects a forward reference by simple name in
     * a field initializer.
     */
    public static final String            NEW_LINE                                  = System.getProperty("line.separator");
    /**
     * These three are display-style names with spaces and mixed case, unlike the lower-case keys
     * that follow; String.equals is case- and space-sensitive, so match them exactly.
     */
    public static final String            NAME_DISCONNECT                           = "Disconnect Caller";
    public static final String            NAME_INTERCEPT                            = "Intercept Caller Hangup";
    public static final String            NAME_NO_INTERCEPT                         = "No Intercept Caller Hangup";
    /**
     * The probe type key pairs with DISPLAY_NAME_PROBE_TYPE and NAME_PROBE_TYPE_DESCRIPTION; its
     * text, like the two queue names after it, is upper case with spaces.
     */
    public static final String            NAME_PROBE_TYPE                           = "PROBE TYPE";
    public static final String            NAME_DROP_FROM_QUEUE                      = "DROP FROM QUEUE";
    public static final String            NAME_ADD_TO_QUEUE                         = "ADD TO QUEUE";
    /**
     * Lower-case setting keys for queue data; each has a DISPLAY_NAME_ label and a
     * NAME_..._DESCRIPTION text further down, so keeping a key consistent means editing all three.
     */
    public static final String            NAME_MAXPCT                               = "maxpct";
    public static final String            NAME_MAXCNT                               = "maxcnt";
    public static final String            NAME_REFRESH                              = "refresh";
    public static final String            NAME_MAXEWT                               = "maxewt";
    public static final String            NAME_KEEPALIVE                            = "keepalive";
    public static final String            NAME_RECONNECT_TIME                       = "reconnect_time";
    /**
     * Mixed case SLA_time, so a lookup that matches keys exactly must use this spelling and not
     * sla_time.
     */
    public static final String            NAME_SLA_TIME                             = "SLA_time";
    /**
     * Per its description, rna is a single timeout in seconds with a default of 30, whereas the
     * five keys after it each take a count;interval pair described by FORMAT_ATTEMPT_STATUS.
     */
    public static final String            NAME_RNA                                  = "rna";
    public static final String            NAME_NO_RESPONSE                          = "noresponse";
    public static final String            NAME_BUSY                                 = "busy";
    public static final String            NAME_NO_ANSWER                            = "noanswer";
    public static final String            NAME_TRUNKS_BUSY                          = "trunksbusy";
    public static final String            NAME_ERROR                                = "error";
    /**
     * invalid_number, connected and caller_cancelled have no display name or description in this
     * class, unlike the attempt keys above them.
     */
    public static final String            NAME_INVALID_NUMBER                       = "invalid_number";
    public static final String            NAME_CONNECTED                            = "connected";
    public static final String            NAME_CALLER_CANCELLED                     = "caller_cancelled";
    public static final String            NAME_QNAME                                = "qname";
    public static final String            NAME_TIME_ZONE                            = "tz";
    public static final String            NAME_DNIS                                 = "dnis";
    public static final String            NAME_CLI                                  = "cli";
    public static final String            NAME_BURST                                = "burst";
    /**
     * The key text is callid, not guid, so the field name and the stored key differ; search for
     * the value when tracing where it is read.
     */
    public static final String            NAME_GUID                                 = "callid";
    /**
     * oldguid keeps guid in its text, while NAME_GUID uses callid.
     */
    public static final String            NAME_OLDGUID                              = "oldguid";
    /**
     * Two-letter day keys; their labels start at DISPLAY_NAME_SUNDAY and their descriptions start
     * at NAME_SU_DESCRIPTION, named by the key text rather than the day.
     */
    public static final String            NAME_SUNDAY                               = "su";
    public static final String            NAME_MONDAY                               = "mo";
    public static final String            NAME_TUESDAY                              = "tu";
    public static final String            NAME_WEDNESDAY                            = "we";
    public static final String            NAME_THURSDAY                             = "th";
    public static final String            NAME_FRIDAY                               = "fr";
    public static final String            NAME_SATURDAY                             = "sa";
    /**
     * The ani key is labelled Callback Number by DISPLAY_NAME_ANI.
     */
    public static final String            NAME_ANI                                  = "ani";
    /**
     * Gateway id and location keys; their descriptions say both come back from the Validate
     * element probe.
     */
    public static final String            NAME_GW_ID                                = "gw";
    public static final String            NAME_GW_LOC                               = "loc";
    public static final String            NAME_REC                                  = "rec";
    /**
     * camelCase keys; their descriptions give a retention default of 240 minutes and a cleanup
     * interval default of 30 minutes.
     */
    public static final String            NAME_REC_PATH                             = "recFilePath";
    public static final String            NAME_REC_FILE_RETENTION                   = "recFileRetention";
    public static final String            NAME_REC_FILE_CLEANUP_INTERVAL            = "recFileCleanUpInterval";
    /**
     * schedtime takes the HHMMx text set out in NAME_SCHEDTIME_DESCRIPTION, for example 0930a for
     * 9:30 AM or 1415h for 24-hour time.
     */
    public static final String            NAME_SCHEDTIME                            = "schedtime";
    public static final String            NAME_SCHEDDNIS                            = "scheddnis";
    public static final String            NAME_START_CALLBACK                       = "startCallback";
    /**
     * Per their descriptions, ewt is a remaining wait in seconds and qpos is a position in the
     * queue.
     */
    public static final String            NAME_EWT                                  = "ewt";
    public static final String            NAME_QPOS                                 = "qpos";
    /**
     * DQRateA and DQRateB keep mixed case; A averages every caller leaving the queue, while B only
     * averages the first caller leaving.
     */
    public static final String            NAME_DQRateA                              = "DQRateA";
    public static final String            NAME_DQRateB                              = "DQRateB";
    /**
     * ReconnectTime differs from NAME_RECONNECT_TIME (reconnect_time) only in case and underscore,
     * so exact-match lookups treat them as separate keys.
     */
    public static final String            NAME_ReconnectTime                        = "ReconnectTime";
    public static final String            NAME_CALLBACKS_READY                      = "callbacksReady";
    public static final String            NAME_DN                                   = "dn";
    public static final String            NAME_UUI                                  = "uui";
    public static final String            NAME_QTIME                                = "qtime";
    /**
     * The type key takes one of the four NAME_TYPE_ values that follow; its description calls it
     * the criteria for checking ready.
     */
    public static final String            NAME_TYPE                                 = "type";
    public static final String            NAME_TYPE_RELATIVE                        = "relative";
    public static final String            NAME_TYPE_ABSOLUTE                       = "absolute";
    public static final String            NAME_TYPE_SCHEDULED                       = "scheduled";
    public static final String            NAME_TYPE_PREEMPTIVE                      = "preemptive";
    /**
     * secs holds a number of seconds to wait, per NAME_SECS_DESCRIPTION.
     */
    public static final String            NAME_SECS                                 = "secs";
    /**
     * status takes one of the three upper-case NAME_STATUS_ values below; per
     * NAME_REASON_DESCRIPTION, a reason is required when it is COMPLETED.
     */
    public static final String            NAME_STATUS                               = "status";
    public static final String            NAME_STATUS_PENDING                       = "PENDING";
    public static final String            NAME_STATUS_INPROGRESS                    = "INPROGRESS";
    public static final String            NAME_STATUS_COMPLETED                     = "COMPLETED";
    public static final String            NAME_REASON                               = "reason";
    public static final String            NAME_ALLOW_SCC                            = "allowSCC";
    public static final String            NAME_ALLOW_PCC                            = "allowPCC";
    /**
     * capacity is the number of callbacks a gateway may have queued, per its description.
     */
    public static final String            NAME_GW_CAPACITY                          = "capacity";
    public static final String            NAME_HOST                                 = "thishost";
    public static final String            NAME_METHOD                               = "method";
    /**
     * Labels for the keys above; they are plain literals, not derived from the key text, so
     * renaming a key does not change its label.
     */
    public static final String            DISPLAY_NAME_PROBE_TYPE                   = "Probe Type";
    public static final String            DISPLAY_NAME_MAXPCT                       = "Maximum Percentage";
    public static final String            DISPLAY_NAME_MAXCNT                       = "Maximum Count";
    public static final String            DISPLAY_NAME_REFRESH                      = "Refresh Interval";
    public static final String            DISPLAY_NAME_MAXEWT                       = "Maximum Estimated Wait Time";
    public static final String            DISPLAY_NAME_KEEPALIVE                    = "Keepalive Interval";
    public static final String            DISPLAY_NAME_RECONNECT_TIME               = "Reconnect Time";
    public static final String            DISPLAY_NAME_SLA_TIME                     = "SLA time";
    public static final String            DISPLAY_NAME_RNA                          = "Ring No Answer Timeout";
    public static final String            DISPLAY_NAME_NO_RESPONSE                  = "Max No Response Count";
    public static final String            DISPLAY_NAME_BUSY                         = "Max Busy Count";
    public static final String            DISPLAY_NAME_NO_ANSWER                    = "Max No Answer Count";
    public static final String            DISPLAY_NAME_TRUNKS_BUSY                  = "Max Trunks Busy Count";
    public static final String            DISPLAY_NAME_ERROR                        = "Max Error Count";
    public static final String            DISPLAY_NAME_QNAME                        = "Queue Name";
    public static final String            DISPLAY_NAME_TIME_ZONE                    = "Timezone";
    public static final String            DISPLAY_NAME_DNIS                         = "Dialed Number";
    public static final String            DISPLAY_NAME_CLI                          = "Calling Line ID"; 
    public static final String            DISPLAY_NAME_BURST                        = "Burst";
    public static final String            DISPLAY_NAME_SUNDAY                       = "Sunday Time Range";
    public static final String            DISPLAY_NAME_MONDAY                       = "Monday Time Range";
    public static final String            DISPLAY_NAME_TUESDAY                      = "Tuesday Time Range";
    public static final String            DISPLAY_NAME_WEDNESDAY                    = "Wednesday Time Range";
    public static final String            DISPLAY_NAME_THURSDAY                     = "Thursday Time Range";
    public static final String            DISPLAY_NAME_FRIDAY                       = "Friday Time Range";
    public static final String            DISPLAY_NAME_SATURDAY                     = "Saturday Time Range";
    public static final String            DISPLAY_NAME_ANI                          = "Callback Number";
    public static final String            DISPLAY_NAME_REC                          = "Recorded Name File";
    public static final String            DISPLAY_NAME_REC_PATH                     = "Recorded Name Path";
    public static final String            DISPLAY_NAME_REC_FILE_RETENTION           = "Recorded File Retention";
    public static final String            DISPLAY_NAME_REC_FILE_CLEANUP_INTERVAL    = "Recorded File Deletion Interval";
    /**
     * Has the same text as DISPLAY_NAME_DNIS, so only the key, dn or dnis, tells the two apart.
     */
    public static final String            DISPLAY_NAME_DN                           = "Dialed Number";
    public static final String            DISPLAY_NAME_UUI                          = "User-to-User Information"; 
    /**
     * Wait Time labels the secs key, whose value is in seconds.
     */
    public static final String            DISPLAY_NAME_SECS                         = "Wait Time"; 
    public static final String            DISPLAY_NAME_STATUS                       = "Status";
    public static final String            DISPLAY_NAME_REASON                       = "Reason";
    /**
     * Description texts pair with keys by name; the literal ones are compile-time constants, while
     * those that join NEW_LINE are built at class initialization.
     */
    public static final String            NAME_PROBE_TYPE_DESCRIPTION               = "Determines which of three probe messages should be sent to the GW";
    public static final String            NAME_ANI_DESCRIPTION                      = "DN of the person to which the callback will be placed.";
    public static final String            NAME_GW_ID_DESCRIPTION                    = "Gateway ID returned from the Validate element probe";
    public static final String            NAME_GW_LOC_DESCRIPTION                   = "Gateway location returned from the Validate element probe.";
    public static final String            NAME_GW_CAPACITY_DESCRIPTION              = "The number of callbacks allowed to be queued for a particular gateway.";
    public static final String            NAME_REC_DESCRIPTION                      = "URL of the recorded name of the caller"; 
    public static final String            NAME_REC_PATH_DESCRIPTION                 = "Path to the recorded file. If specified, files starting with 'audio' in this folder are deleted automatically." +
                                                                                      "Otherwise, recorded files are not deleted automatically."; 
    /**
     * Uses a literal \n rather than NEW_LINE, so this text breaks the same way on every platform,
     * unlike the descriptions further down.
     */
    public static final String            NAME_REC_FILE_RETENTION_DESCRIPTION       = "Number of minutes to retain recorded files before it is eligible for automatic deletion" +
                                                                                      "\nIf not specified, defaults to 240"; //4hrs * 60mins
    /**
     * Uses the same literal \n break as the retention text; the default it states is 30 minutes.
     */
    public static final String            NAME_REC_FILE_CLEANUP_INTERVAL_DESCRIPTION = "Number of interval minutes for checking when recorded files can be delected" +
                                                                                       "\nIf not specified, defaults to 30"; //mins
    /**
     * Built at class initialization because it includes NEW_LINE; the break comes after the two
     * trailing spaces of the first sentence.
     */
    public static final String            NAME_SCHEDTIME_DESCRIPTION                =   "Datetime (including timezone) for a scheduled callback.  "+
                                                                                        NEW_LINE + "Format of this must be HHMMx where x is either a (AM), p(PM), or h(24-hour time)";
    public static final String            NAME_STATUS_DESCRIPTION                   =   "Callback Status.";  
    public static final String            NAME_REASON_DESCRIPTION                   =   "Reason for callback complete. (Required if Status is COMPLETED.)"; 
    public static final String            NAME_SECS_DESCRIPTION                     =   "Number of seconds to wait."; 
    /**
     * The continuation pieces start with a space after each NEW_LINE, so every wrapped line of
     * this text begins indented by one space.
     */
    public static final String            NAME_START_CALLBACK_DESCRIPTION           =   "A true/false value specifying whether the application "+
                                                                                        NEW_LINE + " should get the caller back on the line, given their current position"+
                                                                                        NEW_LINE + " in queue and rate of de-queue";
    public static final String            NAME_EWT_DESCRIPTION                      =   "Current estimated remaining wait time in seconds for"+
                                                                                        NEW_LINE + " this caller before the callback should be initiated.";
    public static final String            NAME_QPOS_DESCRIPTION                     =   "Current position in queue.";
    /**
     * Three pieces with two NEW_LINE breaks; the middle piece ends with a space, which then sits
     * just before the second break.
     */
    public static final String            NAME_DQRateA_DESCRIPTION                  =   "Average number of seconds that it takes for each caller"+
                                                                                        NEW_LINE + " in this queue to leave the queue. This includes both callers leaving queue "+
                                                                                        NEW_LINE + " because going to agents and callers in queue abandoning.";  
    public static final String            NAME_DQRateB_DESCRIPTION                  =   "Average number of seconds that it takes for the #1 caller"+
                                                                                        NEW_LINE + " in this queue to leave the queue.";
    public static final String            NAME_ReconnectTime_DESCRIPTION                       =   "Number of seconds that it takes to get the caller "+
                                                                                        NEW_LINE + "back after starting the callback.";
    public static final String            NAME_DN_DESCRIPTION                       =   "Destination for outbound call.";  
    public static final String            NAME_CLI_DESCRIPTION                      =   "The calling line ID to be used on the callback.";  
    public static final String            NAME_UUI_DESCRIPTION                      =   "The user-to-user information to include on the callback."; 
    public static final String            NAME_CALLBACKS_READY_DESCRIPTION          =   "This is a boolean indicating whether callbacks are ready";
    public static final String            NAME_QNAME_DESCRIPTION                    =   "The name of the Queue";                         
    /**
     * The defaults of 100% and 9999999 exist only inside this text; nothing in this class applies
     * them.
     */
    public static final String            NAME_MAXPCT_DESCRIPTION                   =   "Maximum percentage of callbacks" + NEW_LINE
                                                                                        +" that can exist in a queue. (Default is 100%)";
    public static final String            NAME_MAXCNT_DESCRIPTION                   =   "Absolute maximum number of callbacks" + NEW_LINE +
                                                                                        " that can exist in a queue. (Default is 9999999)";
    public static final String            NAME_REFRESH_DESCRIPTION                  =   "Number of minutes between refreshes of this reference data. (Default is 1)";
    /**
     * Documents 0 as meaning that callbacks are always offered, and 900 seconds as the default;
     * these numbers also exist only in the string.
     */
    public static final String            NAME_MAXEWT_DESCRIPTION                   =   "Callbacks will only be offered for this queue when the Estimated wait time" + NEW_LINE
                                                                                        + " is >= this number of seconds. If 0, callbacks will always be offered " + NEW_LINE
                                                                                        + "regardless of estimated wait time. (Default is 900 seconds)";
    public static final String            NAME_TZ_DESCRIPTION                       =   "Timezone to apply to this queue";
    /**
     * Built with NEW_LINE; it describes a per-guid deadline for GetStatus, after which the queue
     * record counts as a zombie.
     */
    public static final String            NAME_KEEPALIVE_DESCRIPTION                =   "Maximum keepalive interval in seconds.  A GetStatus method must be sent for " + NEW_LINE
                                                                                        + " a guid within this time, else the queue record for that guid will be considered a zombie and deleted.";  
    public static final String            NAME_DNIS_DESCRIPTION                     =   "DN to which a scheduled callback will be directed for this queue.";
    public static final String            NAME_RECONNECT_TIME_DESCRIPTION           =   "The amount of time in seconds it takes to reconnect the caller." + NEW_LINE
                                                                                        + " This value should include both ringtime and IVR time when asking callers if they want to take the callback.";
    public static final String            NAME_SLA_TIME_DESCRIPTION                 =   "Service Level Agreement time - number of seconds to wait before connecting to an agent after a caller is called back.";
    public static final String            NAME_BURST_DESCRIPTION                    =   "This is used to detect abnomal system failures so that the requests do not get " + NEW_LINE
                                                                                        + " included in the average time to leave queue calculation.";
    public static final String            NAME_RNA_DESCRIPTION                      =   "Ring No Answer timeout for the callback, in seconds. (Default is 30)";
    /**
     * The seven day descriptions match word for word except for the day name, so any change to the
     * stated range format has to be made in all seven.
     */
    public static final String            NAME_SU_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Sunday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_MO_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Monday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_TU_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Tuesday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_WE_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Wednesday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_TH_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Thursday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_FR_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Friday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    public static final String            NAME_SA_DESCRIPTION                       =   "Time range (in 24 hour time) to allow callbacks on Saturday. Example input: 07:00:00 - 14:45:00." + NEW_LINE
                                                                                        + " Value \"none\" means no callbacks allowed on that day. 00:00:00 - 23:59:59 means all day.  (Default is all day)";
    /**
     * Private template with two %s slots: the response name, then the default count;interval pair.
     * The ints are joined as text at class initialization, and since 10 is followed by the literal
     * "0", the line reads Min interval: 100. It holds NEW_LINE, so it is not a compile-time
     * constant and must stay above the fields that format it.
     */
    private static final String           FORMAT_ATTEMPT_STATUS  =  "The maximum number of '%s' response(s) allowed during callback and the interval in"+
                                                                    NEW_LINE +" seconds between attempts when this response is received. The 2 values are separated by a semi-colon." +
                                                                    NEW_LINE +" Min attempt: "+1+", Max attempts: "+
                                                                    50+"  Min interval: "+10+"0, Max interval: "+8640+
                                                                    " (Default: '%s')";
    /**
     * Example: formatting with No Response and 3;300 fills the slots in order, giving a text about
     * 'No Response' response(s) that ends (Default: '3;300').
     */
    public static final String            NAME_NO_RESPONSE_DESCRIPTION              =   String.format(FORMAT_ATTEMPT_STATUS,"No Response","3;300");
    public static final String            NAME_BUSY_DESCRIPTION                     =   String.format(FORMAT_ATTEMPT_STATUS,"Busy","3;300");
    public static final String            NAME_NO_ANSWER_DESCRIPTION                =   String.format(FORMAT_ATTEMPT_STATUS,"No Answer","3;300");
    /**
     * Trunks Busy and Error default to 3;60, shorter than the 3;300 of the three keys above, so
     * keep the second argument per key when editing these lines.
     */
    public static final String            NAME_TRUNKS_BUSY_DESCRIPTION              =   String.format(FORMAT_ATTEMPT_STATUS,"Trunks Busy","3;60");
    public static final String            NAME_ERROR_DESCRIPTION                    =   String.format(FORMAT_ATTEMPT_STATUS,"Error","3;60");
    public static final String            NAME_TYPE_DESCRIPTION                     =   "Criteria to use to check for \"ready\".";
    /**
     * Private pieces folded into the public templates below; since they and the literals are all
     * constants, each joined template is a compile-time constant whose full text is inlined into
     * any class that uses it.
     */
    private static final String           BAD_CONFIGURATION                         =   "Please check your configuration.";
    private static final String           INTERNAL_ERROR                            =   "Internal Error";
    /**
     * One %s slot for the missing setting name; formatting with maxpct gives: Could not retrieve
     * "maxpct". Please check your configuration.
     */
    public static final String            CONFIGURATION_ERROR_EMPTY                 =   "Could not retrieve \"%s\". " + BAD_CONFIGURATION;
    /**
     * Two slots, name then value; with maxpct and abc it yields: "maxpct" = "abc" is invalid.
     * Please check your configuration.
     */
    public static final String            CONFIGURATION_ERROR_BAD_VALUE             =   "\"%s\" = \"%s\" is invalid. "+ BAD_CONFIGURATION; 
    /**
     * Two slots, the setting name then the expected kind of value; with maxcnt and integer it
     * reads: "maxcnt" is not valid integer. Please check your configuration.
     */
    public static final String            CONFIGURATION_ERROR_EXCEPTION             =   "\"%s\" is not valid %s. " + BAD_CONFIGURATION;
    /**
     * Three slots in order: the missing setting, then the setting and value that need it. Passing
     * fewer arguments makes String.format throw MissingFormatArgumentException, while extra
     * arguments are ignored.
     */
    public static final String            CONFIGURATION_ERROR_DEPENDENCY_MISSING    =   "Could not retrieve \"%s\". This is required for \"%s\" = \"%s\". "+ BAD_CONFIGURATION;
    /**
     * Starts with Internal Error rather than BAD_CONFIGURATION and has one slot for the data name;
     * with result it gives: Internal Error. Could not set data "result".
     */
    public static final String            INTERNAL_ERROR_SETTING_DATA               =   INTERNAL_ERROR + ". Could not set data \"%s\".";
}
