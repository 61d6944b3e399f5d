package com.cisco.cvp.vxml.datafeed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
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
 * the session and the reporting events.
 */
public class CVPDatafeedLoggerTest {

	@Test
	public void callIsReportedOnTheReportTopic() throws Exception {
		TestServer.start();
		VXMLSubsystem.getSingleton().setProperty("VXML.ReportingDetail", "true");
		VXMLStatisticsMgr stats = VXMLSubsystem.getSingleton().getDatafeedMgr().getStatisticMgr();
		long sessions = stats.getVXMLAggSessions();
		long events = stats.getVXMLAggReportingEvents();
		List<String> reports = new CopyOnWriteArrayList<String>();
		MessageBus bus = MessageBus.getDefault();
		Subscription subscription = bus.createSubscription(bus.createTopic("CVP.VXMLSERVER.REPORT"), new ListenerCallback() {
			@Override
			public void onMsg(Subscription s, TabularMessage msg) {
				try {
					if (msg.itemExists("category")) {
						reports.add(msg.getString("callguid") + " " + msg.getInt("category") + " " + msg.getString("elementName"));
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
			assertTrue(TestServer.await(() -> reports.contains("feed-1 0 start") && reports.contains("feed-1 3 ICM_Label")
					&& reports.contains("feed-1 9 end")), reports.toString());
			assertTrue(stats.getVXMLAggSessions() == sessions + 1 && stats.getVXMLAggReportingEvents() >= events + 3,
					stats.getVXMLAggSessions() + " " + stats.getVXMLAggReportingEvents());
		} finally {
			bus.unsubscribe(subscription);
		}
	}
}
