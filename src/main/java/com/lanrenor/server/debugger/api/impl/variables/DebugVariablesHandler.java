/*
 * Provides the shared base for the debugger's variable handlers: a factory picks a read or modify
 * handler for a command, and each subclass implements handle, which turns a Request into a
 * response string. Every helper starts from the current debug session's controller data, held by
 * the DebuggerManager singleton. From that data the helpers resolve the server configuration and
 * the element object named by the request's elementName and subflowName parameters. By reflection
 * they also get the session's HttpSession and the element's resolved ElementConfig. Null results
 * and reflection failures are turned into LanrenorException, so subclasses catch one exception
 * type.
 */
package com.lanrenor.server.debugger.api.impl.variables;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.DebuggerManager;
import com.lanrenor.server.debugger.api.impl.Request;
import com.lanrenor.server.debugger.api.impl.Response;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.util.APIUtilities;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.xml.ElementConfig;

import javax.servlet.http.HttpSession;

public abstract class DebugVariablesHandler {

    /**
     * Trace category name; every message sent by trace() is filed under it.
     */
    private static final String DEBUG_VARIABLES_MANIPULATION = "DEBUG_VARIABLES_MANIPULATION";

    /**
     * Returns a new handler on each call for the two variable commands; any other command yields
     * null, so callers must check before calling handle.
     */
    public static DebugVariablesHandler getHandler(Operation.COMMAND command) {
        switch (command) {
        case READ_VARIABLES:
            return new ReadDebugVariablesHandler();
        case MODIFY_VARIABLES:
            return new ModifyDebugVariablesHandler();
        default:
            return null;
        }
    }

    /**
     * Processes one debugger request and returns the serialized response body.
     */
    public abstract String handle(Request request);

    /**
     * All helpers below go through this, so a debug session with no current controller data fails
     * as a LanrenorException rather than a later NullPointerException.
     */
    protected ControllerData getDebuggedControllerData() throws LanrenorException {
        ControllerData data = DebuggerManager.getInstance()
                .getCurrentControllerData();
        if (data == null) {
            throw new LanrenorException(
                    "ControllerData for the debug session is null.");
        }
        return data;
    }

    protected String getElementNameFrom(Request request) {
        return request.getParameterValue("elementName");
    }

    protected String getSubflowNameFrom(Request request) {
        return request.getParameterValue("subflowName");
    }

    /**
     * The element object is resolved first, so an unknown element fails with "ElementBase is
     * null." before the session is fetched.
     */
    protected ElementConfig getElementConfig(Request request)
            throws LanrenorException {
        ElementBase elementBase = getElementBase(request);
        String elementName = getElementNameFrom(request);

        HttpSession session = getDebuggedHttpSession();
        return determineConfig(elementBase, elementName, session);
    }

    private ElementConfig determineConfig(ElementBase elementBase,
            String elementName, HttpSession session) throws LanrenorException {
        ElementConfig config = null;

        try {
            // determineConfig is invoked reflectively with the element name and the debugged
            // session; any exception, whether raised by the method or by the reflection itself, is
            // wrapped with the message below.
            config = (ElementConfig) APIUtilities.forceExecuteMethod(
                    elementBase, "determineConfig", new Class[] { String.class,
                            HttpSession.class }, new Object[] { elementName,
                            session });
        } catch (Exception e) {
            // This helper always throws, so config is only checked below when the call succeeded.
            throwLanrenorException(e, "Exception while determineConfig.");
        }

        throwLanrenorExceptionOnNull(config, "ElementConfig is null.");
        return config;
    }

    private void throwLanrenorException(Exception exception, String message)
            throws LanrenorException {
        throw new LanrenorException(message, exception);
    }

    private HttpSession getDebuggedHttpSession() throws LanrenorException {
        HttpSession session = null;

        try {
            // The session is read from the controller data's mSession field by reflection; a
            // LanrenorException from getDebuggedControllerData is also caught here and rewrapped
            // with this message.
            session = (HttpSession) APIUtilities.forceGetMemberVar(
                    getDebuggedControllerData(), "mSession");
        } catch (Exception e) {
            throwLanrenorException(e, "Exception while retrieving HttpSession.");
        }

        throwLanrenorExceptionOnNull(session, "HttpSession is null.");
        return session;
    }

    private void throwLanrenorExceptionOnNull(Object object, String message)
            throws LanrenorException {
        if (object == null) {
            throw new LanrenorException(message);
        }
    }

    protected ElementBase getElementBase(Request request)
            throws LanrenorException {
        // The element is looked up by subflow and element name in the server configuration tied to
        // the debugged controller data.
        LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration
                .get(getDebuggedControllerData());
        String elementName = getElementNameFrom(request);
        String subflowName = getSubflowNameFrom(request);
        ElementBase elementBase = serverConfig.getElementObject(subflowName,
                elementName);
        throwLanrenorExceptionOnNull(elementBase, "ElementBase is null.");
        return elementBase;
    }

    protected String emptyResponse() {
        // A Response with nothing added, used when there is nothing to return or after an error
        // was traced.
        return new Response().create();
    }

    protected void trace(String traceMessage) {
        // The service manager is asked whether it will trace at 1024 first, so the message is only
        // passed on when that level is enabled.
        if (SvcMgrUtil.getSvcMgr().willTrace(1024L)) {
            SvcMgrUtil.getSvcMgr().trace(DEBUG_VARIABLES_MANIPULATION,
                    traceMessage);
        }
    }
}
