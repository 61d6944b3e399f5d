package com.lanrenor.server.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The branches of the Controller's element loop that the Example application
 * does not take, through the tests' Branches application (src/test/home),
 * whose first element routes the caller by ANI: a subflow call and return with
 * its return value, a throw element caught by the flow root, a subflow's
 * exception caught by the calling element, a VoiceXML event that an exit state
 * of the current element handles, the hotlinks and hotevents of the root
 * document, and a VoiceXML insert that returns an exit state and session data,
 * an event or the caller's hang-up, and gets its inputs in its root document.
 */
public class CallFlowBranchTest {

	private static final String SERVER = "/Server";
	private static final String VIDEO_CONNECT_PAGE = "builtin://cvp_videoconnect";
	private static final String DISCONNECT_CALLER_PAGE = "builtin://cvp_cc";

	/**
	 * One server start serves every test of the class.
	 */
	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void subflowRunsAndReturnsItsValueToTheNextElementOfTheMainFlow() throws Exception {
		Browser browser = new Browser();
		// ANI 1 routes into the subflow, and its first page calls 7000.
		String page = browser.get(SERVER + "?application=Branches&_ani=1");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE) && page.contains("7000"), page);
		// Agent_Back calls the number that the subflow returned as Call_Agent's element data
		page = browser.post(SERVER, "lanrenor_vxmlLog", "", "xfer_data", "caller_input;callerdtmf:1");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE) && page.contains("7001"), page);
	}

	@Test
	public void exceptionThrownInASubflowGoesToTheCallingElementsHandler() throws Exception {
		// ANI 5: the calling element's handler sends the call to a connect to 5000.
		String page = new Browser().get(SERVER + "?application=Branches&_ani=5");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE) && page.contains("5000"), page);
	}

	@Test
	public void rootDocumentCarriesTheHotlinksAndHotevents() throws Exception {
		Browser browser = new Browser();
		browser.get(SERVER + "?application=Branches&_ani=3");
		// The root document is asked for by application name, as a page's application attribute
		// names it.
		String root = browser.get(SERVER + "?lanrenor_root_doc=Branches");
		assertTrue(root.contains("<link event=\"com.lanrenor.hotlink.Operator\"")
				&& root.contains("<catch event=\"com.branches.busy_line\""), root);
	}

	@Test
	public void postedHoteventLeadsToItsTargetElement() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.get(SERVER + "?application=Branches&_ani=3").contains(VIDEO_CONNECT_PAGE));
		// The hotevent is posted by name, and its target disconnects the caller.
		String page = browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_hotevent", "Busy_Line");
		assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);
	}

	@Test
	public void mainFlowHotlinkAndHoteventPostedInsideASubflowLeadToTheirTargets() throws Exception {
		// Each posting gets a fresh call, because the target ends the call.
		for (String[] posted : new String[][] { { "lanrenor_hotlink", "Operator" }, { "lanrenor_hotevent", "Busy_Line" } }) {
			Browser browser = new Browser();
			assertTrue(browser.get(SERVER + "?application=Branches&_ani=1").contains("7000"));
			String page = browser.post(SERVER, "lanrenor_vxmlLog", "", posted[0], posted[1]);
			assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);
		}
	}

	@Test
	public void thrownCustomExceptionGoesToTheFlowRootHandler() throws Exception {
		// The flow root's handler also connects to 5000, so the page alone does not show which
		// handler ran.
		String page = new Browser().get(SERVER + "?application=Branches&_ani=2");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE) && page.contains("5000"), page);
	}

	@Test
	public void voiceXmlEventOfTheRootDocumentTakesTheElementsHandlerExitState() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.get(SERVER + "?application=Branches&_ani=3").contains(VIDEO_CONNECT_PAGE));
		// What the root document's catch of error.badfetch submits
		String page = browser.post(SERVER, "lanrenor_vxmlLog", "", "lanrenor_action", "error", "lanrenor_type",
				"error.badfetch", "lanrenor_message", "missing.wav");
		assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);
	}

	@Test
	public void voiceXmlInsertCallsItsDocumentAndTakesTheExitStateItReturns() throws Exception {
		Browser browser = new Browser();
		String page = browser.get(SERVER + "?application=Branches&_ani=4");
		assertTrue(page.contains("<subdialog") && page.contains("name=\"sub\"") && page.contains("src=\"survey.vxml\""),
				page);
		// What the insert page submits when survey.vxml returns; Survey_Connect calls the returned session data
		page = browser.post(SERVER, "sub.lanrenor_vxmlLog", "", "sub.lanrenor_exit_state", "done",
				"sub.session_answer", "5001");
		assertTrue(page.contains(VIDEO_CONNECT_PAGE) && page.contains("5001"), page);
	}

	@Test
	public void voiceXmlInsertsRootDocumentHoldsItsInputs() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.get(SERVER + "?application=Branches&_ani=4").contains("<subdialog"));
		String root = browser.get(SERVER + "?lanrenor_root_doc=Branches");
		// The ANI is held as a script string literal in the root document.
		assertTrue(root.contains("name=\"lanrenor_telephony_ani\" expr=\"'4'\""), root);
	}

	@Test
	public void voiceXmlInsertEventGoesToItsHandlerAndItsHangUpEndsTheCall() throws Exception {
		// What the root document's catch of the insert page's com.lanrenor.vxml.event submits
		Browser browser = new Browser();
		assertTrue(browser.get(SERVER + "?application=Branches&_ani=4").contains("<subdialog"));
		// Posted as "action|||type^^^message", with the same string in lanrenor_error and
		// lanrenor_type.
		String event = "error|||error.badfetch^^^missing.wav";
		String page = browser.post(SERVER, "lanrenor_action", "vxml_event", "lanrenor_error", event, "lanrenor_type",
				event);
		assertTrue(page.contains(DISCONNECT_CALLER_PAGE), page);

		browser = new Browser();
		assertTrue(browser.get(SERVER + "?application=Branches&_ani=4").contains("<subdialog"));
		event = "hangup|||connection.disconnect.hangup^^^";
		page = browser.post(SERVER, "lanrenor_action", "vxml_event", "lanrenor_error", event, "lanrenor_type", event);
		// The hang-up ends the call with an exit and not with the system error page.
		assertTrue(page.contains("<exit") && !page.contains("system error"), page);
	}
}
