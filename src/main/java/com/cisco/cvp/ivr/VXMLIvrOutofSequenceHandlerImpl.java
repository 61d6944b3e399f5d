/*
 * Handles call-server events that arrive outside the expected request sequence. For disconnects,
 * it records the disconnect response time on the matching live call.
 */
package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.Controller;
import com.cisco.cvp.callserver.client.event.ClientDisconnectEvent;
import com.cisco.cvp.callserver.client.pool.VXMLIvrOutOfSequenceEventHandler;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.serviceability.CVPLogMessages;

import org.apache.commons.lang3.StringUtils;

public class VXMLIvrOutofSequenceHandlerImpl extends
		VXMLIvrOutOfSequenceEventHandler {
	/**
	 * Handles a disconnect request that arrives out of sequence: records the
	 * disconnect response time on the matching call, if not yet set.
	 */
	public void onEvent(IVREvent evt) {
		if (evt.getMessage() != null
				&& evt.getMessage() instanceof ClientDisconnectEvent) {
			SvcMgrUtil.getSvcMgr().info(
					CVPLogMessages.VXML_INFO,
					new Object[] { "VXMLIvrOutofSequenceHandlerImpl:onEvent() : "
							+ evt.getTrace()
							+ "message="
							+ evt.getMessage().getMessage().getTrace() });
			ClientDisconnectEvent disEvt = (ClientDisconnectEvent) evt
					.getMessage();

			String callid = disEvt.getClientCallId();
			// The call is looked up by client call id. It counts only if the event's session id
			// equals the call's leg id, and StringUtils.equals treats two nulls as equal.
			IVRCall call = Controller.sessionMapIVR.get(callid);

			if ((call != null)
					&& StringUtils.equals(disEvt.getSessionId(),
							call.getCallLegID())) {
				// Zero means no time is recorded yet, so an earlier stamp, such as one set during
				// normal disconnect processing, is kept.
				if (call.timeDisconnectResponseReceived() == 0) {
					call.setDisconnectResponseReceivedTime();
				}
			} else {
				// A missing call or a leg mismatch is only logged, and no call state changes.
				SvcMgrUtil.getSvcMgr().info(
						CVPLogMessages.VXML_INFO,
						new Object[] { "VXMLIvrOutofSequenceHandlerImpl:onEvent() : Sessionid="
								+ callid
								+ "legid ="
								+ evt.get_SessionId() + "Does not exist" });
			}

		}
	}
}
