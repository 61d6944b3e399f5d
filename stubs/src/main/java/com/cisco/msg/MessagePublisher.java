// Stand-in for Cisco's message bus library (com.cisco.msg.MessagePublisher), which cannot be had here:
// creates messages and publishes them on the in-process bus.
package com.cisco.msg;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * Creates messages and publishes them on a {@link MessageBus}.
 */
public class MessagePublisher {

	private final MessageBus bus;

	/**
	 * @param bus the bus to publish on
	 */
	public MessagePublisher(MessageBus bus) {
		this.bus = bus;
	}

	/**
	 * @param subject the topic's subject
	 * @return the topic, to publish to
	 */
	public Destination createTopic(String subject) {
		return bus.createTopic(subject);
	}

	/**
	 * @param type the message type, e.g. MsgBus:CALL_STATE_EVENT
	 * @return a new, empty message of that type
	 */
	public TabularMessage createMessage(String type) {
		return new TabularMessageImpl(type);
	}

	/**
	 * Hands the message to every subscription of a matching topic.
	 *
	 * @throws JMSException if the topic is not one of the bus
	 */
	public void publish(Destination topic, TabularMessage msg) throws JMSException {
		bus.publish(topic, msg);
	}
}
