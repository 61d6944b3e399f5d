package com.lanrenor.core.vfc.form;

/**
 * A piece that can be placed in a &lt;filled&gt; or &lt;catch&gt; (an action, an
 * audio or an if group) and that is told the names of the variables every submit
 * inside it must send.
 */
public interface UsedInFilled {

	/**
	 * Adds variable names to those sent by the submits of this piece.
	 *
	 * @param allArguments the whitespace-separated variable names
	 */
	void addSubmitArguments(String allArguments);

	/**
	 * Replaces the variable names sent by the submits of this piece.
	 *
	 * @param allArguments the whitespace-separated variable names
	 */
	void setSubmitArguments(String allArguments);
}
