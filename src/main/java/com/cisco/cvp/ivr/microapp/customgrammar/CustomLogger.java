package com.cisco.cvp.ivr.microapp.customgrammar;

// Interface for Custom Logger to log to CCBU Serviceability
// and by call GUID to the Call trace (CALL subsystem).
public interface CustomLogger
{

    // Serviceability logging severity levels.
    public static enum Level {ALERT, CRITICAL, ERROR, WARN, NOTICE, INFO, DEBUG}

    // Write given message to CCBU Serviceability.
    // Severity level identifies the Serviceability message under which the custom message is logged.
    void log(Level level, String message);

    // Write the given message to the CALL trace with callId prepended.
    void traceCall(String callGUID, String message);

}
