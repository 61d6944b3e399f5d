// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// there is no licence server, so every licence request is refused with this exception.
package com.macrovision.flexlm;

/**
 * Thrown when a licence cannot be had.
 */
public class FlexlmException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlexlmException(String message) {
		super(message);
	}
}
