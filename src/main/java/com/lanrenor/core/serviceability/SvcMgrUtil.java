package com.lanrenor.core.serviceability;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;

/**
 * Gives the server's classes the VXML Server's serviceability manager and
 * short forms of its trace.
 */
public class SvcMgrUtil {

	/** The name that the VXML Server's serviceability manager is kept under. */
	private static final String MANAGER_NAME = "VXML_SERVER";

	private SvcMgrUtil() {
	}

	public static ServiceabilityManager getSvcMgr() {
		// Looked up by name on every call rather than kept in a field.
		return ServiceabilityManager.getManager(MANAGER_NAME);
	}

	public static void trace(String category, String message) {
		// Traces with no source object and an empty method name.
		trace(category, message, null, "");
	}

	public static void trace(String category, String message, Object source, String method) {
		getSvcMgr().trace(category, message, source, method);
	}

	public static void trace(String category, String callGuid, String message, Object source, String method) {
		// Example: callGuid "g1" and message "start" trace "CALLGUID=g1 start".
		trace(category, "CALLGUID=" + callGuid + " " + message, source, method);
	}
}
