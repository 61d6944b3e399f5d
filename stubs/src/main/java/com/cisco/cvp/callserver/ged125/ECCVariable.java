// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// one scalar ECC variable of a GED-125 message.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;

/**
 * A scalar ECC variable: its type and its value.
 */
public abstract class ECCVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ECCVarType type;
	private final String value;

	protected ECCVariable(ECCVarType type, String value) {
		this.type = type;
		this.value = value;
	}

	ECCVarType getType() {
		return type;
	}

	public String getEccValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + "=" + value;
	}
}
