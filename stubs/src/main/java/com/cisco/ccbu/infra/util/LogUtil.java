// Stand-in for Cisco's CCBU infrastructure library (util.LogUtil), which cannot be had here.
package com.cisco.ccbu.infra.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for log text.
 */
public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * @return the throwable's stack trace as text
	 */
	public static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		try (PrintWriter pw = new PrintWriter(sw)) {
			t.printStackTrace(pw);
		}
		return sw.toString();
	}
}
