// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// one element of an ECC array variable of a GED-125 message.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;

/**
 * One element of an ECC array: the array's type, the index and the value.
 */
public class ECCArrayItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int index;
	private final ECCVarType type;
	private final String value;

	public ECCArrayItem(int index, ECCVarType type, String value) {
		this.index = index;
		this.type = type;
		this.value = value;
	}

	ECCVarType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + "[" + index + "]=" + value;
	}
}
