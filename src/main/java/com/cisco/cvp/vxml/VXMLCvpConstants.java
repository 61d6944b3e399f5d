package com.cisco.cvp.vxml;

/**
 * Intended to hold constants specific to the VXML subsystem.
 *
 */
public class VXMLCvpConstants {
    // VXML Subsystem Constants
    public static final String VXML_SUBSYSTEM_ID = "VXML.SUBSYSTEM_ID";
    /**
     * Property key name, not the setting's value.
     */
    public static final String PROP_VXML_DEBUG_OUTPUT_FILE = "VXML.DEBUG.OUTPUT.FILE";

    /**
     * The five string keys below name per-interval counters; the int codes 1 to 6 that follow are
     * a separate numbering and must stay distinct from one another.
     */
    public static final String CE_ACTIVE_REQUEST = "activeCERequest";
    public static final String CE_REQUEST_PER_INTERVAL = "requestCE";
    public static final String CE_RESPONSE_PER_INTERVAL = "responseCE";
    public static final String CE_REQUEST_SUCCESS_PER_INTERVAL = "requestCESuccess";
    public static final String CE_REQUEST_FAIL_PER_INTERVAL = "requestCEFail";
    public static final int CE_SESSIONS = 1;
    public static final int CE_REPORTING = 2;
    public static final int CE_REQUEST = 3;
    public static final int CE_RESPONSE = 4;
    public static final int CE_REQUEST_SUCCESS = 5;
    public static final int CE_REQUEST_FAIL = 6;

    /**
     * Trace category names, passed as the first argument of ServiceabilityManager.trace (TRC_CALL
     * and TRC_LOW in the code shown).
     */
    public static final String TRC_CALL = "CALL";
    public static final String TRC_LOW = "LOW";
    public static final String TRC_METHOD = "METHOD";
    public static final String TRC_MSG = "MESSAGE";

    // VXML data point constants.
    public static final String CALLGUID = "callGuid";
    public static final String SESSIONID = "sessionLongId";
    public static final String SESSION_VARIABLE_SET = "sessionVariableSet";
    public static final String CALLID = "callid";
    public static final String ICM_INFO_KEYS = "ICMInfoKeys";
    public static final String CALL_ROUTER_KEYS = "callRouterKeys";
    public static final String CURRENT_ELEMENT_NAME = "currentElemName";
    public static final String CURRENT_ELEMENT_MSG_SENT = "currentElemMsgSent";
    public static final String CURRENT_ELEMENT_ID = "currentElemLongId";
    /**
     * The trailing underscore is part of the value.
     */
    public static final String ELEMENT_DATAFEED = "ElemDatafeed_";
    public static final String SESSION_START_DATETIME = "sessionStartDatetime";
    public static final String NUMBER_OF_ERRORS = "numberOfErrors";
    public static final String NUMBER_OF_TRANSFERS = "numberOfTransfers";
    public static final String ELEMENT_NAMES = "elementNames";
    /**
     * Data point kinds numbered 1 to 4; keep them unique when adding one.
     */
    public static final int VXML_ELEMENT_DATA_TYPE = 1;
    public static final int VXML_SESSION_DATA_TYPE = 2;
    public static final int VXML_CUSTOM_DATA_TYPE = 3;
    public static final int VXML_ECC_DATA_TYPE = 4;

    // VXML element type constants.
    public static final String VXML_TYPE_START = "start";
    public static final String DFLT_VXML_TYPE_START = "Start Of Call";

    public static final String VXML_TYPE_END = "end";
    public static final String DFLT_VXML_TYPE_END = "Hang Up";

    public static final String VXML_TYPE_SUBDIALOG_START = "SubdialogStart";
    /**
     * Each DFLT_ value holds the default for the VXML_TYPE_ key just above it. Several entries are
     * separated by "; ", as in "Subdialog_Start*; Subdialog Start*".
     */
    public static final String DFLT_VXML_TYPE_SUBDIALOG_START = "Subdialog_Start*; Subdialog Start*";
    public static final String VXML_TYPE_SUBDIALOG_RETURN = "SubdialogReturn";
    public static final String DFLT_VXML_TYPE_SUBDIALOG_RETURN = "Subdialog_Return*; Subdialog Return*";

    public static final String VXML_TYPE_VOICE = "voice";
    public static final String DFLT_VXML_TYPE_VOICE = "Audio*; Transfer*; Currency*; Date*; Time*; Form*; *Option_Menu*; Yes_No_Menu*; Digits*; Number*; Phone*; Record*";

    public static final String VXML_TYPE_DECISION = "decision";
    public static final String DFLT_VXML_TYPE_DECISION = "Decision*";

    public static final String VXML_TYPE_ACTION = "action";
    public static final String DFLT_VXML_TYPE_ACTION = "Action*; Counter*; Email*; Database*";

    public static final String VXML_TYPE_VXMLINSERT = "vxml";
    public static final String DFLT_VXML_TYPE_VXMLINSERT = "VXML*";

    public static final String VXML_TYPE_CUSTOM = "custom";
    public static final String DFLT_VXML_TYPE_CUSTOM = "";

    public static final String VXML_TYPE_HOTLINK = "hotlink";
    public static final String DFLT_VXML_TYPE_HOTLINK = "Hotlink*";

    public static final String VXML_TYPE_HOTEVENT = "hotevent";
    public static final String DFLT_VXML_TYPE_HOTEVENT = "Hotevent*";

    public static final String VXML_TYPE_ELEMENTFLAG = "flag_element";
    public static final String DFLT_VXML_TYPE_ELEMENTFLAG = "Flag*";

    public static final String VXML_TYPE_REQICMLABEL = "ReqICMLabel";
    public static final String DFLT_VXML_TYPE_REQICMLABEL = "ReqICMLabel*";

    public static final String VXML_TYPE_RECORDINGLABEL = "RecordingLabel";
    public static final String DFLT_VXML_TYPE_RECORDINGLABEL = "RecordingLabel*";

    // Constants to determine the sub-type within an element type.
    public static final String VXML_VOICE_SUB_TYPE_TRANSFER = "transfer";

    // Error type "constants".
    public static final String VXML_ERROR_TYPE_REQICMLABEL = "ReqICMLabelError";

    // Type "constants" for transfer errors.
    public static final String VXML_TRANSFER_ERROR_TYPE_PHONE_ERROR = "phone_error";

    // Support for VXML data variable types.
    public static final int VXML_VARIABLE_DATA_TYPE_STRING = 0;
    /**
     * This numbering starts at 0, unlike the other code sets in this class, which start at 1.
     */
    public static final int VXML_VARIABLE_DATA_TYPE_INT = 1;
    public static final int VXML_VARIABLE_DATA_TYPE_FLOAT = 2;
    public static final int VXML_VARIABLE_DATA_TYPE_BOOLEAN = 3;

    // Actions I might want to perform on the ECC variables I'm storing during
    // the call.
    public static final int VXML_VARIABLE_ACTION_TYPE_INITIALIZE = 1;
    public static final int VXML_VARIABLE_ACTION_TYPE_UPDATE = 2;
    public static final int VXML_VARIABLE_ACTION_TYPE_RETURN = 3;

    // Here are the constants that contain the names of the ECC variables I'll
    // store on the call. They're the ones that are not dynamically set by VXML
    // scripts.
    public static final String VXML_AUDIO_GROUP_ACTION_NAME = "audio_group";
    public static final String VXML_CONFIDENCE_ACTION_NAME = "confidence";
    public static final String VXML_INPUTMODE_ACTION_NAME = "inputmode";
    public static final String VXML_INPUTMODE_DTMF = "dtmf";
    public static final String VXML_INPUTMODE_SPEECH = "speech";
    public static final String VXML_INTERPRETATION_ACTION_NAME = "interpretation";
    public static final String VXML_NOINPUT_ACTION_NAME = "noinput";
    public static final String VXML_NOMATCH_ACTION_NAME = "nomatch";
    public static final String VXML_UTTERANCE_ACTION_NAME = "utterance";

    // These constants help me determine what action to take.
    public static final int VXML_GENERAL_ACTION_TYPE = 0;
    public static final int VXML_NOMATCH_ACTION_TYPE = 1;
    public static final int VXML_NOINPUT_ACTION_TYPE = 2;
    public static final int VXML_AUDIO_GROUP_ACTION_TYPE = 3;
    public static final int VXML_INPUTMODE_ACTION_TYPE = 4;
    public static final int VXML_UTTERANCE_ACTION_TYPE = 5;
    public static final int VXML_INTERPRETATION_ACTION_TYPE = 6;
    public static final int VXML_CONFIDENCE_ACTION_TYPE = 7;

    // Another name I'm going to pass back for ECC variables.
    public static final String FROM_EXT_VXML_ECC = "FromExtVXML";

    // Numeric values for the VXML input modes. These get different values so
    // they're not treated like the NOMATCH_ACTION_TYPE or NOINPUT_ACTION_TYPE.
    public static final int VXML_INPUTMODE_DTMF_TYPE = 4;
    public static final int VXML_INPUTMODE_SPEECH_TYPE = 5;

    // Another useful constant.
    public static final String CALLER_INPUT_ECC = "caller_input";

    // The property for debug modes of the VXML server.
    public static final String DEBUG = "debug";

    // Prefix for logger events.
    public static final String LOGGER_EVENT = "LoggerEvent.";

    // For SubdialogStart and Return. They are special custom elements.
    public static final String SUBDIALOGRETURN_CLASS = "com.lanrenor.server.voiceElement.internal.CiscoSubdialogReturnElement";
    public static final String SUBDIALOGSTART_CLASS = "com.lanrenor.server.voiceElement.internal.CiscoSubdialogStartElement";

    public static final String TRANSFER_ELEMENT_CLASS ="com.lanrenor.server.voiceElement.transfer.MTransfer";
    public static final String REQICMLABEL_CLASS = "com.cisco.cvp.vxml.custelem.ReqICMLabel";
    public static final String RECORDINGLABEL_CLASS = "com.cisco.cvp.vxml.custelem.RecordingLabel";

    // Different type constants I need in the VXML Subsystem.
    public static final int VXML_VOICE_SUBTYPE_TRANSFER = 301;

    // Constants used to parse CVP vxml_attributes section. These attributes
    // are not standard CVP attributes.
    public static final String VXML_TYPE_ELMENT_DEF = "element_def";
    public static final String VXML_ATTRIBUTE_NAME = "name";
    public static final String VXML_ATTRIBUTE_CLASS = "class";
    public static final String VXML_ATTRIBUTE_SRC = "src";

    /** Number on hold is added as a generic value. */
    public static final String NUMBER_ON_HOLD = "numberOnHold";

    public static final int defaultTimout = 3000;
}
