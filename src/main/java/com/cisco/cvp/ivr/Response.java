package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Base for responses; each subclass fixes its type through the constructor, and the call may be
 * null.
 */
public abstract class Response implements ILoggable {
	/**
	 * enum of types
	 */
	public enum Type {
		None, CallError, PM, PD, GD, M, GS, Connect, Disconnect, Monitor, VPM, VPD, VGD, VM, VideoConnect, VideoDisconnect, CCS, CCG;
	}

	/**
	 * Logging facility.
	 */
	protected ServiceabilityManager _svcMgr;

	/**
	 * Config data.
	 */
	protected IVRPropManager _propMgr;

	/**
	 * the type, assigned by each implementation.
	 */
	protected Type _type = Type.None;

	/**
	 * The call object
	 */
	protected IVRCall _call;

	/**
	 * protected constructor.
	 */
	protected Response(Type type, IVRCall call) {
		_svcMgr = SvcMgrUtil.getSvcMgr();
		_call = call;

		/*
		 * Get a reference to the Property Manager singleton.
		 */
		_propMgr = IVRPropManager.getInstance();

		// Replaces the None default; a null type argument leaves the type null.
		_type = type;
	}

	/**
	 * Return the type.
	 * 
	 * @return the type.
	 */
	public Type getType() {

		return _type;
	}

	/**
	 * Return the call GUID from the call object.
	 * 
	 * @return the call GUID (if known, else null)
	 */
	public String getCallId() {
		// All call accessors return null when no call was given, rather than throwing.
		if (_call != null)
			return _call.getCallId();
		return null;
	}

	/**
	 * Return the callLegID from the call object.
	 * 
	 * @return the callLegID (if known, else null)
	 */
	public String getCallLegID() {
		if (_call != null)
			return _call.getCallLegID();
		return null;
	}

	/**
	 * Return the dnis from the call object.
	 * 
	 * @return the dnis (if known, else null)
	 */
	public String getDNIS() {
		if (_call != null)
			return _call.getDNIS();
		return null;
	}

	/**
	 * Retrieve the call associated with callId
	 * 
	 * @return returns the call associated with callId
	 */
	public IVRCall getCall() {
		return _call;
	}

	/**
	 * Returns a suitable string representation of this object.
	 * 
	 * @return the string rep
	 */
	@Override
	public String toString() {
		// With no call, both CALLGUID and DNIS print as "null".
		return "[Response: type=" + _type + " CALLGUID=" + getCallId()
				+ " DNIS=" + getDNIS() + ']';
	}

	/**
	 * Dump the contents of this object to the stream for debugging purposes.
	 * 
	 * @param os
	 *            the stream
	 * @param level
	 *            the initial indent level
	 */
	@Override
	public void dump(PrintStream os, int level) {
		Logging.indent(os, level);
		os.println("Response");
		// Every field line below uses this incremented level, so it nests under the "Response"
		// header.
		level++;

		Logging.indent(os, level);
		os.println("Type: " + _type);

		Logging.indent(os, level);
		os.println("CALLGUID: " + getCallId());

		Logging.indent(os, level);
		os.println("DNIS: " + getDNIS());

		Logging.indent(os, level);
		os.println("CallLegID: " + getCallLegID());

	}
}
