// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// an expanded-call-variable value, the ECC variable form the IVR code sends.
package com.cisco.cvp.callserver.ged125;

/**
 * An expanded call variable value.
 */
public class ExpCallVarValue extends ECCVariable {

	private static final long serialVersionUID = 1L;

	public ExpCallVarValue(ECCVarType type, String value) {
		super(type, value);
	}
}
