// Stand-in for the Audium licence conversion tool (com.audiumcorp.license.client), which cannot be had here:
// the tool needs a licence server, and there is none, so it always refuses.
package com.audiumcorp.license.client;

import java.io.IOException;

/**
 * Converts a licence file with the help of a licence server.
 */
public class LicenseTool {

	private final String licenseFileName;

	private final String port;

	/**
	 * @param home the server's home folder
	 * @param licenseFileName the licence file's name
	 * @param port the licence server's port
	 * @param verbose whether to report each step
	 */
	public LicenseTool(String home, String licenseFileName, String port, boolean verbose) {
		this.licenseFileName = licenseFileName;
		this.port = port;
	}

	/**
	 * Converts the licence file.
	 *
	 * @throws IOException always: no licence server answers on the port
	 */
	public void run() throws IOException {
		throw new IOException("No licence server is available on port " + port + "; " + licenseFileName
				+ " is not converted");
	}
}
