package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.DebuggerManager;
import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;
import com.lanrenor.server.xml.CallFlow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

/**
 * BreakpointStateManager manages the breakpoint debugger state machine.
 * It keeps the state of the last suspended node and the next suspendable
 * elements.
 * This class holds the user's last action (Resume, Step over, Step into
 * and Step return), and supports toggling and listing breakpoints.
 *
 */
public class BreakpointStateManager {

    /**
     * Request parameter read by handleSkipAllBreakPoints.
     */
    public static final String SKIP_ALL_BREAKPOINTS = "skipAllBreakpoints";

    /**
     * Stepping mode of the last resume action.
     */
    public enum STEP { INTO, OVER, RETURN, RESUME }
    /**
     * Under RESUME, only set breakpoints stop a call.
     */
    private STEP stepType = STEP.RESUME;
    private static BreakpointStateManager manager = null;
    /**
     * Next suspendable element(s) which serves as a criteria to track with
     * stepping over the subflows.
     */
    Deque<Map<String, String>> nextSuspendableReturnElementStack =
        new ArrayDeque<Map<String, String>>();
    /**
     * Both fields stay "" until the first suspension.
     */
    private String currentSuspendedSubflow = "";
    private String currentSuspendedElement = "";
    /**
     * This holds a current suspendable element.
     */
    private Map<String, String> nextSuspendableElement = null;
    private LanrenorServerConfiguration serverConfig = null;
    /**
     * Skips only the set breakpoints. Step stops still happen.
     */
    private boolean skipAllBreakpoints = false;

    /**
     * A single instance, so the step state and the return stack are shared by all applications and
     * calls.
     */
    public static synchronized BreakpointStateManager getInstance() {
        if (manager == null) {
            manager = new BreakpointStateManager();
        }
        return manager;
    }

    private BreakpointStateManager() {
    }

    /**
     * Handles polling request.
     * Checks the execution state of the application and computes the
     * encounter breakpoint details, if any.
     */
    public String handlePoll() {
        // When a call is suspended, this list is replaced by the element details, so status comes
        // last: applicationName, subflowName, elementName, status.
        List<Parameter> returnParamList = new ArrayList<Parameter>();
        Parameter statusParam = new Parameter();
        statusParam.setName("status");
        if (DebuggerManager.getInstance().isSuspended()){
            statusParam.setValue("suspended");
            returnParamList = getCurrentElementDetails();
        }
        else{
            statusParam.setValue("running");
        }
        returnParamList.add(statusParam);
        Response response = new Response();
        response.setParameters(returnParamList);
        return response.create();
    }

    /**
     * Execute set and unset breakpoint.
     */
    public boolean handleToggleBreakpoint(Request request) {
        boolean success = false;
        List<Breakpoint> breakpoints = request.getBreakpoints();
        if ( breakpoints == null || breakpoints.size() == 0) {
            return success;
        }
        // The result reflects only the last breakpoint toggled. An unknown application or flow
        // leaves the result of the previous breakpoint unchanged.
        for (Breakpoint bpr : breakpoints) {
            LanrenorServerConfiguration asc = LanrenorServerConfiguration
                    .get(bpr.getApplicationName());
            if (asc == null) {
                continue;
            }
            CallFlow callFlow = asc.getCallFlow(getSubflowName(bpr));
            if (callFlow == null) {
                continue;
            }
            success = _toggleBreakpoint(request.getCommand(), bpr, callFlow);
        }
        return success;
    }

    /**
     * Lists breakpoints of the main call flow.
     * This method also extracts call flow from the asc.
     * The call flow contains and maintains breakpoints.
     * @param request
     *            Request
     * @return Response.create()
     *            Response
     *         null - if false.
     */
    public String handleListBreakpoint(Request request) {
        Response response = new Response();
        LanrenorServerConfiguration asc = LanrenorServerConfiguration
                .get(request.getParameterValue("applicationName"));
        if (asc == null) {
            return null;
        }
        CallFlow callFlow = asc.getCallFlow(null);
        if (callFlow == null) {
            return null;
        }
        HashMap<String, Breakpoint> breakpoints = callFlow.getBreakpoints();
        if (breakpoints == null) {
            return null;
        }
        List<Breakpoint> bpList =
            new ArrayList<Breakpoint>(breakpoints.values());
        response.setBreakpoints(bpList);
        return response.create();
    }

    /**
     * Resumes thread execution.
     */
    public boolean handleResumeBreakpoint() {
        // RESUME never stops in shouldSuspend, so clearing the target leaves only breakpoints to
        // stop the call.
        stepType = STEP.RESUME;
        nextSuspendableElement = null;
        DebuggerManager.getInstance().resumeThreadExecution();
        return true;
    }

    /**
     * Resumes thread execution with step-over actions.
     */
    public boolean handleResumeStepOver()  {
        stepType = STEP.OVER;
        // At a subflow call, the enter step has already pushed the element that follows the call.
        // That element becomes the target, so the call runs through the subflow without stopping.
        // Away from a call, a null target stops the call at the next element checked.
        if (isSubflowCall()) {
            try {
                // ArrayDeque.peek returns null on an empty stack, and a null target stops the call
                // at the next element.
                nextSuspendableElement = nextSuspendableReturnElementStack
                    .peek();
            } catch(NoSuchElementException noE) {
                //No element to step over.
            }
        } else {
            nextSuspendableElement = null;
        }
        DebuggerManager.getInstance().resumeThreadExecution();
        return true;
    }

    /**
     * Resumes thread execution with step-into actions.
     */
    public boolean handleResumeStepInto() {
        // INTO stops at the very next element checked, including one inside a subflow.
        stepType = STEP.INTO;
        nextSuspendableElement = null;
        DebuggerManager.getInstance().resumeThreadExecution();
        return true;
    }

    /**
     * Resumes thread execution with step-return actions.
     *
     */
    public boolean handleResumeStepReturn() {
        stepType = STEP.RETURN;
        try {
            // At a subflow call, the entry just pushed for that call is dropped first, so the
            // target is the return point of the enclosing subflow. If the stack is empty, pop
            // throws and the previous target is kept.
            if (isSubflowCall()) {
                nextSuspendableReturnElementStack.pop();
            }
            // The top entry is the element after the innermost subflow call, so the call stops
            // once it is back in the calling flow.
            nextSuspendableElement =
                nextSuspendableReturnElementStack.peek();
        } catch(NoSuchElementException noE) {
            //No element to return to.
        }
        DebuggerManager.getInstance().resumeThreadExecution();
        return true;
    }

    /**
     * Handler to skip all set (or pre-defined) breakpoints.
     */
    public boolean handleSkipAllBreakPoints(Request request) {
        // Boolean.valueOf treats anything but "true" (in any case) as false, a missing parameter
        // included, and that turns skipping off.
        setSkipAllBreakPoints(Boolean.valueOf(request
                .getParameterValue(SKIP_ALL_BREAKPOINTS)));
        return true;
    }

    /**
     * Used to provide skip all breakpoint command result.
     */
    public boolean isSkipAllBreakPoints() {
        return skipAllBreakpoints;
    }

    /**
     * Sets skip all breakpoints true/false.
     * @param skipAllBreakPoints
     *              whether all breakpoints are skipped
     */
    private void setSkipAllBreakPoints(boolean skipAllBreakPoints) {
        this.skipAllBreakpoints = skipAllBreakPoints;
    }

    /**
     * Enables/Disables respective loggers.
     */
    public boolean handleDebugPreferences(Request request) {
        String actLoggerVal = request.getParameterValue("activityLogger");
        String errLoggerVal = request.getParameterValue("errorLogger");
        String dbgLoggerVal = request.getParameterValue("debugLogger");
        // A missing or non-"true" value passes false for that logger.
        Boolean enableConsoleLogActLogger =Boolean.parseBoolean(actLoggerVal);
        Boolean enableConsoleLogErrLogger =Boolean.parseBoolean(errLoggerVal);
        Boolean enableConsoleLogDbgLogger =Boolean.parseBoolean(dbgLoggerVal);
        List<LanrenorServerConfiguration> list =
            LanrenorServerConfiguration.getAllAppHandles();
        for (int i = 0; i < list.size(); i++) {
            LanrenorServerConfiguration asr = (LanrenorServerConfiguration) list.get(i);
            asr.updateLoggerConfig(enableConsoleLogActLogger,
                    enableConsoleLogErrLogger, enableConsoleLogDbgLogger);
        }
        return true;
    }

    /**
     * Return should suspend or not.
     * @param serverConfig
     *          ServerConfiguration
     * @param subflowName
     *          Subflow name.
     * @param elementName
     *          Element name residing within subflow.
     * @return true, if suspend is needed.
     * @throws LanrenorException
     *             Exception.
     */
    public boolean shouldSuspend(LanrenorServerConfiguration serverConfig,
            String subflowName, String elementName) throws LanrenorException {
        boolean suspend = false;
        // getInstance() is this same instance.
        switch(getInstance().getStepType()) {
        case INTO:
            suspend = true;
            break;
        case OVER:
        case RETURN:
            // OVER and RETURN stop only at the target element, or at any element when no target is
            // set.
            suspend = isNextSuspendableElement(subflowName, elementName);
            break;
        default:
            suspend = false;
            break;
        }
        return suspend;
    }

    /**
     * Sets the current suspended node.
     * @param serverConfig
     *            ServerConfiguration
     * @param subflowName
     *            String
     * @param elementName
     *            String
     */
    public void setCurrentSuspendedNode(
            LanrenorServerConfiguration serverConfig,
            String subflowName, String elementName) {
        this.serverConfig = serverConfig;
        this.currentSuspendedSubflow = subflowName;
        this.currentSuspendedElement = elementName;
    }

    /**
     * 
     * Stores the next return element when we are entering into the subflow.
     * @param serverConfig
     *            ServerConfiguration
     * @param subflowName
     *            String
     * @param elementName
     *            String
     * @throws LanrenorException
     *             Exception
     */
    public void updateSubflowEnterState(
            LanrenorServerConfiguration serverConfig,
            String subflowName, String elementName) throws LanrenorException {
        // Runs for every element checked in debug mode, so each subflow call passed pushes one
        // entry, whatever the step mode.
        int nodeType = serverConfig.getCallFlow(subflowName).getType(elementName);
        // 10 is the node type of a subflow call
        if(nodeType == 10) {
            // The call's "next" exit is where the calling flow resumes. For example, call A in the
            // main flow with next B pushes {"B": ""}.
            String nextReturnElement = serverConfig.getCallFlow(subflowName)
                    .getNextElement(elementName, "next");
            BreakpointStateManager.getInstance().setNextReturnElement(
                    nextReturnElement, subflowName);
        }
    }

    /**
     * On subflow exit we are removing next suspendable element from stack for
     * supporting debug session step-return.
     * @param serverConfig
     *            ServerConfiguration
     * @param subflowName
     *            String
     * @param elementName
     *            String
     * @throws LanrenorException
     *             Exception
     */
    public void updateSubflowExitState(LanrenorServerConfiguration serverConfig,
            String subflowName, String elementName) throws LanrenorException {
        // Reaching the recorded return element means the subflow has returned, so its entry is
        // dropped.
        if(BreakpointStateManager.getInstance()
                .isNextReturnElement(subflowName, elementName)) {
            BreakpointStateManager.getInstance().removeNextReturnElement();
        }
    }

    /**
     * Return true whether the node element is same or next to return.
     *
     * @param subflowName
     *            String
     * @param element
     *            String
     * @return boolean
     */
    private boolean isNextReturnElement(String subflowName, String element) {
        // Only the top entry is checked, so nested subflows are popped innermost first. The
        // subflow name is matched with StringUtils.contains, not equality.
        Map<String, String> entry = nextSuspendableReturnElementStack.peekFirst();
        return (entry != null && entry.containsKey(element) && StringUtils
                .contains(entry.get(element), subflowName)) ? true
                : false;
    }

    /**
     * Removes next return element.
     */
    private void removeNextReturnElement() {
        // An empty stack makes pop throw, and the catch turns that into a no-op.
        try {
            nextSuspendableReturnElementStack.pop();
        } catch(NoSuchElementException noE) {
            //No element to pop.
        }
    }

    /**
     * Puts next return element for valid subflow.
     * @param nextSuspendableReturnElement
     *            The next node element returning to.
     * @param subflowName
     *            The sublow name owning the element.
     */
    private void setNextReturnElement(String nextSuspendableReturnElement,
            String subflowName) {
        // A one-entry map of the element after the call to the flow holding the call, pushed so
        // that the innermost call is on top.
        Map<String, String> entry = new HashMap<String, String>();
        entry.put(nextSuspendableReturnElement, subflowName);
        nextSuspendableReturnElementStack.push(entry);
    }

    /**
     * Returns current suspended 3 element 
     * details  applicationName, subflowName and elementName 
     * @return List<Parameter>
     */
    private List<Parameter> getCurrentElementDetails(){
        // Each value is "" if the call has resumed since handlePoll checked.
        List<Parameter> returnParamList = new ArrayList<Parameter>();
        Parameter param = new Parameter();
        param.setName("applicationName");
        param.setValue(DebuggerManager.getInstance().getCurrentApplicationName());
        returnParamList.add(param);
        param = new Parameter();
        param.setName("subflowName");
        param.setValue(DebuggerManager.getInstance().getCurrentSubflowName());
        returnParamList.add(param);
        param= new Parameter();
        param.setName("elementName");
        param.setValue(DebuggerManager.getInstance().getCurrentElementName());
        returnParamList.add(param);
        return returnParamList;
    }

    /**
     * Returns the subflow name, or an empty name for the main flow.
     * @param bp
     *            Breakpoint
     */
    private String getSubflowName(Breakpoint bp) {
        String subflowName = bp.getSubflowName();
        // Both null and "main" select the main flow, which is keyed by "".
        if (subflowName == null || subflowName.equals("main")){
            subflowName = "";
        }
        return subflowName;
    }

    /**
     * Sets or unsets a breakpoint depending on the command.
     */
    private boolean _toggleBreakpoint(Operation.COMMAND command, Breakpoint bpr, CallFlow callFlow) {
        boolean success = false;
        // Any other command leaves the result false.
        if(command == Operation.COMMAND.SET_BREAKPOINT) {
            success = callFlow.setBreakpoint(bpr);
        } else if (command == Operation.COMMAND.UNSET_BREAKPOINT) {
            success = callFlow.unsetBreakpoint(bpr);
        }
        return success;
    }

    /**
     * Returns STEP type. Where STEP is Step enum.
     */
    private STEP getStepType() {
        return stepType;
    }

    /**
     * Returns true whether the current element is subflow call.
     */
    private boolean isSubflowCall() {
        try {
            // Before the first suspension serverConfig is null. Until then no element counts as a
            // subflow call, and a lookup error counts as not one either.
            return (serverConfig == null)
                ? false
                : serverConfig.getCallFlow(currentSuspendedSubflow)
                    .getType(currentSuspendedElement) == 10;
        } catch (LanrenorException ae) {
            return false;
        }
    }

    /**
     * Verification of next suspendable element at step-over.
     * Returns true if either it is equal or nextSuspendableElement is null.
     */
    private boolean isNextSuspendableElement(String subflowName, String elementName) {
        //No target element set, so any element may suspend.
        if(nextSuspendableElement == null) {
            return true;
        }
        String suspendableElement = "";
        String suspendableSubflow = "";
        // The map holds one entry; only the first is read.
        Iterator iterator = nextSuspendableElement.entrySet().iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entryInside = (Map.Entry) iterator.next();
            suspendableElement = (String) entryInside.getKey();
            suspendableSubflow = (String) entryInside.getValue();
        }
        // Both element and subflow must match. The target {"B": ""} stops at B in the main flow,
        // but not at a B inside a subflow.
        return (StringUtils.equals(suspendableElement, elementName)
            && StringUtils.equals(suspendableSubflow, subflowName))
                ? true : false;
    }
}
