package com.cisco.cvp.ivr;

import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Response sent to the Call Server to notify that there was an error processing
 * the Call Server request.
 * 
 * 
 * @see Message
 * 
 */
public class ErrorResponse extends Response {

	private int _statusCode = 0;
	private Exception _exception = null;

	/**
	 * Constructor.
	 * 
	 * @param call
	 *            IVRCall associated with the Response.
	 * @param statusCode
	 *            Code associated with the dialog failure error
	 */
	public ErrorResponse(IVRCall call, int statusCode) {
		// A null exception is what marks this response as a dialog failure.
		super(Response.Type.CallError, call );
		_statusCode = statusCode;
		_exception = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param call
	 *            IVRCall associated with the Response
	 * @param e
	 *            Exception associated with the error
	 */
	public ErrorResponse(IVRCall call, Exception e) {
		// The status code stays 0 here, so check isDialogFailure before reading it.
		super(Response.Type.CallError, call);
		_exception = e;
	}

	/**
	 * Test for a dialog failure.
	 * 
	 * @return true if this response is a response to a dialog failure.
	 */
	public boolean isDialogFailure() { return( _exception == null ); }

	/**
	 * @return status code of the dialog failure
	 */
	public int getStatusCode() { return( _statusCode ); }

	/**
	 * @return exception associated with the error
	 */
	public Exception getException() { return( _exception ); }

	/**
	 * Generate the error string;
	 * 
	 * @return the error string
	 */
	private String getErrString() {
		// An exception takes precedence over the status code. A null exception message prints as
		// "Exception: null".
		if( _exception != null ) { return( "Exception: " + _exception.getMessage() ); }
		else { return( "Dialog Failure status code: " + _statusCode ); }
	}

	@Override
	public String toString() {
		return "ErrorResponse: " + getErrString() + ' ' + "CALLGUID=" + getCallId();
	}

	@Override
	public void dump(PrintStream os, int tab) {
		// The error line is written one tab deeper than the base dump.
		super.dump(os, tab);
		Logging.indent(os, tab + 1);
		os.println(getErrString());
	}

}
