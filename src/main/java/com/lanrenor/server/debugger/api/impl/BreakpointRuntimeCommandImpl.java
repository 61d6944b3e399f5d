/*
 * Handles debugger commands sent by POST to /breakpoint and answers each one with a string body. A
 * request is dropped unless debug mode is on. Otherwise the body is parsed into an Operation,
 * using the Content-Type header, and processCommand dispatches it. Variable commands go to a
 * DebugVariablesHandler, and all other commands go to the shared BreakpointStateManager singleton.
 * Both return paths answer with HTTP 200, so the outcome is only visible in the body: "success",
 * "failure", or a serialized document for list and poll.
 */
package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.debugger.api.BreakpointRuntimeCommand;
import com.lanrenor.server.debugger.api.impl.variables.DebugVariablesHandler;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.util.APIUtilities;
import com.lanrenor.server.logger.EventFactory;
import com.cisco.cvp.serviceability.CVPLogMessages;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBException;

/**
 * BreakpointRuntimeCommand.
 * This class defines REST web service which supports various request/response
 * format of debug session.
 *
 */
@Path("/breakpoint")
public class BreakpointRuntimeCommandImpl implements BreakpointRuntimeCommand {

    /** Success/failure status response. */
    public static final String SUCCESS = "success";
    /**
     * Returned when debug mode is off, when parsing fails, when the operation is null, or when a
     * handler yields null.
     */
    public static final String FAILURE = "failure";

    /**
     * Injected servlet context.
     */
    @Context
    private ServletContext servletContext;

    /**
     * Executes a server-side debug activity and return the result.
     * (Set breakpoint, Resume execution from breakpoint, Step over,
     * Step into, Step return).
     */
    @Override
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public javax.ws.rs.core.Response executeCommand(String command, @HeaderParam("Content-Type") String contentType) {
        // The debug-mode check runs before any parsing, so a request made while debugging is
        // disabled never reaches the state manager.
        if (!EventFactory.isDebugMode()) {
            // Each trace call is guarded by the service manager's willTrace check at the same
            // level.
            if (SvcMgrUtil.getSvcMgr().willTrace(1024L)) {
                SvcMgrUtil.getSvcMgr().trace("MESSAGE",
                        "[DEBUG_REQUEST] - Debug Mode is off. Request dropped.");
            }
            return javax.ws.rs.core.Response.ok(FAILURE).build();
        }
        String success = SUCCESS;
        try {
            if (SvcMgrUtil.getSvcMgr().willTrace(1024L)){
                SvcMgrUtil.getSvcMgr().trace("MESSAGE",
                        "[DEBUG_REQUEST] - RESTful webservice /debug is hit.");
            }
            // The Content-Type header is passed with the body so the parser can choose XML or
            // JSON; a JAXBException jumps to the catch below.
            Operation operation = APIUtilities.unmarshall(command,
                    Operation.class, contentType);
            // The result is not always success or failure; list and poll commands return a
            // serialized document here.
            success = processCommand(operation);
        } catch (JAXBException e) {
            success = FAILURE;
            SvcMgrUtil.getSvcMgr().error(CVPLogMessages.INVALID_MSG,
                    new Object[]{"executeCommand", e.getMessage(), command});
            e.printStackTrace();
        }
        if(SvcMgrUtil.getSvcMgr().willTrace(1024L)) {    
            SvcMgrUtil.getSvcMgr().trace("MESSAGE",
                    "[DEBUG_REQUEST] - RESTful webservice operation result: "
            + success);
        }
        // The success and failure paths both end with 200 OK, so callers must read the body to
        // learn the outcome.
        return javax.ws.rs.core.Response.ok(success).build();
    }

    /**
     * Process debugger commands.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "SF_SWITCH_NO_DEFAULT",
            justification = "No default handler by design."
    )
    private String processCommand(Operation operation) {
        String response = null;
        if (operation == null) {
            return FAILURE;
        }
        Request request = new Request(operation);
        Operation.COMMAND requestCommand = request.getCommand();
        // If DebugVariablesHandler has a handler for this command, that handler's result is
        // returned and the breakpoint switch below is never reached.
        if (getDebugVariableHandler(requestCommand) != null) {
            return getDebugVariableHandler(requestCommand).handle(request);
        }
        // The manager is a single shared instance, so stepping state set by one request is seen by
        // later requests and by the suspension checks.
        BreakpointStateManager manager = BreakpointStateManager.getInstance();
        switch(requestCommand) {
        // Set and unset share one call; the manager reads the command from the request to decide
        // which to do, and only the last breakpoint's result is reported.
        case SET_BREAKPOINT:
        case UNSET_BREAKPOINT:
            response = manager.handleToggleBreakpoint(request)? SUCCESS : FAILURE;
            break;
        case RESUME_BREAKPOINT:
            response = manager.handleResumeBreakpoint()? SUCCESS : FAILURE;
            break;
        case STEP_OVER:
            response = manager.handleResumeStepOver() ? SUCCESS : FAILURE;
            break;
        case STEP_INTO:
            response = manager.handleResumeStepInto() ? SUCCESS : FAILURE;
            break;
        case STEP_RETURN:
            response = manager.handleResumeStepReturn() ? SUCCESS : FAILURE;
            break;
        case LIST_BREAKPOINT:
            // Returns the serialized breakpoint list, or null when the application, main call flow
            // or breakpoint map is missing.
            response = manager.handleListBreakpoint(request);
            break;
        case CONSOLE_LOGGING_PREFERENCES:
            response= manager.handleDebugPreferences(request)
                        ? SUCCESS : FAILURE;
            break;
        case POLL:
            response = manager.handlePoll();
            break;
        case SKIP_ALL_BREAKPOINTS:
            response = manager.handleSkipAllBreakPoints(request)
                        ? SUCCESS : FAILURE;
            break;
        // Commands not matched here leave the response null, which becomes failure below.
        default:
            break;
        }
        // Turning null into FAILURE means the caller never sends a null body.
        if (response == null) {
            response = FAILURE;
        }
        return response;
    }

    /**
     * Returns variables handler using command.
     * @param requestCommand
     *            COMMAND
     */
    private DebugVariablesHandler getDebugVariableHandler(Operation.COMMAND requestCommand) {
        return DebugVariablesHandler.getHandler(requestCommand);
    }
}
