package com.cisco.cvp.vxml;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.msg.MessagePublisher;

/**
 * This class sends regular heartbeats to the call control subsystem.
 */
class VXMLHeartbeatThread implements Runnable {
	/**
	 * Seconds; the loop multiplies by 1000L, giving a 5000 ms sleep.
	 */
	private static final int HEARTBEAT_INTERVAL_SECS = 5;

	/** our subsystem instance */
	transient VXMLSubsystem _vxmlSS = null;

	/** cache our subsystem's message publisher */
	transient MessagePublisher _msgPublisher = null;

	/** cache our subsystem's serviceability manager */
	transient ServiceabilityManager _svcMgr = null;

	/** a flag to kill the thread at shutdown */
	boolean _run = true;

	/** our Subsystem's ID used for error logging */
	String _ssId = null;

	/**
	 * Costructor for the Subsystem's Heartbeat Thread
	 * 
	 * @param vxmlSS -
	 *            The VXML subsystem whose heartbeats are sent
	 */
	VXMLHeartbeatThread(VXMLSubsystem vxmlSS) {
		// vxmlSS must be non-null. ID, publisher and serviceability manager are read once here, so
		// later changes on the subsystem are not seen by this thread.
		_vxmlSS = vxmlSS;
		_ssId = _vxmlSS.getID();
		_msgPublisher = _vxmlSS.getPublisher();
		_svcMgr = _vxmlSS.getServiceabilityManager();
	}

	/**
	 * Used by the Thread to halt processing
	 * 
	 * @param b -
	 *            boolean, true=process,false = shut down thread
	 */
	public void setRun(boolean b) {
		// Takes effect only when the loop condition is next checked. A thread already sleeping
		// still sends one more heartbeat before it stops.
		_run = b;
	}

	/**
	 * Send Heartbeats to Call Control.
	 */
	@Override
	public void run() {
		if (_svcMgr.isEnabled(CCBULevel.NOTICE))
			_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
					new Object[] { "VXML " + _ssId + " HB Thread is starting." });

		// Start processing
		try {
			while (_run) {

				// Sleeping before sending means the first heartbeat goes out about 5 s after
				// start. An interrupt during the sleep throws InterruptedException, which ends the
				// loop through the catch below.
				Thread.sleep(HEARTBEAT_INTERVAL_SECS * 1000L);
				_vxmlSS.sendHeartbeat();
				if (_svcMgr.willTrace(32L))
					_svcMgr.trace(VXMLCvpConstants.TRC_LOW,
							"Sent VXML " + _ssId + " Heartbeat to CC", this,
							"run");
				else if (_svcMgr.willTrace(32L))
					_svcMgr.trace(VXMLCvpConstants.TRC_LOW, "VXML SS " + _ssId
							+ " is not sending a Heartbeat to CC.", this, "run");

			} // end while

		} catch (Exception e) {
			// Any exception, including an interrupt or a failure inside sendHeartbeat, ends
			// heartbeating for good. There is no retry, and the thread then only logs that it
			// stopped.
			if (_svcMgr.isEnabled(CCBULevel.ALERT))
				_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SS_ERROR,
						new Object[] { "Exception in shutdown: " + e });
		}

		if (_svcMgr.isEnabled(CCBULevel.NOTICE))
			_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
					new Object[] { "VXML " + _ssId + " HB Thread is stopped." });
	} // end run

} // end class
