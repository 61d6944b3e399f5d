package com.cisco.cvp.ivr;

/**
 * IVR Constants contains all the static constants values the application
 * requires. This is solely a container class. Therefore the constructor is
 * private and should never be instanced. This class will only be used as a
 * container class.
 * 
 * This class will store:
 * <ul>
 * <li><code>SUBSYSTEM_NAME</code> - Subsystem name.
 * <li><code>NEWLINE</code> - Default separator.
 * <li>Default Tracing constants.
 * </ul>
 * 
 * 
 */
public final class IVRConstants
{
	//-------------------------------------------------------------------------
	//
	//-------------------------------------------------------------------------

	/**
	 * Default subsystem name to be used by IVR subsystem for
	 * ServiceabilityManager operations. 
	 */
	public static final String SUBSYSTEM_NAME = "IVR_SS";
	
	/**
	 * These are conversion factors for timeouts: 5 minutes is 5 * SECS_PER_MINUTE *
	 * MILLISECS_PER_SEC = 300000 ms. Both are int, so a product past about 2.1 billion overflows
	 * unless one operand is widened to long first.
	 */
	public static final int MILLISECS_PER_SEC = 1000;
	public static final int SECS_PER_MINUTE = 60;
		
	// This class contains static constants. Attempts to create an
	// instance of this class should be prohibited.
	private IVRConstants() {};
	
	///////////////////////////////////////////////////////////////////////////
	//
	//	Common constants
	//

	/** Shared empty String array */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	// JMS Topic for CVP common use topic
	public static final String TOPIC_IVR_ALL = "CVP.IVR..";
	public static final String ICM_TOPIC_CC_ALL = "CVP.ICM.CC..";

	/** Invalid request for services  */
	public static final long INVALID_REQUEST_ID = -999;

	
	///////////////////////////////////////////////////////////////////////////
	//
	//	Log Tracing constants
	//

	/** Indicates that message is to be traced */
	public static final String TR_CALL = "CALL";

	/** Indicates that a call enters a method */
	public static final String TR_METHOD_ENTER = "METHOD_ENTRY";

	/** Indicates that a call exits a method */
	public static final String TR_METHOD_EXIT = "METHOD_EXIT";

	/** Indicates that message is to be traced */
	public static final String TR_PARAM = "PARAMETERS";

	/** Indicates that message is to be traced */
	public static final String TR_LOW_LEVEL = "LOW_LEVEL";

	/** Indicates that class state data is to be dumped */
	public static final String TR_CLASSDUMP = "CLASSDUMP";

	/** Indicates that call requires heart beat check */
	public static final String TR_HEARTBEAT = "HEARTBEAT";

	/** Indicates a handled exception */
	public static final String TR_HANDLED_EXCEPTION = "HANDLED_EXCEPTION";	 
	

	///////////////////////////////////////////////////////////////////////////
	//
	// ServiceabilityManager parameters
	// 
	
	/** Message type parameter. */
	public static final String MSG_TYPE = "MSG_TYPE";
	
	/** Call location parameter */
	public static final String CALL_LOCATION = "CALL_LOCATION";
	
	/** Call correlation ID parameter */
	public static final String CALL_CORRID = "CALL_CORR_ID"; 
			
	/** Timeout parameter */
	public static final String TIMEOUT = "TIMEOUT";
	
	/** Client ID parameter */
	public static final String CLIENT_ID = "CLIENT_ID"; 
	
	/** VXML type call parameter */
	public static final String CALLER_TYPE = "CALLER_TYPE";
	
	/** External VXML data0 parm name */
	public static final String FROM_EXT_VXML_0 = "FROM_EXTVXML0";

	/** External VXML data1 parm name */
	public static final String FROM_EXT_VXML_1 = "FROM_EXTVXML1";

	/** External VXML data2 parm name */
	public static final String FROM_EXT_VXML_2 = "FROM_EXTVXML2";

	/** External VXML data3 parm name */
	public static final String FROM_EXT_VXML_3 = "FROM_EXTVXML3";
	
	/** Maximum external VXML element index */
	public static final int FROM_EXT_VXML_MAX = 4;
	
	/** Call Confidence parameter */
	public static final String CALL_CONFIDENCE = "CALL_CONFIDENCE";
	
	/** Call Input Mode parameter */
	public static final String CALL_INPUT_MODE = "CALL_INPUT_MODE";

	/** Generic Label name parameter */
	public static final String LABEL = "LABEL";

	/** Calling Line Id parameter */
	public static final String CLI = "CLI";

	/** RNATimeout parameter */
	public static final String RNA_TIMEOUT = "RNA_TIMEOUT";
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Static String constants
	//
	
	///////////////////////////////////////////////////////////////////////////
	// Message type constants	
	/** Server New Call Message Type constant	*/
	public static final String CALL_NEW  = "CALL_NEW";
	/** Message type Call Result constant	*/
	public static final String CALL_RESULT = "CALL_RESULT";	
	
	/** Shutdown message type constant	*/
	public static final String SHUTDOWN = "SHUTDOWN";

	/** Long poll message type constant	*/
	public static final String LONG_POLL = "LONG_POLL";	

	/** Ping message type constant	*/
	public static final String PING = "PING";	

	/** Heartbeat message type constant	*/
	public static final String HEARTBEAT = "HEARTBEAT";	
	
	/** Purge message type constant	*/
	public static final String PURGE = "PURGE";	
	
	/** Listcalls message type constant	*/
	public static final String LISTCALLS = "LISTCALLS";	
	
	/** Direct Transfer message type constant */
	public static final String TRANSFER = "TRANSFER";

	/**
	 * These are joined into a transfer reply: "EVENTID=" + 3 + ";CAUSECODE=" + 0 gives
	 * "EVENTID=3;CAUSECODE=0". The separator sits in the second constant, so EVENTID must come
	 * first.
	 */
	public static final String TRANSFER_RESP_EVENTID = "EVENTID="; 
	public static final String TRANSFER_RESP_CAUSECODE = ";CAUSECODE=";
	
	
	///////////////////////////////////////////////////////////////////////////
	// Client type constants
	/** ClientType constant for ISN Client	*/
	public static final String ISNClientType =  VBClient.ClientType.ISN.toString();

	/** ClientType constant for IOS Client	*/
	public static final String IOSClientType =  VBClient.ClientType.IOS.toString();
	
	/** ClientType constant for GW Client	*/
	public static final String GWClientType =  VBClient.ClientType.GW.toString();
	
	/** ClientType constant for other Clients	*/
	public static final String OtherClientType =  VBClient.ClientType.OTHER.toString();

	/** ClientType constant for Video-enabled VXML Browser Client */
	public static final String VideoClientType = VBClient.ClientType.VIDEO.toString();

	
	///////////////////////////////////////////////////////////////////////////
	// CVP (VBServlet) state constants	
	public static final String CVP_STATE_FIELD = "SVR_STATE";
	public static final String CVP_QUERY_FIELD = "QUERY_STR";

	// SERVLET_ prefix distinguishes these from the CVP_ constants above.
	public static final String SERVLET_RUNNING = "RUNNING";
	public static final String SERVLET_OUT_OF_SVC = "OUT_OF_SVC";
	public static final String SERVLET_GOING_OOS = "GOING_OOS";
	public static final String SERVLET_ICM_OFFLINE = "ICM_OFFLINE";
	public static final String SERVLET_OVERLOADED = "OVERLOADED";
	/**
	 * This has the same text as the SHUTDOWN message type, but the two stand for different things,
	 * so do not compare one against the other.
	 */
	public static final String SERVLET_SHUTDOWN = "SHUTDOWN";
	
	//////////////////////////////////////////////////////////////////////////		
	// Default recovery URL
    public static final String DEFAULT_RECOVERY_VXML = "flash:recovery.vxml";

    ///////////////////////////////////////////////////////////////////////////
    // VXML content URL
    public static final String HTTP = "http://";
    /**
     * The prefixes include their separators, so they go directly in front of a path. FLASH has no
     * slashes, which is why DEFAULT_RECOVERY_VXML reads "flash:recovery.vxml".
     */
    public static final String HTTPS = "https://";
    public static final String FILE = "file://";
    public static final String FLASH = "flash:";
    public static final String RTSP = "rtsp://";
    
  //////////////////////////////////////////////////////////////////////////
    // Logging utility constants
  public static final String CALLGUID = "CALLGUID";
    /**
     * For log lines, TCALLID + id + TDNIS + dnis gives "CALLGUID=abc DNIS=123". The leading space
     * in TDNIS supplies the separator.
     */
    public static final String TCALLID = CALLGUID + '=';
    
    public static final String TDNIS = " DNIS=";
  
    /** Pound key name and associated char */
	public static final char POUND_CHAR = '#';
    
    /** Star key name and associated char */
	public static final char ASTERISK_CHAR = '*';

	//////////////////////////////////////////////////////////////////////////
	// Data type strings to VB	
	public static final String DATATYPE_NUMBER = "number";
	/**
	 * These type names are sent to VB as they stand, so spelling and case matter.
	 */
	public static final String DATATYPE_CHAR = "char";
	public static final String DATATYPE_ETIME = "etime";
	public static final String DATATYPE_TOD = "tod";
	public static final String DATATYPE_24TOD = "24tod";
	public static final String DATATYPE_DOW = "dow";
	public static final String DATATYPE_DATE = "date";
	public static final String DATATYPE_CURRENCY = "currency";
	
	//-------------------------------------------------------------------------
	//
 	//  This section contains system level JMX constants.
	//
	//-------------------------------------------------------------------------
	
	/**
	 * IVR module name (used as a subtree and category name for JMX MBeans).
	 */
	public static final String JMX_IVR = "IVR";
	
	/**
	 * com.cisco.ccbu category key constant for JMX MBean representation. 
	 */
	public static final String JMX_CCBU_CATEGORY = "com.cisco.ccbu:category";
	
	/**
	 * Utility to create a JMX ObjectName String for IVR
	 * 
	 * @param name String specifying mbean name
	 * 
	 */
	public static final String createJMXObjectName( String name)
	{
		// createJMXObjectName("Calls") gives "com.cisco.ccbu:category=IVR,name=Calls". The name is
		// appended unquoted, so it must not contain ',', '=', ':' or quotes if the result is to be
		// a valid ObjectName.
		String objectName = IVRConstants.JMX_CCBU_CATEGORY+"="+IVRConstants.JMX_IVR+","+"name="+name;
		
		return( objectName);
	}

	//-------------------------------------------------------------------------
	//
 	// Default delimiters
	//
	//-------------------------------------------------------------------------
	public static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * NEWLINE above comes from the platform at class load, while these delimiters are fixed.
	 */
	public static final String COMMA = ",";
	public static final String COLON = ":";
	public static final String EQUALS_DELIMITER = "=";
	
	//-------------------------------------------------------------------------
	//
 	// Micro App startup parameters
	//
	//-------------------------------------------------------------------------
	public static final String IVR_COMMUNICATION_CLIENT_INSTANCE = "ivrCommunicationClientInstance";
	public static final String MICRO_APP_MANAGER_INSTANCE = "microAppMgrInstance";
	public static final String RUNSCRIPT_EVENT_HANDLE_INSTANCE = "ivrMessageProcessorInstance";
	public static final String VXML_MANAGER_INSTANCE = "vxmlMgrInstance";
	public static final String HTTP_PROTOCOL = "http";
	/**
	 * The port is a string for building URLs. HTTP_PROTOCOL lacks the "://" that HTTP above
	 * carries.
	 */
	public static final String PORT = "8000";
	public static final String CALL_SERVER_PROP = "VXML.PrimaryCallServer";
	public static final String IVR_SERVLET_URL = "/cvp/VBServlet";
	public static final String TCP_PROTOCOL = "tcp";
	/**
	 * These have the same text as MSG_TYPE, CALL_NEW and CALL_RESULT, so change them together.
	 */
	public static final String MSG_TYPE_PARAM = "MSG_TYPE";
	public static final String CALL_NEW_REQ_MSG_TYPE_VALUE = "CALL_NEW";
	public static final String CALL_RESULT_MSG_TYPE_VALUE = "CALL_RESULT";
	public static final String TO_EXT_VXML_PARAM = "user.microapp.ToExtVXML";
	public static final String APP_NAME_PARAM = "application";
	public static final String CALL_ID = "CALL_ID";
	public static final String CALL_DNIS = "CALL_DNIS";
	public static final String CALL_ANI = "CALL_ANI";
	public static final String CALL_UUI = "CALL_UUI";
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final String RECOVERY_VXML = "RECOVERY_VXML";
	public static final String CLIENT_TYPE = "CLIENT_TYPE";
	public static final String CALL_LEGID = "CALL_LEGID";
	public static final String CALL_CED = "CALLCED";
	public static final String POD_ID = "PODID";
	public static final String CALL_SEQ_NUM = "CALL_SEQ_NUM";
	

	/**
	 * This differs from CLIENT_TYPE above despite the near-identical name, and the two strings are
	 * unrelated.
	 */
	public static final String CLIENTTYPE = "CVP-IVR";






	
	public static final String PRIMARY = "PRIMARY";
	public static final String IDENTIFIER = "IDENTIFIER";
	
	public static final String CALL_NEW_IDENTIFIER = "VXML_CALL_NEW";
	/**
	 * These are the same strings as FROM_EXT_VXML_0 to _3. FROM_EXT_VXML_MAX of 4 counts them, so
	 * valid indexes run from 0 to 3.
	 */
	public static final String FROM_EXTVXML_0 = "FROM_EXTVXML0";
	public static final String FROM_EXTVXML_1 = "FROM_EXTVXML1";
	public static final String FROM_EXTVXML_2 = "FROM_EXTVXML2";
	public static final String FROM_EXTVXML_3 = "FROM_EXTVXML3";
	public static final String SUBDIALOG_RETURN = "subDialogReturn";
	public static final String SUBDIALOG_RETURN_VALUE = "true";
	public static final String IVR_MSG_TYPE_PARAM_NAME = "(JMSType)";
	public static final String CALLSERVER_MSG_TYPE_PARAM_NAME = "MessageType";
	public static final String SCRIPT_ID_PARAM_NAME = "scriptid";
	public static final String SCRIPT_ID_LOCAL_APP = "GS,Server,V";
	public static final String RUN_SCRIPT_SEQ_NUM_PARAM = "sequenceNum";
	/**
	 * This has the same text as REQUEST_ID_PARAM_NAME below.
	 */
	public static final String RUN_SCRIPT_REQUEST_ID = "requestid";
	public static final String MICRO_APP_TYPE_PARAM_NAME = "microapptype";
	public static final String CALL_GUID_PARAM_NAME = "callguid";
	public static final String DNIS_PARAM_NAME = "dnis";
	public static final String CALL_LEG_ID_PARAM_NAME = "calllegid";
	public static final String REQUEST_ID_PARAM_NAME = "requestid";
	public static final String PM_REQUEST = "PM";
	public static final String PD_REQUEST = "PD";
	public static final String GD_REQUEST = "GD";
	public static final String GS_REQUEST = "GS";
	/**
	 * The message bus type carries a "MsgBus:" prefix that the call server type lacks.
	 */
	public static final String IVR_MSG_TYPE_DISCONNECT = "MsgBus:DISCONNECT";
	public static final String CALLSERVER_MSG_TYPE_DISCONNECT = "DISCONNECT";
	public static final String CALL_NEW_ERROR = "Abnormal Call Disconnect from ICM.";
	public static final String IVR_MSG_TYPE_RUN_SCRIPT_REQ = "MsgBus:RUN_SCRIPT_REQ";
	
	/** System unavailable disconnect parameters. */
	public static final String SYSTEM_UNAVAILABLE = "system_unavailable";
	/**
	 * Codes 40 to 44 below equal the ErrCode values CVP_SYSTEM_UNAVAILABLE through
	 * CVP_NO_SESSION_ERROR, so ErrCode.getErrCode("40") gives CVP_SYSTEM_UNAVAILABLE. Change them
	 * together.
	 */
	public static final String SYSTEM_UNAVAILABLE_ERROR_CODE = "40";
	
	/** Application error disconnect parameters. */
	public static final String APP_ERROR = "app_error";
	public static final String APP_ERROR_ERROR_CODE = "41";
	
	/** Application unknown hangup disconnect parameters. */
	public static final String APP_HANGUP = "app_hangup";
	public static final String APP_HANGUP_ERROR_CODE = "42";
	
	/** Application suspended disconnect parameters. */
	public static final String SUSPENDED = "suspended";
	public static final String SUSPENDED_ERROR_CODE = "43";	

	/** No session disconnect parameters. */
	public static final String NO_SESSION_ERROR = "no_session_error";
	public static final String NO_SESSION_ERROR_CODE = "44";

	/**
	 * "0" matches the code string of ErrCode.NONE.
	 */
	public static final String DEFAULT_ERROR_CODE = "0";
	
	  //-------------------------------------------------------------------------
	  // Constants for servlet path
	  //-------------------------------------------------------------------------
	  public static final String SERVLET_PATH = "/CVP/Server";

}
