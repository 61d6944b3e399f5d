package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.ivr.IVRCall;

/**
 * OutputTask is the base class for all output microApp run script tasks.
 */
abstract class OutputTask extends RunScriptTask {

    /**
     * Constructs a new output microApp task with the specified parameters
     *
     * @param maMgr
     *            the microApp manager
     * @param type
     *            the microApp type associated with this RunScriptTask
     * @param callID
     *            the call ID associated with the RunScriptTask
     * @param dnis
     *            the DNIS of the call associated with the RunScriptTask
     * @param msg
     *            the ClientBaseMessage from which to create this RunScriptTask
     * @param configParamBargeInIndex
     *            the index of the config param that specifies barge in
     * @param call
     *            the IVR Call associated with this microApp task
     */
    OutputTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis,
            ClientBaseMessage msg, int configParamBargeInIndex, IVRCall call) {
        // Adds nothing beyond the base constructor. Each output subclass picks its own barge-in
        // index; OutputPlayDataTask passes 1.
        super(maMgr, type, callID, dnis, msg, configParamBargeInIndex, call);
    }

}
