package com.cisco.cvp.ivr;

import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Response sent to the Call Server to pass call disconnect information.
 * 
 * @see Message
 * 
 */
public class GWDisconnectResponse extends DisconnectResponse {

	/**
	 * The cause code to pass back to VB as a disconnect param. This should be a String
	 * to be passed along to the disconnect template.
	 */
	protected String _eccDisconnectCauseCode = "";

	/**
	 * Constructor.
	 * 
	 * @param call
	 *            IVRCall associated with the Response.
	 * @param callReleaseCode
	 *            ICM release code for the call.
	 * @param eccDisconnectCauseCode
	 * 			  ECC release code for the call.
	 */
	GWDisconnectResponse(IVRCall call, int callReleaseCode, String eccDisconnectCauseCode) {
		// The base response keeps the release code, which toString and dump still show.
		super(call, callReleaseCode);
		
		// The cause code is stored as given, with no null check. GWDisconnectTask passes its
		// field, which defaults to "".
		_eccDisconnectCauseCode = eccDisconnectCauseCode;
	}

	/**
	 * Selects the client's disconnect template and adds the ECC cause code
	 * to the template parameters list.
	 * 
	 * @param isNewDialog
	 *            Indicates if a new dialog is created.
	 * @param cli
	 *            Client the VXML is generated for.
	 */
	protected void preGenerateVXML(boolean isNewDialog, VBClient cli) {
		// Base preparation runs first, then the template name is replaced with the client's
		// disconnect template.
		super.preGenerateVXML( isNewDialog, cli);
		setVXMLTemplateName(cli.getDisconnectTemplateName());
		// This uses the same param name as GWDialogFailureResponse.VS_CAUSE_CODE, so both gateway
		// responses fill the template the same way.
		addTemplateParam("CauseCode", _eccDisconnectCauseCode);
	}
		
	/**
	 * @return Common string representation of the response.
	 */
	public String toString() {
		return "[GWDisconnectResponse: " + "CALLGUID=" + getCallId() + " CallReleaseCode=" + _callReleaseCode + " ECCDisconnectCauseCode: " + _eccDisconnectCauseCode + ']';
	}

	/**
	 * Prints a detailed list of the object's state information.
	 * 
	 * @param os 
	 * 			  Stream to which object contents are to be written. 
	 * @param tab 
	 * 			  Number of tabs to indent at the start of each line.
	 */
	public void dump(PrintStream os, int tab) {
		super.dump(os, tab);
		// The increment comes after the base dump, so only the ECC line moves one level deeper.
		tab++;
		
		Logging.indent(os, tab);	os.println( "ECCDisconnectCauseCode: " + _eccDisconnectCauseCode);
	}
}
