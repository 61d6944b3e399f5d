// Stand-in for Cisco's message bus library (com.cisco.msg.ListenerCallback), which cannot be had here.
package com.cisco.msg;

/**
 * Receives the messages of a subscription.
 */
public interface ListenerCallback {

	/**
	 * Receives a message published to the subscription's topic.
	 */
	void onMsg(Subscription subscription, TabularMessage msg);

	/**
	 * Receives a command, with the publisher to answer through. The in-process bus delivers no commands.
	 */
	void onCommand(Subscription subscription, TabularMessage msg, MessagePublisher publisher);
}
