package com.lanrenor.server;

/**
 * The root of the exceptions that the server throws. A message can be marked
 * as one that is shown alone, without the cause's stack trace, when the
 * exception is logged.
 */
public class LanrenorException extends Exception {

	/**
	 * The ID is kept at 1, so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** Whether the stack trace of the cause is logged with the message. */
	private boolean showStackTrace = true;

	/**
	 * Constructors without the flag keep showStackTrace true.
	 */
	public LanrenorException() {
		super();
	}

	public LanrenorException(String message) {
		super(message);
	}

	public LanrenorException(Throwable cause) {
		super(cause);
	}

	public LanrenorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Pass false for a message that is meant to be logged alone.
	 */
	public LanrenorException(String message, boolean showStackTrace) {
		super(message);
		this.showStackTrace = showStackTrace;
	}

	public LanrenorException(String message, Throwable cause, boolean showStackTrace) {
		super(message, cause);
		this.showStackTrace = showStackTrace;
	}

	/**
	 * @return Whether the stack trace of the cause is logged with the message.
	 */
	public boolean isShowStackTrace() {
		return showStackTrace;
	}
}
