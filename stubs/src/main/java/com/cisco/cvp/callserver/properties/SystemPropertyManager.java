// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the call server's system property manager, which the VXML Server's subsystem creates and initializes on demand.
package com.cisco.cvp.callserver.properties;

import com.cisco.ccbu.infra.properties.PropertyManager;

/**
 * The call server's view of the system properties; init() checks that the shared property store can be read.
 */
public class SystemPropertyManager {

	private String confDir;

	public SystemPropertyManager() {
	}

	public void init() throws Exception {
		confDir = PropertyManager.getConfDirAbsPath();
	}

	@Override
	public String toString() {
		return "SystemPropertyManager[conf=" + confDir + "]";
	}
}
