package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.Iterator;
import java.util.Map;

/**
 * Run at a fixed delay: drops from Controller.sessionMapIVR the IVR calls
 * whose voice browser has timed out (no request within its timeout period),
 * making each of them inactive first so that no thread keeps waiting on it.
 */
public class CallSessionCleanerThread implements Runnable {

	private static final String CLASS_NAME = "CallSessionCleanerThread";

	public void run() {
		try {
			// sessionMapIVR is a ConcurrentHashMap, so its iterator tolerates calls added during
			// the sweep and supports it.remove.
			Iterator<Map.Entry<String, IVRCall>> it = Controller.sessionMapIVR.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IVRCall> entry = it.next();
				IVRCall call = entry.getValue();
				VBClient client = call.getClient();
				// A call without a client is never swept here.
				if (client != null && client.isTimedout()) {
					// Removed before it is made inactive, so a new request with this call id finds
					// no entry and gets the disconnect acknowledgement.
					it.remove();
					call.setActive(false);
					SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO, new Object[]{"CALLGUID=" + entry.getKey()
							+ " DNIS=" + call.getDNIS() + " IVR call removed: its voice browser '"
							+ client.getName() + "' timed out after " + client.getTimeoutPeriod() + " ms."});
				}
			}
		} catch (RuntimeException e) {
			// An exception would stop the scheduled runs: trace it and go on.
			SvcMgrUtil.trace("HANDLED_EXCEPTION", CLASS_NAME + ": " + e, this, "run");
		}
	}
}
