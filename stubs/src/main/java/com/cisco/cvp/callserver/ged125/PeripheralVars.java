// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the ten GED-125 peripheral (call) variables, PeripheralVariable1..10.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;

/**
 * The ten peripheral variables of a call, indexed 0 to 9.
 */
public class PeripheralVars implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int COUNT = 10;

	private final String[] vars = new String[COUNT];

	public PeripheralVars() {
	}

	/**
	 * @throws NumberFormatException when the index is not 0 to 9
	 */
	public void setPeripheralVar(int index, String value) {
		vars[check(index)] = value;
	}

	String getPeripheralVar(int index) {
		return vars[check(index)];
	}

	private static int check(int index) {
		if (index < 0 || index >= COUNT) {
			throw new NumberFormatException("Peripheral variable " + (index + 1) + " is not between 1 and " + COUNT);
		}
		return index;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PeripheralVars{");
		for (int i = 0; i < COUNT; i++) {
			if (vars[i] != null) {
				sb.append(" PV").append(i + 1).append('=').append(vars[i]);
			}
		}
		return sb.append(" }").toString();
	}
}
