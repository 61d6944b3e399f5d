/*
 * Carries the result of one intent detection: status, intent id and name, raw query result, and
 * the matched value with its original text.
 */
package com.lanrenor.server.contextManager;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class QueryIntentResponse {
	/**
	 * The builder starts the status at UNKNOWN_INTENT when no status is given.
	 */
	@Builder.Default
	private StatusCode statusCode = StatusCode.UNKNOWN_INTENT;
	private String intentId;
	private String queryResult;
	private String intent;
	private String value;
	private String originalValue;

	@Override
	public String toString() {
		return "[intentid= " + intentId + ",queryResult=" + queryResult + ",intent=" + intent + ",value=" + value
				+ ",originalValue=" + originalValue + ",statuscode=" + statusCode.toString();
	}
}
