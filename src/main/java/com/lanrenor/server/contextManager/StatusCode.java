/*
 * Outcomes a detection response can report; responses start as UNKNOWN_INTENT.
 */
package com.lanrenor.server.contextManager;

public enum StatusCode {

	INTENT_CHANGED,
	UNKNOWN_INTENT,
	VARIABLE_FILLED,
	INTENT_MATCH,
	NO_MATCH
}
