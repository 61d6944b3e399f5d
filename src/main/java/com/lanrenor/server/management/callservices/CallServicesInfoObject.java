package com.lanrenor.server.management.callservices;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.licensing.ServerInfoManager;
import com.lanrenor.server.management.global.ServerSideBuildNumberLister;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Creates a singleton that contains version/etc information for the product.
 * 
 */
public final class CallServicesInfoObject {
	
	private static CallServicesInfoObject instance = null;
	
	/**
	 * Constructor
	 */
	private CallServicesInfoObject() { }
	
	/**
	 * Provides a list of component names and associated build numbers for the
	 * server-side jar and war files.
	 */
	public Vector getComponentVersions() throws IOException {
		String rootPath = Controller.getRootPath();

		StringBuffer bf = new StringBuffer(rootPath);
		// Append the final file separator to the path
		if (rootPath != null && !rootPath.endsWith(File.separator)) {
			bf.append(File.separator);
		}
		// With rootPath "/opt/webapps/CVP" this yields "/opt/webapps/CVP/", and the cut below
		// removes four characters to leave "/opt/webapps/".
		rootPath = bf.toString();

		// Strip the trailing "CVP" folder and its separator off the root
		// to arrive at the webapps path
		String webAppsPath = rootPath.substring(0, rootPath.length()
				- (("CVP".length()) + File.pathSeparator.length()));
		return ServerSideBuildNumberLister.listBuildNumbers(DirectoryStructure
				.getInstance().getGlobalAdminDirectory(), webAppsPath);
	}

	/**
	 * Returns this object's instance.
	 */
	public static synchronized CallServicesInfoObject getInstance() {
		// Synchronized on the class, so concurrent first calls create a single instance.
		if (instance == null) {
			instance = new CallServicesInfoObject();
		}
		return instance;
	}
	
	/**
	 * Returns the product name.
	 */
	public String getProductName() {
		return "Cisco Unified CVP VXML Server";
	}
	
	/**
	 * Returns the product version.
	 */
	public String getProductVersion() {
		return "v12.6(2)";
	}
	
	/**
	 * Returns the number of licensed ports.
	 */
	public String getLicensedPorts() {
		// Index 2 of the product info values holds the licensed port count, index 3 the expiration
		// date.
		return ServerInfoManager.getInstance().getProductInfoValues()[2];
	}

	/**
	 * Returns the license expiration date.
	 */
	public String getLicenseExpirationDate() {
		return ServerInfoManager.getInstance().getProductInfoValues()[3];
	}
	
	/**
	 * Returns the gateway adapter vendors licensed for this installation of the server.
	 */
	public String[] getLicensedGWAdapters() {
		return ServerInfoManager.getInstance().getSupporedBrowserNames();
	}
	
	/**
	 * Returns the application server name from the "ServerName" system property.
	 */
	public String getApplicationServer() {
		// The response is never read and any failure is swallowed, so the returned value always
		// comes from the system property alone.
		try {
			URL url = new URL("http://localhost:7000/CVP/Info");
			URLConnection conn = url.openConnection();
			conn.getInputStream();
		} catch (Exception e) {
		}
		return System.getProperty("ServerName");
	}
}
