package com.lanrenor.server.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence enforcement of the administration socket: with no key to
 * decrypt SL.isProvisionAllowed to NORMAL, provisioning commands are refused.
 */
public class ProvisioningEnforcementTest {

	@BeforeAll
	public static void startServer() throws Exception {
		// One server start serves the test.
		TestServer.start();
	}

	@Test
	public void deployCommandIsRefusedInEnforcementMode() throws Exception {
		// Only the start of the answer is checked; the text after "mode" is not.
		String answer = TestServer.admin("appdeploy Example");
		assertTrue(answer.startsWith("This operation is not allowed because the product instance is in Enforcement "
				+ "mode"), answer);
	}
}
