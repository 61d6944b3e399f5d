/*
 * Turns a RunScript request into a microApp task. It maps the first component of the script ID to
 * a ScriptType and constructs the matching task class, passing itself so the task can reach the
 * grammar, custom grammar and property managers. When the request names no usable microApp, it
 * logs the error and builds a failed RunScriptResult. It sends that result through the IVR socket
 * client and message processor held in server global data, and stores the resulting response on
 * the call. init prepares both grammar managers, and shutdown stops only the custom grammar
 * manager.
 */
package com.cisco.cvp.ivr.microapp;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.callserver.client.event.ClientRunScriptRequestEvent;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.ged125.RunScriptRequest;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRMessageProcessor;
import com.cisco.cvp.ivr.IVRPropManager;
import com.cisco.cvp.ivr.IVRSocketClient;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.microapp.customgrammar.CustomGrammarMgr;
import com.cisco.cvp.ivr.microapp.grammar.GrammarFormatException;
import com.cisco.cvp.ivr.microapp.grammar.GrammarMgr;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.ServiceMgrUtils;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.PrintStream;

import javax.jms.JMSException;

public final class MicroAppMgr implements ILoggable {
    private static final String METHOD_CREATE_RUNSCRIPT_TASK = "createRunScriptTask";
    private static final String METHOD_HANDLE_MICROAPP_EXCEPTION = "handleMicroAppException";

    private ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
    private IVRPropManager _propMgr = IVRPropManager.getInstance();

    private GrammarMgr _grammarMgr = new GrammarMgr(_svcMgr);
    /**
     * Field initializers run in declaration order, so _svcMgr and _propMgr are already set when
     * these two managers are built from them.
     */
    private CustomGrammarMgr _customGrammarMgr = new CustomGrammarMgr(_svcMgr, _propMgr.getVideoLocalizerTimeoutMsecs());

    /**
     * The grammar manager is initialized first, so a GrammarFormatException from it leaves the
     * custom grammar manager uninitialized.
     */
    public void init() throws GrammarFormatException {
        _grammarMgr.init();
        _customGrammarMgr.init();
    }

    public void shutdown() {
        _customGrammarMgr.shutdown();
    }

    GrammarMgr getGrammarManager() {
        return _grammarMgr;
    }

    CustomGrammarMgr getCustomGrammarManager() {
        return _customGrammarMgr;
    }

    IVRPropManager getPropertyManager() {
        return _propMgr;
    }

    /**
     * Returns the new task, or null when the request was rejected. By then the failure has already
     * been reported, either as a sent RunScriptResult or as a trace.
     */
    public RunScriptTask createRunScriptTask(IVRCall call, ClientRunScriptRequestEvent event)
            throws JMSException {
        String METHOD_NAME = METHOD_CREATE_RUNSCRIPT_TASK;
        String scriptID = null;
        String callID = call.getCallId();
        String dnis = call.getDNIS();
        RunScriptRequest rsRequest = event.getMessage();

        try {
            ScriptType scriptType = null;

            scriptID = rsRequest.get_scriptID();
            if (scriptID != null) {
                // Only the first component of the script ID selects the microApp type. A null ID,
                // an empty array or a name for which getMicroAppName returns null all leave
                // scriptType null.
                String strArray[] = StringUtils.asArray(scriptID);
                if (strArray.length > 0) {
                    scriptType = ScriptType.getMicroAppName(strArray[0]);
                }
            }

            // CCG and CCS script IDs are treated as unknown microApps here.
            if (scriptType == ScriptType.CCG || scriptType == ScriptType.CCS) {
                scriptType = null;
            }

            if (scriptType == null) {
                if (scriptID == null) {
                    // A null ID is replaced so the error message shows '' rather than 'null'. The
                    // same empty value is later passed to the failed RunScriptResult.
                    scriptID = "";
                }

                throw new MicroAppFormatException(ErrCode.UNKNOWN_UAPP,
                     "Unknown MicroApp: '" + scriptID + "' specified in RunScript request");
            }

            RunScriptTask task = null;

            switch(scriptType) {
            case PM:
                task = new PlayMediaTask(this, scriptType, callID, dnis, event, call);
                break;
            case PD:
                task = new PlayDataTask(this, scriptType, callID, dnis, event, call);
                break;
            case GS:
                task = new GetSpeechTask(this, scriptType, callID, dnis, event, call);
                break;
            case M:
                task = new MenuTask(this, scriptType, callID, dnis, event, call);
                break;
            case GD:
                task = new GetDigitsTask(this, scriptType, callID, dnis, event, call);
                break;
            case CAP:
                task = new CaptureTask(this, scriptType, callID, dnis, event, call);
                break;
            // Any ScriptType other than the six handled above is rejected with the same
            // UNKNOWN_UAPP code as an unrecognised name.
            default:
                throw new MicroAppFormatException(ErrCode.UNKNOWN_UAPP, "MicroAppMgr: MicroAppTask for "
                        + scriptType + " is not implemented");
            }

            return task;
        } catch (MicroAppFormatException mafe) {
            long requestID = -999;
            // The invoke ID ties the failure result to the request it answers. A value of -999
            // counts as no request ID, in which case nothing is sent and only a trace is written.
            requestID = event.getMessage().getInvokeID();

            if (requestID != -999) {
                // The result is marked unsuccessful and carries the exception's error code, so the
                // caller of the script learns why it failed.
                RunScriptResult rsResult = new RunScriptResult(callID, false, mafe.getErrCode(),
                        dnis, null, requestID, scriptID, null, call.getCallLegID());

                handleMicroAppException(rsResult, mafe, call);
            } else {
                if (_svcMgr.willTrace(1L)) {
                    _svcMgr.trace("CALL", String.format(
                        "CALLGUID=%s MicroAppFormat Exception (No %s param found in message)%n%s",
                            callID, "requestid", Logging.stackTrace(mafe)), this, METHOD_NAME);
                }
            }

            // Both failure paths return null, so callers must treat null as already handled rather
            // than send a result themselves.
            return null;
        }
    }

    /**
     * Logs the microApp error and sends the given failed RunScriptResult for the call.
     */
    boolean handleMicroAppException(RunScriptResult rsResult, MicroAppFormatException mafe,
            IVRCall call) {
        String METHOD_NAME = METHOD_HANDLE_MICROAPP_EXCEPTION;

        // The error is logged unconditionally with the coded message. The full stack trace is
        // added only when willTrace(1L) is true.
        _svcMgr.error(CVPLogMessages.IVR_MICROAPP_FORMAT_ERROR, new Object[] {
            mafe.getMessage()
        });

        if (_svcMgr.willTrace(1L)) {
            _svcMgr.trace("CALL", String.format(
                "CALLGUID=%s MicroAppFormat Exception: %n%s",
                    rsResult.getCallId(), Logging.stackTrace(mafe)), this, METHOD_NAME);
        }

        try {
            // Both collaborators are looked up from global data on every call. A failed cast, or
            // any exception while sending or processing, is caught below and reported by returning
            // false.
            IVRMessageProcessor ivrMessageProcessor = (IVRMessageProcessor) LanrenorServerConfiguration.
                getGlobalData("ivrMessageProcessorInstance");
            IVRSocketClient client = (IVRSocketClient) LanrenorServerConfiguration.
                getGlobalData("ivrCommunicationClientInstance");

            IVREvent event = client.sendVxmlCallResult(rsResult, call);
            // The response and event are stored on the call only when both the send and the
            // processing produce a value. The method still returns true when either is null.
            if (event != null) {
                Response response = ivrMessageProcessor.processSocketMessage(
                        call.getHTTPResponse(), event, call);
                if (response != null) {
                    call.setResponse(response);
                    call.setIvrEvent(event);
                }
            }
            return true;
        } catch (Exception e) {
           _svcMgr.error(CVPLogMessages.IVR_PUBLISH_MESSAGE_EXCEPTION, new Object[] {
                "CALLGUID=" + rsResult.getCallId() + " DNIS=" + rsResult.getDNIS() +
                    " Failed in attempt to send RunScriptResult due to MicroAppFormatException" +
                    ServiceMgrUtils.getExceptionString(e)
            });
            return false;
        }
    }

    /**
     * Unlike handleMicroAppException, this only logs and traces. It sends no result and always
     * returns true.
     */
    boolean handleMicroAppTaskException(RunScriptResult rsResult, MicroAppTaskException mafe) {
        _svcMgr.error(CVPLogMessages.IVR_MICROAPP_TASK_ERROR, new Object[] {
            mafe.getMessage()
        });

        if (_svcMgr.willTrace(1L)) {
            _svcMgr.trace("CALL", String.format(
                "CALLGUID=%s MicroAppTask Exception: %n%s",
                    rsResult.getCallId(), Logging.stackTrace(mafe)), this,
                        "handleMicroAppTaskException");
        }

        return true;
    }

    @Override
    public void dump(PrintStream os, int level) {
        // Prints a header, then the custom grammar manager one indent level deeper. The grammar
        // manager is not included.
        Logging.indent(os, level); os.println("MicroAppManager");

        ++level;

        if (_customGrammarMgr != null) {
            _customGrammarMgr.dump(os, level);
        }
    }
}
