/*
 * Produces an ErrorResponse for a call from the protected status code, with tracing. It needs no
 * setup and uses the error handling and response storing of the inherited task run.
 */
package com.cisco.cvp.ivr;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;

import javax.jms.JMSException;

/**
 * Generates an ErrorResponse carrying the task's status code for a call.
 */
class DialogFailureTask extends CallTask
{
	/**
	 * Starts at 0 and is passed unchanged to ErrorResponse.
	 */
	protected int _statusCode = 0;

	public DialogFailureTask(final String callID, final String dnis,
			final ClientBaseMessage msg, final IVRCall call)
	{
		super(callID, dnis, msg, call);

	}

	/**
	 * Empty because the error response needs nothing prepared before generateResponse.
	 */
	protected void init() throws JMSException, IVRException
	{

	}

	protected Response generateResponse(final IVRCall call) throws IVRException
	{
		ErrorResponse resp = new ErrorResponse(call, _statusCode);
		if (_svcMgr.willTrace(1L))
			_svcMgr.trace("CALL", "CALLGUID=" + getCallID()
					+ " ErrorResponse generated - StatusCode: " + _statusCode, this,
					"generateResponse");
		return resp;
	}
}
