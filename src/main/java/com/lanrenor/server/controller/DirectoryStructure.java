package com.lanrenor.server.controller;

import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.voicebrowser.Plugin;
import com.lanrenor.core.voicebrowser.PluginManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The layout of the server on disk. The server home is CVP_HOME/VXMLServer,
 * where CVP_HOME is the environment variable of that name, else the system
 * property of that name, else /Cisco/CVP (as LicenseInfo reads it):
 *
 * <pre>
 * VXMLServer/
 *   admin/                 admin.jar and the scripts; status.xml (server running status)
 *   applications/&lt;app&gt;/
 *     admin/               status.xml (application running status)
 *     data/application/    callflow.xml, *.subflow.xml, settings.xml, logger configurations
 *     data/application/elements/[&lt;subflow&gt;/]   element configurations
 *     data/misc/[&lt;subflow&gt;/]                  XML decisions
 *     java/application/    classes/ and lib/ of the application's elements
 *     java/util/           classes/ and lib/ of the application's utilities
 *     logs/&lt;logger&gt;/        application logs
 *   common/                classes/ and lib/ shared by all applications
 *   conf/                  global_config.xml, global logger configurations, VERSION
 *   dtds/                  the DTDs of the XML files above
 *   gateways/&lt;adapter&gt;/    the deployed gateway adapters
 *   logs/&lt;logger&gt;/          global logs
 *   management/            the management beans
 * </pre>
 *
 * The DTD paths are relative to the file that names them.
 */
public final class DirectoryStructure {

	/**
	 * The request parameter that marks a request for the root document; its
	 * value is the name of the application.
	 */
	public static final String ROOT_DOC_PARAMETER = "lanrenor_root_doc";

	/**
	 * The path of the Controller servlet in the CVP web application (the
	 * same as IVRConstants.SERVLET_PATH, which cannot be used here without
	 * tying this class to the IVR classes).
	 */
	private static final String CONTROLLER_PATH = "/CVP/Server";

	private static final String CVP_HOME = "CVP_HOME";
	private static final String DEFAULT_CVP_HOME = "/Cisco/CVP";
	private static final String SERVER_FOLDER = "VXMLServer";

	private static final String APPLICATIONS = "applications";
	private static final String ADMIN = "admin";
	private static final String STATUS_FILE = "status.xml";
	private static final String STATUS_DTD = "Status.dtd";
	private static final String DTDS = "dtds";

	/** The DTD of settings.xml, seen from data/application of an application. */
	private static final String SETTINGS_DTD_PATH = "../../../../dtds/Settings.dtd";

	/**
	 * Built when the class loads, so the home is fixed then. Later changes to CVP_HOME, in the
	 * environment or the system properties, are never seen.
	 */
	private static final DirectoryStructure instance = new DirectoryStructure();

	private final String home;

	private DirectoryStructure() {
		String cvpHome = System.getenv(CVP_HOME);
		if (cvpHome == null) {
			cvpHome = System.getProperty(CVP_HOME);
		}
		// An empty CVP_HOME counts as unset. Because the check above tests only for null, an empty
		// environment variable skips the system property and goes straight to the default.
		if (cvpHome == null || "".equals(cvpHome)) {
			cvpHome = DEFAULT_CVP_HOME;
		}
		// With the default on a Unix-like system this gives "/Cisco/CVP/VXMLServer", with no
		// trailing separator.
		home = cvpHome + File.separator + SERVER_FOLDER;
	}

	public static DirectoryStructure getInstance() {
		return instance;
	}

	/**
	 * @return The server home, CVP_HOME/VXMLServer, without a trailing separator.
	 */
	public String getLanrenorHome() {
		return home;
	}

	public String getGlobalConfigPath() {
		return path(home, "conf");
	}

	public String getGlobalAdminDirectory() {
		return path(home, ADMIN);
	}

	public String getGlobalStatusPath() {
		return path(getGlobalAdminDirectory(), STATUS_FILE);
	}

	/**
	 * @return The DTD of the server status file, relative to that file.
	 */
	public String getGlobalStatusDtdPath() {
		// DTD references are written into the XML file, so they use '/' on every platform rather
		// than File.separator. From admin/status.xml, one level up reaches the server home.
		return "../" + DTDS + '/' + STATUS_DTD;
	}

	public String getApplicationStatusPath(String appName) {
		return path(getApplicationDirectory(appName), ADMIN, STATUS_FILE);
	}

	/**
	 * @return The DTD of an application status file, relative to that file.
	 */
	public String getApplicationStatusDtdPath() {
		// From applications/<app>/admin/status.xml, three levels up (admin, <app>, applications)
		// reach the server home.
		return "../../../" + DTDS + '/' + STATUS_DTD;
	}

	public String getCommonDirectory() {
		return path(home, "common");
	}

	/**
	 * @return The names of the folders in the applications folder.
	 */
	public TreeSet<String> getAllAppNames() {
		// The TreeSet keeps the names sorted. Nothing is cached, so a newly deployed application
		// shows up on the next call.
		return new TreeSet<String>(listFolders(path(home, APPLICATIONS)));
	}

	/**
	 * @return Whether the name is that of a folder in the applications folder.
	 */
	public boolean isValidAppName(String appName) {
		// The null test must come first, because TreeSet.contains(null) throws
		// NullPointerException under natural ordering. Each call lists the folder on disk again.
		return appName != null && getAllAppNames().contains(appName);
	}

	/**
	 * @return The names of the deployed gateway adapters, sorted.
	 */
	public ArrayList<String> getAllAvailableGateways() {
		ArrayList<String> gateways = listFolders(path(home, "gateways"));
		Collections.sort(gateways);
		return gateways;
	}

	public String getGlobalLoggerLogsDirectory(String loggerInstanceName) {
		return path(home, "logs", loggerInstanceName);
	}

	/**
	 * @return The folder of callflow.xml and the *.subflow.xml files.
	 */
	public String getCallFlowRoot(String appName) {
		return getApplicationDataAppDirectory(appName);
	}

	public String getCallFlowPath(String appName) {
		return path(getCallFlowRoot(appName), "callflow.xml");
	}

	/**
	 * The file name must carry its own extension, because none is added here.
	 */
	public String getSubflowPath(String appName, String subflowFileName) {
		return path(getCallFlowRoot(appName), subflowFileName);
	}

	public String getSettingsPath(String appName) {
		return path(getApplicationDataAppDirectory(appName), "settings.xml");
	}

	/**
	 * @return The DTD of settings.xml, relative to that file.
	 */
	public String getSettingsDtdPath() {
		return SETTINGS_DTD_PATH;
	}

	/**
	 * @return applications/&lt;app&gt;/data/application, without a trailing separator.
	 */
	public String getApplicationDataAppDirectory(String appName) {
		return path(getApplicationDirectory(appName), "data", "application");
	}

	/**
	 * @return applications/&lt;app&gt;/data/misc, with a trailing separator.
	 */
	public String getDataMiscDirectory(String appName) {
		// Unlike the other folder getters, this one ends in a separator, so callers can append a
		// file name directly.
		return path(getApplicationDirectory(appName), "data", "misc") + File.separator;
	}

	/**
	 * @return The folder of the element configurations, without a trailing separator.
	 */
	public String getElementConfigDirectory(String appName) {
		return path(getApplicationDataAppDirectory(appName), "elements");
	}

	/**
	 * @param fileName The file, prefixed with "&lt;subflow&gt;/" for an element of a subflow.
	 */
	public String getElementConfigPath(String appName, String fileName) {
		return path(getElementConfigDirectory(appName), fileName);
	}

	public String getApplicationJavaUtilDirectory(String appName) {
		return path(getApplicationDirectory(appName), "java", "util");
	}

	public String getApplicationJavaAppDirectory(String appName) {
		return path(getApplicationDirectory(appName), "java", "application");
	}

	public String getApplicationLoggerFileDirectory(String appName, String loggerInstanceName) {
		return path(getApplicationDirectory(appName), "logs", loggerInstanceName);
	}

	/**
	 * @return The URL the voice browser submits to: the Controller servlet.
	 */
	public String getControllerURL() {
		return CONTROLLER_PATH;
	}

	/**
	 * @return The URL of the root document of an application, as the voice
	 *         browser's plug-in makes it from the Controller's URL.
	 */
	public String getRootDocURL(String appName, String sessionId, String browserType) {
		// The name is form-encoded, so "my app" becomes "my+app" in the query.
		String url = getControllerURL() + '?' + ROOT_DOC_PARAMETER + '='
				+ URLEncoder.encode(appName, StandardCharsets.UTF_8);
		Plugin plugin = PluginManager.getInstance().getPlugin(browserType);
		// With no plug-in or no special-case handler for the browser type, the plain Controller
		// URL is used.
		if (plugin == null) {
			return url;
		}
		SpecialCaseHandler handler = plugin.getSpecialCaseHandler();
		return handler == null ? url : handler.getRootDocURL(url, sessionId, browserType);
	}

	private String getApplicationDirectory(String appName) {
		return path(home, APPLICATIONS, appName);
	}

	/**
	 * Parts are joined as given, with nothing normalized. An empty part doubles the separator, so
	 * path("a", "", "b") gives "a//b" on Unix.
	 */
	private static String path(String first, String... more) {
		StringBuilder path = new StringBuilder(first);
		for (String part : more) {
			path.append(File.separator).append(part);
		}
		return path.toString();
	}

	private static ArrayList<String> listFolders(String folder) {
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable, and this method then
		// returns an empty list.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				// Plain files and hidden folders are not counted as applications or gateways.
				if (file.isDirectory() && !file.isHidden()) {
					names.add(file.getName());
				}
			}
		}
		return names;
	}
}
