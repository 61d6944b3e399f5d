package com.lanrenor.server.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer.Browser;
import com.lanrenor.server.controller.TestServer.RecordingEndCall;

/**
 * The server as a voice browser and an administrator meet it: started in its
 * container on a copy of the shipped home, with the Example application.
 */
public class ServerTest {

	private static final String SERVER = "/Server";
	private static final String VIDEO_CONNECT_PAGE = "builtin://cvp_videoconnect";
	private static final String DISCONNECT_CALLER_PAGE = "builtin://cvp_cc";
	private static final String CALL_ENDED_PAGE = "The call has ended.";

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void serverStartsAndDeploysTheExampleApplication() throws Exception {
		String status = TestServer.admin("globalstatus");
		assertTrue(status.matches("(?s).*Example\\s+Running.*"), status);
	}

	@Test
	public void callRunsThroughTheExampleApplicationAndEnds() throws Exception {
		Browser browser = new Browser();
		String page = browser.get(SERVER + "?application=Example&_ani=5550001");
		assertTrue(page.contains("<vxml") && page.contains(VIDEO_CONNECT_PAGE), page);
		assertTrue(page.contains("application=\"/CVP/Server?lanrenor_root_doc=Example\""), page);
		assertTrue(browser.get(SERVER + "?lanrenor_root_doc=Example").contains("'hangup'"));

		// The XML decision sends a caller who did not enter 600 back to the video agent
		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:601");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE), page);
		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:600");
		assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);

		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "hangup",
				"lanrenor_type", "connection.disconnect.hangup");
		assertTrue(page.contains("<exit"), page);
		assertTrue(RecordingEndCall.ANIS.contains("5550001"));
		assertTrue(TestServer.await(() -> answer(browser).contains(CALL_ENDED_PAGE)));
	}

	@Test
	public void voiceXmlErrorWithoutHandlerEndsTheCallWithTheErrorAudio() throws Exception {
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Example&_ani=5550003");
		String page = browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "error", "lanrenor_type",
				"error.badfetch", "lanrenor_message", "missing.wav");
		assertTrue(page.contains("Sorry, a system error has occurred") && page.contains("com.lanrenor.error"), page);
		assertTrue(RecordingEndCall.ANIS.contains("5550003"));
	}

	@Test
	public void unknownApplicationGetsTheInvalidRequestAnswer() throws Exception {
		String page = new Browser().get(SERVER + "?application=NoSuchApplication");
		assertTrue(page.contains("The request named no deployed application: NoSuchApplication"), page);
	}

	@Test
	public void suspendedApplicationRefusesNewCallsUntilResumed() throws Exception {
		TestServer.admin("appsuspend Example nocountdown");
		try {
			String page = new Browser().get(SERVER + "?application=Example");
			assertTrue(page.contains("This application is suspended"), page);
		} finally {
			TestServer.admin("appresume Example");
		}
		assertTrue(new Browser().get(SERVER + "?application=Example").contains(VIDEO_CONNECT_PAGE));
	}

	@Test
	public void idleCallIsEndedByTheTimeoutManager() throws Exception {
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Example&_ani=5550002");
		assertTrue(TestServer.await(() -> RecordingEndCall.ANIS.contains("5550002")));
		assertTrue(TestServer.await(() -> answer(browser).contains(CALL_ENDED_PAGE)));
	}

	@Test
	public void portsInUseCountsARunningCall() throws Exception {
		assertTrue(TestServer.await(() -> portsInUse() == 0));
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Example");
		assertEquals(1, portsInUse());
		browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
		assertTrue(TestServer.await(() -> portsInUse() == 0));
	}

	private static String answer(Browser browser) {
		try {
			return browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "no_input");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int portsInUse() {
		try {
			return Integer.parseInt(TestServer.admin("portsinuse").trim());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
