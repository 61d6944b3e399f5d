package com.cisco.cvp.vxml.custelem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.ccbu.infra.Constants.CCBUState;
import com.cisco.cvp.vxml.VXMLSubsystem;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessageBus;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;
import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The VXML subsystem with ICM on the message bus: the ICMLabel test application
 * (Subdialog_Start, then the ReqICMLabel element ICM_Label, then Connect to the
 * label, or Hang_Up on an error) asks ICM for a label, and the subsystem beats.
 */
public class ReqICMLabelTest {

	private static final String IN_SERVICE = Integer.toString(CCBUState.STATE_IN_SERVICE.ordinal());
	private static final String UNANSWERED = "unanswered-";

	private static final Icm ICM = new Icm();
	private static Subscription subscription;

	@BeforeAll
	public static void startServerAndIcm() throws Exception {
		TestServer.start();
		subscription = MessageBus.getDefault().createSubscription(MessageBus.getDefault().createTopic("."), ICM);
	}

	@AfterAll
	public static void stopIcm() {
		MessageBus.getDefault().unsubscribe(subscription);
	}

	@Test
	public void icmLabelIsRequestedOnTheBusAndTheCallGoesToIt() throws Exception {
		Browser browser = new Browser();
		String page = browser.get("/Server?application=ICMLabel&callid=guid-1&_dnis=8005551234"
				+ "&_ani=sip:5550100@gw.example.com");
		assertTrue(page.contains("dest=LABEL-8005551234 pattern=sales noinput=15"), page);
		hangUp(browser);

		TabularMessage request = ICM.requests.get("guid-1");
		assertEquals("5550100", request.getString("ani"));
		assertEquals("Gold", ((String[]) request.getTabularMessage("floatingvars").getObject("callvars"))[0]);
		assertTrue(ICM.events.contains("guid-1 4/3") && ICM.events.contains("guid-1 6/1"), ICM.events.toString());
	}

	@Test
	public void unansweredRequestTimesOutToTheErrorExit() throws Exception {
		Browser browser = new Browser();
		String page = browser.get("/Server?application=ICMLabel&callid=" + UNANSWERED + "1&_dnis=8005551234");
		assertTrue(page.contains("builtin://cvp_cc"), page);
		hangUp(browser);
		assertTrue(ICM.events.contains(UNANSWERED + "1 6/6"), ICM.events.toString());
	}

	@Test
	public void subsystemBeatsInService() throws Exception {
		VXMLSubsystem.getSingleton();
		assertTrue(TestServer.await(() -> ICM.heartbeats.contains("VXML1 " + IN_SERVICE)), ICM.heartbeats.toString());
	}

	private static void hangUp(Browser browser) throws Exception {
		browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
	}

	/**
	 * ICM on the bus: in service, it answers each label request with the label
	 * LABEL-dnis, call variable 1 "15" and the ToExtVXML pair skill=sales, but
	 * for the calls whose GUID starts with "unanswered-"; it keeps the requests,
	 * the call state events ("guid eventid/causecode") and the heartbeats.
	 */
	private static final class Icm implements ListenerCallback {

		final Map<String, TabularMessage> requests = new ConcurrentHashMap<String, TabularMessage>();
		final List<String> events = new CopyOnWriteArrayList<String>();
		final List<String> heartbeats = new CopyOnWriteArrayList<String>();
		private final MessagePublisher publisher = new MessagePublisher(MessageBus.getDefault());

		@Override
		public void onMsg(Subscription s, TabularMessage msg) {
			try {
				String type = msg.getJMSType();
				if ("MsgBus:GET_STATE".equals(type)) {
					TabularMessage state = publisher.createMessage("MsgBus:GET_STATE_RESPONSE");
					state.setString("SSID", "ICM1");
					state.setString("CurrentState", IN_SERVICE);
					publisher.publish(publisher.createTopic("CISCO.STATE"), state);
				} else if ("MsgBus:HEARTBEAT".equals(type)) {
					heartbeats.add(msg.getString("SSID") + " " + msg.getString("CurrentState"));
				} else if ("MsgBus:CALL_STATE_EVENT".equals(type)) {
					events.add(msg.getString("callguid") + " " + msg.getInt("eventid") + "/" + msg.getInt("causecode"));
				} else if ("MsgBus:ICM_LABEL_REQUEST".equals(type)) {
					requests.put(msg.getString("callguid"), msg);
					if (!msg.getString("callguid").startsWith(UNANSWERED)) {
						TabularMessage vars = publisher.createMessage("MsgBus:FLOATINGVARS");
						vars.setObject("callvars", new String[] { "15" });
						vars.setObject("user.microapp.ToExtVXML", new String[] { "skill=sales" });
						TabularMessage connect = publisher.createMessage("MsgBus:CONNECT");
						connect.setString("callguid", msg.getString("callguid"));
						connect.setString("label", "LABEL-" + msg.getString("dnis"));
						connect.setTabularMessage("floatingvars", vars);
						publisher.publish(publisher.createTopic("CVP.ICM.CC.RESP.VXML1"), connect);
					}
				}
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onCommand(Subscription s, TabularMessage msg, MessagePublisher p) {
		}
	}
}
