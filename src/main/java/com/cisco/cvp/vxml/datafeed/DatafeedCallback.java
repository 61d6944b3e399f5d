/*
 * Receives messages and commands from a messaging subscription as a ListenerCallback. The
 * constructor stores the subsystem, element manager, statistics manager and serviceability
 * manager, but the two callbacks here use only the serviceability manager, so it must be non-null
 * before any message arrives.
 */
package com.cisco.cvp.vxml.datafeed;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.vxml.CustomElementMgr;
import com.cisco.cvp.vxml.VXMLStatisticsMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;

public class DatafeedCallback implements ListenerCallback {
    transient VXMLSubsystem _vxmlSS = null;

    transient CustomElementMgr _CEMgr = null;

    transient VXMLStatisticsMgr _statMgr = null;

    transient ServiceabilityManager m_svcMgr = null;

    public DatafeedCallback(VXMLSubsystem vxmlSS, CustomElementMgr CEMgr, VXMLStatisticsMgr statMgr, ServiceabilityManager s) {
        _vxmlSS = vxmlSS;
        _CEMgr = CEMgr;
        _statMgr = statMgr;
        m_svcMgr = s;
    }

    public void onMsg(Subscription sub, TabularMessage msg) {
        String type = null;
        // The trace level 8 check comes first so the message's string form is built only when that
        // trace is on.
        if (m_svcMgr.willTrace(8L)) {
            m_svcMgr.trace("MESSAGE", "DatafeedCallback:onMsg - msg=" + msg);
        }

        try {
            // the message type is read but no processing is taking place
            type = msg.getJMSType();
        } catch (Exception e) {
            // A failure while reading the type is logged as an internal error with the exception
            // text and then swallowed, so the callback returns normally.
            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { e.toString() });
            }
        }
    }

    /**
     * Commands get no handling: a note is logged at INFO level, and neither the message nor the
     * publisher is touched.
     */
    public void onCommand(Subscription sub, TabularMessage msg, MessagePublisher publisher) {
        if (m_svcMgr.isEnabled(CCBULevel.INFO)) {
            m_svcMgr.log(CCBULevel.INFO, CVPLogMessages.VXML_INFO, new Object[] { "CEMgr.onCommand is not a support method." });
        }
    }
}
