/*
 * Drives whole calls through the Controller over HTTP, as a voice browser would, and checks both
 * the VoiceXML pages returned and the run-script results the call server received. Each test first
 * queues its scripts on the call server, then opens a call with newCall and answers each page with
 * result. result echoes the CALL_SEQ_NUM found in the page it is given, so each step must be
 * passed the page the previous step returned. results narrows everything the call server received
 * to one call's results, and CallResultHandlerTest reuses all three helpers.
 */
package com.cisco.cvp.ivr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.cvp.callserver.client.event.ClientRunScriptResultEvent;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.ExpCallVarValue;
import com.cisco.cvp.callserver.ged125.RunScriptResult;
import com.cisco.cvp.callserver.standin.CallServerStandIn;
import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * IVR micro-apps as a voice browser runs them through the Controller, driven by the stand-in call server.
 */
public class IvrCallTest {

	/**
	 * Captures the digits of the CALL_SEQ_NUM value assigned in a page; the next result post must
	 * repeat them.
	 */
	private static final Pattern SEQ = Pattern.compile("CALL_SEQ_NUM\" expr=\"'(\\d+)'");

	private static CallServerStandIn callServer;

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
		// Kept in a static field so that playData can queue scripts directly.
		callServer = TestServer.callServer();
	}

	@Test
	public void microAppCallRunsAgainstTheCallServer() throws Exception {
		callServer.addRunScript("PM,welcome,A", "");
		callServer.addRunScript("GD,enter_account,A", "4,10,Y,3,5,3,3,N,N,#,3");
		String callId = UUID.randomUUID().toString();
		String page = newCall(callId);
		assertTrue(page.contains("/en-us/app/welcome.wav\""), page);

		// Null digits post a result without CALLCED, the caller input or the input mode.
		page = result(callId, page, "0", null);
		assertTrue(page.contains("type=\"digits?minlength=4;maxlength=10\"")
				&& page.contains("/en-us/app/enter_account.wav\""), page);

		// Four digits answer the second script and end the call, so there are two results, and the
		// second one carries the digits.
		page = result(callId, page, "0", "1234");
		assertTrue(page.contains("<disconnect/>"), page);
		List<RunScriptResult> results = results(callId);
		assertEquals(2, results.size());
		assertEquals(0, results.get(1).get_resultCode());
		assertEquals("1234", results.get(1)._callerEnteredDigits);
	}

	@Test
	public void unknownMicroAppIsAnsweredWithTheFailureResult() throws Exception {
		callServer.addRunScript("PM,welcome,A", "");
		callServer.addRunScript("XYZ,foo", "");
		String callId = UUID.randomUUID().toString();
		String page = result(callId, newCall(callId), "0", null);
		// One page: the call server's next one
		assertTrue(page.contains("<disconnect/>") && page.indexOf("<vxml") == page.lastIndexOf("<vxml"), page);
		List<RunScriptResult> results = results(callId);
		assertEquals(2, results.size());
		assertEquals(ErrCode.UNKNOWN_UAPP.getCode(), results.get(1).get_resultCode());
	}

	@Test
	public void failedMicroAppTaskIsAnsweredWithOnePage() throws Exception {
		callServer.addRunScript("PM,welcome,A", "");
		// The data given is not a valid value for the Date type, so the task fails and is answered
		// with CONFIG_PARAM.
		playData("Date", "2024AB15");
		String callId = UUID.randomUUID().toString();
		String page = result(callId, newCall(callId), "0", null);
		assertTrue(page.contains("<disconnect/>") && page.indexOf("<vxml") == page.lastIndexOf("<vxml"), page);
		assertEquals(ErrCode.CONFIG_PARAM.getCode(), results(callId).get(1).get_resultCode());
	}

	@Test
	public void playDataSpeaksANumberAndADateAsSystemAudioFiles() throws Exception {
		playData("Number", "-1234.5");
		playData("Date", "20240315");
		String callId = UUID.randomUUID().toString();
		String page = newCall(callId);
		// Worked case: -1234.5 is spoken as minus, 1, thousand, 2, hundred, 34, point, 5, one
		// audio file per word.
		assertEquals(List.of("minus", "1", "thousand", "2", "hundred", "34", "point", "5"), audio(page));
		page = result(callId, page, "0", null);
		assertEquals(List.of("March", "15ord", "2", "thousand", "24"), audio(page));
		assertTrue(result(callId, page, "0", null).contains("<disconnect/>"));
	}

	private static void playData(String type, String data) {
		callServer.addRunScript("PD," + type, "").get_eccVariables()
				.addECCVariable(new ExpCallVarValue(ECCVarType.USER_MICROAPP_PLAY_DATA, data));
	}

	/** The system audio files (en-us, .wav) that a page plays, in order. */
	private static List<String> audio(String page) {
		// Group 1 keeps the file name without its folder or .wav extension; audio outside
		// /en-us/sys/ does not match and is skipped.
		Matcher src = Pattern.compile("<audio src=\"[^\"]*/en-us/sys/([^\"/]+)\\.wav\"").matcher(page);
		List<String> files = new ArrayList<String>();
		while (src.find()) {
			files.add(src.group(1));
		}
		return files;
	}

	/** Starts a call as the voice browser does; returns the first page. */
	static String newCall(String callId) throws Exception {
		return new Browser().post("/Server", "MSG_TYPE", "CALL_NEW", "CALL_ID", callId, "CALL_DNIS", "8005550100",
				"CALL_ANI", "5550100", "CALL_LEGID", "leg-" + callId, "PRIMARY", "127.0.0.1");
	}

	/** Posts the result of a page, with the caller's digits when not null; returns the next page. */
	static String result(String callId, String page, String errorCode, String ced) throws Exception {
		Matcher seq = SEQ.matcher(page);
		// Fails the test, showing the page, if the page carries no sequence number.
		assertTrue(seq.find(), page);
		Browser browser = new Browser();
		return ced == null
				? browser.post("/Server", "MSG_TYPE", "CALL_RESULT", "CALL_ID", callId, "CALL_SEQ_NUM", seq.group(1),
						"ERROR_CODE", errorCode)
				: browser.post("/Server", "MSG_TYPE", "CALL_RESULT", "CALL_ID", callId, "CALL_SEQ_NUM", seq.group(1),
						"ERROR_CODE", errorCode, "CALLCED", ced, "CALL_CONFIDENCE", "100", "CALL_INPUT_MODE", "dtmf");
	}

	/** The run-script results the call server received for a call. */
	static List<RunScriptResult> results(String callId) {
		// Events of other calls and messages other than run-script results are dropped; the order
		// of what was received is kept.
		return TestServer.callServer().getReceived().stream()
				.filter(e -> callId.equals(e.get_SessionId()) && e.getMessage() instanceof ClientRunScriptResultEvent)
				.map(e -> (RunScriptResult) e.getMessage().getMessage()).collect(Collectors.toList());
	}
}
