/*
 * Carries an error code alongside a microApp validation message, and getMessage renders the two
 * together with any cause. The constructors either take the code explicitly or default it: NONE
 * for the no-argument form, and VARIABLE_DATA for the cause-only form. The task form builds the
 * message from the task's call GUID, VRU script name and config param.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRException;

public class MicroAppFormatException extends IVRException {
    private ErrCode _errCode = ErrCode.NONE;

    public MicroAppFormatException() {
    }

    public MicroAppFormatException(ErrCode errCode, String message) {
        super(message);

        _errCode = errCode;
    }

    public MicroAppFormatException(ErrCode errCode, String message, Throwable cause) {
        super(message, cause);

        _errCode = errCode;
    }

    public MicroAppFormatException(Throwable cause) {
        super("Unknown microApp error", cause);

        _errCode = ErrCode.VARIABLE_DATA;
    }

    public MicroAppFormatException(ErrCode errCode, String message, RunScriptTask task) {
        // The task's getters are called while the message is built, so a null task fails here with
        // a NullPointerException before the error code is stored.
        super("CALLGUID=" + task.getCallID() + ": " + message
                + " " + "{VRUScriptName: " + task.getVruScriptName()
                + " ConfigParam: " + task.getConfigParam()
                + " }");
        _errCode = errCode;
    }

    public ErrCode getErrCode() {
        return _errCode;
    }

    @Override
    public String getMessage() {
        // Produces the code's string form in square brackets, then the base message. The cause's
        // toString is appended after " Cause: " only when a cause is set.
        StringBuffer sb = new StringBuffer(128);

        sb.append("[");
        sb.append(_errCode);
        sb.append("] ");
        sb.append(super.getMessage());

        if (getCause() != null) {
            sb.append(" Cause: ");
            sb.append(getCause().toString());
        }

        return sb.toString();
    }
}
