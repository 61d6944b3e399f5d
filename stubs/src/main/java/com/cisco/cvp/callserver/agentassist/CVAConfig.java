// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the Customer Virtual Assistant (Dialogflow) configuration the configuration service keeps for a config id:
// the service account with which the VXML Server calls Dialogflow.
package com.cisco.cvp.callserver.agentassist;

/**
 * A CVA configuration, read from the configuration service's JSON (fields clientId, clientEmail, privateKey,
 * privateKeyId, internalProjectId).
 */
public class CVAConfig {

	private String clientId;
	private String clientEmail;
	private String privateKey;
	private String privateKeyId;
	private String internalProjectId;

	public String getClientId() {
		return clientId;
	}

	public String getClientEmail() {
		return clientEmail;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPrivateKeyId() {
		return privateKeyId;
	}

	public String getInternalProjectId() {
		return internalProjectId;
	}
}
