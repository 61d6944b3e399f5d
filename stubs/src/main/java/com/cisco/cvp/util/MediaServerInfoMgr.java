// Stand-in for Cisco's Unified CVP utility library, which cannot be had here: the list of the deployment's
// media servers. The real one gets it from the Operations Console; this one reads it from the VXML Server
// properties: MediaServer.1.IPAddress, .HostName, .Port (80), .Default (false), .FtpEnabled (false),
// .FtpPort (21), .FtpUser, .FtpPassword, then MediaServer.2.*, ... up to the first number with no IPAddress.
package com.cisco.cvp.util;

import com.cisco.ccbu.infra.properties.PropertyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The deployment's media servers.
 */
public final class MediaServerInfoMgr {

	private static final String PREFIX = "MediaServer.";

	private static final MediaServerInfoMgr instance = new MediaServerInfoMgr();

	private MediaServerInfoMgr() {
	}

	public static MediaServerInfoMgr getInstance() {
		return instance;
	}

	/**
	 * @param useHostName true to give the host name (when one is set) instead of the address
	 * @return "host:port" of the default media server, or null when none is the default
	 */
	public String getDefaultServerAndPort(boolean useHostName) {
		for (MediaServerInfo info : read()) {
			if (info.isDefault()) {
				String host = useHostName && info.getHostName() != null ? info.getHostName() : info.getIPAddress();
				return host + ':' + info.getPort();
			}
		}
		return null;
	}

	/**
	 * @return the media servers that take FTP uploads (none: an empty array)
	 */
	public MediaServerInfo[] getFTPServers() {
		List<MediaServerInfo> ftp = new ArrayList<MediaServerInfo>();
		for (MediaServerInfo info : read()) {
			if (info.isFtpEnabled()) {
				ftp.add(info);
			}
		}
		return ftp.toArray(new MediaServerInfo[ftp.size()]);
	}

	private static List<MediaServerInfo> read() {
		List<MediaServerInfo> servers = new ArrayList<MediaServerInfo>();
		for (int i = 1;; i++) {
			String key = PREFIX + i + '.';
			String ip = PropertyManager.getProperty(key + "IPAddress");
			if (ip == null || ip.isEmpty()) {
				return servers;
			}
			servers.add(new MediaServerInfo(ip, PropertyManager.getProperty(key + "HostName"),
					PropertyManager.getIntProperty(key + "Port", 80),
					Boolean.parseBoolean(PropertyManager.getProperty(key + "Default", "false")),
					Boolean.parseBoolean(PropertyManager.getProperty(key + "FtpEnabled", "false")),
					PropertyManager.getIntProperty(key + "FtpPort", 21), PropertyManager.getProperty(key + "FtpUser"),
					PropertyManager.getProperty(key + "FtpPassword")));
		}
	}
}
