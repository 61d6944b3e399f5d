/*
 * Runs two calls through the ICMLabel application over HTTP and checks what reaches the message
 * bus while they run. Setup starts the test server once, gives DNIS 8005551234 a label through a
 * property, and subscribes a single Bus listener to the topic named ".". The listener's
 * collections are static and shared by all three tests, so each test looks up its own callid
 * instead of counting entries. The subscription is removed after the last test.
 */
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
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.icm.standin.IcmStandIn;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessageBus;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;
import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The VXML subsystem, started with the server, with the ICM stand-in on the
 * message bus: the ICMLabel test application (Subdialog_Start, then the
 * ReqICMLabel element ICM_Label, then Connect to the label, or Hang_Up on an
 * error) asks ICM for the label of the call's DNIS, and the subsystem beats.
 */
public class ReqICMLabelTest {

	/**
	 * A heartbeat's CurrentState holds the enum ordinal as a string, so the test compares it
	 * against "VXML1 " followed by this text.
	 */
	private static final String IN_SERVICE = Integer.toString(CCBUState.STATE_IN_SERVICE.ordinal());
	private static final Bus BUS = new Bus();
	private static Subscription subscription;

	@BeforeAll
	public static void startServerAndListen() throws Exception {
		TestServer.start();
		// The key is IcmStandIn's label prefix followed by the DNIS, and it must equal the _dnis
		// of the first call. The second call's DNIS 8005550000 is given no label here.
		PropertyManager.setProperty(IcmStandIn.LABEL_PROPERTY_PREFIX + "8005551234", "LABEL-8005551234");
		// The subscription is kept in a static field so that the AfterAll method unsubscribes the
		// same one.
		subscription = MessageBus.getDefault().createSubscription(MessageBus.getDefault().createTopic("."), BUS);
	}

	@AfterAll
	public static void stopListening() {
		MessageBus.getDefault().unsubscribe(subscription);
	}

	@Test
	public void icmLabelIsRequestedOnTheBusAndTheCallGoesToIt() throws Exception {
		Browser browser = new Browser();
		String page = browser.get("/Server?application=ICMLabel&callid=guid-1&_dnis=8005551234"
				+ "&_ani=sip:5550100@gw.example.com");
		// The label set in setup appears as the page's dest, which shows the call went on to the
		// returned label.
		assertTrue(page.contains("dest=LABEL-8005551234"), page);
		hangUp(browser);

		// Requests are keyed by callguid, which carries the callid query parameter of the call.
		TabularMessage request = BUS.requests.get("guid-1");
		assertEquals("5550100", request.getString("ani"));
		// The floatingvars item is a nested message, and its callvars item is a String array. The
		// first entry, "Gold", is not part of the request URL.
		assertEquals("Gold", ((String[]) request.getTabularMessage("floatingvars").getObject("callvars"))[0]);
		// Entries follow Bus's "callguid eventid/causecode" format, and both events must have
		// arrived for guid-1.
		assertTrue(BUS.events.contains("guid-1 4/3") && BUS.events.contains("guid-1 6/1"), BUS.events.toString());
	}

	@Test
	public void unansweredRequestTimesOutToTheErrorExit() throws Exception {
		Browser browser = new Browser();
		long start = System.currentTimeMillis();
		String page = browser.get("/Server?application=ICMLabel&callid=unanswered-1&_dnis=8005550000");
		// The elapsed time of at least 1000 ms shows the page waited out an unanswered request
		// before taking the error path to the disconnect page.
		assertTrue(System.currentTimeMillis() - start >= 1000 && page.contains("builtin://cvp_cc"), page);
		hangUp(browser);
		assertTrue(BUS.events.contains("unanswered-1 6/6"), BUS.events.toString());
	}

	@Test
	public void subsystemBeatsInService() throws Exception {
		// Heartbeats arrive over time, so the check polls until the subsystem VXML1 has reported
		// in service.
		assertTrue(TestServer.await(() -> BUS.heartbeats.contains("VXML1 " + IN_SERVICE)), BUS.heartbeats.toString());
	}

	private static void hangUp(Browser browser) throws Exception {
		// Posts the same fields the root document's hang-up catch would, with an empty
		// lanrenor_vxmlLog.
		browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
	}

	/**
	 * Keeps the label requests, the call state events ("guid eventid/causecode")
	 * and the heartbeats that go on the bus.
	 */
	private static final class Bus implements ListenerCallback {

		/**
		 * A second request with the same callguid replaces the first.
		 */
		final Map<String, TabularMessage> requests = new ConcurrentHashMap<String, TabularMessage>();
		final List<String> events = new CopyOnWriteArrayList<String>();
		final List<String> heartbeats = new CopyOnWriteArrayList<String>();

		@Override
		public void onMsg(Subscription s, TabularMessage msg) {
			try {
				// Messages are sorted by their JMS type, and any other type is ignored.
				String type = msg.getJMSType();
				if ("MsgBus:HEARTBEAT".equals(type)) {
					heartbeats.add(msg.getString("SSID") + " " + msg.getString("CurrentState"));
				} else if ("MsgBus:CALL_STATE_EVENT".equals(type)) {
					events.add(msg.getString("callguid") + " " + msg.getInt("eventid") + "/" + msg.getInt("causecode"));
				} else if ("MsgBus:ICM_LABEL_REQUEST".equals(type)) {
					requests.put(msg.getString("callguid"), msg);
				}
			} catch (JMSException e) {
				// onMsg cannot throw the checked JMSException, so it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Commands are not recorded.
		 */
		@Override
		public void onCommand(Subscription s, TabularMessage msg, MessagePublisher p) {
		}
	}
}
