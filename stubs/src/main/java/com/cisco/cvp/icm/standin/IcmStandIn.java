// Stand-in for the ICM subsystem of the Cisco Unified CVP Call Server, which asks the contact-center router
// (ICM), a host that cannot be had here, for routing labels: a subsystem on the in-process message bus that
// is in service and answers each label request with the label set for the request's DNIS.
package com.cisco.cvp.icm.standin;

import com.cisco.ccbu.infra.Constants;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.subsystem.BaseSubsystem;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

/**
 * The ICM subsystem ICM1 on the process's bus. It answers the state requests as a subsystem in service,
 * and each MsgBus:ICM_LABEL_REQUEST on CVP.VXMLSERVER.CC.REQ with a MsgBus:CONNECT on CVP.ICM.CC.RESP.ICM1
 * that carries the request's callguid and the label of the property ICM.Label.&lt;dnis&gt;. A request whose
 * DNIS has no label gets no answer.
 */
public final class IcmStandIn extends BaseSubsystem implements ListenerCallback {

	/** The prefix of the label properties, followed by the DNIS. */
	public static final String LABEL_PROPERTY_PREFIX = "ICM.Label.";

	private static final Logger log = Logger.getLogger(IcmStandIn.class.getName());

	private static IcmStandIn instance;

	private IcmStandIn() {
	}

	/**
	 * Starts the stand-in on the process's bus, once.
	 *
	 * @throws JMSException if it cannot subscribe to the bus
	 */
	public static synchronized void start() throws JMSException {
		if (instance == null) {
			instance = new IcmStandIn();
			instance.init("ICM1", null);
			instance.m_ssMsgListener.createSubscription(instance.m_ssMsgListener.createTopic("CVP.VXMLSERVER.CC.REQ"),
					instance);
		}
	}

	@Override
	protected void init() {
		changeState(Constants.CCBUState.STATE_IN_SERVICE, Constants.CCBUTransition.REASON_NORMAL);
	}

	@Override
	public String getType() {
		return "ICM";
	}

	@Override
	public void forcedShutdown() {
		changeState(Constants.CCBUState.STATE_STOPPED, Constants.CCBUTransition.REASON_NONE);
	}

	/**
	 * Answers a label request with the label of its DNIS, if one is set.
	 */
	@Override
	public void onMsg(Subscription subscription, TabularMessage msg) {
		try {
			String label = PropertyManager.getProperty(LABEL_PROPERTY_PREFIX + msg.getString("dnis"));
			if ("MsgBus:ICM_LABEL_REQUEST".equals(msg.getJMSType()) && label != null) {
				TabularMessage connect = m_ssMsgPublisher.createMessage("MsgBus:CONNECT");
				connect.setString("callguid", msg.getString("callguid"));
				connect.setString("label", label);
				m_ssMsgPublisher.publish(m_ssMsgListener.createTopic("CVP.ICM.CC.RESP." + getID()), connect);
			}
		} catch (JMSException e) {
			log.log(Level.WARNING, getID() + " cannot answer " + msg, e);
		}
	}

	@Override
	public void onCommand(Subscription subscription, TabularMessage msg, MessagePublisher publisher) {
		// the in-process bus delivers no commands
	}
}
