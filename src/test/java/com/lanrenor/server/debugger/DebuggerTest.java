/*
 * Drives the debugger of the shared test server by posting XML operations to its breakpoint
 * resource through operation(), and checks how a call behaves around a breakpoint. One test sets,
 * lists and unsets a breakpoint. Another starts a call, holds it at a breakpoint on a background
 * thread, reads and changes its variables while it waits, then resumes it. A third reads the
 * call-start and element-enter activity beans, and a fourth sets the console logging preferences.
 * Each test that sets a breakpoint unsets it in a finally block, so no breakpoint is left to stop
 * later calls.
 */
package com.lanrenor.server.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivityRemote;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityRemote;

/**
 * The debugger of a server whose global configuration has a debugger section
 * (TestServer's): the breakpoint REST resource, a call stopped at a
 * breakpoint, and the activity MBeans at the debugger port.
 */
public class DebuggerTest {

	/**
	 * The Check_Digits element of Example's main subflow; the same XML sets and unsets the
	 * breakpoint, and with the application name replaced it names an application that does not
	 * exist.
	 */
	private static final String CHECK_DIGITS = "<breakpoint applicationName=\"Example\" subflowName=\"main\" "
			+ "elementName=\"Check_Digits\"/>";

	@Test
	public void breakpointsAreSetListedAndUnset() throws Exception {
		assertEquals("success", operation("SET_BREAKPOINT", CHECK_DIGITS));
		// The try makes sure the breakpoint is unset even when the listing assertion fails.
		try {
			assertTrue(operation("LIST_BREAKPOINT", "<parameter name=\"applicationName\" value=\"Example\"/>")
					.contains("elementName=\"Check_Digits\""));
		} finally {
			assertEquals("success", operation("UNSET_BREAKPOINT", CHECK_DIGITS));
		}
		// Once unset, the listing no longer names the element at all.
		assertFalse(operation("LIST_BREAKPOINT", "<parameter name=\"applicationName\" value=\"Example\"/>")
				.contains("Check_Digits"));
		// Setting a breakpoint in an application that is not deployed answers "failure".
		assertEquals("failure", operation("SET_BREAKPOINT", CHECK_DIGITS.replace("Example", "NoSuchApplication")));
	}

	@Test
	public void callStopsAtABreakpointUntilResumedWithTheModifiedData() throws Exception {
		// One Browser keeps one session cookie, so the later post goes on with the call that the
		// GET started.
		Browser browser = new Browser();
		browser.get("/Server?application=Example");
		// The breakpoint is set after the call has started, so the stop comes on the posted
		// digits.
		operation("SET_BREAKPOINT", CHECK_DIGITS);
		CompletableFuture<String> answer;
		try {
			// The post blocks until the breakpoint is resumed, so it runs on the common pool while
			// this thread polls the debugger.
			answer = CompletableFuture.supplyAsync(() -> post(browser, "caller_input;callerdtmf:601"));
			// Polls every 100 ms, for up to ten seconds, until the debugger reports the call as
			// suspended.
			assertTrue(TestServer.await(() -> operation("POLL", "").contains("value=\"suspended\"")));
			assertTrue(operation("POLL", "").contains("name=\"elementName\" value=\"Check_Digits\""));
			// The post has not been answered yet: the call is being held.
			assertFalse(answer.isDone());
			String element = "<parameter name=\"subflowName\" value=\"\"/><parameter name=\"elementName\" "
					+ "value=\"Video_Connect\"/>";
			assertTrue(operation("READ_VARIABLES", element).contains("name=\"callerdtmf\" type=\"0\" value=\"601\""));
			// callerdtmf is changed from 601 to 600 before the call is resumed.
			operation("MODIFY_VARIABLES", element + "<variable name=\"callerdtmf\" type=\"0\" value=\"600\" "
					+ "container=\"Element Data\"/>");
		} finally {
			// Unsetting comes before resuming, and both are in finally, so a failed assertion
			// leaves neither the breakpoint nor a held call behind.
			operation("UNSET_BREAKPOINT", CHECK_DIGITS);
			operation("RESUME_BREAKPOINT", "");
		}
		// The rule of Check_Digits now sees 600: the caller goes on to Hang_Up
		assertTrue(answer.get(10, TimeUnit.SECONDS).contains("builtin://cvp_cc"));
		// Ends the call so that it does not stay open after the test.
		browser.post("/Server", "lanrenor_action", "hangup");
	}

	@Test
	public void activityMBeansShowTheCallAtTheDebuggerPort() throws Exception {
		Browser browser = new Browser();
		// _ani gives the caller number that the call-start bean must report.
		browser.get("/Server?application=Example&_ani=5550016");
		assertEquals("5550016", new CallStartActivityRemote().getAni());
		assertEquals("Video_Connect", new ElementEnterActivityRemote().getCurrentElement());
		browser.post("/Server", "lanrenor_action", "hangup");
	}

	@Test
	public void consoleLoggingPreferencesPassOverAnApplicationWhoseDeployWasCancelled() throws Exception {
		// src/test/home's Cancelled application: its missing on-start class cancels its deploy
		assertEquals("success", operation("CONSOLE_LOGGING_PREFERENCES", "<parameter name=\"activityLogger\" "
				+ "value=\"true\"/><parameter name=\"errorLogger\" value=\"true\"/><parameter "
				+ "name=\"debugLogger\" value=\"true\"/>"));
	}

	/**
	 * Wraps checked exceptions so the post can run inside supplyAsync; a failure then comes out of
	 * answer.get as an ExecutionException.
	 */
	private static String post(Browser browser, String xferData) {
		try {
			return browser.post("/Server", "xfer_data", xferData);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts an Operation of the debugger with the given content to the REST resource.
	 */
	private static String operation(String command, String content) {
		try {
			// TestServer.start() starts the server on first use, which is why this class needs no
			// @BeforeAll; each operation uses a new client without cookies.
			HttpRequest request = HttpRequest.newBuilder(URI.create(TestServer.start() + "/breakpoint"))
					.header("Content-Type", "application/xml")
					.POST(HttpRequest.BodyPublishers.ofString("<operation command=\"" + command + "\">" + content
							+ "</operation>")).build();
			// Returns the body as it is: "success" or "failure", or the XML of a POLL or
			// READ_VARIABLES.
			return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		} catch (Exception e) {
			// The wrapping lets operation be called inside the BooleanSupplier that await takes.
			throw new IllegalStateException(e);
		}
	}
}
