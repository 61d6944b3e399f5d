/*
 * Builds call server request objects from the values of one call. Two of the methods read a
 * positional Object array. Index 0 holds the session or call GUID, 1 the client call id, 2 the
 * DNIS and 3 the ANI. Index 4 holds a String[] of ECC values, 5 a String[] of call variables and 6
 * the caller input. createClientIcmLabelRequestEvent reads indices 0 to 3, and createNewCall reads
 * 0 and 2 to 6. createClientEventReportEvent takes the same four identifiers as separate
 * arguments.
 */
package com.cisco.cvp.ivr.util;

import com.cisco.cvp.callserver.client.event.ClientEventReportEvent;
import com.cisco.cvp.callserver.client.event.ClientIcmLabelRequestEvent;
import com.cisco.cvp.callserver.ged125.ECCArrayItem;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.ECCVariable;
import com.cisco.cvp.callserver.ged125.ECCVariables;
import com.cisco.cvp.callserver.ged125.ExpCallVarValue;
import com.cisco.cvp.callserver.ged125.NewCall;
import com.cisco.cvp.callserver.ged125.PeripheralVars;

/**
 * Holds no state; each method builds and returns a new object on every call.
 */
public class ReqICMLabelUtils {

	/**
	 * Every element is cast to String, so a wrong type throws ClassCastException, and an array
	 * shorter than four throws ArrayIndexOutOfBoundsException.
	 */
	public static ClientIcmLabelRequestEvent createClientIcmLabelRequestEvent(Object[] reqICMLabelParams) {

		ClientIcmLabelRequestEvent clientIcmLabelRequestEvent = new ClientIcmLabelRequestEvent();
		clientIcmLabelRequestEvent.setSessionId((String) reqICMLabelParams[0]);
		clientIcmLabelRequestEvent.setClientCallId((String) reqICMLabelParams[1]);
		clientIcmLabelRequestEvent.setClientDnis((String) reqICMLabelParams[2]);
		clientIcmLabelRequestEvent.setClientAni((String) reqICMLabelParams[3]);

		return clientIcmLabelRequestEvent;
	}

	/**
	 * Fills the same four fields as the label request, but from explicit arguments rather than the
	 * positional array.
	 */
	public static ClientEventReportEvent createClientEventReportEvent(String callGUID, String callLegID, String dnis,
			String ani) {
		ClientEventReportEvent clientEventReport = new ClientEventReportEvent();

		clientEventReport.setSessionId(callGUID);
		clientEventReport.setClientCallId(callLegID);
		clientEventReport.setClientDnis(dnis);
		clientEventReport.setClientAni(ani);

		return clientEventReport;
	}

	public static NewCall createNewCall(Object[] reqICMLabelParams) {

		// Indices 4 and 5 must be String[] or null, and index 6 a String or null, or the casts
		// throw ClassCastException.
		String[] eccVarArray = (String[]) reqICMLabelParams[4];
		String[] callVarArray = (String[]) reqICMLabelParams[5];
		String callerInput = (String) reqICMLabelParams[6];

		NewCall newCall = new NewCall();
		PeripheralVars peripheralVars = new PeripheralVars();

		newCall.setCallGUID((String) reqICMLabelParams[0]);
		newCall.setDNIS((String) reqICMLabelParams[2]);
		newCall.setANI((String) reqICMLabelParams[3]);
		// The DNIS value at index 2 also serves as the dialed number.
		newCall.setDialedNumber((String) reqICMLabelParams[2]);

		// add ECC array values
		if (null != eccVarArray) {
			// A non-null ECC array must have at least four entries, or these reads throw
			// ArrayIndexOutOfBoundsException.
			String fromExtVXML0 = eccVarArray[0];
			String fromExtVXML1 = eccVarArray[1];
			String fromExtVXML2 = eccVarArray[2];
			String fromExtVXML3 = eccVarArray[3];

			// Null, empty or whitespace-only values are skipped, and each value that is kept keeps
			// its array position as the item index. For example, {"", "abc", null, "x"} gives
			// items at index 1 and 3.
			if (org.apache.commons.lang.StringUtils.isNotBlank(fromExtVXML0)) {
				ECCArrayItem ecc1 = new ECCArrayItem(0, ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML0);
				newCall.get_eccArrayItems().addECCArrayItem(ecc1);
			}

			if (org.apache.commons.lang.StringUtils.isNotBlank(fromExtVXML1)) {
				ECCArrayItem ecc2 = new ECCArrayItem(1, ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML1);
				newCall.get_eccArrayItems().addECCArrayItem(ecc2);
			}

			if (org.apache.commons.lang.StringUtils.isNotBlank(fromExtVXML2)) {
				ECCArrayItem ecc3 = new ECCArrayItem(2, ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML2);
				newCall.get_eccArrayItems().addECCArrayItem(ecc3);
			}

			if (org.apache.commons.lang.StringUtils.isNotBlank(fromExtVXML3)) {
				ECCArrayItem ecc4 = new ECCArrayItem(3, ECCVarType.USER_MICROAPP_FROMEXTVXML, fromExtVXML3);
				newCall.get_eccArrayItems().addECCArrayItem(ecc4);
			}

		}

		// add call variables
		if (null != callVarArray) {
			// A non-null call variable array must have at least ten entries; only the first ten
			// are read.
			String callVariable0 = callVarArray[0];
			String callVariable1 = callVarArray[1];
			String callVariable2 = callVarArray[2];
			String callVariable3 = callVarArray[3];
			String callVariable4 = callVarArray[4];
			String callVariable5 = callVarArray[5];
			String callVariable6 = callVarArray[6];
			String callVariable7 = callVarArray[7];
			String callVariable8 = callVarArray[8];
			String callVariable9 = callVarArray[9];

			// Blank call variables are left unset, and non-blank ones go to the same position, 0
			// to 9.
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable0)) {
				peripheralVars.setPeripheralVar(0, callVariable0);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable1)) {
				peripheralVars.setPeripheralVar(1, callVariable1);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable2)) {
				peripheralVars.setPeripheralVar(2, callVariable2);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable3)) {
				peripheralVars.setPeripheralVar(3, callVariable3);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable4)) {
				peripheralVars.setPeripheralVar(4, callVariable4);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable5)) {
				peripheralVars.setPeripheralVar(5, callVariable5);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable6)) {
				peripheralVars.setPeripheralVar(6, callVariable6);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable7)) {
				peripheralVars.setPeripheralVar(7, callVariable7);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable8)) {
				peripheralVars.setPeripheralVar(8, callVariable8);
			}
			if (org.apache.commons.lang.StringUtils.isNotBlank(callVariable9)) {
				peripheralVars.setPeripheralVar(9, callVariable9);
			}

			// Attached whenever the array is non-null, even if every entry was blank and nothing
			// was set.
			newCall.set_peripheralVars(peripheralVars);
		}

		// add caller input value
		if (org.apache.commons.lang.StringUtils.isNotEmpty(callerInput)) {
			ECCVariable eccVariable = new ExpCallVarValue(ECCVarType.USER_MICROAPP_CALLER_INPUT, callerInput);
			// A new ECCVariables holding only the caller input is set on the call.
			ECCVariables eccVariables = new ECCVariables();
			eccVariables.addECCVariable(eccVariable);
			newCall.set_eccVariables(eccVariables);
		}

		return newCall;
	}
}
