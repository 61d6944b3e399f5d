/*
 * Captures the records of the VXML serviceability logger while a call of the SNMPLogger
 * application receives a VoiceXML error. The test then polls until an ERROR record names both the
 * error event and its message. The capturing handler is added before the server starts and removed
 * in finally, so the process-wide logger does not keep feeding it afterwards.
 */
package com.cisco.cvp.vxml.snmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The CVPSNMPLogger as the SNMPLogger test application's settings name it: an
 * application error event of a call reaches it through the server's loggers,
 * and it raises the VXML serviceability message.
 */
public class CVPSNMPLoggerTest {

	@Test
	public void voiceXmlErrorOfACallRaisesAnErrorMessage() throws Exception {
		// The logger's name is ServiceabilityManager's package name followed by ".VXML".
		Logger vxml = Logger.getLogger(ServiceabilityManager.class.getPackage().getName() + ".VXML");
		List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		vxml.addHandler(handler);
		try {
			TestServer.start();
			Browser browser = new Browser();
			String page = browser.get("/Server?application=SNMPLogger");
			// The first page is already the disconnect page. The error is then posted as the root
			// document's catch would post it.
			assertTrue(page.contains("builtin://cvp_cc"), page);
			browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "error", "lanrenor_type",
					"error.badfetch", "lanrenor_message", "missing.wav");
			// The record must be at CCBULevel.ERROR and mention both missing.wav and
			// error.badfetch. On failure, the message lists the level and text of every captured
			// record.
			assertTrue(TestServer.await(() -> records.stream().anyMatch(r -> r.getLevel() == CCBULevel.ERROR
					&& r.getMessage().contains("VXML_ERROR_EVENT with message: missing.wav")
					&& r.getMessage().contains("error.badfetch"))),
					records.stream().map(r -> r.getLevel() + " " + r.getMessage()).toList().toString());
		} finally {
			vxml.removeHandler(handler);
		}
	}
}
