// Stand-in for Cisco's CVP licensing library (LicenseLoader), which cannot be had here:
// it belongs to a licence server that is not here, and it creates or changes no licence.
package com.cisco.cvp.licensing;

import java.io.File;
import java.util.logging.Logger;

/**
 * Prepares a licence file for the licence server.
 */
public final class LicenseLoader {

	private static final Logger log = Logger.getLogger(LicenseLoader.class.getName());

	private LicenseLoader() {
	}

	/**
	 * Would rewrite the host ids of a licence file for the machine's addresses. There is no licence server
	 * here to serve the file, so the file is left as it is.
	 */
	public static void normalizeLicenseFile(File licenseFile) {
		log.fine("No licence server is here; " + licenseFile + " is left as it is");
	}
}
