/*
 * Contract for a per-session dialogue context that looks up intents, detects intents from text and
 * tracks intent changes.
 */
package com.lanrenor.server.contextManager;

public interface SessionContext {

	public Intent getIntent(String intentName);

	public QueryIntentResponse detectIntentTextWithParam(String text, String intentName, String paramName, String language)
			throws Exception;

	public String getChangedIntent();

	public void setChangedIntent(String intentName);
}
