// Stand-in for Cisco's CVP subsystem library (CVPConstants), which cannot be had here:
// the CVP constants that the product names.
package com.cisco.cvp.subsystem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CVP constants.
 */
public final class CVPConstants {

	/**
	 * Escapes the fields of the FTP element's server list, whose fields are joined by '|' and whose
	 * servers are joined by ' '.
	 */
	public static final EscapeSequenceMap FTP_ELEMENT_PARAM_SERVERS_ESCAPE_SEQUENCE_MAP = new EscapeSequenceMap('%',
			'|', ' ');

	private CVPConstants() {
	}

	/**
	 * The result of setting a subsystem property.
	 */
	public enum CVPSetPropertyReturnCode {
		/** The property was set. */
		SUCCESS,
		/** The property has no name: nothing was set. */
		INVALID_PROPERTY
	}

	/**
	 * The features of a run-script request; a request carries a feature's ordinal.
	 */
	public enum FeatureType {
		/** No feature. */
		NONE,
		/** Agent greeting. */
		AGENT_GREETING
	}

	/**
	 * The status codes that ICM and the call server report. Cisco's table of their names is not here, so
	 * a status is named by its number.
	 */
	public static final class STATUS {

		private STATUS() {
		}

		/**
		 * @return the name of the status
		 */
		public static String toString(int status) {
			return Integer.toString(status);
		}
	}

	/**
	 * Replaces each of a few characters by '%' and its two hexadecimal digits, and back.
	 */
	public static final class EscapeSequenceMap {

		private final Map<Character, String> escapes = new LinkedHashMap<>();

		/**
		 * @param escapeChar the character that starts an escape sequence; it is escaped itself
		 * @param special the other characters to escape
		 */
		EscapeSequenceMap(char escapeChar, char... special) {
			escapes.put(escapeChar, sequence(escapeChar, escapeChar));
			for (char c : special) {
				escapes.put(c, sequence(escapeChar, c));
			}
		}

		private static String sequence(char escapeChar, char c) {
			return escapeChar + String.format("%02X", (int) c);
		}

		/**
		 * @return the text with each of the characters replaced by its escape sequence
		 */
		public String escape(String text) {
			if (text == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder(text.length());
			for (char c : text.toCharArray()) {
				String sequence = escapes.get(c);
				if (sequence == null) {
					sb.append(c);
				} else {
					sb.append(sequence);
				}
			}
			return sb.toString();
		}

		/**
		 * @return the text with each escape sequence replaced by its character
		 */
		public String unescape(String text) {
			if (text == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder(text.length());
			int i = 0;
			while (i < text.length()) {
				Character found = null;
				for (Map.Entry<Character, String> entry : escapes.entrySet()) {
					if (text.regionMatches(true, i, entry.getValue(), 0, entry.getValue().length())) {
						found = entry.getKey();
						break;
					}
				}
				if (found == null) {
					sb.append(text.charAt(i));
					i++;
				} else {
					sb.append(found.charValue());
					i += escapes.get(found).length();
				}
			}
			return sb.toString();
		}
	}
}
