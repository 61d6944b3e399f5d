package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * This class represents a change in the life of a call, seen from the whole
 * server: a new call, a call that entered or left an application, a call put on
 * hold.
 */
public class GlobalCallEvent extends GlobalEvent {

    // Member data
    protected int changeType = 0;
    protected String applicationName = null;
    protected String callID = null;
    protected String sessionID = null;
    protected String portsInUse = null;
    protected String order = null;
    protected String onHoldCount = null;
    /**
     * A primitive, so it defaults to false and, unlike the other fields, can never be null.
     */
    protected boolean transferToNewApp = false;

    /**
     * Standard constructor. The type of the change (0 = new call) is passed along
     * with the call's application, IDs, the ports in use when it started, its
     * order, the on-hold count and whether it moves to another application.
     */
    public GlobalCallEvent(Calendar eventTimestamp, LoggerGlobalAPI loggerGlobalAPI,
            int theChangeType, String theApplicationName, String theCallID, String theSessionID,
            String thePortsInUse, String theOrder, String theOnHoldCount, boolean isTransferToNewApp) {
        // Ports in use, order and on-hold count arrive as strings and are stored unparsed. A
        // logger must convert them itself and allow for null.
        super(GLOBAL_CALL_EVENT_ID, eventTimestamp, loggerGlobalAPI);
        // Only change type 0 is named by the constructor comment. Other values pass through
        // unchecked.
        changeType = theChangeType;
        applicationName = theApplicationName;
        callID = theCallID;
        sessionID = theSessionID;
        portsInUse = thePortsInUse;
        order = theOrder;
        onHoldCount = theOnHoldCount;
        transferToNewApp = isTransferToNewApp;
    }

    public int getChangeType() {
        return changeType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getCallID() {
        return callID;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Returns the number of ports in use when the call started.
     */
    public String getPortsInUse() {
        return portsInUse;
    }

    /**
     * Returns the order of the call among the calls of the server.
     */
    public String getOrder() {
        return order;
    }

    public String getOnHoldCount() {
        return onHoldCount;
    }

    /**
     * Returns true when the call is moving to another application.
     */
    public boolean isTransferToNewApp() {
        return transferToNewApp;
    }
}
