package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.ErrCode;

/**
 * MicroAppTaskException represents exceptions occurred when executing a microapp task.
 */
public class MicroAppTaskException extends MicroAppFormatException {
    /**
     * Constructs a new {@code MicroAppTaskException} with the specified error code, detail message and cause.
     *
     * @param errCode
     *          the error code indicating the underlying exception
     * @param message
     *          the detail message
     * @param task
     *          the task that fails
     * @param cause
     *          the cause (which is saved for later retrieval by the {@code Throwable.getCause()} method).
     *          (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public MicroAppTaskException(ErrCode errCode, String message, RunScriptTask task, Throwable cause) {
        // The task-based constructor has no cause parameter, so the cause is attached here.
        // initCause may run only once per exception.
        super(errCode, message, task);
        initCause(cause);
    }
}
