/*
 * Runs a capture step that builds no new prompts: it reports a successful capture result, carrying
 * the call's cached CED, over the shared IVR socket client and stores any returned event on the
 * call.
 */
package com.cisco.cvp.ivr.microapp;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRSocketClient;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.util.ServiceMgrUtils;

class CaptureTask extends RunScriptTask
{

	public CaptureTask(MicroAppMgr maMgr, ScriptType name, String callID, String dnis,
			ClientBaseMessage msg, IVRCall call)
	{
		super(maMgr, name, callID, dnis, msg, 0, call);
	}

	@Override
	protected Response generateResponse(IVRCall call) throws MicroAppFormatException
	{
		// A capture produces no response, so runTask sets the call's new response to null.
		return null;//no response
	}

	@Override
	protected void runTask()
	{
		final String METHOD_NAME = "runTask";

        if (_svcMgr.willTrace(2L))
        {
        	_svcMgr.trace("METHOD_ENTRY", "Entered", this, METHOD_NAME);
        }
        try
        {
			init();
			RunScriptResult rsResult =  new RunScriptResult(getCallID(), true, ErrCode.NONE, _dnis, null, 
					_requestID, getVruScriptName(), getConfigParam(), getCallLegID());
			
			rsResult.setCaptureResult(true);
			if (null != call)
			{
				rsResult.setCed(call.getCachedCED());				
				call.setNewResponse(generateResponse(call));
			}
			// The socket client is a shared instance looked up from global server configuration
			// data, not one owned by this task.
			IVRSocketClient client = (IVRSocketClient) LanrenorServerConfiguration
					.getGlobalData("ivrCommunicationClientInstance");
			IVREvent event = client.sendVxmlCallResult(rsResult,(IVRCall) call);
			if (event != null)
				call.setIvrEvent(event);
			
        }
        catch (Exception e)
        {
            // Any failure, including one from init, is logged with the call ID and skips the
            // remaining steps; the exit trace below still runs.
            ServiceMgrUtils.logUnknownException(_svcMgr, "CALLGUID="+getCallID()+
            		" Processing exception" + getCallID(), e, this, METHOD_NAME);
        }

		if (_svcMgr.willTrace(2L))
		{
			_svcMgr.trace("METHOD_EXIT", "exit", this, METHOD_NAME);
		}
        
	}

}
