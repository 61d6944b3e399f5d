/*
 * Runs two ICMLabel calls with a listener on CVP.VXMLSERVER.REPORT and checks the reported
 * categories, the aggregate statistics and each call's session error count. The counters are read
 * before the calls, so the checks are relative to whatever earlier calls on the same server left
 * behind. The listener fills thread-safe collections while the test thread polls them with
 * TestServer.await. The subscription is removed in finally.
 */
package com.cisco.cvp.vxml.datafeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;

import org.junit.jupiter.api.Test;

import com.cisco.cvp.vxml.VXMLStatisticsMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessageBus;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;
import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The CVPDatafeedLogger as the ICMLabel test application's settings name it,
 * with its configuration's filter that includes every element: a call's start,
 * element and end messages go on the reporting topic, and the statistics count
 * the session and the reporting events. A call's end message counts its errors.
 */
public class CVPDatafeedLoggerTest {

	@Test
	public void callIsReportedOnTheReportTopic() throws Exception {
		TestServer.start();
		VXMLSubsystem.getSingleton().setProperty("VXML.ReportingDetail", "true");
		VXMLStatisticsMgr stats = VXMLSubsystem.getSingleton().getDatafeedMgr().getStatisticMgr();
		// These are baselines. The server may already have counted sessions and events from other
		// tests.
		long sessions = stats.getVXMLAggSessions();
		long events = stats.getVXMLAggReportingEvents();
		List<String> reports = new CopyOnWriteArrayList<String>();
		Map<String, Integer> sessionErrors = new ConcurrentHashMap<String, Integer>();
		MessageBus bus = MessageBus.getDefault();
		Subscription subscription = bus.createSubscription(bus.createTopic("CVP.VXMLSERVER.REPORT"), new ListenerCallback() {
			@Override
			public void onMsg(Subscription s, TabularMessage msg) {
				try {
					// Only messages that carry a category item are recorded. Anything else on the
					// topic is skipped.
					if (msg.itemExists("category")) {
						reports.add(msg.getString("callguid") + " " + msg.getInt("category") + " " + msg.getString("elementName"));
						// Category 9 is the message whose elementName the checks expect to be
						// "end", and its sessionErrorNum is stored per callguid.
						if (msg.getInt("category") == 9) {
							sessionErrors.put(msg.getString("callguid"), msg.getInt("sessionErrorNum"));
						}
					}
				} catch (JMSException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void onCommand(Subscription s, TabularMessage msg, MessagePublisher p) {
			}
		});
		try {
			Browser browser = new Browser();
			browser.get("/Server?application=ICMLabel&callid=feed-1&_dnis=8005550001");
			browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
			// Each entry joins callguid, category and element name, for example "feed-1 3
			// ICM_Label". The check polls until all three messages for this call have arrived.
			assertTrue(TestServer.await(() -> reports.contains("feed-1 0 start") && reports.contains("feed-1 3 ICM_Label")
					&& reports.contains("feed-1 9 end")), reports.toString());
			// Sessions must grow by exactly one for this call. Reporting events need only grow by
			// at least three, because other messages may also be counted.
			assertTrue(stats.getVXMLAggSessions() == sessions + 1 && stats.getVXMLAggReportingEvents() >= events + 3,
					stats.getVXMLAggSessions() + " " + stats.getVXMLAggReportingEvents());
			// A plain hang-up with no error gives a count of 0.
			assertEquals(0, sessionErrors.get("feed-1"));

			browser = new Browser();
			browser.get("/Server?application=ICMLabel&callid=feed-2&_dnis=8005550001");
			browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "error", "lanrenor_type", "error.badfetch",
					"lanrenor_message", "missing.wav");
			// The check waits only for the end message of feed-2 to appear. Its count is compared
			// next.
			assertTrue(TestServer.await(() -> sessionErrors.containsKey("feed-2")), reports.toString());
			// the VoiceXML error, and the system error that it had no handler
			assertEquals(2, sessionErrors.get("feed-2"));
		} finally {
			// Unsubscribing in finally keeps a failed assertion from leaving this listener on the
			// shared bus.
			bus.unsubscribe(subscription);
		}
	}
}
