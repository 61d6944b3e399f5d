// Stand-in for Cisco's Unified CVP utility library, which cannot be had here: one media server of the
// deployment, as MediaServerInfoMgr reads it from the settings.
package com.cisco.cvp.util;

/**
 * A media server: its address, host name, HTTP port, whether it is the default one, and its FTP account.
 */
public class MediaServerInfo {

	private final String ipAddress;
	private final String hostName;
	private final int port;
	private final boolean isDefault;
	private final boolean ftpEnabled;
	private final int ftpPort;
	private final String ftpUser;
	private final String ftpPswd;

	MediaServerInfo(String ipAddress, String hostName, int port, boolean isDefault, boolean ftpEnabled, int ftpPort,
			String ftpUser, String ftpPswd) {
		this.ipAddress = ipAddress;
		this.hostName = hostName;
		this.port = port;
		this.isDefault = isDefault;
		this.ftpEnabled = ftpEnabled;
		this.ftpPort = ftpPort;
		this.ftpUser = ftpUser;
		this.ftpPswd = ftpPswd;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public String getFtpUser() {
		return ftpUser;
	}

	public String getFtpPswd() {
		return ftpPswd;
	}

	String getHostName() {
		return hostName;
	}

	int getPort() {
		return port;
	}

	boolean isDefault() {
		return isDefault;
	}

	boolean isFtpEnabled() {
		return ftpEnabled;
	}
}
