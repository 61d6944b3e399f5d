/*
 * Drives calls and administration commands against Example, then reads back its activity, error
 * and admin logs from the server home. log joins every file of a logger's directory in sorted name
 * order. The checks poll with TestServer.await until the expected lines are present. Logs build up
 * across calls, so the activity and error checks pick out one call by its session id, captured
 * from a matching line, rather than by position.
 */
package com.lanrenor.logger.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The three application loggers as the Example application names them (with
 * the configurations the settings converter writes): the calls and the
 * administration of Example leave their lines in the application's logs.
 */
public class ApplicationLoggersTest {

	private static final String SERVER = "/Server";

	@Test
	public void activityLoggerWritesTheEventsOfItsLevelInCallOrder() throws Exception {
		Browser browser = new Browser();
		// This call gives ANI 5550101, then enters DTMF 600, then posts call_outcome done.
		browser.get(SERVER + "?application=Example&_ani=5550101");
		browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:600");
		browser.post(SERVER, "lanrenor_vxmlLog", "", "call_outcome", "done");
		// Group 1 captures the session id that follows the timestamp on this ANI's start line.
		Pattern start = Pattern.compile("(?m)^\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3},([^,]+),,start,ani 5550101 dnis NA$");
		// Waiting for the end line makes sure every line of the call is written before the start
		// line is matched.
		assertTrue(TestServer.await(() -> log("ActivityLog").matches("(?s).*,ani 5550101 .*,end,app_session_complete normal.*")),
				log("ActivityLog"));
		Matcher call = start.matcher(log("ActivityLog"));
		assertTrue(call.find(), log("ActivityLog"));
		// Keeps only this session's lines and cuts each one after the id and its comma. For
		// example, a Video_Connect exit line becomes "Video_Connect,elementExit,caller_input".
		List<String> lines = log("ActivityLog").lines().filter(line -> line.contains("," + call.group(1) + ","))
				.map(line -> line.substring(line.indexOf(call.group(1)) + call.group(1).length() + 1))
				.collect(Collectors.toList());
		// The lists are compared for equality, so the events must appear in exactly this order.
		assertEquals(Arrays.asList(",start,ani 5550101 dnis NA", "Video_Connect,elementEnter,",
				"Video_Connect,elementExit,caller_input", "Check_Digits,elementEnter,", "Check_Digits,elementExit,match",
				"Hang_Up,elementEnter,", "Hang_Up,elementExit,done", ",end,app_session_complete normal"), lines);
	}

	@Test
	public void errorLoggerWritesTheErrorsOfACallWithTheStackTrace() throws Exception {
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Example");
		browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "error", "lanrenor_type", "error.badfetch",
				"lanrenor_message", "missing,5550102.wav");
		// The delimiter is taken out of the message, and the exception's stack trace follows its line
		Pattern errors = Pattern.compile("([^,\\n]+),vxmlError,element Video_Connect: error.badfetch missing5550102.wav\\R"
				+ ".*,\\1,systemError,The VoiceXML event error.badfetch has no handler.\\R"
				+ "com.lanrenor.server.LanrenorException: The VoiceXML event error.badfetch has no handler.\\R\tat ");
		// Group 1 takes the session id from the vxmlError line, and the \1 backreference requires
		// the systemError line to belong to the same session. The exception line and a
		// tab-indented "at " frame must follow it.
		assertTrue(TestServer.await(() -> errors.matcher(log("ErrorLog")).find()), log("ErrorLog"));
	}

	@Test
	public void adminLoggerWritesTheDeploymentSuspendAndResume() throws Exception {
		TestServer.start();
		// The AdminLog pattern below must match the whole text and end right after the resume
		// line. Any admin line logged later would make it fail.
		TestServer.admin("appsuspend Example nocountdown");
		TestServer.admin("appresume Example");
		assertTrue(TestServer.await(() -> log("AdminLog").matches("(?s)[^\\n]*,server_start,success\\R.*"
				+ ",suspend,success\\R[^\\n]*,resume,success\\R")), log("AdminLog"));
	}

	/*
	 * The lines of a logger of the Example application, from all its files.
	 */
	private static String log(String logger) {
		// An IOException, such as a missing directory, is rethrown unchecked so that log can be
		// called inside the await lambdas.
		try (Stream<Path> files = Files.list(TestServer.home().resolve("VXMLServer/applications/Example/logs/" + logger))) {
			StringBuilder text = new StringBuilder();
			for (Path file : files.sorted().collect(Collectors.toList())) {
				text.append(Files.readString(file));
			}
			return text.toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
