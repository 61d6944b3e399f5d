/*
 * Drives one shared running server through TestServer: its Browser sends the voice-browser
 * requests and TestServer.admin runs the administration commands, and the tests check the VoiceXML
 * pages, admin output and JMX metrics that come back. Every test meets the same server, so the
 * tests that count ports first await zero ports in use. Any test that changes the licence port
 * limit or an application's settings puts the former value back in a finally block. Calls whose
 * ending is checked carry distinct ANIs, so each one's entry in RecordingEndCall.ANIS can be told
 * apart from other tests' calls.
 */
package com.lanrenor.server.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer.Browser;
import com.lanrenor.server.controller.TestServer.RecordingEndCall;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.xml.Settings;
import com.sun.net.httpserver.HttpServer;

/**
 * The server as a voice browser and an administrator meet it: started in its
 * container on a copy of the shipped home, with the Example application.
 */
public class ServerTest {

	private static final String SERVER = "/Server";
	private static final String VIDEO_CONNECT_PAGE = "builtin://cvp_videoconnect";
	private static final String DISCONNECT_CALLER_PAGE = "builtin://cvp_cc";
	/**
	 * Text of the page a session answers once its call has ended; the answer helper and the ending
	 * tests wait for it.
	 */
	private static final String CALL_ENDED_PAGE = "The call has ended.";

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void serverStartsAndDeploysTheExampleApplication() throws Exception {
		String status = TestServer.admin("globalstatus");
		// (?s) lets .* cross line breaks, so the Example row may sit anywhere in the multi-line
		// status output.
		assertTrue(status.matches("(?s).*Example\\s+Running.*"), status);
	}

	@Test
	public void callRunsThroughTheExampleApplicationAndEnds() throws Exception {
		Browser browser = new Browser();
		String page = browser.get(SERVER + "?application=Example&_ani=5550001");
		assertTrue(page.contains("<vxml") && page.contains(VIDEO_CONNECT_PAGE), page);
		assertTrue(page.contains("application=\"/CVP/Server?lanrenor_root_doc=Example\""), page);
		// The root document that the first page names is fetched in the same session and must hold
		// the quoted 'hangup' text.
		assertTrue(browser.get(SERVER + "?lanrenor_root_doc=Example").contains("'hangup'"));

		// The XML decision sends a caller who did not enter 600 back to the video agent
		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:601");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE), page);
		// Entering 600 leads to the caller-disconnect page instead, so both ways of the decision
		// are exercised in one call.
		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:600");
		assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);

		// After the hangup, the answer holds an exit element and the ANI is in
		// RecordingEndCall.ANIS. The call-ended page for later posts is awaited rather than
		// asserted at once, since the session closes after the hangup answer.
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
		// The answer must both carry the apology text and name com.lanrenor.error, and the call
		// counts as ended, as its ANI shows.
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
		// The finally block resumes Example even if the assertion fails, because the later tests
		// need it running.
		TestServer.admin("appsuspend Example nocountdown");
		try {
			String page = new Browser().get(SERVER + "?application=Example");
			assertTrue(page.contains("This application is suspended"), page);
		} finally {
			TestServer.admin("appresume Example");
		}
		// Once resumed, a new call gets the first page again.
		assertTrue(new Browser().get(SERVER + "?application=Example").contains(VIDEO_CONNECT_PAGE));
	}

	@Test
	public void idleCallIsEndedByTheTimeoutManager() throws Exception {
		Browser browser = new Browser();
		// No request follows the first page, so only the server's idle timeout can end this call.
		// Both checks are awaited because that timeout fires some time later.
		browser.get(SERVER + "?application=Example&_ani=5550002");
		assertTrue(TestServer.await(() -> RecordingEndCall.ANIS.contains("5550002")));
		assertTrue(TestServer.await(() -> answer(browser).contains(CALL_ENDED_PAGE)));
	}

	@Test
	public void portsInUseCountsARunningCallAndGlobalStatusItsEnding() throws Exception {
		// Waits out calls left by other tests, so the count below starts from zero.
		assertTrue(TestServer.await(() -> portsInUse() == 0));
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Example");
		assertEquals(1, portsInUse());
		browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
		// No active caller and one session ending, until it is invalidated
		String status = TestServer.admin("globalstatus");
		// The two numbers after Running must be 0 and 1, the active callers and the ending
		// session. \b stops 1 from matching the start of a longer number such as 10.
		assertTrue(status.matches("(?s).*Example\\s+Running\\s+0\\s+1\\b.*"), status);
		assertTrue(TestServer.await(() -> portsInUse() == 0));
	}

	@Test
	public void callerOnHoldGetsInWhenAPortFrees() throws Exception {
		assertTrue(TestServer.await(() -> portsInUse() == 0));
		// With one port, the second caller must wait. The former limit is kept and restored in
		// finally.
		int ports = setMaxPorts(1);
		try {
			Browser first = new Browser();
			Browser second = new Browser();
			assertTrue(first.get(SERVER + "?application=Example").contains(VIDEO_CONNECT_PAGE));
			String page = second.get(SERVER + "?application=Example");
			// The held caller's page sets lanrenor_busy to '1'. Asking again with lanrenor_busy=1
			// returns '2', so the value rises by one on each wait.
			assertTrue(page.contains("name=\"lanrenor_busy\" expr=\"'1'\""), page);
			page = second.get(SERVER + "?lanrenor_busy=1");
			assertTrue(page.contains("name=\"lanrenor_busy\" expr=\"'2'\""), page);
			first.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
			assertTrue(TestServer.await(() -> portsInUse() == 0));
			// Once the first call's port is free, the held caller's next request gets the first
			// page and takes the port.
			assertTrue(second.get(SERVER + "?lanrenor_busy=2").contains(VIDEO_CONNECT_PAGE));
			assertEquals(1, portsInUse());
		} finally {
			setMaxPorts(ports);
		}
	}

	@Test
	public void heldCallerWhoTimesOutIsEndedWithoutAnEndOfCall() throws Exception {
		assertTrue(TestServer.await(() -> portsInUse() == 0));
		ObjectName metrics = new ObjectName("Cisco Unified CVP VXML Server Application Management API:scope=Global,group=Metrics");
		// The CallsEnded count is read before the calls, so the check below is relative to calls
		// ended by earlier tests.
		long ended = (Long) ManagementFactory.getPlatformMBeanServer().getAttribute(metrics, "CallsEnded");
		int ports = setMaxPorts(1);
		try {
			assertTrue(new Browser().get(SERVER + "?application=Example&_ani=5550005").contains(VIDEO_CONNECT_PAGE));
			assertTrue(new Browser().get(SERVER + "?application=Example&_ani=5550006").contains("lanrenor_busy"));
			// Both time out: the call ends, the held caller is only let go
			assertTrue(TestServer.await(() -> RecordingEndCall.ANIS.contains("5550005") && globalStatus()
					.matches("(?s).*Example\\s+Running\\s+0\\s+0\\b.*")));
			// Only the call that held the port may add to CallsEnded: 7 before must give 8. The
			// held caller 5550006 must never reach RecordingEndCall.ANIS.
			assertEquals(ended + 1, ManagementFactory.getPlatformMBeanServer().getAttribute(metrics, "CallsEnded"));
			assertFalse(RecordingEndCall.ANIS.contains("5550006"));
		} finally {
			setMaxPorts(ports);
		}
	}

	@Test
	public void onEndCallUrlAnswersTheLastPageAndItsRpcFormGetsTheEndCallRequest() throws Exception {
		// The endpoint's handler adds entries from the HTTP server's thread while the test reads
		// them, so a concurrent list holds the requests.
		List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		endpoint.createContext("/", exchange -> {
			// Each entry is the Content-Type followed by the body, so the checks can test both the
			// format and the content.
			requests.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The reply wraps a VoiceXML page in CDATA inside vxml_response, and the browser must
			// receive that page as the hangup answer.
			byte[] answer = ("<?xml version=\"1.0\"?>\n<response><vxml_response><![CDATA[<vxml version=\"2.1\">"
					+ "<form><block>Goodbye</block></form></vxml>]]></vxml_response></response>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		endpoint.start();
		String url = "http://localhost:" + endpoint.getAddress().getPort();
		Settings settings = LanrenorServerConfiguration.get("Branches").getSettings();
		Settings example = LanrenorServerConfiguration.get("Example").getSettings();
		// Example's on-end-call class is saved and then cleared for this test, and restored in
		// finally.
		String endCallClass = example.getOnEndCallClass();
		try {
			example.setOnEndCallClass(null);
			example.setOnEndCallURI(url + "/end");
			Browser browser = new Browser();
			browser.get(SERVER + "?application=Example&_ani=3");
			assertTrue(browser.post(SERVER, "lanrenor_action", "hangup").contains("<block>Goodbye</block>"));
			// The settings sent with it keep the loggers and the default language flag of settings 1.2
			String sent = URLDecoder.decode(requests.get(0), StandardCharsets.UTF_8);
			assertTrue(sent.contains("class=\"com.lanrenor.logger.application.error.ApplicationErrorLogger\"")
					&& sent.contains("<activate_default_lang_audio>true<"), sent);

			settings.setOnEndCallURI(url + "/ONENDCALL?classurl=EndCall");
			browser = new Browser();
			browser.get(SERVER + "?application=Branches&_ani=3");
			browser.post(SERVER, "lanrenor_action", "hangup");
			// The last request is the one from the Branches call. With the classurl form of the
			// URI, it must arrive as JSON naming .Branches.
			String request = requests.get(requests.size() - 1);
			assertTrue(request.startsWith("application/json") && request.contains(".Branches"), request);
		} finally {
			// Both URIs and the class are reset and the endpoint stopped even if an assertion
			// failed, because later tests share these settings.
			settings.setOnEndCallURI(null);
			example.setOnEndCallURI(null);
			example.setOnEndCallClass(endCallClass);
			endpoint.stop(0);
		}
	}

	/**
	 * Wraps the checked exception so the post can run inside the condition lambdas given to
	 * TestServer.await.
	 */
	private static String answer(Browser browser) {
		try {
			return browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "no_input");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets the ports that the licence manager hands out and returns the former count.
	 */
	private static int setMaxPorts(int ports) throws ReflectiveOperationException {
		// The limit lives in a private field of the licence manager's singleton, so reflection
		// reads and writes it. The change lasts until it is set back.
		Field maxPorts = LicenseManager.class.getDeclaredField("mMaxPorts");
		maxPorts.setAccessible(true);
		int former = maxPorts.getInt(LicenseManager.getInstance());
		maxPorts.setInt(LicenseManager.getInstance(), ports);
		return former;
	}

	/**
	 * Unchecked wrapper, like answer, so the status can be read inside an await condition.
	 */
	private static String globalStatus() {
		try {
			return TestServer.admin("globalstatus");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int portsInUse() {
		try {
			// The output is trimmed so that surrounding whitespace or a line break does not make
			// parseInt throw.
			return Integer.parseInt(TestServer.admin("portsinuse").trim());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
