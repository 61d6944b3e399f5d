package com.lanrenor.server.debugger.api;

import javax.ws.rs.core.Response;

/**
 * The REST interface through which the Call Studio debugger drives a debug
 * session: it posts one Operation (as XML) and gets back "success", "failure" or
 * an Operation with the answer.
 */
public interface BreakpointRuntimeCommand {

    /**
     * Runs one debugger command.
     *
     * @param command       the Operation, marshalled in the given content type
     * @param contentType   the content type of the command
     * @return the result of the command
     */
    Response executeCommand(String command, String contentType);
}
