/*
 * Turns an event reported by the voice browser into the name of the exit state the call flow
 * should follow next. getHandlerExitState first records the event as the request's last exception.
 * It then looks for a handler on the current element of the current subflow, and failing that
 * calls getEventHandlerAtFlowRoot to check flow roots and walk back up the subflow call stack. All
 * lookups read the current element and subflow from the session's ControllerData, and that walk
 * rewrites both values as frames are popped.
 */
package com.lanrenor.server.controller;

import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.voiceElement.VxmlEventException;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ExitStateNotFoundException;
import com.lanrenor.server.xml.FlowRoot;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class VXMLEventHandler {

    public static final String TYPE_PARAMETER = "lanrenor_type";
    public static final String MESSAGE_PARAMETER = "lanrenor_message";

    private static final String VXML_EVENT_TYPE = "VXML Event";
    private static final String TRANSFER_EVENT = "call_transfer";
    private static final String DISCONNECT_EVENT = "custom_disconnect";
    private static final String ERROR_BADFETCH_WITH_PREFIX = "com.lanrenor.error.badfetch";
    private static final String ERROR_BADFETCH = "error.badfetch";
    private static final String SUBDIALOG_PARAMETER_VALUE = "true";

    /**
     * Set true once a handler is found on a flow root. Nothing in this class resets it, so it
     * stays true for the rest of this instance's life.
     */
    private boolean reachedFlowRoot = false;

    public String getHandlerExitState(HttpServletRequest req, String action, String vxmlEvent, String vxmlmsg)
            throws ExitStateNotFoundException, Exception {
        // Stored as the request's last exception before any lookup, so the event is recorded even
        // when no handler exists or the action is a disconnect or transfer.
        ThrowableException tException = new ThrowableException(VXML_EVENT_TYPE, vxmlEvent, vxmlmsg, null);
        Controller.setLastException(req, tException);
        VxmlEventException exception = new VxmlEventException(vxmlEvent);
        String theExitState = null;
        HttpSession session = req.getSession(false);
        ControllerData contData = ControllerData.get(session);
        // For an action containing either marker no handler is sought and null is returned; null
        // is also the result when no level of the flow has a handler.
        if (!(action.contains(DISCONNECT_EVENT)) && !(action.contains(TRANSFER_EVENT))) {
            // A handler on the current element takes priority; the flow-root chain is searched
            // only when the current element has none.
            if (hasEventHandler(req, VXML_EVENT_TYPE, exception)) {
                // The uncaught exception is cleared only on this element-handler path; the
                // flow-root path leaves it as it was.
                Controller.clearUncaughtException(contData);
                theExitState = getExceptionStartElement(req, VXML_EVENT_TYPE, exception);
            } else {
                theExitState = getEventHandlerAtFlowRoot(req, tException.getType(), exception);
            }

        }
        return theExitState;
    }

    private String getCurrentElementName(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        ControllerData cd = ControllerData.get(session);
        return cd.getCurrentElement();
    }

    /**
     * Passes an empty subflow name, whereas the walk in getEventHandlerAtFlowRoot passes the
     * subflow name from the popped frame.
     */
    private boolean hasEventHandler(HttpServletRequest req, String eventType, Throwable exception) {
        CallFlow callFlow = getCurrentCallFlow(req);
        String elementName = getCurrentElementName(req);
        return callFlow.hasEventHandler("", elementName, eventType, exception);
    }

    private String getExceptionStartElement(HttpServletRequest req, String eventType, Throwable exception)
            throws ExitStateNotFoundException {
        CallFlow callFlow = getCurrentCallFlow(req);
        String elementName = getCurrentElementName(req);
        return callFlow.getExitStateName("", elementName, eventType, exception);
    }

    /**
     * Resolves the call flow for whichever subflow ControllerData currently names, so it reflects
     * any subflow restored by an earlier frame pop.
     */
    private CallFlow getCurrentCallFlow(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
        ControllerData cd = ControllerData.get(session);
        return (serverConfig.getCallFlow(cd.getCurrentSubflow()));
    }

    protected boolean getReachedFlowRoot() {
        return reachedFlowRoot;
    }

    private FlowRoot getElementFlowRoot(HttpServletRequest req) {
        CallFlow callFlow = getCurrentCallFlow(req);
        return callFlow.getFlowRoot();
    }

    /**
     * Steps up the subflow hierarchy searching for event handlers. If the current flow root has no handler
     * for the given exception, subflow frames are popped and the calling elements and their flow roots are
     * checked in turn. If an event handler exists, the exit state for it is returned.
     */
    private String getEventHandlerAtFlowRoot(HttpServletRequest req, String eventType, Throwable exception)
            throws Exception {
        String theExitState = null;
        LanrenorServerConfiguration serverConfig = null;
        FlowRoot flowRoot = getElementFlowRoot(req);
        SubflowFrame sfFrame = null;
        HttpSession session = req.getSession(false);
        serverConfig = LanrenorServerConfiguration.get(session);
        ControllerData contData = ControllerData.get(session);
        // The loop ends when a handler is found, or when the subflow stack is empty, because a
        // null pop leaves flowRoot null.
        while (flowRoot != null) {
            if (flowRoot.hasEventHandler(eventType, exception)) {
                // Only this branch sets the flag; a match on a calling element returns without
                // setting it.
                reachedFlowRoot = true;
                theExitState = flowRoot.getExceptionStartElement(eventType, exception);
                break;
            } else {
                flowRoot = null;
                // Popping is permanent. The frame is removed and the current element and subflow
                // are rewound to the caller even if no handler is found there.
                sfFrame = contData.popSubflowFrame();
                if (sfFrame != null) {
                    CallFlow subFlow = serverConfig.getCallFlow(sfFrame.getSubflowName());
                    String callSubflowElementName = sfFrame.getElementName();
                    contData.setCurrentElement(sfFrame.getElementName());
                    contData.setCurrentSubflow(sfFrame.getSubflowName());
                    // For example, suppose main-flow element X called subflow A and A's root has
                    // no handler. The popped frame names X and the main flow, so X's handler is
                    // used if it has one; otherwise the main flow's root is tried on the next
                    // pass.
                    if (subFlow.hasEventHandler(sfFrame.getSubflowName(), callSubflowElementName, eventType, exception)) {
                        theExitState = subFlow.getExitStateName(sfFrame.getSubflowName(), callSubflowElementName, eventType,
                                exception);
                        break;
                    } else {
                        flowRoot = subFlow.getFlowRoot();
                    }
                }
            }
        }
        return theExitState;
    }
}
