// Stand-in for Cisco's CCBU infrastructure library (serviceability.LogMsg), which cannot be had here:
// a message of the serviceability manager, with its text.
package com.cisco.ccbu.infra.serviceability;

import java.text.MessageFormat;

/**
 * A serviceability message: a name and a text whose {0}, {1}, ... take the arguments the message is
 * logged with.
 */
public final class LogMsg {

	private final String name;

	private final String pattern;

	/**
	 * @param name the message's name, e.g. VXML_INFO
	 * @param pattern the text, in java.text.MessageFormat form
	 */
	public LogMsg(String name, String pattern) {
		this.name = name;
		this.pattern = pattern;
	}

	/**
	 * @param args the message's arguments
	 * @return the message's name and its text with the arguments filled in
	 */
	String format(Object[] args) {
		return name + ": " + MessageFormat.format(pattern, args == null ? new Object[0] : args);
	}

	@Override
	public String toString() {
		return name;
	}
}
