/*
 * Reads the server's management beans through the platform MBean server of the test JVM, where the
 * embedded server also runs. The info bean is compared with the answer of the administration
 * socket and with a fixed version. The metrics bean must count one call's start, its responses and
 * its end.
 */
package com.lanrenor.server.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanrenor.server.controller.TestServer;
import com.lanrenor.server.controller.TestServer.Browser;

/**
 * The management beans that the OAMPManager registers when the server starts,
 * as a JMX client on the server's JVM reads them.
 */
public class ManagementBeansTest {

	private static final String DOMAIN = "Cisco Unified CVP VXML Server Application Management API";
	/**
	 * The embedded server runs in this JVM, so its beans are read here without a remote
	 * connection.
	 */
	private static final MBeanServer JMX = ManagementFactory.getPlatformMBeanServer();

	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void infoBeanShowsTheLicensedPortsAndTheVersion() throws Exception {
		ObjectName info = new ObjectName(DOMAIN + ":scope=Info");
		// LicensedPorts must equal the socket's licensePortsStatus answer once that answer is
		// trimmed of surrounding whitespace.
		assertEquals(TestServer.admin("licensePortsStatus").trim(), JMX.getAttribute(info, "LicensedPorts"));
		assertEquals("v12.6(2)", JMX.getAttribute(info, "ProductVersion"));
	}

	@Test
	public void metricsBeanCountsACallAndItsResponses() throws Exception {
		ObjectName metrics = new ObjectName(DOMAIN + ":scope=Global,group=Metrics");
		// Counters are read before the call and compared with >, because other tests on the shared
		// server may already have counted calls.
		long started = (Long) JMX.getAttribute(metrics, "CallsStarted");
		long ended = (Long) JMX.getAttribute(metrics, "CallsEnded");
		long responses = (Long) JMX.getAttribute(metrics, "HttpResponses");
		Browser browser = new Browser();
		browser.get("/Server?application=Example");
		assertTrue((Long) JMX.getAttribute(metrics, "CallsStarted") > started);
		// The response time is counted once the page is sent
		assertTrue(TestServer.await(() -> httpResponses(metrics) > responses));
		// The empty log field goes with the hangup action; CallsEnded is read right after the
		// answer, without waiting.
		browser.post("/Server", "lanrenor_vxmlLog", "", "lanrenor_action", "hangup");
		assertTrue((Long) JMX.getAttribute(metrics, "CallsEnded") > ended);
	}

	/**
	 * The wrapping lets the read run inside the BooleanSupplier that await takes.
	 */
	private static long httpResponses(ObjectName metrics) {
		try {
			return (Long) JMX.getAttribute(metrics, "HttpResponses");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
