// Stand-in for Cisco's message bus library (com.cisco.msg.Subscription), which cannot be had here.
package com.cisco.msg;

/**
 * A callback's subscription to a topic of the in-process bus.
 */
public final class Subscription {

	private final Topic topic;

	private final ListenerCallback callback;

	Subscription(Topic topic, ListenerCallback callback) {
		this.topic = topic;
		this.callback = callback;
	}

	Topic getTopic() {
		return topic;
	}

	ListenerCallback getCallback() {
		return callback;
	}

	@Override
	public String toString() {
		return "Subscription to " + topic;
	}
}
