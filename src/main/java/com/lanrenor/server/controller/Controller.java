package com.lanrenor.server.controller;

import com.cisco.cvp.callserver.client.event.ClientRunScriptRequestEvent;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.ivr.CallResultHandler;
import com.cisco.cvp.ivr.DisconnectResponse;
import com.cisco.cvp.ivr.IOSVBClient;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRConstants;
import com.cisco.cvp.ivr.IVRMessageProcessor;
import com.cisco.cvp.ivr.IVRPropManager;
import com.cisco.cvp.ivr.IVRSocketClient;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.microapp.ScriptType;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.debugger.DebuggerManager;
import com.lanrenor.server.licensing.InitializationErrorPage;
import com.lanrenor.server.licensing.LicenseInfo;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.licensing.LicenseRuntimeException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.proxy.HoteventInterface;
import com.lanrenor.server.proxy.StartCallInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ExtraData;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.voiceElement.SubflowReturnElement;
import com.lanrenor.server.voiceElement.SubflowStartElement;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.VoiceElementResult;
import com.lanrenor.server.voiceElement.WebservicesElementBase;
import com.lanrenor.server.voicexml.VxmlInsertElement;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.FlowRoot;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.SubflowReturnElementConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet that every request of a voice browser reaches. It starts the
 * server, starts a call for a request that names an application, runs the
 * elements of the application's call flow until one of them answers with a
 * VoiceXML page, follows the exit states the browser posts back, and ends the
 * call. Requests of the call server's IVR micro-apps go to the IVR classes.
 */
public class Controller extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The parameter of a new call that names its application. */
	public static final String APPLICATION_PARAMETER = "application";

	private static final String ACTION_PARAMETER = "lanrenor_action";
	private static final String HOTLINK_PARAMETER = "lanrenor_hotlink";
	private static final String HOTEVENT_PARAMETER = "lanrenor_hotevent";
	private static final String SUBDIALOG_PARAMETER = "lanrenor_subdialog";
	/** The action of the root document's catches of VoiceXML events, with the event in lanrenor_type. */
	private static final String ERROR_ACTION = "error";
	private static final String HANGUP_ACTION = "hangup";
	private static final String DISCONNECT_ACTION = "custom_disconnect";
	private static final String TRANSFER_ACTION = "call_transfer";
	/**
	 * The action of the root document's catch of the event that a VoiceXML insert page rethrows, with
	 * lanrenor_type = the insert's own action + "|||" + its event + "^^^" + its message.
	 */
	private static final String INSERT_EVENT_ACTION = "vxml_event";

	private static final String LAST_EXCEPTION_ATTRIBUTE = "lanrenor_last_exception";
	private static final String UNCAUGHT_EXCEPTION_KEY = "lanrenor_uncaught_exception";
	private static final String ENDING_STATE_KEY = "isInEndingState";
	private static final String TIMEOUT_KEY = "lanrenorTimeout";
	/** The first request of a call that waits for a port, kept until the call gets one. */
	private static final String ON_HOLD_REQUEST_KEY = "lanrenor_on_hold_request";

	/** The source type of an element that a URI runs (CallFlow.Element.GENERIC_URI). */
	private static final int URI_SOURCE = 3;
	/** How often the TimeoutManager looks for calls that timed out. */
	private static final int TIMEOUT_LOOP_SECS = 1;
	/** The changes of a call reported to the global call loggers. */
	private static final int CALL_STARTED = 1;
	private static final int CALL_ENDED = 2;

	private static final String INVALID_APPLICATION_ERROR = "The request named no deployed application: ";
	private static final String SESSION_NULL_MESSAGE = "The call has ended.";
	private static final String APPLICATION_ERROR_MESSAGE = "An error has occurred.";

	/**
	 * The application server type: 1 for the servlet containers that keep
	 * resources under java:comp/env (Tomcat, Jetty).
	 */
	private static final int APP_SERVER = 1;

	/** Whether requests are answered with the initialization error page. */
	public static boolean showLicensePage = false;
	/** The error that stopped the server from starting. */
	public static String initErrorMsg = null;
	/** The IVR calls by the call id the voice browser sends. */
	public static final Map<String, IVRCall> sessionMapIVR = new ConcurrentHashMap<String, IVRCall>();

	/**
	 * Set before the rest of init, so getRootPath answers even when a later start-up step fails.
	 */
	private static String rootPath = null;
	/** Whether the server failed to start for another reason than its licence. */
	private static boolean initFailed = false;

	/** The elements made by getClassElement, by application configuration. */
	private static final Map<LanrenorServerConfiguration, Map<String, ElementBase>> classElements =
			new WeakHashMap<LanrenorServerConfiguration, Map<String, ElementBase>>();

	/**
	 * Starts the server: the global configuration, the licence and admin
	 * port, the applications, the timeouts and the IVR part.
	 */
	@Override
	public void init() throws ServletException {
		rootPath = getServletContext().getRealPath("/");
		try {
			DirectoryStructure dir = DirectoryStructure.getInstance();
			// The global configuration is loaded first: the steps after it read its settings, such
			// as convertOldApps.
			GlobalConfigLoader.setGlobalConfiguration(dir.getGlobalConfigPath() + File.separator + "global_config.xml");
			DebuggerManager.getInstance().startDebugMode();
			if (GlobalConfigLoader.convertOldApps) {
				SettingsConverter.doConverting = true;
				new SettingsConverter().start();
			}
			// A step that throws leaves every step after it undone.
			LicenseManager.getInstance();
			Admin.initializeGlobal();
			LanrenorServerConfiguration.initializeAll();
			TimeoutManager.getInstance().init(TIMEOUT_LOOP_SECS);
			TimeoutOnCallEndRunner.getInstance().init();
			LanrenorServerConfiguration.initializeIVRPropManager();
			LanrenorServerConfiguration.initializeVXMLManager();
			LanrenorServerConfiguration.initializeMicroAppMgr();
			LanrenorServerConfiguration.initializeIVRCommunicationClient();
			LanrenorServerConfiguration.initializeRestClient();
		} catch (LicenseRuntimeException e) {
			// A licence failure shows the licence page without a start-up error log; any other
			// failure is logged, and both block every request.
			showLicensePage = true;
			initErrorMsg = e.getMessage();
		} catch (Exception e) {
			initFailed = true;
			initErrorMsg = e.getMessage();
			StartUpErrorLog.logStartUpError(e, "The VXML Server could not start.", true);
		}
	}

	/**
	 * Stops what init started.
	 */
	@Override
	public void destroy() {
		// Only the debugger and licence steps are guarded, so an exception in an earlier step
		// skips the rest of the shutdown.
		TimeoutManager.getInstance().destroy();
		TimeoutOnCallEndRunner.getInstance().destroy();
		LanrenorServerConfiguration.destroyAllApps();
		LanrenorServerConfiguration.destroyGlobalLoggers();
		LanrenorServerConfiguration.closeCSSocket();
		LanrenorServerConfiguration.closeWxmRestClient();
		try {
			DebuggerManager.getInstance().stopDebugMode();
		} catch (Exception e) {
			// The debugger's connector is closed already
		}
		try {
			LicenseManager.getInstance().destroy();
		} catch (Exception e) {
			// The admin socket is closed or was never opened
		}
		LicenseInfo.getInstance().shutdown();
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Checked first, so after a failed start even IVR requests get the error page.
		if (showLicensePage || initFailed) {
			InitializationErrorPage.getInstance().print(req, resp);
			return;
		}
		// A CALL_ID parameter marks a micro-app request; these never touch the HTTP session.
		if (req.getParameter(IVRConstants.CALL_ID) != null) {
			serviceIVR(req, resp);
			return;
		}
		long requestStart = System.currentTimeMillis();
		// getSession(false) so that only startCall creates a session; a request with no session
		// and no application gets the session-null disconnect page.
		HttpSession session = req.getSession(false);
		ControllerData cd = session == null ? null : ControllerData.get(session);
		try {
			String rootDocApp = req.getParameter(DirectoryStructure.ROOT_DOC_PARAMETER);
			// A root document request is answered before any other check, even for a call that is
			// running or ending.
			if (rootDocApp != null) {
				sendRootDocument(req, resp, cd, rootDocApp);
			} else if (cd == null && req.getParameter(APPLICATION_PARAMETER) != null) {
				startCall(req, resp);
			} else if (cd == null) {
				VPreference pref = new VPreference(GlobalConfigLoader.globalDefaultBrowser, null);
				print(resp, null, handler(pref).sessionNullDisconnect(pref, SESSION_NULL_MESSAGE,
						new ExtraData(req, resp, null)));
			} else if (session.getAttribute(ON_HOLD_REQUEST_KEY) != null && session.getAttribute(ENDING_STATE_KEY) == null
					&& req.getParameter(ACTION_PARAMETER) == null) {
				// A held call whose on-hold page re-submits without lanrenor_action tries again
				// for a port; a hang-up while held goes to continueCall instead.
				cd.setCurrentThreadID();
				TimeoutManager.getInstance().resetStamp(session.getId(), cd.getSessionTimeout());
				connectCall(req, resp, cd);
			} else {
				continueCall(req, resp, cd);
			}
			// Looked up again so that elapsed time is logged only while the request still has a
			// session with controller data.
			session = req.getSession(false);
			if (session != null && ControllerData.get(session) != null) {
				EventFactory.handleElapsedTime(ControllerData.get(session), System.currentTimeMillis() - requestStart);
			}
		} catch (VException e) {
			// Page-building errors reach the container as a ServletException.
			throw new ServletException(e);
		}
	}

	/**
	 * Answers a voice browser that a call server drives through micro-apps:
	 * a new call is announced to the call server, whose run-script request
	 * becomes the first page; each result goes back to the call server,
	 * whose next request becomes the next page.
	 */
	private void serviceIVR(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		IVRMessageProcessor processor = (IVRMessageProcessor) LanrenorServerConfiguration
				.getGlobalData("ivrMessageProcessorInstance");
		String callId = req.getParameter(IVRConstants.CALL_ID);
		resp.setContentType("text/xml");
		try {
			IVRCall call = sessionMapIVR.get(callId);
			// CALL_NEW always makes a new IVRCall and replaces any earlier entry for the same call
			// id.
			if (IVRConstants.CALL_NEW.equals(req.getParameter(IVRConstants.MSG_TYPE))) {
				String recovery = req.getParameter(IVRConstants.RECOVERY_VXML);
				call = new IVRCall(new IOSVBClient("CVP-IVR", VBClient.ClientType.IOS, SvcMgrUtil.getSvcMgr(),
						IVRPropManager.getInstance()), callId, System.currentTimeMillis(),
						recovery == null ? IVRConstants.DEFAULT_RECOVERY_VXML : recovery);
				call.setDNIS(req.getParameter(IVRConstants.CALL_DNIS));
				call.setANI(req.getParameter(IVRConstants.CALL_ANI));
				call.setUUI(req.getParameter(IVRConstants.CALL_UUI));
				call.setCallLegID(req.getParameter(IVRConstants.CALL_LEGID));
				// Put before the call server is asked and taken out when it gives no event, so a
				// failed announcement leaves no entry.
				sessionMapIVR.put(callId, call);
				IVREvent event = ((IVRSocketClient) LanrenorServerConfiguration
						.getGlobalData("ivrCommunicationClientInstance")).sendCallNewRequest(req);
				if (event == null) {
					sessionMapIVR.remove(callId);
					processor.sendAckDisconnectCode(req, resp);
					return;
				}
				call.setHTTPResponse(resp);
				call.setIvrEvent(event);
				call.setOutBoundConnectionInfo(event.getConnectionInfo());
				Response response = processor.processSocketMessage(resp, event, call);
				// A null response keeps whatever response the call already had.
				if (response != null) {
					call.setResponse(response);
				}
			} else if (call == null) {
				processor.sendAckDisconnectCode(req, resp);
				return;
			} else {
				// Refreshes the browser's last access so that the cleaner thread keeps a call
				// still in use.
				call.getClient().updateLastAccessed();
				Response previous = call.getResponse();
				int result = new CallResultHandler().processRunScriptResult(resp, req, call);
				// A new response: a micro-app error has already answered with the call server's next page
				if (result == 2 && call.getResponse() == previous && !resp.isCommitted()) {
					processor.sendAckDisconnectCode(req, resp);
				}
			}
			// A disconnect ends the IVR call; later requests with its id get the disconnect
			// acknowledgement.
			if (call.getResponse() instanceof DisconnectResponse) {
				sessionMapIVR.remove(callId);
			}
		} catch (Exception e) {
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,
					new Object[] { processor.constructCallErrorMessage(req, e) });
			// An answer already committed cannot be replaced, so the error code goes out only when
			// nothing was sent.
			if (!resp.isCommitted()) {
				processor.processErrorCode(req, resp);
			}
		}
	}

	/**
	 * Starts a call of the application the request names.
	 */
	private void startCall(HttpServletRequest req, HttpServletResponse resp) throws IOException, VException {
		String appName = req.getParameter(APPLICATION_PARAMETER);
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(appName);
		// An unknown application gets an emergency disconnect and no session is created.
		if (asc == null) {
			EventFactory.handleGlobalInvalidRequest(INVALID_APPLICATION_ERROR + appName, req);
			VPreference pref = new VPreference(GlobalConfigLoader.globalDefaultBrowser, null);
			print(resp, null, handler(pref).emergencyDisconnect(pref, null, INVALID_APPLICATION_ERROR + appName,
					new ExtraData(req, resp, null)));
			return;
		}
		// The only place where a call's session is created.
		HttpSession session = req.getSession(true);
		ControllerData cd = new ControllerData(asc.getSettings(), req.getParameter(ControllerData.CALL_ANI),
				req.getParameter(ControllerData.CALL_DNIS), null, null, appName,
				req.getParameter(ControllerData.SOURCE_APPLICATION), req.getParameter(ControllerData.CALL_GUID_PARAMETER),
				null, asc.getAppId(), session);
		try {
			cd.setAppCalledAsSubdialog("true".equals(req.getParameter(SUBDIALOG_PARAMETER)));
			cd.setRequestEncoding(req.getCharacterEncoding());
			cd.setInsideApplication(true);
			// Registered before the admin check, so a suspended call too is timed by the
			// TimeoutManager.
			session.setAttribute(TIMEOUT_KEY, Integer.toString(cd.getSessionTimeout()));
			TimeoutManager.getInstance().addStamp(session.getId(), cd.getSessionTimeout());
			TimeoutManager.getInstance().addObserver(cd);
			asc.setInSession(session);
			asc.addActiveSession(session);

			// A suspended application answers with its suspended page and ends the session; the
			// call never starts.
			if (!Admin.newConnection(session)) {
				print(resp, cd, handler(cd.getPreference()).getSuspendedAppDocument(cd.getPreference(),
						cd.getDocumentEncoding(), cd.getDocumentLanguage(), cd.getSuspendedAudioFile(),
						cd.getSuspendedAudioMessage(), cd.suspendedAudioMessageContainsSSML(),
						new ExtraData(req, resp, cd)));
				endSession(cd);
				return;
			}
			// The first request is kept so the call starts with its parameters, however many
			// on-hold re-submits come before a port is free.
			session.setAttribute(ON_HOLD_REQUEST_KEY, new OnHoldCallRequestWrapper(req));
		} catch (Exception e) {
			sendError(req, resp, cd, e);
			return;
		}
		connectCall(req, resp, cd);
	}

	/**
	 * Lets a new call in when a port is free, and runs it with the parameters
	 * of its first request; else answers with the on-hold page, whose
	 * re-submit comes back here with the count of on-hold pages heard.
	 */
	private void connectCall(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws IOException, VException {
		HttpSession session = cd.getHttpSession();
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(cd);
		OnHoldCallRequestWrapper firstRequest = (OnHoldCallRequestWrapper) session.getAttribute(ON_HOLD_REQUEST_KEY);
		try {
			// No free port: the first on-hold page gets the count of held sessions and each
			// re-submit adds one to lanrenor_busy, e.g. 2 gives 3; a non-numeric value throws and
			// goes to sendError.
			if (!LicenseManager.getInstance().attemptNewConnection(session)) {
				String busy = req.getParameter(SpecialCaseHandler.BUSY_PARAMETER);
				print(resp, cd, handler(cd.getPreference()).getOnHoldDocument(cd.getPreference(),
						busy == null ? LicenseManager.getInstance().getOnHoldSessions() : Integer.parseInt(busy) + 1,
						rootDocURL(cd), getControllerURL(), cd.getDocumentEncoding(), cd.getDocumentLanguage(),
						cd.getInitialOnHoldAudioFile(), null, cd.getMainOnHoldAudioFile(), null,
						new ExtraData(req, resp, cd)));
				return;
			}
			// Removing the held request marks the call as started; onEndCall reads this attribute
			// to tell a held call from a running one.
			session.removeAttribute(ON_HOLD_REQUEST_KEY);
			cd.setPortsInUseAtCallStart();
			EventFactory.handleGlobalCallHistory(cd, CALL_STARTED, null, false);
			// Start events carry the first request's parameters, not those of the re-submit that
			// got the port.
			EventFactory.handleStartCall(cd, firstRequest.getHttpParameters());
			EventFactory.handleHttpRequest(cd, firstRequest);
			runOnStartCall(cd, asc, session);
			// The call begins in the main flow, which getCallFlow(null) returns.
			cd.setCurrentElement(asc.getCallFlow(null).getFirstElement());
		} catch (Exception e) {
			sendError(req, resp, cd, e);
			return;
		}
		// Outside the try because runElements answers its own errors.
		runElements(req, resp, cd, null);
	}

	/**
	 * Runs the application's on-start-call class or URI.
	 */
	private void runOnStartCall(ControllerData cd, LanrenorServerConfiguration asc, HttpSession session)
			throws Exception {
		String className = cd.getOnStartCallClass();
		String uri = cd.getOnStartCallURI();
		if (className != null) {
			// A class wins over a URI when both are set.
			StartCallInterface onStart = (StartCallInterface) asc.getClassLoader().loadClass(className)
					.getDeclaredConstructor().newInstance();
			onStart.onStartCall(cd.getCallStartAPI());
			EventFactory.handleOnCallStartEvent(cd, className);
		} else if (uri != null) {
			// A URI naming the RPC on-start-call endpoint goes through the RPC client, any other
			// through the plain HTTP one.
			if (uri.contains(HttpRpcOnStartCall.on_start_call)) {
				new HttpRpcOnStartCall(session, uri).init(cd.getOnStartCallBackground());
			} else {
				new HttpOnStartCall(session, uri, cd.getOnStartCallBackground());
			}
			EventFactory.handleOnCallStartEvent(cd, uri);
		}
	}

	/**
	 * Answers a request of a call that runs: a hang-up, a VoiceXML event, a
	 * hotlink, or the posted answers of the current element.
	 */
	private void continueCall(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws IOException, VException {
		HttpSession session = req.getSession(false);
		// Once the call is ending, every request gets the final response and no element runs.
		if (session.getAttribute(ENDING_STATE_KEY) != null) {
			print(resp, cd, handler(cd.getPreference()).finalResponse(cd.getPreference(), cd.getDocumentEncoding(),
					cd.getDocumentLanguage(), new ExtraData(req, resp, cd)));
			return;
		}
		// Marks this thread as the call's current one; an older request still running for the call
		// then stops with MultipleThreadException.
		cd.setCurrentThreadID();
		TimeoutManager.getInstance().resetStamp(session.getId(), cd.getSessionTimeout());
		EventFactory.handleHttpRequest(cd, req);
		String action = req.getParameter(ACTION_PARAMETER);
		// The error action carries its event in lanrenor_type; an insert page instead packs its
		// action, event and message there.
		String vxmlEvent = ERROR_ACTION.equals(action) ? req.getParameter(VXMLEventHandler.TYPE_PARAMETER) : null;
		String message = req.getParameter(VXMLEventHandler.MESSAGE_PARAMETER);
		String insertEvent = INSERT_EVENT_ACTION.equals(action) ? req.getParameter(VXMLEventHandler.TYPE_PARAMETER) : null;
		// Splits "action|||event^^^message", e.g. "menu|||error.badfetch^^^no file" gives action
		// menu, event error.badfetch, message "no file"; without "^^^" the message is null.
		if (insertEvent != null && insertEvent.contains("|||")) {
			int eventStart = insertEvent.indexOf("|||") + 3;
			int messageStart = insertEvent.indexOf("^^^", eventStart);
			action = insertEvent.substring(0, eventStart - 3);
			vxmlEvent = insertEvent.substring(eventStart, messageStart < 0 ? insertEvent.length() : messageStart);
			message = messageStart < 0 ? null : insertEvent.substring(messageStart + 3);
		}
		String exitState = null;
		try {
			// A transfer ends the call like a disconnect, with "disconnect" as how the call ended.
			if (HANGUP_ACTION.equals(action) || DISCONNECT_ACTION.equals(action) || TRANSFER_ACTION.equals(action)) {
				exitElement(cd, ElementExitEvent.ELEMENT_EXIT_HANGUP, null);
				onEndCall(cd, HANGUP_ACTION.equals(action) ? "hangup" : "disconnect", "normal", true);
				sendEndOfCall(req, resp, cd);
				return;
			}
			// Only the first that applies is handled: an event, then a hotlink, a hotevent, an
			// insert's results.
			if (vxmlEvent != null) {
				EventFactory.handleVXMLError(cd, cd.getCurrentElement(), vxmlEvent, message);
				VXMLEventHandler eventHandler = new VXMLEventHandler();
				String target = eventHandler.getHandlerExitState(req, action, vxmlEvent, message);
				if (target == null) {
					throw new LanrenorException("The VoiceXML event " + vxmlEvent + " has no handler.");
				}
				cd.setInsideVoiceElement(false);
				cd.setInsideVxmlInsertElement(false);
				// An event that the flow root handles jumps to the root's target element; one the
				// element handles becomes its exit state and the normal exit follows in
				// runElements.
				if (eventHandler.getReachedFlowRoot()) {
					cd.setCurrentElement(target);
				} else {
					exitState = target;
				}
			} else if (req.getParameter(HOTLINK_PARAMETER) != null) {
				String hotlink = req.getParameter(HOTLINK_PARAMETER);
				EventFactory.handleHotlink(cd, hotlink);
				exitElement(cd, ElementExitEvent.ELEMENT_EXIT_HOTLINK, hotlink);
				cd.setInsideVoiceElement(false);
				cd.setInsideVxmlInsertElement(false);
				// Hotlinks and hotevents always leave any subflow and go on in the main flow.
				cd.gotoMainFlow();
				cd.setCurrentElement(callFlow(cd).getNextElement(hotlink, CallFlow.HOTLINK));
			} else if (req.getParameter(HOTEVENT_PARAMETER) != null) {
				String hotevent = req.getParameter(HOTEVENT_PARAMETER);
				EventFactory.handleHotevent(cd, hotevent);
				exitElement(cd, ElementExitEvent.ELEMENT_EXIT_HOTEVENT, hotevent);
				cd.setInsideVoiceElement(false);
				cd.setInsideVxmlInsertElement(false);
				cd.gotoMainFlow();
				cd.setCurrentElement(callFlow(cd).getNextElement(hotevent, CallFlow.HOTEVENT));
			} else if (cd.isInsideVxmlInsertElement()) {
				// The names of the variables that the inserted document returned: sub.<name>
				StringBuilder names = new StringBuilder();
				// e.g. sub.a and sub.b give "a|b|", each name followed by a bar.
				for (String parameter : Collections.list(req.getParameterNames())) {
					if (parameter.startsWith("sub.")) {
						names.append(parameter.substring(4)).append('|');
					}
				}
				cd.getCurrentVxmlInsertElement().setNamelist(names.toString());
				exitState = cd.getCurrentVxmlInsertElement().parseResponse(req);
				cd.setInsideVxmlInsertElement(false);
			}
		} catch (Exception e) {
			sendError(req, resp, cd, e);
			return;
		}
		// With no event, hotlink or insert result the exit state stays null and the current
		// element runs again, which is how a voice element gets the browser's answers.
		runElements(req, resp, cd, exitState);
	}

	/**
	 * Runs the current element and those after it until one answers with a
	 * page, or the call flow ends.
	 *
	 * @param exitState The exit state of the current element when it has
	 *                  already run, null to run it.
	 */
	private void runElements(HttpServletRequest req, HttpServletResponse resp, ControllerData cd, String exitState)
			throws IOException, VException {
		HttpSession session = req.getSession(false);
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(session);
		try {
			// Each pass either runs the current element to an exit state or moves through a
			// subflow call or return without one.
			while (true) {
				String name = cd.getCurrentElement();
				CallFlow callFlow = callFlow(cd);
				if (exitState == null) {
					int type = callFlow.getType(name);
					// A voice element spans several requests; its enter event, timestamp and
					// breakpoint happen only on the first.
					if (!cd.isInsideVoiceElement()) {
						EventFactory.handleElementEnter(cd, name, cd.getCurrentSubflow());
						cd.setCurrentElementTime(Long.toString(System.currentTimeMillis()));
						DebuggerManager.getInstance().suspendAtBreakpoint(asc, cd);
					}
					ElementBase element = asc.getElementObject(cd.getCurrentSubflow(), name);
					switch (type) {
					case CallFlow.VOICE_ELEMENT:
						// A voice element with no configured object is made from its class, once
						// per configuration and subflow.
						if (element == null) {
							element = getClassElement(asc, cd, callFlow, callFlow.getVoiceElementClass(name));
						}
						cd.setInsideVoiceElement(true);
						VoiceElementResult result = ((VoiceElementBase) element).service(req, resp);
						// The element sent a page; it stays current and gets the browser's next
						// request.
						if (result.isVxmlToPrint()) {
							return;
						}
						cd.setInsideVoiceElement(false);
						exitState = result.getExitState();
						break;
					case CallFlow.VXML:
						VxmlInsertElement insert = new VxmlInsertElement(name, callFlow, cd);
						cd.setCurrentVxmlInsertElement(insert);
						cd.setInsideVxmlInsertElement(true);
						print(resp, cd, insert.createDocument(req, resp, cd.getPreference()));
						// The insert page answers this request; its results come back through
						// continueCall.
						return;
					case CallFlow.DECISION:
						exitState = runDecision(cd, callFlow, name, element, session);
						break;
					case CallFlow.ACTION:
					case CallFlow.THROW_ELEMENT:
						runAction(cd, callFlow, name, element, session);
						// Action and throw elements have the single exit state "done".
						exitState = "done";
						break;
					case CallFlow.WEBSERVICES:
						exitState = ((WebservicesElementBase) element).service(session);
						break;
					case CallFlow.SUBFLOW_START:
						((SubflowStartElement) element).service(session);
						exitState = "next";
						break;
					case CallFlow.SUBFLOW_CALL:
						((SubflowCallElement) element).service(session);
						// continue skips the exit and next-element steps; the next pass runs
						// whatever element is current then.
						continue;
					case CallFlow.SUBFLOW_RETURN:
						((SubflowReturnElement) element).service(session);
						exitElement(cd, ElementExitEvent.ELEMENT_EXIT_NORMAL, "done");
						// The frame gives back the calling subflow, the calling element that
						// receives the return values, and the element to go on with.
						SubflowFrame frame = cd.popSubflowFrame();
						cd.setCurrentSubflow(frame.getSubflowName());
						// The subflow's return values become element data of the calling element
						for (SubflowReturnElementConfig.ReturnVariable value : cd.getSubflowReturnValues().values()) {
							// A null return value is stored as an empty string.
							cd.setElementData(frame.getElementName(), value.getName(),
									value.getValue() == null ? "" : value.getValue(),
									SubflowStartElement.getElementDataType(value.getType()), false);
						}
						cd.setCurrentElement(frame.getNextElement());
						continue;
					default:
						throw new LanrenorException("The element " + name + " has an unknown type.");
					}
				}
				exitElement(cd, ElementExitEvent.ELEMENT_EXIT_NORMAL, exitState);
				// An exit state that the call flow does not list for the element is an error, not
				// the end of the call.
				if (!callFlow.isValidCallFlowBranch(name, exitState)) {
					throw new LanrenorException("The element " + name + " has no exit state " + exitState + ".");
				}
				String next = callFlow.getNextElement(name, exitState == null ? "next" : exitState);
				// Cleared so that the next element runs instead of taking this exit state.
				exitState = null;
				// No next element: the application completed the call.
				if (next == null) {
					onEndCall(cd, "app_session_complete", "normal", true);
					sendEndOfCall(req, resp, cd);
					return;
				}
				cd.setCurrentElement(next);
			}
		} catch (MultipleThreadException mte) {
			// A newer request of the call took it over: this one is dropped
		} catch (Throwable t) {
			// Throwable, so errors too get the call's error handling instead of reaching the
			// container.
			sendError(req, resp, cd, t);
		}
	}

	/**
	 * Makes, once for each application configuration, an element whose class
	 * is not among the configuration's element objects: one of the web
	 * application's own, such as the custom elements.
	 */
	private static ElementBase getClassElement(LanrenorServerConfiguration asc, ControllerData cd, CallFlow callFlow,
			String className) throws Exception {
		Map<String, ElementBase> elements;
		// The WeakHashMap is not thread-safe, so it is read under a lock; the maps it holds are
		// concurrent. Its weak keys drop a configuration's elements once the configuration is no
		// longer referenced.
		synchronized (classElements) {
			elements = classElements.computeIfAbsent(asc, config -> new ConcurrentHashMap<String, ElementBase>());
		}
		// The main flow's null subflow gives keys such as "null|com.x.Menu".
		String key = cd.getCurrentSubflow() + '|' + className;
		ElementBase element = elements.get(key);
		// Two threads that miss at once each make and init an element; the later put replaces the
		// earlier.
		if (element == null) {
			element = (ElementBase) asc.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
			element.init(callFlow, DirectoryStructure.getInstance(), asc.getAppName(),
					new LanrenorErrorHandler(asc.getAppName()), asc.getSettings().getDocLanguage());
			elements.put(key, element);
		}
		return element;
	}

	private String runDecision(ControllerData cd, CallFlow callFlow, String name, ElementBase element,
			HttpSession session) throws Exception {
		// A configured element object runs directly; else the source is a URI (URI_SOURCE) or a
		// class name.
		if (element != null) {
			return ((DecisionElementBase) element).service(session);
		}
		String source = callFlow.getDecisionSource(name, cd.getElementAPI());
		if (callFlow.getDecisionType(name) == URI_SOURCE) {
			return new HttpDecisionElement(source).doDecision(name, cd.getDecisionElementData());
		}
		DecisionElementBase decision = (DecisionElementBase) getClassElement(LanrenorServerConfiguration.get(session),
				cd, callFlow, source);
		return decision.service(session);
	}

	private void runAction(ControllerData cd, CallFlow callFlow, String name, ElementBase element,
			HttpSession session) throws Exception {
		if (element != null) {
			((ActionElementBase) element).service(session);
			return;
		}
		String source = callFlow.getActionSource(name, cd.getActionAPI());
		if (callFlow.getActionType(name) == URI_SOURCE) {
			new HttpActionElement(source).doAction(name, cd.getActionElementData());
			return;
		}
		ActionElementBase action = (ActionElementBase) getClassElement(LanrenorServerConfiguration.get(session), cd,
				callFlow, source);
		action.service(session);
	}

	/**
	 * Both histories grow together, so they stay the same length.
	 */
	private static void exitElement(ControllerData cd, int exitCondition, String exitState) {
		EventFactory.handleElementExit(cd, cd.getCurrentElement(), exitCondition, exitState);
		cd.addToElementHistory(cd.getCurrentElement());
		cd.addToExitStateHistory(exitState);
	}

	/**
	 * Answers an error of a call: the call flow's error element when it has
	 * one, else the application's error audio and the end of the call.
	 */
	private void sendError(HttpServletRequest req, HttpServletResponse resp, ControllerData cd, Throwable t)
			throws IOException, VException {
		EventFactory.handleSystemError(cd, t.getMessage() == null ? t.toString() : t.getMessage(), t);
		setLastException(req, t);
		// An exception that the element or its flow root handles goes on there
		Throwable cause = (t instanceof LanrenorException && t.getCause() != null) ? t.getCause() : t;
		// The cause inside a LanrenorException picks the handler; a ThrowableException is a custom
		// event, anything else a Java event.
		String type = (cause instanceof ThrowableException) ? FlowRoot.CUSTOM_EVENT : FlowRoot.JAVA_EVENT;
		cd.setInsideVoiceElement(false);
		try {
			// The element and its flow root, then each calling element up the subflow stack and its flow root
			while (true) {
				CallFlow callFlow = callFlow(cd);
				if (callFlow.hasEventHandler("", cd.getCurrentElement(), type, cause)) {
					runElements(req, resp, cd, callFlow.getExitStateName("", cd.getCurrentElement(), type, cause));
					return;
				}
				if (callFlow.getFlowRoot() != null && callFlow.getFlowRoot().hasEventHandler(type, cause)) {
					cd.setCurrentElement(callFlow.getFlowRoot().getExceptionStartElement(type, cause));
					runElements(req, resp, cd, null);
					return;
				}
				// Each pop drops a frame for good, so without a handler the error element is that
				// of the outermost flow reached.
				SubflowFrame frame = cd.popSubflowFrame();
				if (frame == null) {
					break;
				}
				cd.setCurrentSubflow(frame.getSubflowName());
				cd.setCurrentElement(frame.getElementName());
			}
		} catch (Exception e) {
			// No handler can be had: the error element or the error audio answer
		}
		String errorElement = callFlow(cd).getErrorElement();
		// The error element is tried once per call; an error inside it ends the call with the
		// error audio instead of looping.
		if (errorElement != null && !cd.triedErrorVoiceElement()) {
			cd.setTriedErrorVoiceElement(true);
			cd.setCurrentElement(errorElement);
			runElements(req, resp, cd, null);
			return;
		}
		// An error exit has no exit state.
		exitElement(cd, ElementExitEvent.ELEMENT_EXIT_ERROR, null);
		onEndCall(cd, "app_session_complete", "error", true);
		String message = cd.getErrorAudioMessage() == null ? APPLICATION_ERROR_MESSAGE : cd.getErrorAudioMessage();
		print(resp, cd, handler(cd.getPreference()).disconnect(cd.getPreference(), rootDocURL(cd), true,
				cd.getErrorAudioFile(), message, cd.errorAudioMessageContainsSSML(), cd.getDocumentEncoding(),
				cd.getDocumentLanguage(), new ExtraData(req, resp, cd)));
	}

	/**
	 * Answers the request that ended the call: the VoiceXML the on-end-call
	 * class or URI gave, else the plug-in's final response.
	 */
	private void sendEndOfCall(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws IOException, VException {
		// A raw XML string from the end-call API goes out as it is, before any VMain response and
		// without the HTTP response event.
		if (cd.getCustomVxmlResponseXMLAPI() != null) {
			resp.setContentType("text/xml; charset=UTF-8");
			resp.getWriter().print(cd.getCustomVxmlResponseXMLAPI());
			return;
		}
		VMain custom = cd.getCustomVxmlResponse();
		print(resp, cd, custom != null ? custom : handler(cd.getPreference()).finalResponse(cd.getPreference(),
				cd.getDocumentEncoding(), cd.getDocumentLanguage(), new ExtraData(req, resp, cd)));
	}

	private void sendRootDocument(HttpServletRequest req, HttpServletResponse resp, ControllerData cd, String appName)
			throws IOException, VException {
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(appName);
		// A root document request without call data or with an unknown application gets 404.
		if (cd == null || asc == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		VPreference pref = cd.getPreference();
		ExtraData extra = new ExtraData(req, resp, cd);
		handler(pref).setRootDocResponseHeaders(resp, pref.getBrowserType());
		// The document that a VoiceXML insert calls gets the insert's inputs
		if (cd.isInsideVxmlInsertElement()) {
			print(resp, cd, handler(pref).getVxmlInsertRootDocument(pref, cd.getDocumentEncoding(),
					cd.getDocumentLanguage(), cd.getRootDocumentProperties(), cd.getRootDocumentVariables(),
					cd.getRootDocumentJavascripts(), cd.getCurrentVxmlInsertElement().getInputs(), extra));
			return;
		}
		VMain vxml = handler(pref).getRootDocument(pref, req.getParameter("lanrenor_busy"), getControllerURL(),
				cd.getDocumentEncoding(), cd.getDocumentLanguage(), cd.getRootDocumentProperties(),
				cd.getRootDocumentVariables(), cd.getRootDocumentJavascripts(), extra);
		// Hotlinks and hotevents come from the main flow only.
		CallFlow callFlow = asc.getCallFlow(null);
		try {
			for (String hotlink : callFlow.getAllHotlinkNames()) {
				handler(pref).addHotlink(vxml, hotlink, callFlow.getHotlinkEvent(hotlink),
						callFlow.getSpeechInlineGrammar(hotlink), callFlow.getKeypadInlineGrammar(hotlink),
						callFlow.getSpeechExternalGrammar(hotlink), callFlow.getKeypadExternalGrammar(hotlink),
						rootDocURL(cd), getControllerURL(), extra, false);
			}
			for (String hotevent : callFlow.getAllHoteventNames()) {
				String className = callFlow.getHoteventClassName(hotevent);
				// A hotevent class is instantiated anew for each root document.
				handler(pref).addHotevent(vxml, hotevent, callFlow.getHoteventEvent(hotevent),
						callFlow.isHoteventLink(hotevent), className == null ? null : (HoteventInterface) asc
								.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance(),
						getControllerURL(), extra);
			}
		} catch (ReflectiveOperationException | LanrenorException e) {
			throw new VException(e.getMessage());
		}
		print(resp, cd, vxml);
	}

	/**
	 * Ends a call: marks it as ending, runs the application's on-end-call
	 * class or URI, logs the end, keeps its record in the user management
	 * database, and lets the session be invalidated after the global delay.
	 *
	 * @param fromRequest true when the call ends while its request is
	 *                    answered; false when it timed out, and the on-end-call
	 *                    class runs in the background.
	 */
	public static void onEndCall(ControllerData cd, String howCallEnded, String result, boolean fromRequest) {
		HttpSession session = cd.getHttpSession();
		// Runs at most once per call: the ending flag set below makes later calls return here.
		if (session.getAttribute(ENDING_STATE_KEY) != null) {
			return;
		}
		if (session.getAttribute(ON_HOLD_REQUEST_KEY) != null) {
			// A held call never started: it is only ended
			endSession(cd);
			return;
		}
		// Set before the on-end-call runs, so a request arriving meanwhile gets only the final
		// response.
		session.setAttribute(ENDING_STATE_KEY, Boolean.TRUE);
		cd.setHowCallEnded(howCallEnded, result);
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(cd);
		String className = cd.getOnEndCallClass();
		String uri = cd.getOnEndCallURI();
		try {
			if (className != null) {
				EndCallInterface onEnd = (EndCallInterface) asc.getClassLoader().loadClass(className)
						.getDeclaredConstructor().newInstance();
				if (fromRequest) {
					runOnEndCall(onEnd, cd);
				} else {
					TimeoutOnCallEndRunner.getInstance().runAsyncOnEndCallTask(onEnd, cd);
				}
				EventFactory.handleOnCallEndEvent(cd, className);
			} else if (uri != null) {
				if (uri.contains(HttpRpcOnEndCall.on_end_call)) {
					new HttpRpcOnEndCall(uri).onEndCall(cd);
				} else {
					new HttpOnEndCall(uri, session).onEndCall(cd);
				}
				EventFactory.handleOnCallEndEvent(cd, uri);
			}
		} catch (Exception e) {
			// An on-end-call failure is logged; the end events, call record and session end still
			// follow.
			EventFactory.handleSystemError(cd, "The on-end-call of the application failed.", e);
		}
		EventFactory.handleEndCall(cd, howCallEnded, result);
		EventFactory.handleGlobalCallHistory(cd, CALL_ENDED, null, false);
		if (cd.userManagementExists()) {
			try {
				UserManagementLoggerAPI.addCallRecord(asc, cd);
			} catch (LanrenorException e) {
				EventFactory.handleSystemError(cd, "The call record could not be kept.", e);
			}
		}
		endSession(cd);
	}

	/**
	 * Lets the TimeoutManager invalidate the call's session after the
	 * global session invalidation delay.
	 */
	private static void endSession(ControllerData cd) {
		// Sets the ending flag itself for the held and suspended calls that never pass
		// onEndCall's.
		cd.getHttpSession().setAttribute(ENDING_STATE_KEY, Boolean.TRUE);
		LanrenorServerConfiguration.get(cd).removeActiveSession(cd.getHttpSession());
		TimeoutManager.getInstance().resetStamp(cd.getHttpSessionId(), GlobalConfigLoader.sessionInvalidationDelay,
				true);
	}

	/**
	 * Runs the application's on-end-call class.
	 */
	static void runOnEndCall(EndCallInterface endInterface, ControllerData cd) throws LanrenorException {
		endInterface.onEndCall(cd.getCallEndAPI());
	}

	public static void invalidateSession(HttpSession session) {
		session.invalidate();
	}

	/**
	 * Makes the voice browser start a new session with its next request.
	 */
	public static void resetJSessionID(HttpServletRequest req, HttpServletResponse resp) {
		// An empty cookie with max age 0 on the context path makes the browser drop its session
		// id; an empty context path becomes "/".
		Cookie cookie = new Cookie("JSESSIONID", "");
		cookie.setMaxAge(0);
		cookie.setPath(req.getContextPath().isEmpty() ? "/" : req.getContextPath());
		resp.addCookie(cookie);
	}

	/**
	 * Remembers the exception that the current request met, for the error
	 * handling of the request.
	 */
	static void setLastException(HttpServletRequest req, Throwable exception) {
		// Kept on the request and, when the call has data, as scratch data until
		// clearUncaughtException.
		req.setAttribute(LAST_EXCEPTION_ATTRIBUTE, exception);
		ControllerData cd = req.getSession(false) == null ? null : ControllerData.get(req.getSession(false));
		if (cd != null) {
			cd.setScratchData(UNCAUGHT_EXCEPTION_KEY, exception);
		}
	}

	/**
	 * Forgets the call's uncaught exception once a handler took it.
	 */
	static void clearUncaughtException(ControllerData cd) {
		cd.removeScratchData(UNCAUGHT_EXCEPTION_KEY);
	}

	/**
	 * @return The real path of the deployed web application.
	 */
	public static String getRootPath() {
		return rootPath;
	}

	public static int getAppServer() {
		return APP_SERVER;
	}

	/**
	 * @return The id of the script the call server last asked the IVR call
	 *         to run, "" when there is none.
	 */
	public static String getScript(IVRCall call) {
		IVREvent event = call.getIvrEvent();
		if (event != null && event.getMessage() instanceof ClientRunScriptRequestEvent) {
			String script = ((ClientRunScriptRequestEvent) event.getMessage()).getMessage().get_scriptID();
			return script == null ? "" : script;
		}
		return "";
	}

	/**
	 * @return The micro-app that a script id names, as MicroAppMgr reads it.
	 */
	public static ScriptType getScriptType(String scriptId) {
		// Only the first element of the script id's array names the micro-app.
		return ScriptType.getMicroAppName(StringUtils.asArray(scriptId)[0]);
	}

	private static String getControllerURL() {
		return DirectoryStructure.getInstance().getControllerURL();
	}

	private static String rootDocURL(ControllerData cd) {
		return DirectoryStructure.getInstance().getRootDocURL(cd.getApplicationName(), cd.getSessionId(),
				cd.getPreference().getBrowserType());
	}

	private static CallFlow callFlow(ControllerData cd) {
		return LanrenorServerConfiguration.get(cd).getCallFlow(cd.getCurrentSubflow());
	}

	private static SpecialCaseHandler handler(VPreference pref) {
		return PluginManager.getInstance().getPlugin(pref.getBrowserType()).getSpecialCaseHandler();
	}

	/**
	 * Sends a page that the server built itself.
	 */
	private static void print(HttpServletResponse resp, ControllerData cd, VMain vxml) throws IOException, VException {
		// Without call data or a document encoding the page is sent as UTF-8.
		String encoding = cd == null ? null : cd.getDocumentEncoding();
		resp.setContentType("text/xml; charset=" + (encoding == null ? "UTF-8" : encoding));
		if (cd != null) {
			EventFactory.handleHttpResponse(cd, resp, vxml);
		}
		PrintWriter out = resp.getWriter();
		vxml.print(out);
		// The writer is closed, so nothing more can be written to this response.
		out.close();
	}
}
