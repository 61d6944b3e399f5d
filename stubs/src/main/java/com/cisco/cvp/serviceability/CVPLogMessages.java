// Stand-in for Cisco's CVP serviceability library (CVPLogMessages), which cannot be had here:
// the CVP messages that the product logs, with texts written for this stand-in.
package com.cisco.cvp.serviceability;

import com.cisco.ccbu.infra.serviceability.LogMsg;

/**
 * The CVP messages that the product logs. {0}, {1}, ... take the arguments the message is logged with.
 */
public final class CVPLogMessages {

	public static final LogMsg VXML_INFO = new LogMsg("VXML_INFO", "{0}");

	public static final LogMsg VXML_NOTICE = new LogMsg("VXML_NOTICE", "{0}");

	public static final LogMsg VXML_ALERT = new LogMsg("VXML_ALERT", "{0}");

	public static final LogMsg VXML_SS_ERROR = new LogMsg("VXML_SS_ERROR", "VXML subsystem error: {0}");

	public static final LogMsg VXML_INTERNAL_ERROR = new LogMsg("VXML_INTERNAL_ERROR", "VXML internal error: {0}");

	public static final LogMsg VXML_CALL_ERROR = new LogMsg("VXML_CALL_ERROR", "VXML call error: {0}");

	public static final LogMsg VXML_SERVER_INFO = new LogMsg("VXML_SERVER_INFO", "{0}");

	public static final LogMsg VXML_SERVER_CALLGUID_INFO = new LogMsg("VXML_SERVER_CALLGUID_INFO", "{0}");

	public static final LogMsg VXML_SERVER_ERROR = new LogMsg("VXML_SERVER_ERROR", "VXML Server error: {0}");

	public static final LogMsg VXML_SERVER_PORT_UTILIZATION_RAISE = new LogMsg("VXML_SERVER_PORT_UTILIZATION_RAISE",
			"{0}");

	public static final LogMsg VXML_SERVER_PORT_UTILIZATION_CLEAR = new LogMsg("VXML_SERVER_PORT_UTILIZATION_CLEAR",
			"{0}");

	public static final LogMsg VXML_SERVER_APP_STARTUP = new LogMsg("VXML_SERVER_APP_STARTUP", "{0}");

	public static final LogMsg VXML_SERVER_APP_SHUTDOWN = new LogMsg("VXML_SERVER_APP_SHUTDOWN", "{0}");

	public static final LogMsg VXML_SERVER_APPADMIN_ERROR = new LogMsg("VXML_SERVER_APPADMIN_ERROR",
			"Application administration error: {0}");

	public static final LogMsg VXML_SERVER_VXML_API_ERROR = new LogMsg("VXML_SERVER_VXML_API_ERROR",
			"VXML API error: {0}");

	public static final LogMsg VXML_SERVER_SYSTEM_ERROR = new LogMsg("VXML_SERVER_SYSTEM_ERROR",
			"VXML Server system error: {0}");

	public static final LogMsg VXML_SERVER_OTHER_ERROR = new LogMsg("VXML_SERVER_OTHER_ERROR", "VXML Server error: {0}");

	public static final LogMsg INVALID_MSG = new LogMsg("INVALID_MSG", "{0}: invalid message ({1}): {2}");

	public static final LogMsg LOGMSG_SECURITY_INFO = new LogMsg("LOGMSG_SECURITY_INFO", "{0}");

	public static final LogMsg IVR_CALL_ERROR = new LogMsg("IVR_CALL_ERROR", "IVR call error: {0}");

	public static final LogMsg IVR_UNKNOWN_EXCEPTION = new LogMsg("IVR_UNKNOWN_EXCEPTION", "IVR unknown exception: {0}");

	public static final LogMsg IVR_VXML_TEMPLATE_MISSING_OR_UNREADABLE = new LogMsg(
			"IVR_VXML_TEMPLATE_MISSING_OR_UNREADABLE", "The VXML template {0} is missing or cannot be read.");

	public static final LogMsg IVR_VXML_PROCESSING_ERROR = new LogMsg("IVR_VXML_PROCESSING_ERROR",
			"VXML processing error: {0}");

	public static final LogMsg IVR_MICROAPP_FORMAT_ERROR = new LogMsg("IVR_MICROAPP_FORMAT_ERROR",
			"Micro-application format error: {0}");

	public static final LogMsg IVR_PUBLISH_MESSAGE_EXCEPTION = new LogMsg("IVR_PUBLISH_MESSAGE_EXCEPTION",
			"Cannot publish a message: {0}");

	public static final LogMsg IVR_MICROAPP_TASK_ERROR = new LogMsg("IVR_MICROAPP_TASK_ERROR",
			"Micro-application task error: {0}");

	public static final LogMsg IVR_CUSTOM_LOCALIZER_FILE_MISSING_OR_UNREADABLE = new LogMsg(
			"IVR_CUSTOM_LOCALIZER_FILE_MISSING_OR_UNREADABLE",
			"The custom localizer file {0} is missing or cannot be read.");

	public static final LogMsg IVR_LOCALIZER_OPERATION_TOO_LONG = new LogMsg("IVR_LOCALIZER_OPERATION_TOO_LONG",
			"{0} The localizer {1} took {2} ms for {3}.");

	public static final LogMsg IVR_LOCALIZER_INITIALIZATION_FAILED = new LogMsg("IVR_LOCALIZER_INITIALIZATION_FAILED",
			"The localizer for locale {0} ({1}) failed to initialize.");

	public static final LogMsg IVR_CANNOT_INSTANTIATE_CUSTOM_LOCALIZER_CLASS = new LogMsg(
			"IVR_CANNOT_INSTANTIATE_CUSTOM_LOCALIZER_CLASS",
			"Cannot instantiate the localizer class {1} for locale {0}, named in {2}: {3}");

	public static final LogMsg IVR_API_CRITICAL = new LogMsg("IVR_API_CRITICAL", "{0}");

	public static final LogMsg IVR_API_ALERT = new LogMsg("IVR_API_ALERT", "{0}");

	public static final LogMsg IVR_API_ERROR = new LogMsg("IVR_API_ERROR", "{0}");

	public static final LogMsg IVR_API_WARN = new LogMsg("IVR_API_WARN", "{0}");

	public static final LogMsg IVR_API_NOTICE = new LogMsg("IVR_API_NOTICE", "{0}");

	public static final LogMsg IVR_API_INFO = new LogMsg("IVR_API_INFO", "{0}");

	private CVPLogMessages() {
	}
}
