package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.util.LogUtil;
import com.cisco.cvp.serviceability.CVPLogMessages;

/**
 * Reports the errors and warnings met while the server starts up (reading
 * global_config.xml, loading the global and application loggers), before the
 * global loggers can take them: they go to the console and to the server's
 * serviceability log.
 */
public final class StartUpErrorLog {

	private StartUpErrorLog() {
	}

	/**
	 * Logs an error with no cause and no stack trace.
	 */
	public static void logStartUpError(String message) {
		logStartUpError(null, message, false);
	}

	/**
	 * @param throwable The cause, or null; its stack trace goes to the serviceability trace.
	 * @param message The error.
	 * @param printStackTrace Whether the stack trace goes to the console too.
	 */
	public static void logStartUpError(Throwable throwable, String message, boolean printStackTrace) {
		String text = message;
		if (throwable != null) {
			// The cause's string form, its class and message, becomes part of the text, so it
			// reaches both the console and the serviceability error.
			text += " The error was: " + throwable;
		}
		System.out.println("\n*** ERROR - " + text + " ***\n");
		if (printStackTrace && throwable != null) {
			throwable.printStackTrace(System.out);
		}
		SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_SERVER_ERROR, new Object[]{text});
		if (throwable != null) {
			// The serviceability trace gets the stack trace whenever there is a cause, whatever
			// printStackTrace says.
			SvcMgrUtil.trace("HANDLED_EXCEPTION", LogUtil.stackTrace(throwable));
		}
	}

	public static void logStartUpWarning(String message) {
		System.out.println("\n*** WARNING - " + message + " ***\n");
		SvcMgrUtil.getSvcMgr().warn(CVPLogMessages.VXML_SERVER_INFO, new Object[]{message});
	}
}
