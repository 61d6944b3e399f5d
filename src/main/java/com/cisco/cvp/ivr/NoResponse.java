package com.cisco.cvp.ivr;

public class NoResponse extends Response {

	/**
	 * Constructor (package use only).
	 */
	NoResponse(IVRCall call) {
		// The type is always None.
		super(Type.None, call);
	}

	/**
	 * Returns a suitable string representation of this object.
	 * 
	 * @return the string rep
	 */
	@Override
	public String toString() {
		// Unlike the base form, DNIS is left out here.
		return "[Response: type=" + _type + " CALLGUID=" + getCallId() + ']';
	}
}
