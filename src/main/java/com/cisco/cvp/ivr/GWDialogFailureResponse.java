package com.cisco.cvp.ivr;

/**
 * This is a disconnect-type response that always sends cause code 38 through the client's
 * disconnect template, whatever status code the failure had.
 */
public class GWDialogFailureResponse extends VXMLResponse {

	// fixed cause code sent for a dialog failure
	static final String DIALOG_FAILURE_CAUSE_CODE = "38";
	
	// name of the template param carrying the cause code
	static final String VS_CAUSE_CODE = "CauseCode";
	
	/**
	 * Constructor.
	 * 
	 * @param call
	 *            IVRCall associated with the Response.
	 */
	GWDialogFailureResponse(IVRCall call) {
		super(Response.Type.Disconnect, call);
	}


	
	@Override
	protected void preGenerateVXML(boolean isPrimary, VBClient cli) {
		
		// Base preparation runs first, so the template name and param set below are applied after
		// it.
		super.preGenerateVXML(isPrimary, cli);
		
		// a dialog failure is rendered with the client's disconnect template
		setVXMLTemplateName(cli.getDisconnectTemplateName());
		addTemplateParam(VS_CAUSE_CODE, DIALOG_FAILURE_CAUSE_CODE);
	}
	
	public String toString() {
		return "[GWDialogFailureResponse: " + "CALLGUID=" + getCallId() + ']';
	}
}
