// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here:
// an in-process bus that hands each published message to the callbacks subscribed to its topic.
package com.cisco.msg;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

/**
 * An in-process message bus. A published message is handed, on the publisher's thread, to the callback of
 * every subscription whose topic matches the message's topic (see {@link Topic}). A message that no
 * subscription receives is reported on the advisory topic as a message of type CISCO.UNDELIVERABLE. The
 * bus has a single plugin, itself, which is up while the process runs.
 */
public final class MessageBus {

	/** The topic of the bus's advisory messages. */
	public static final String ADVISORY_SUBJECT = "CISCO.ADVISORY";

	/** The name of the bus's only plugin. */
	public static final String PLUGIN_NAME = "InProcessBus";

	private static final MessageBus DEFAULT = new MessageBus();

	private static final Logger log = Logger.getLogger(MessageBus.class.getName());

	private final Topic advisoryTopic = new Topic(ADVISORY_SUBJECT);

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

	/**
	 * @return the bus of the process
	 */
	public static MessageBus getDefault() {
		return DEFAULT;
	}

	/**
	 * @param subject the topic's subject, e.g. CVP.VXMLSERVER.REPORT
	 * @return the topic
	 */
	public Destination createTopic(String subject) {
		return new Topic(subject);
	}

	/**
	 * Subscribes a callback to a topic.
	 *
	 * @throws InvalidDestinationException if the topic is not one of this bus
	 */
	public Subscription createSubscription(Destination topic, ListenerCallback callback) throws JMSException {
		Subscription subscription = new Subscription(topic(topic), callback);
		subscriptions.add(subscription);
		return subscription;
	}

	/**
	 * Ends a subscription.
	 */
	public void unsubscribe(Subscription subscription) {
		subscriptions.remove(subscription);
	}

	/**
	 * @return the names of the bus's plugins: the bus itself
	 */
	public List<String> listPlugins() {
		return Collections.singletonList(PLUGIN_NAME);
	}

	/**
	 * @return whether the plugin is down: the bus's own plugin never is; any other is not there
	 */
	public boolean isPluginDown(String plugin) {
		return !PLUGIN_NAME.equals(plugin);
	}

	/**
	 * Sets how many messages a plugin buffers while it is down. The bus's plugin is never down and hands
	 * each message over at once, so it buffers none.
	 */
	public void setMaxBufferQueueSize(String plugin, int size) {
		log.fine("Plugin " + plugin + " buffers no messages; a queue size of " + size + " is not needed");
	}

	/**
	 * Hands a message to every subscription of a matching topic.
	 */
	void publish(Destination destination, TabularMessage msg) throws JMSException {
		Topic topic = topic(destination);
		boolean delivered = false;
		for (Subscription subscription : subscriptions) {
			if (subscription.getTopic().matches(topic)) {
				delivered = true;
				try {
					subscription.getCallback().onMsg(subscription, msg);
				} catch (RuntimeException e) {
					log.log(Level.WARNING, "A callback of " + subscription + " failed on " + msg, e);
				}
			}
		}
		if (!delivered && topic != advisoryTopic) {
			TabularMessageImpl advisory = new TabularMessageImpl("CISCO.UNDELIVERABLE");
			advisory.setString("topic", topic.toString());
			advisory.setString("message", String.valueOf(msg));
			publish(advisoryTopic, advisory);
		}
	}

	private Topic topic(Destination destination) throws InvalidDestinationException {
		if (!(destination instanceof Topic)) {
			throw new InvalidDestinationException("Not a topic of the in-process bus: " + destination);
		}
		return (Topic) destination;
	}
}
