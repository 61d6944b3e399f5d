package com.lanrenor.server.xml;

import java.util.List;

/**
 * One exit state of the flow-wide &lt;events&gt; of a call flow: the type of
 * event it handles ("VXML Event", "Java Exception", "Custom Exception" or
 * "Local Hotlink"), the events of its event list and the element the call
 * goes to when one of them occurs.
 */
public class EventHandler {

	/** The type of event handled. */
	private final String type;

	/** The names in the event list, without surrounding white space. */
	private final String[] events;

	/** The element the call goes to. */
	private final String nextElement;

	/**
	 * @param type the type of event handled.
	 * @param events the names in the event list.
	 * @param nextElement the element the call goes to; null if none.
	 */
	public EventHandler(String type, List<String> events, String nextElement) {
		this.type = type;
		// The list is copied, so later changes to it don't reach this handler. The list and each
		// entry must be non-null, or trim throws.
		this.events = new String[events.size()];
		for (int i = 0; i < this.events.length; i++) {
			this.events[i] = events.get(i).trim();
		}
		this.nextElement = nextElement;
	}

	/**
	 * @return the type of event handled.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the names in the event list.
	 */
	public String[] getEvents() {
		// A copy is returned, so callers can't change the handler's events.
		return events.clone();
	}

	/**
	 * @return the element the call goes to when the event occurs.
	 */
	public String getFirstElement() {
		// May be null when no next element was given.
		return nextElement;
	}
}
