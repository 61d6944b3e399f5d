// Stand-in for Cisco's CCBU infrastructure library (logging.CCBULevel), which cannot be had here:
// the alarm levels of the serviceability manager, as java.util.logging levels.
package com.cisco.ccbu.infra.serviceability.logging;

import java.util.logging.Level;

/**
 * The severity of a serviceability message. Each level is a java.util.logging level placed between
 * the standard ones, so that a logger's level decides which messages go out.
 */
public final class CCBULevel extends Level {

	private static final long serialVersionUID = 1L;

	/** A condition that needs action at once. */
	public static final CCBULevel ALERT = new CCBULevel("ALERT", 1150);

	/** A critical condition. */
	public static final CCBULevel CRITICAL = new CCBULevel("CRITICAL", 1100);

	/** An error. */
	public static final CCBULevel ERROR = new CCBULevel("ERROR", Level.SEVERE.intValue());

	/** A warning. */
	public static final CCBULevel WARN = new CCBULevel("WARN", Level.WARNING.intValue());

	/** A normal but significant event. */
	public static final CCBULevel NOTICE = new CCBULevel("NOTICE", 850);

	/** Information. */
	public static final CCBULevel INFO = new CCBULevel("INFO", Level.INFO.intValue());

	private CCBULevel(String name, int value) {
		super(name, value);
	}
}
