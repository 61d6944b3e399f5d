package com.cisco.cvp.ivr;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;
import java.util.Date;

public abstract class VBClient implements ILoggable {
	public enum ClientType {
		ISN, IOS, GW, OTHER, VIDEO
	}

	/*
	 * Instance variables.
	 */
	protected String _name;
	protected ClientType _type;
	/**
	 * These volatile fields are written and read by different threads without locking.
	 */
	private volatile long _timeLastAccessed;
	private Date _dateTimeConnected;
	private final Object _heartbeat = new Object();

	/**
	 * Global property instance
	 */
	protected IVRPropManager _propManager = null;

	/**
	 * Global serviceability instance
	 */
	protected ServiceabilityManager _svcMgr;

	/**
	 * Whether the client is active
	 */
	private volatile boolean _isActive = true;


	/**
	 * Only IOS gets a dedicated class; every other type, including unknown or null names, gets
	 * OTVBClient.
	 */
	public static VBClient createVBClient(String name, String typeName,
			ServiceabilityManager svcMgr, IVRPropManager propMgr) {
		ClientType type = getClientType(typeName);
		VBClient client = null;

		switch (type) {
		case IOS:
			client = new IOSVBClient(name, type, svcMgr, propMgr);
			break;
		default:
			client = new OTVBClient(name, type, svcMgr, propMgr);
			break;
		}

		return client;
	}

	/**
	 * Given a raw (string) client type, and return the ClientType enum. If
	 * "typeName" is invalid, return the OTHER ClientType
	 * 
	 * @param typeName
	 *            the raw client type
	 * @return the ClientType enum
	 */
	public static ClientType getClientType(String typeName) {

		ClientType type = ClientType.OTHER;

		if (typeName != null) {
			try {
				// valueOf is case-sensitive and needs an exact constant name, so "ios" maps to
				// OTHER.
				type = ClientType.valueOf(typeName);
			} catch (IllegalArgumentException iae) {
				type = ClientType.OTHER;
			}
		}

		return type;

	}

	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            the client name
	 * @param type
	 *            the client type.
	 */
	VBClient(String name, ClientType type, ServiceabilityManager svcMgr,
			IVRPropManager propMgr) {
		_name = name;
		// updateLastAccessed is final, so no subclass override can run on the partly built object.
		updateLastAccessed();
		_type = type;
		_propManager = propMgr;
		_svcMgr = svcMgr;

		_dateTimeConnected = new Date();
	}

	/**
	 * Return the name
	 * 
	 * @return the name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Return the client type.
	 * 
	 * @return the client type.
	 */
	public ClientType getClientType() {
		return _type;
	}

	/**
	 * 
	 * @return true if it is gateway client
	 */
	public boolean isGWCientType() {
		return (_type == ClientType.GW);
	}

	/**
	 * Return the time when the client was last accessed, in milliseconds.
	 * 
	 * @return the time the client was accessed, in msec.
	 */
	public long getLastAccessed() {
		return _timeLastAccessed;
	}

	/**
	 * Update the last-accessed time of this object to the system time.
	 */
	public final void updateLastAccessed() {
		_timeLastAccessed = System.currentTimeMillis();
	}

	/**
	 * The flag is ignored here; a subclass may override this to treat heartbeats differently.
	 */
	public void updateLastAccessed(boolean isHeartBeat) {
		updateLastAccessed();
	}

	/**
	 * Return the timeout period for when (in milliseconds) the client will be
	 * considered expired if there have been no client action since the last
	 * client operation.
	 * 
	 * @return the timeout period.
	 */
	public abstract long getTimeoutPeriod();

	/**
	 * See if the client is timed out.
	 * 
	 * @return true if the client is timed out.
	 */
	public boolean isTimedout() {
		// The test is strictly greater. With a last access at 1000 and a timeout of 30000, the
		// client counts as expired only from 31001 on. A timeout of Long.MAX_VALUE never expires.
		return (System.currentTimeMillis() - getLastAccessed()) > getTimeoutPeriod();
	}

	/**
	 * To set and retrieve state
	 * 
	 * @param isActive
	 */
	public void setActive(boolean isActive) {
		_isActive = isActive;
	}

	/**
	 * Is the Client active
	 * 
	 * @return
	 */
	public boolean isActive() {
		return _isActive;
	}

	/**
	 * Returns a suitable string representation of this object.
	 * 
	 * @return the string rep
	 */
	@Override
	public String toString() {
		return "VBClient: name: " + _name + " type: " + _type
				+ " lastAccessed: " + new Date(_timeLastAccessed);
	}

	public void getHeartbeat(long timeout) {
		synchronized (_heartbeat) {
			try {
				// Waits up to timeout ms, or with no limit for 0; a negative value throws
				// IllegalArgumentException. No condition is checked, so the caller cannot tell a
				// release, a timeout or a spurious wakeup apart. An interrupt ends the wait and is
				// swallowed, which leaves the thread's interrupt status cleared.
				_heartbeat.wait(timeout);
			} catch (InterruptedException ie) {
				// ignore
			}
		}
	}

	public void releaseHeartbeat() {
		synchronized (_heartbeat) {
			// Wakes every waiter; a release with nobody waiting is not remembered.
			_heartbeat.notifyAll();
		}
	}

	/**
	 * To get the new call type
	 * 
	 * @return the new call type
	 */
	public abstract int getCallTypeForNewCall();

	/**
	 * Template names come from the shared VXMLManager; subclasses can override them per client
	 * type.
	 */
	public String getPMTemplateName() {
		return VXMLManager.getPMTemplateName();
	}
	
	public String getPMIOSTemplateName() {
		return VXMLManager.getPMIOSTemplateName();
	}

	public String getExternalTemplateName() {
		return VXMLManager.getExternalTemplateName();
	}
	
	public String getGetSpeechExternalTemplateName() {
		return VXMLManager.getGetSpeechExternalTemplateName();
	}

	public String getPDTemplateName() {
		return VXMLManager.getPDTemplateName();
	}
	
	public String getPDIOSTemplateName() {
		return VXMLManager.getPDIOSTemplateName();
	}

	public String getGSTemplateName() {
		return VXMLManager.getGSTemplateName();
	}

	public String getGDTemplateName() {
		return VXMLManager.getGDTemplateName();
	}

	public String getGDRegexTemplateName(){
		return VXMLManager.getGDRegexTemplateName();
	}
	
	public String getMRegexTemplateName(){
		return VXMLManager.getMRegexTemplateName();
	}
	

	public String getTransferTemplateName() {
		return VXMLManager.getTransferTemplateName();
	}

	public String getMonitorTemplateName() {
		return VXMLManager.getMonitorTemplateName();
	}

	public String getAckTemplateName() {
		return VXMLManager.getAckTemplateName();
	}

	public String getDisconnectTemplateName() {
		return VXMLManager.getDisconnectTemplateName();
	}

	public String getSubmitBackTemplateName() {
		return VXMLManager.getSubmitBackTemplateName();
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
		os.println("timeLastAccessed: " + new Date(_timeLastAccessed));

		Logging.indent(os, level);
		os.println("timeFirstAccessed: " + _dateTimeConnected);

		Logging.indent(os, level);
		os.println("Active: " + _isActive);
		// Long.MAX_VALUE marks no timeout, so the timeout line is left out.
		if (getTimeoutPeriod() != Long.MAX_VALUE) {
			Logging.indent(os, level);
			os.println("Timeout(ms): " + getTimeoutPeriod());
		}
	}
}
