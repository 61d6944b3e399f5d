package com.cisco.cvp.ivr;

import static com.cisco.cvp.ivr.IvrCallTest.newCall;
import static com.cisco.cvp.ivr.IvrCallTest.result;
import static com.cisco.cvp.ivr.IvrCallTest.results;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.RunScriptResult;
import com.lanrenor.server.controller.TestServer;

/**
 * The retry rules of CallResultHandler as the Controller runs them: a collection micro-app re-prompts
 * locally on no entry or an invalid entry until its tries are used, then the result goes to the call server.
 */
public class CallResultHandlerTest {

	private static final String NO_ENTRY_PROMPT = "/en-us/sys/no_entry_error.wav";
	private static final String INVALID_PROMPT = "/en-us/sys/invalid_entry_error.wav";

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void emptyDigitsAreANoEntryThatRepromptsUntilTheNoEntryTriesAreUsed() throws Exception {
		// 2 no-entry tries, 2 invalid tries
		TestServer.callServer().addRunScript("GD,enter_account,A", "4,10,Y,3,5,2,2,N,N,#,3");
		String callId = UUID.randomUUID().toString();
		// Empty digits with error code "0" count as a no entry. indexOf > 0 requires the no-entry
		// prompt to be present and to play before the micro-app's own prompt.
		String page = result(callId, newCall(callId), "0", "");
		assertTrue(page.indexOf(NO_ENTRY_PROMPT) > 0
				&& page.indexOf(NO_ENTRY_PROMPT) < page.indexOf("/en-us/app/enter_account.wav"), page);
		// A re-prompt is handled locally, so the call server has received nothing yet.
		assertTrue(results(callId).isEmpty());

		// A second entry without digits uses the last no-entry try. The call moves on and the
		// server's next page ends it.
		page = result(callId, page, "17", "");
		assertTrue(page.contains("<disconnect/>"), page);
		// The metadata shows 2 tries, 2 timeouts and 0 invalids.
		assertResult(callId, ErrCode.NO_ENTRY, "|02|02|00|");
	}

	@Test
	public void invalidMenuChoiceRepromptsUntilTheInvalidTriesAreUsed() throws Exception {
		// choices 1-3, 2 no-entry tries, 2 invalid tries
		TestServer.callServer().addRunScript("M,main_menu,A", "1-3,Y,5,2,2,N,N");
		String callId = UUID.randomUUID().toString();
		// "9" lies outside the choices 1-3, so it is an invalid entry.
		String page = result(callId, newCall(callId), "0", "9");
		assertTrue(page.contains(INVALID_PROMPT), page);
		page = result(callId, page, "0", "");
		assertTrue(page.contains(NO_ENTRY_PROMPT), page);
		assertTrue(results(callId).isEmpty());

		// A second invalid entry ends the collection even though a no-entry try is left.
		page = result(callId, page, "0", "7");
		assertTrue(page.contains("<disconnect/>"), page);
		// The metadata shows 3 tries, 1 timeout and 2 invalids.
		assertResult(callId, ErrCode.ENTRY_INVALID, "|03|01|02|");
	}

	/** The call server got one result, with the code and the tries, timeouts and invalids in its metadata. */
	private static void assertResult(String callId, ErrCode code, String counts) {
		List<RunScriptResult> results = results(callId);
		assertEquals(1, results.size());
		assertEquals(code.getCode(), results.get(0).get_resultCode());
		String metaData = results.get(0).get_eccVariables().getECCVariable(ECCVarType.USER_MICROAPP_METADATA)
				.getEccValue();
		assertTrue(metaData.contains(counts), metaData);
	}
}
