/*
 * Holds the result of a context service pod operation as an activity event under the id
 * "contextService", the same value as CUSTOM_CONTEXT_SERVICE_ID; the result string is stored
 * exactly as given, null included.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

public class ContextServiceEvent extends ActivityEvent {
    protected String podOperationResult = null;

    public ContextServiceEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI, String applicationName, LoggerAPI loggerAPI,
            String podOperationResult) {
        super("contextService", eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        this.podOperationResult = podOperationResult;
    }

    public String getPodOperationResult() {
        return podOperationResult;
    }
}
