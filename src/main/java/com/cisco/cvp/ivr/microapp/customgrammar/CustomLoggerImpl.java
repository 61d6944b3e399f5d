/*
 * Routes messages from custom Localizers to the Serviceability Manager it is built with. log turns
 * each CustomLogger level into the matching CCBU level and IVR_API log message; DEBUG is the
 * exception and goes to the CALL trace instead. traceCall prefixes the call GUID and uses the same
 * trace path, and a null message is dropped at every entry point.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

import com.cisco.ccbu.infra.serviceability.LogMsg;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

public class CustomLoggerImpl implements CustomLogger
{
    protected ServiceabilityManager _svcMgr;

    // Constructor
    public  CustomLoggerImpl(ServiceabilityManager svcMgr)
    {
        _svcMgr = svcMgr;
    }

	@Override
    public void log(Level level, String message)
    {
        if (message == null)
            return;

        // These defaults match INFO; the switch sets both values again for every level except
        // DEBUG.
        CCBULevel ccbuLevel = CCBULevel.INFO;
        LogMsg logMsg = CVPLogMessages.IVR_API_INFO;
        boolean isTrace = false;
        switch (level)
        {
            case CRITICAL:
                ccbuLevel = CCBULevel.CRITICAL;
                logMsg = CVPLogMessages.IVR_API_CRITICAL;
                break;
            case ALERT:
                ccbuLevel = CCBULevel.ALERT;
                logMsg = CVPLogMessages.IVR_API_ALERT;
                break;
            case ERROR:
                ccbuLevel = CCBULevel.ERROR;
                logMsg = CVPLogMessages.IVR_API_ERROR;
                break;
            case NOTICE:
                ccbuLevel = CCBULevel.NOTICE;
                logMsg = CVPLogMessages.IVR_API_NOTICE;
                break;
            case WARN:
                ccbuLevel = CCBULevel.WARN;
                logMsg = CVPLogMessages.IVR_API_WARN;
                break;
            case INFO:
                ccbuLevel = CCBULevel.INFO;
                logMsg = CVPLogMessages.IVR_API_INFO;
                break;
            default:
                // Only DEBUG reaches this branch, so debug messages go to the CALL trace rather
                // than the Serviceability log.
                isTrace = true;
                break;
        }

        if (isTrace)
        {
            trace(message);
        }
        else
        {
            _svcMgr.log(ccbuLevel, logMsg, new Object[] {message});
        }

    }

    @Override
    public void traceCall(String callGUID, String message)
    {
        // A null GUID or message drops the call. For GUID abc and message hi, the trace line is
        // CALLGUID=abc hi.
        if (callGUID == null || message == null)
            return;

        trace("CALLGUID=" + callGUID + ' ' + message);

    }

    private void trace(String message)
    {
        if (message == null)
            return;

        // Nothing is written unless willTrace(1L) is true, so when tracing is off the only cost is
        // this check.
        if (_svcMgr.willTrace(1L))
            _svcMgr.trace("CALL", message, this, "trace");
    }
}
