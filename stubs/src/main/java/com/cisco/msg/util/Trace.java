// Stand-in for Cisco's message bus library (com.cisco.msg.util.Trace), which cannot be had here:
// the message layer's traces, written through java.util.logging at FINEST.
package com.cisco.msg.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The message layer's traces. They go to the java.util.logging logger "com.cisco.msg" at FINEST,
 * whatever their level mask.
 */
public final class Trace {

	private static final Logger log = Logger.getLogger("com.cisco.msg");

	private Trace() {
	}

	/**
	 * @return whether a trace of the source at the level would be written
	 */
	public static boolean willTrace(Object source, long level) {
		return log.isLoggable(Level.FINEST);
	}

	/**
	 * Writes a trace of a source's method.
	 */
	public static void Trace(Object source, String method, long level, String msg) {
		if (log.isLoggable(Level.FINEST)) {
			log.logp(Level.FINEST, source == null ? null : source.getClass().getName(), method, msg);
		}
	}
}
