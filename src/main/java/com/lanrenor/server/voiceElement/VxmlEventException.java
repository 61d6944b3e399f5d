package com.lanrenor.server.voiceElement;

/**
 * A VoiceXML event that the voice browser raised, carried as an exception so
 * that the call flow's event handlers can catch it.
 */
public class VxmlEventException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String eventName;

	public VxmlEventException(String eventName) {
		// The event name doubles as the exception message, so it shows in logs and stack traces.
		super(eventName);
		this.eventName = eventName;
	}

	/**
	 * @return The name of the VoiceXML event.
	 */
	public String getEventName() {
		return eventName;
	}
}
