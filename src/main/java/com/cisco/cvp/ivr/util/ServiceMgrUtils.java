package com.cisco.cvp.ivr.util;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.IVRConstants;
import com.cisco.cvp.serviceability.CVPLogMessages;

/**
 * Serviceability (Log) utility methods.
 * 
 */
public final class ServiceMgrUtils {
    
    /**
     * Constructor is private to enforce static methods.
     */
    private ServiceMgrUtils() {
    }

    /**
     * Log an unknown exception at ERROR level, including the
     * calling class and method and a stack trace.
     */
    public static void logUnknownException(ServiceabilityManager svcMgr,
        String message, Exception e, Object object, String methodName) {
          
        // object must be non-null because its class name is read; a null message or methodName
        // just prints as "null". Example: "Save failed: java.io.IOException: x (Foo.run)".
        String strMsg = message + ": " + e.toString() + " (" 
            + object.getClass().getSimpleName() + '.' + methodName + ')' ;
        
        // The summary, a line break and the stack trace go out as one single argument of the log
        // message.
        svcMgr.error(CVPLogMessages.IVR_UNKNOWN_EXCEPTION, 
            new Object[] { strMsg + IVRConstants.NEWLINE + Logging.stackTrace(e) });
    }
    
    /**
     * Log an unknown throwable at ERROR level, including the
     * calling class and method and a stack trace.
     */
    public static void logUnknownException(ServiceabilityManager svcMgr,
        String message, Throwable t, Object object, String methodName) {
          
        String strMsg = message + ": " + t.toString() + " (" 
            + object.getClass().getSimpleName() + '.' + methodName + ')' ;
        
        svcMgr.error(CVPLogMessages.IVR_UNKNOWN_EXCEPTION, 
            new Object[] { strMsg + IVRConstants.NEWLINE + Logging.stackTrace(t) });
    }
    
    /**
     * Log an unknown exception at ERROR level with an empty message.
     */
    public static void logUnknownException(ServiceabilityManager svcMgr,
        Exception e, Object object, String methodName) {
        
        // With the empty message the logged text begins with ": " before the exception.
        logUnknownException(svcMgr, "", e, object, methodName);
    }
    
    
    /**
     * Returns a properly formatted string for a Throwable.
     * This includes Throwable.toString(), plus a stack trace.
     * 
     */
    public static String getExceptionString(Throwable e)  {
        // The result begins with a space, so callers can append it directly after their own text.
        return " Exception:" + e.toString() + IVRConstants.NEWLINE + Logging.stackTrace(e);
    }
    
}
