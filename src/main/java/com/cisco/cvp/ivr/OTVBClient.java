package com.cisco.cvp.ivr;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Dialog client used for all client types without a dedicated implementation.
 */
public class OTVBClient extends VBClient implements ILoggable {
	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            the client name
	 * @param type
	 *            the client type
	 */
	public OTVBClient(String name, ClientType type, ServiceabilityManager svcMgr,
			IVRPropManager propMgr) {
		super(name, type, svcMgr, propMgr);
	}

	/**
	 * Return the timeout period for when (in milliseconds) the client will be
	 * considered expired if there have been no client action since the last
	 * client operation.
	 * 
	 * @return the timeout period.
	 */
	@Override
	public long getTimeoutPeriod() {
		// Every client type without a dedicated implementation shares this one last-access timeout
		// setting.
		return _propManager.getIOSVBVBLastAccessTimeoutMsecs();
	}

	/**
	 * This client does not define a new call type.
	 * 
	 * @return -1
	 */
	@Override
	public int getCallTypeForNewCall() {
		// -1 means this client does not start a new call type.
		return -1;
	}

	@Override
	public void dump(PrintStream os, int level) {
		Logging.indent(os, level);
		os.println("OTVBClient - Name: " + _name + " Type: " + _type);

		// Base-class fields print one indent level deeper than this header line.
		level++;
		super.dump(os, level);
	}
}
