// Stand-in for Cisco's CVP subsystem library (BaseSubsystem), which cannot be had here:
// a subsystem of the in-process message bus, with its state, heartbeat and thread pool.
package com.cisco.cvp.subsystem;

import com.cisco.ccbu.infra.Constants;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.threads.ThreadPoolManager;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessageBus;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * A subsystem on a {@link MessageBus}. It publishes its state changes (MsgBus:STATE_EVENT), its heartbeats
 * (MsgBus:HEARTBEAT) and its requests for the state of other subsystems (MsgBus:GET_STATE) on the topic
 * CISCO.STATE, and answers such requests for itself or for "ALL_SS" with a MsgBus:GET_STATE_RESPONSE.
 * These messages carry the subsystem's id as SSID and its state's number as CurrentState.
 */
public abstract class BaseSubsystem {

	/** The subject of the state messages. */
	private static final String STATE_SUBJECT = "CISCO.STATE";

	/** The SSID of a state request for every subsystem. */
	private static final String ALL_SUBSYSTEMS = "ALL_SS";

	private static final Logger log = Logger.getLogger(BaseSubsystem.class.getName());

	protected ServiceabilityManager m_svcMgr;

	protected Constants.CCBUState m_curState;

	protected MessagePublisher m_ssMsgPublisher;

	/** The bus, to create topics and subscriptions on. */
	protected MessageBus m_ssMsgListener;

	/** The bus, to ask about its plugins. */
	protected MessageBus m_ssAdapterAdmin;

	protected ThreadPoolManager m_threadMgr;

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

	private String id;

	private Destination stateTopic;

	/**
	 * Joins the bus, then calls {@link #init()}.
	 *
	 * @param ssId the subsystem's id, e.g. VXML1
	 * @param bus the bus to join; null for the process's bus
	 * @throws JMSException if the subsystem cannot subscribe to the state topic
	 */
	public void init(String ssId, MessageBus bus) throws JMSException {
		id = ssId;
		m_curState = Constants.CCBUState.STATE_STARTING;
		MessageBus theBus = bus == null ? MessageBus.getDefault() : bus;
		m_svcMgr = ServiceabilityManager.getManager(getType());
		m_ssMsgPublisher = new MessagePublisher(theBus);
		m_ssMsgListener = theBus;
		m_ssAdapterAdmin = theBus;
		m_threadMgr = new ThreadPoolManager(ssId);
		stateTopic = theBus.createTopic(STATE_SUBJECT);
		subscriptions.add(theBus.createSubscription(stateTopic, new StateRequestCallback()));
		init();
	}

	/**
	 * Sets the subsystem up, once it is on the bus.
	 */
	protected abstract void init();

	/**
	 * @return the subsystem's type, which names its serviceability manager
	 */
	public abstract String getType();

	/**
	 * Stops the subsystem at once.
	 */
	public abstract void forcedShutdown();

	/**
	 * @return the subsystem's id
	 */
	public String getID() {
		return id;
	}

	/**
	 * Takes a new state and publishes it.
	 */
	public void changeState(Constants.CCBUState state, Constants.CCBUTransition reason) {
		m_curState = state;
		TabularMessage msg = stateMessage("MsgBus:STATE_EVENT");
		try {
			msg.setString("Reason", reason.name());
			m_ssMsgPublisher.publish(stateTopic, msg);
		} catch (JMSException e) {
			log.log(Level.WARNING, id + " cannot publish its state " + state, e);
		}
	}

	/**
	 * Asks a subsystem, or every subsystem ("ALL_SS"), for its state; the answers come as
	 * MsgBus:GET_STATE_RESPONSE messages.
	 */
	public void requestState(String ssId) {
		TabularMessage msg = m_ssMsgPublisher.createMessage("MsgBus:GET_STATE");
		try {
			msg.setString("SSID", ssId);
			msg.setString("RequesterSSID", id);
			m_ssMsgPublisher.publish(stateTopic, msg);
		} catch (JMSException e) {
			log.log(Level.WARNING, id + " cannot ask " + ssId + " for its state", e);
		}
	}

	/**
	 * Publishes a heartbeat with the subsystem's state.
	 */
	public void sendHeartbeat() {
		try {
			m_ssMsgPublisher.publish(stateTopic, stateMessage("MsgBus:HEARTBEAT"));
		} catch (JMSException e) {
			log.log(Level.WARNING, id + " cannot publish its heartbeat", e);
		}
	}

	/**
	 * Subscribes a callback to the bus's advisory messages.
	 */
	public void subscribeToAdvisoryMessages(ListenerCallback callback) throws JMSException {
		subscriptions.add(m_ssMsgListener.createSubscription(m_ssMsgListener.createTopic(MessageBus.ADVISORY_SUBJECT),
				callback));
	}

	/**
	 * Sets a property until the properties are read again.
	 */
	public CVPConstants.CVPSetPropertyReturnCode setProperty(String key, String value) {
		if (key == null || key.isEmpty() || value == null) {
			return CVPConstants.CVPSetPropertyReturnCode.INVALID_PROPERTY;
		}
		PropertyManager.setProperty(key, value);
		return CVPConstants.CVPSetPropertyReturnCode.SUCCESS;
	}

	/**
	 * Stops the subsystem at once, then leaves the bus and stops its threads.
	 */
	public void superForcedShutdown() {
		forcedShutdown();
		for (Subscription subscription : subscriptions) {
			m_ssMsgListener.unsubscribe(subscription);
		}
		subscriptions.clear();
		m_threadMgr.shutdown();
	}

	private TabularMessage stateMessage(String type) {
		TabularMessage msg = m_ssMsgPublisher.createMessage(type);
		try {
			msg.setString("SSID", id);
			msg.setString("CurrentState", Integer.toString(m_curState.ordinal()));
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
		return msg;
	}

	/**
	 * Answers the requests for this subsystem's state.
	 */
	private final class StateRequestCallback implements ListenerCallback {

		@Override
		public void onMsg(Subscription subscription, TabularMessage msg) {
			try {
				if ("MsgBus:GET_STATE".equals(msg.getJMSType())) {
					String asked = msg.getString("SSID");
					if (id.equals(asked) || ALL_SUBSYSTEMS.equals(asked)) {
						m_ssMsgPublisher.publish(stateTopic, stateMessage("MsgBus:GET_STATE_RESPONSE"));
					}
				}
			} catch (JMSException e) {
				log.log(Level.WARNING, id + " cannot answer a state request " + msg, e);
			}
		}

		@Override
		public void onCommand(Subscription subscription, TabularMessage msg, MessagePublisher publisher) {
			// the in-process bus delivers no commands
		}
	}
}
