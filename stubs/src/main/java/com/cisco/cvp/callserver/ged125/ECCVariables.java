// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the scalar ECC variables of a GED-125 message.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scalar ECC variables of a message, one per type; adding a type again replaces its value.
 */
public class ECCVariables implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<ECCVarType, ECCVariable> vars = new LinkedHashMap<ECCVarType, ECCVariable>();

	public ECCVariables() {
	}

	public void addECCVariable(ECCVariable var) {
		vars.put(var.getType(), var);
	}

	/**
	 * @return the variable, or null when the message does not carry it
	 */
	public ECCVariable getECCVariable(ECCVarType type) {
		return vars.get(type);
	}

	@Override
	public String toString() {
		return "ECCVariables" + vars.values();
	}
}
