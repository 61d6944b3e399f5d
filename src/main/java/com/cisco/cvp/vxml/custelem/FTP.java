package com.cisco.cvp.vxml.custelem;

import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.SettingParams;
import com.lanrenor.server.voiceElement.SettingValidator;
import com.lanrenor.server.xml.DecisionElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.ccbu.infra.util.LogUtil;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.subsystem.CVPConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * An Lanrenor Custom element to FTP files to other FTP servers.
 */
public class FTP extends DecisionElementBase implements ElementInterface {

	static final String ELEMENT_NAME = "FTP_Client";
	static final String DESCRIPTION = "Transfers a file to one or more FTP servers.";
	static final String DISPLAY_FOLDER_NAME = "Integration";

	// Setting Names
	static final String FILENAME_TO_FTP = "filename";
	static final String FTP_HOSTS = "ftp_hosts";
	static final String FTP_USER = "ftp_user";
	static final String FTP_PSWD = "ftp_password";
	static final String FTP_PATH = "ftp_path";
	static final String REMOTE_FILENAME = "remote_filename";
	static final String DELETE_FILE_ON_SUCCESS = "delete_file_on_success";

	// Exit States
	static final String EXIT_STATE_DONE = "done";
	static final String EXIT_STATE_DONE_DESCRIPTION = "This exit state means there the file was successfully transferred to all FTP Server(s).";
	static final String EXIT_STATE_ERROR = "error";
	static final String EXIT_STATE_ERROR_DESCRIPTION = "This exit state is used if an error occurred and the file was not transferred to any FTP Server(s).";

	// New Exit States
	static final String EXIT_PARTIAL_SUCCESS = "partial_success";
	static final String EXIT_STATE_PARTIAL_SUCCESS_DESCRIPTION = "This exit state is used when not all ftp transfers were successful.";

	// Element Data Names
	static final String ELEMENT_DATA_FAILED_SERVERS = "failed_servers";
	static final String ELEMENT_DATA_FAILED_SERVERS_REASONS = "failed_servers_reasons";
	static final String ELEMENT_DATA_FAILED_SERVERS_COUNT = "failed_servers_count";

	/** Failed host reason code: Exception thrown during connection */
	static final String REASON_CONNECTION_ERROR = "connection_error";
	/** Failed host reason code: Extraneous data in FTP entry */
	static final String REASON_EXTRANEOUS_DATA = "extraneous_data";
	/** Failed host reason code: Invalid input filename */
	static final String REASON_INVALID_FILENAME = "invalid_filename";
	/** Failed host reason code: Invalid port specified for FTP server */
	static final String REASON_INVALID_PORT = "invalid_port";
	/** Failed host reason code: FTP server missing host name */
	static final String REASON_MISSING_HOST = "missing_host";
	/** Failed host reason code: FTP server missing username */
	static final String REASON_MISSING_USERNAME = "missing_username";
	/** Failed host reason code: Unknown */
	static final String REASON_UNKNOWN = "unknown";
	/** Failed host reason code: Unknown host specified for FTP server */
	static final String REASON_UNKNOWN_HOST = "unknown_host";

	/** Thread pool size. */
	static final int MAX_POOL_SIZE = 5;

	/** Timeout in milliseconds for connecting to an FTP server. */
	private static final int FTP_CONNECT_TIMEOUT = 5000;

	// Element Description
	/**
	 * {@inheritDoc}
	 */
	public String getElementName() {
		return ELEMENT_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDisplayFolderName() {
		return DISPLAY_FOLDER_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	public ExitState[] getExitStates() throws ElementException {
		// Return the exit states for this element.
		return new ExitState[] { new ExitState(EXIT_STATE_DONE, EXIT_STATE_DONE, EXIT_STATE_DONE_DESCRIPTION),
				new ExitState(EXIT_PARTIAL_SUCCESS, EXIT_PARTIAL_SUCCESS, EXIT_STATE_PARTIAL_SUCCESS_DESCRIPTION),
				new ExitState(EXIT_STATE_ERROR, EXIT_STATE_ERROR, EXIT_STATE_ERROR_DESCRIPTION) };
	}

	/**
	 * {@inheritDoc}
	 */
	public Setting[] getSettings() throws ElementException {
		// Return the settings for this element.
		Setting[] settings = { new Setting(FILENAME_TO_FTP, "Name of file to be transferred",
				"Full path of file to be transferred.", true, true, true, 3),
				new Setting(REMOTE_FILENAME, "Remote Filename",
						"FTP server target filename. If not specified, the filename used will be the same as the input filename.",
						false, true, true, 3),
				new Setting(FTP_HOSTS, "FTP Server(s)",
						"List of FTP server host names or IP addresses that the file will be transferred to. " + NEW_LINE
								+ "Each FTP server entry may optionally specify a port number (default port: " + FTPInfo.DEFAULT_PORT + "), " + 
								NEW_LINE + "username and password in the format " + "host" + FTPInfo.FIELD_DELIMITER + "port" +
								FTPInfo.FIELD_DELIMITER + "username" + FTPInfo.FIELD_DELIMITER + "password" + ". " + NEW_LINE +
								"Server entries are delimited by a space character.",
						true, false, true, 3),
				new Setting(
						FTP_USER,
						"Default Username",
						"Username to use when transferring the file. This value may be overridden on a per-server basis. "
								+ NEW_LINE
								+ "If left blank, \"anonymous\" will be assumed. This must be set if there is a default password.",
						false, true, true, 3),
				new Setting(
						FTP_PSWD,
						"Default Password",
						"Password to use when transferring the file. This value may be overridden on a per-server basis.",
						false, true, true, 3),
				new Setting(FTP_PATH, "FTP Path",
						"Directory on FTP server in which to transfer the file. Use the forward slash as directory delimiter e.g. 'dir/subdir'. Directory will be created if it does not currently exist.",
						false, true, true, 3),
				new Setting(DELETE_FILE_ON_SUCCESS, "Delete file if successful",
						"Delete the original file after it has been successfully transferred to all FTP Server(s).",
						false, true, true, 4) };

		// Use a custom validator for the filename setting.
		settings[0].setCustomValidator(new WindowsFilePathValidator());
		// Use a custom validator for the remote filename setting.
		settings[1].setCustomValidator(new FilenameValidator());
		// Use a custom validator for the FTP hosts setting.
		settings[2].setCustomValidator(new ServerListValidator());
		// Set the default value for the FTP username setting.
		settings[3].setDefaultValue("anonymous");
		// Use a custom validator for the FTP username setting.
		settings[3].setCustomValidator(new UsernameValidator());
		// Set the default value for the FTP password setting.
		settings[4].setDefaultValue("");
		// Use a custom validator for the FTP path setting.
		settings[5].setCustomValidator(new FTPPathValidator());
		// Set the default value of the Delete Filename Setting to 'true'.
		settings[6].setDefaultValue("true");

		// The validators and defaults above are attached by array index, in this order: 0
		// filename, 1 remote filename, 2 hosts, 3 user, 4 password, 5 path, 6 delete. Reordering
		// the Setting array means updating these indexes too.
		return settings;
	}

	/**
	 * {@inheritDoc}
	 */
	public ElementData[] getElementData() throws ElementException {
		// Return the element data for this element.
		return new ElementData[] {
				new ElementData(ELEMENT_DATA_FAILED_SERVERS, "File was not transferred to these FTP Server(s)."),
				new ElementData(ELEMENT_DATA_FAILED_SERVERS_REASONS, "Reason why FTP transfers failed."),
				new ElementData(ELEMENT_DATA_FAILED_SERVERS_COUNT, "Number of failed FTP transfers.") };
	}

	/**
	 * {@inheritDoc}
	 */
	public String doDecision(String app, DecisionElementData elemData) throws ElementException {
		// Only the finally block below decides the exit state. The try block just sets an initial
		// rc and fills failedHosts.
		ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");

		// Get the element config on this element from the application.
		DecisionElementConfig config = elemData.getDecisionElementConfig();

		// This is a Vector because worker threads add failed hosts to it concurrently.
		List<FailedHost> failedHosts = new Vector<FailedHost>(0);
		String failedHostReasons; // String representation of failed host
									// reasons.
		String rc = EXIT_STATE_ERROR;
		// This is reported only when no per-host reason was recorded. Examples are
		// "invalid_filename", or the exception class name when an exception escapes.
		String failedReason = REASON_UNKNOWN;
		FTPInfo[] ftpServers = new FTPInfo[0];
		File inputFile = null;
		// get callGuid from session, for logging purposes in case of errors
		String callGuid = (String) elemData.getSessionData("callid");
		// The call GUID is used only to tag log lines. A session without "callid" gets a
		// placeholder.
		if (callGuid == null) {
			callGuid = "<unknown-guid>";
		}

		try {
			// Validate input file name.
			String fileToFTP = config.getSettingValue(FILENAME_TO_FTP, elemData);
			// A null result means the file is missing, is a directory, or was not given.
			inputFile = validateInputFile(elemData, fileToFTP);
			if (inputFile == null) {
				failedReason = REASON_INVALID_FILENAME;
				rc = EXIT_STATE_ERROR;
			} else {
				// Exit state is "done" if no error is encountered.
				rc = EXIT_STATE_DONE;

				// Get the remote filename to be used for the FTP file.
				String targetFileName = config.getSettingValue(REMOTE_FILENAME, elemData);
				// A blank remote name falls back to the local file's name, for example "rec.wav".
				if (targetFileName == null || targetFileName.trim().length() == 0) {
					targetFileName = inputFile.getName();
				}

				String path = config.getSettingValue(FTP_PATH, elemData);

				// Entries rejected while parsing are already added to failedHosts here, even
				// though they are not in ftpServers.
				ftpServers = getFTPInfoArray(elemData, failedHosts);
				if (ftpServers.length == 0) {
					// The warning is logged only when the host list was empty. Rejected entries
					// were already warned about individually.
					if (failedHosts.size() == 0) {
						elemData.logWarning("No FTP Servers specified");
					}
					rc = EXIT_STATE_ERROR;
				} else {
					ftpFileToServers(callGuid, inputFile, ftpServers, targetFileName, path, elemData, failedHosts);
				}
			}
		} catch (Throwable t) {
			// Setting failed host reason indicating exception.
			rc = EXIT_STATE_ERROR;

			if (svcMgr.willTrace(64L)) {
				svcMgr.trace(
						"HANDLED_EXCEPTION",
						String.format("CALLGUID=%s FTP element Exception: %s%n%s", callGuid, t,
								LogUtil.stackTrace(t)), this, "doDecision");
			}

			elemData.logWarning("Exception encountered in FTP element: " + t);
			failedReason = t.getClass().getName();
		} finally {
			boolean error = rc.equals(EXIT_STATE_ERROR);
			boolean setFailedHostsData = true;

			// Error if an error occurred or the transfer failed for all of
			// the hosts.
			if (error || failedHosts.size() >= ftpServers.length) {
				// This marks every parsed server as failed with failedReason. Hosts already in the
				// list keep their first reason.
				if (failedHosts.size() < ftpServers.length) {
					failAllHosts(ftpServers, failedReason, failedHosts);
				}
				rc = EXIT_STATE_ERROR;
			}
			// No failures, looks like the file-transfer was a SUCCESS
			else if ((failedHosts.size() == 0) && rc.equals(EXIT_STATE_DONE)) {
				// This is full success: no failures and rc still "done" from the try block.
				rc = EXIT_STATE_DONE;
				setFailedHostsData = false;

				// Delete original file if the setting was checked and the input
				// file name is a valid file name.
				boolean deleteFile = config.getBooleanSettingValue(DELETE_FILE_ON_SUCCESS, elemData);
				// The local file is deleted only after every server succeeded and only when the
				// setting is true. A failed delete is logged, but the exit state stays "done".
				if (deleteFile && !inputFile.delete()) {
					svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, String.format(
							"CALLGUID=%s FTP transfers were successful but input file: %s couldn't be deleted",
							callGuid, inputFile));
				}
			}
			// else - existence of failed hosts AND the exit state is none of
			// done OR error - must be The partial_success EXIT_STATE
			else {
				// At least one server failed but not all of them, so this is "partial_success".
				rc = EXIT_PARTIAL_SUCCESS;
			}

			if (setFailedHostsData) {
				failedHostReasons = getFailedHostReasons(failedHosts);
				// An error with no per-host reasons, such as an invalid input file, still reports
				// the single failedReason.
				if (StringUtils.isEmpty(failedHostReasons) && error) {
					failedHostReasons = failedReason;
				}
				// Failure. Add the failed servers list, their reasons and the
				// number of failed servers to the Element Data.
				elemData.setElementData(ELEMENT_DATA_FAILED_SERVERS, getFailedHostNames(failedHosts), 0, true);
				elemData.setElementData(ELEMENT_DATA_FAILED_SERVERS_REASONS, failedHostReasons, 0, true);
				elemData.setElementData(ELEMENT_DATA_FAILED_SERVERS_COUNT, Integer.toString(failedHosts.size()), 1,
						true);

			}
			// Success. Remove any existing ElementData.
			else {
				// On success, element data left over from an earlier visit is cleared.
				elemData.removeAllElementData();
			}
		}

		return rc;
	}

	/** Fail all of the given hosts with the given reason. */
	private void failAllHosts(FTPInfo[] hosts, String reason, List<FailedHost> failedHosts) {
		for (FTPInfo ftpInfo : hosts) {
			failHost(new FailedHost(ftpInfo.getHost(), reason), failedHosts);
		}
	}

	/** Adds a host to the list of failed hosts if it's not already in the list. */
	private static void failHost(FailedHost host, List<FailedHost> failedHosts) {
		// The lock matches the Vector's own monitor, so the check and the add are one step across
		// worker threads.
		synchronized (failedHosts) {
			for (FailedHost failedHost : failedHosts) {
				// Duplicates are detected by host name only. The first reason recorded for a host
				// wins, even though FailedHost.equals also compares the reason.
				if (StringUtils.equals(host.getHost(), failedHost.getHost())) {
					return;
				}
			}

			failedHosts.add(host);
		}
	}

	/**
	 * Sends the given file to all of the given FTP sites. Note that the failedHosts
	 * List parameter will be updated with any hosts which the currently running
	 * element failed to FTP the file to.
	 * 
	 * @param callGuid
	 *            the call GUID from the current call.
	 * @param file
	 *            the file to you want to FTP.
	 * @param hosts
	 *            an array of host names. The file will be FTPed to these hosts.
	 * @param remoteFileName
	 *            the ftp server target filename.
	 * @param path
	 *            on the ftp server for create the ftp file.
	 * @param data
	 *            the Session Data to store the Element Data.
	 * @param failedHosts
	 *            the List to be updated with any hosts which the currently running
	 *            element failed to FTP the file to
	 * @throws FileNotFoundException
	 */
	static long ftpFileToServers(String callGuid, File file, FTPInfo[] hosts, String remoteFileName, String path,
			APIBase data, List<FailedHost> failedHosts) throws FileNotFoundException {
		ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");

		// A thread pool transfers the file to the servers simultaneously.
		// The pool size is set to 5. If the # of servers is less than 5,
		// then use that number for the pool size.
		long timeNow = System.currentTimeMillis();
		// Callers must pass at least one host, because newFixedThreadPool rejects a size of 0.
		// With 8 hosts, 5 run at once and 3 wait in the queue.
		long duration = Long.MAX_VALUE;
		int numThreads = (hosts.length > MAX_POOL_SIZE) ? MAX_POOL_SIZE : hosts.length;
		ExecutorService execService = Executors.newFixedThreadPool(numThreads);
		try {
			List<Future<Void>> futureList = new ArrayList<Future<Void>>(hosts.length);
			for (int i = 0; i < hosts.length; ++i) {
				futureList.add(execService.submit(new FTPWorker(callGuid, file, hosts[i], remoteFileName, path, data,
						failedHosts)));
			}

			for (int i = 0; i < hosts.length; ++i) {
				try {
					Future<Void> future = futureList.get(i);
					// This has no timeout; each worker bounds itself through its own connect
					// timeout. Results are collected in submission order.
					future.get();
				} catch (Exception e) {
					// Only exceptions that escape a worker arrive here. A worker records its own
					// FTP failures directly.
					handleException(hosts[i].getHost(), e, data, failedHosts);
				}
			}

		} finally {
			// By this point every future has completed, so shutdown only releases the pool
			// threads.
			execService.shutdown();
			duration = System.currentTimeMillis() - timeNow;
			if (svcMgr.willTrace(1L)) {
				svcMgr.trace(
						"CALL",
						String.format("CALLGUID=%s Total FTP transfers to hosts %s took (%d msecs)", callGuid,
								Arrays.toString(hosts), duration), FTP.class, "ftpFileToServers");
			}
		}

		return duration;
	}

	/** Handles an exception thrown when performing an FTP operation. */
	private static void handleException(String host, Throwable t, APIBase data, List<FailedHost> failedHosts) {
		// The ExecutionException is unwrapped so that the recorded reason is the worker's own
		// exception class.
		if (t instanceof ExecutionException) {
			t = t.getCause();
		}

		failHost(new FailedHost(host, t.getClass().getName()), failedHosts);
		data.logWarning(t.getMessage());
	}

	/**
	 * Convenience method to get the failed host names as a String.
	 * 
	 * @param failedHosts
	 *            A list of FailedHost objects, which will not be modified.
	 * @return A String including the host name for each FailedHost in failedHosts.
	 *         The host names are separated by a single space.
	 */
	static String getFailedHostNames(List<FailedHost> failedHosts) {
		// The result is "" for an empty list, and otherwise the names joined by single spaces, for
		// example "a b".
		if (failedHosts == null || failedHosts.size() == 0) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (FailedHost failedHost : failedHosts) {
			result.append(failedHost.getHost()).append(" ");
		}

		// Remove the last space
		result.deleteCharAt(result.length() - 1);

		return result.toString();
	}

	/**
	 * Convenience method to get the failed host reasons as a String.
	 * 
	 * @param failedHosts
	 *            A list of FailedHost objects, which will not be modified.
	 * @return A String including the reason for each FailedHost in failedHosts. The
	 *         reasons are separated by a single space.
	 */
	static String getFailedHostReasons(List<FailedHost> failedHosts) {
		// The reasons come out in the same order as getFailedHostNames, so each position pairs a
		// host with its reason.
		if (failedHosts == null || failedHosts.size() == 0) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (FailedHost failedHost : failedHosts) {
			result.append(failedHost.getReason()).append(" ");
		}

		// Remove the last space
		result.deleteCharAt(result.length() - 1);

		return result.toString();
	}

	/** Used by getFTPInfoArray() to split a String into components of a server entry. */
	private final static Pattern ServersDelimiterPattern = Pattern.compile(Pattern.quote(FTPInfo.DELIMITER) + '+');
	/** Used by getFTPInfoArray() to split a String into fields of a server entry. */
	private final static Pattern ServersFieldDelimiterPattern = Pattern.compile(Pattern
			.quote(FTPInfo.FIELD_DELIMITER));

	/**
	 * Returns all the FTPInfo objects specified in the FTP element.
	 * 
	 * @param data
	 *            the session data.
	 * @return the Array of FTPInfo this FTP element should send files to
	 * @throws ElementConfigException
	 */
	static FTPInfo[] getFTPInfoArray(DecisionElementData data, List<FailedHost> failedHosts)
			throws ElementConfigException {
		DecisionElementConfig config = data.getDecisionElementConfig();
		List<FTPInfo> ftpServers = new ArrayList<FTPInfo>(16);

		// Get the FTP username.
		String username = config.getSettingValue(FTP_USER, data);
		// An empty default user becomes "anonymous", and an empty default password becomes "".
		if (StringUtils.isEmpty(username)) {
			username = FTPInfo.DEFAULT_USERNAME;
		}
		// Get the FTP password.
		String password = config.getSettingValue(FTP_PSWD, data);
		if (StringUtils.isEmpty(password)) {
			password = FTPInfo.DEFAULT_PASSWORD;
		}

		// Get the list of FTP servers.
		String[] allServersValues = config.getSettingValues(FTP_HOSTS, data);
		// Each value of the multi-valued setting may itself hold several space-separated entries.
		if (allServersValues != null) {
			for (String servers : allServersValues) {
				// A run of spaces counts as one delimiter. A leading space gives an empty first
				// entry, which getFTPInfo silently skips by returning null.
				String[] serverList = ServersDelimiterPattern.split(servers);
				for (String ftpServer : serverList) {
					try {
						FTPInfo ftpInfo = getFTPInfo(ftpServer, username, password);
						if (ftpInfo != null) {
							ftpServers.add(ftpInfo);
						}
					} catch (FailedHostException e) {
						FailedHost failedHost = e.getFailedHost();
						data.logWarning(e.getMessage());
						// A blank-host failure has no name to record, so it is only logged.
						if (StringUtils.isNotEmpty(failedHost.getHost())) {
							failHost(failedHost, failedHosts);
						}
					}
				}
			}
		}

		return ftpServers.toArray(new FTPInfo[ftpServers.size()]);
	}

	/**
	 * @return the FTPInfo for the given data.
	 */
	static FTPInfo getFTPInfo(String server, String defaultUsername, String defaultPassword) throws FailedHostException {
		// Allow overriding ftp username/password.
		// The FTP servers are specified in the format:
		// host|port|username|password
		String[] fields = ServersFieldDelimiterPattern.split(server);
		// String.split drops trailing empty fields, so delimiters are counted separately.
		// "h|21|u|p|" splits into 4 fields but has 4 delimiters.
		int delimiterCount = StringUtils.countMatches(server, FTPInfo.FIELD_DELIMITER);

		// Unescape the fields.
		for (int i = 0; i < fields.length; ++i) {
			// Unescaping runs after the split, so unescaped text inside a field is never split
			// again.
			fields[i] = CVPConstants.FTP_ELEMENT_PARAM_SERVERS_ESCAPE_SEQUENCE_MAP.unescape(fields[i]);
		}

		String host = (fields.length > 0) ? fields[0] : "";
		String portString = (fields.length > 1) ? fields[1] : "";
		String username = (fields.length > 2) ? fields[2] : "";
		String password = (fields.length > 3) ? fields[3] : "";

		// Validate the server entry.
		if (StringUtils.isEmpty(host)) {
			// There must not be any field delimiters if the host name is
			// blank.
			if (delimiterCount > 0) {
				// A blank host with any delimiter, such as "|21", is an error. A completely blank
				// entry is skipped.
				throw new FailedHostException(host, REASON_MISSING_HOST, String.format(
						"Host in FTP server entry: '%s' is blank. Ignoring server entry.", server,
						FTPInfo.DEFAULT_PORT));
			}

			return null;
		}

		// An empty port field keeps port 21, so "h||u|p" uses 21.
		int port = FTPInfo.DEFAULT_PORT;
		if (StringUtils.isNotEmpty(portString)) {
			try {
				port = Integer.parseInt(portString);
			} catch (NumberFormatException e) {
				// -1 forces the range check below to reject text that is not a number.
				port = -1;
			}

			if (port < 1 || port > 65535) {
				throw new FailedHostException(host, REASON_INVALID_PORT, String.format(
						"Port number in FTP server entry: '%s' is invalid.", server, FTPInfo.DEFAULT_PORT));
			}
		}

		// When the username is empty, both defaults replace the entry's credentials. A password
		// without a username is rejected.
		if (StringUtils.isEmpty(username)) {
			if (!StringUtils.isEmpty(password)) {
				throw new FailedHostException(
						host,
						REASON_MISSING_USERNAME,
						String.format(
								"Password in FTP server entry: '%s' was specified but username was not. If the password is specified, so must the username.",
								server));
			}
			username = defaultUsername;
			password = defaultPassword;
		}

		// More than 4 fields or more than 4 delimiters is extraneous: "h|21|u|p|x" has 5 fields.
		// This check runs last, so a bad port is reported first.
		if ((fields.length > FTPInfo.NUM_FIELDS) || (delimiterCount > FTPInfo.NUM_FIELDS)) {
			throw new FailedHostException(host, REASON_EXTRANEOUS_DATA, String.format(
					"Extraneous data in FTP server entry: '%s'. Expected host%2$sport%2$susername%2$spassword entry only.",
					server, FTPInfo.FIELD_DELIMITER));
		}

		return new FTPInfo(host, port, username, password);
	}

	/**
	 * Validates the name of the file to be transferred to FTP servers.
	 * 
	 * @param elemData
	 *            the Session Data.
	 * @param filePath
	 *            name or path of the file to transferred.
	 * @return the file to be transferred, or null if there is none.
	 */
	static File validateInputFile(DecisionElementData elemData, String filePath) {

		if (filePath == null) {
			elemData.logWarning("No input file specified");
			return null;
		}

		// FilenameUtils.concat resolves the path against the application directory. An absolute
		// filePath is used on its own.
		File file = new File(FilenameUtils.concat(elemData.getApplicationDirectory(), filePath));

		if (!file.exists()) {
			elemData.logWarning("Input file: " + file.getAbsolutePath() + " does not exist");
			return null;
		}
		// An empty path resolves to the application directory itself, and is rejected here.
		if (file.isDirectory()) {
			elemData.logWarning("Input file: " + file.getAbsolutePath() + " cannot be a directory");
			return null;
		}

		return file;
	}

	/**
	 * Worker thread for FTPing files. An instance of this class handles a single
	 * FTPInfo.
	 */
	static class FTPWorker implements Callable<Void> {
		/** Prefix for the name of this class's thread. */
		final static String THREAD_NAME_PREFIX = "FTP Element Worker: ";

		/** The name of the method that sends the file. */
		private static final String CALL_METHOD_NAME = "call";

		/** The call GUID of the current call. */
		private final String _callGuid;
		/** The file to transfer. */
		private final File _file;
		/** Information on the host to FTP the file to. */
		private final FTPInfo _ftpInfo;
		/** The ftp server target filename. */
		private final String _targetFileName;
		/** The path for the ftp server to create the ftp file on. */
		private final String _path;
		/**
		 * The APIBase to be used for logging. This allows us to use the context
		 * information from that class for logging.
		 */
		private final APIBase _data;
		/** The List to be updated with the failed hosts. */
		private final List<FailedHost> _failedHosts;

		FTPWorker(String callGuid, File file, FTPInfo ftpInfo, String targetFileName, String path, APIBase data,
				List<FailedHost> failedHosts) {
			_callGuid = callGuid;
			_file = file;
			_ftpInfo = ftpInfo;
			_targetFileName = targetFileName;
			_path = path;
			_data = data;
			_failedHosts = failedHosts;
		}

		/** Sends the file to the given FTP host. */
		public Void call() {
			ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");

			final String host = _ftpInfo.getHost();

			String threadName = Thread.currentThread().getName();
			// Pool threads are reused, so the prefix is added only once.
			if (!threadName.contains(THREAD_NAME_PREFIX)) {
				Thread.currentThread().setName(THREAD_NAME_PREFIX + threadName);
			}

			if (svcMgr.willTrace(2L)) {
				svcMgr.trace("METHOD_ENTRY",
						String.format("CALLGUID: %s Starting thread for FTP transfer to: %s", _callGuid, host), this,
						CALL_METHOD_NAME);
			}

			final FTPClient ftp = new FTPClient();
			final long timeNow = System.currentTimeMillis();
			boolean success = false;

			try {
				// The overall connect attempt is capped by the outer wait below: 5000 + 100 = 5100
				// ms.
				ftp.setDefaultTimeout(FTP_CONNECT_TIMEOUT);

				ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
				try {
					// The connect runs in its own executor so that the wait can be bounded. Each
					// failure is recorded with a specific reason and returns false.
					final boolean connectSuccess = connectExecutor.submit(new Callable<Boolean>() {
						public Boolean call() {
							try {
								ftp.connect(host, _ftpInfo.getPort());
							} catch (UnknownHostException e) {
								failHost(new FailedHost(host, REASON_UNKNOWN_HOST), e.getMessage());
								return false;
							} catch (ConnectException e) {
								failHost(new FailedHost(host, REASON_CONNECTION_ERROR),
										"Connection refused by " + host);
								return false;
							} catch (IOException e) {
								failHost(new FailedHost(host, REASON_CONNECTION_ERROR), e.getMessage());
								return false;
							}

							return true;
						}
					}).get(FTP_CONNECT_TIMEOUT + 100, TimeUnit.MILLISECONDS);

					if (!connectSuccess) {
						return null;
					}
				} catch (TimeoutException e) {
					// A connect that does not finish within 5100 ms is recorded under
					// REASON_UNKNOWN_HOST.
					failHost(new FailedHost(host, REASON_UNKNOWN_HOST), "Connection timed out");
					return null;
				} finally {
					// shutdown does not interrupt a connect that is still running.
					connectExecutor.shutdown();
				}

				// So we can transfer files when behind a NAT (amongst others).
				ftp.enterLocalPassiveMode();
				// Passive mode is set before login. A rejected login records the server's reply
				// code, for example "530", as the reason.
				if (!ftp.login(_ftpInfo.getUsername(), _ftpInfo.getPassword())) {
					handleFTPError(host, ftp);
					return null;
				}

				try {
					// Binary mode sends the file's bytes unchanged.
					ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);

					if (_path != null && _path.length() > 0) {
						if (!changeWorkingDirectory(ftp, _path, svcMgr)) {
							handleFTPError(host, ftp);
							return null;
						}
					}

					FileInputStream fis = new FileInputStream(_file);
					try {
						// A refused store logs the server reply and records its code as the
						// reason.
						if (ftp.storeFile(_targetFileName, fis)) {
							success = true;
						} else {
							svcMgr.log(
									CCBULevel.ERROR,
									CVPLogMessages.VXML_CALL_ERROR,
									String.format("CALLGUID=%s FTP attempt to: %s failed (FTP Reply: %s)", _callGuid,
											host, ftp.getReplyString().trim()));

							handleFTPError(host, ftp);
						}
					} finally {
						try {
							fis.close();
						} catch (IOException e) {
							// ignore
						}
					}
				} finally {
					try {
						// Logout runs after every path past a successful login. Its failures are
						// ignored so that they cannot hide the transfer result.
						ftp.logout();
					} catch (Exception e) {
						// ignore
					}
				}
			} catch (Exception ex) {
				// Any other exception records its class name as the reason. The host is still
				// disconnected in the finally block.
				String msg = String.format("CALLGUID=%s FTP attempt to: %s failed - Exception: %s", _callGuid, host, ex);

				if (svcMgr.willTrace(64L)) {
					svcMgr.trace("HANDLED_EXCEPTION", String.format(msg + "%n%s", LogUtil.stackTrace(ex)), this,
							CALL_METHOD_NAME);
				}

				if (svcMgr.isEnabled(CCBULevel.ERROR)) {
					svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, msg, _callGuid, host, ex);
				}

				// Setting failed host reason indicating exception.
				failHost(new FailedHost(host, ex.getClass().getName()), ex.getMessage());
			} finally {
				try {
					// This always runs, including after a connect timeout or a failed login.
					if (ftp.isConnected()) {
						ftp.disconnect();
					}
				} catch (Exception e) {
					// ignore
				}

				if (svcMgr.willTrace(1L)) {
					svcMgr.trace(
							"CALL",
							String.format("CALLGUID=%s %s FTP operation to host: %s (%d msecs)", _callGuid,
									(success ? "Successful" : "Failed"), host,
									(System.currentTimeMillis() - timeNow)), this, CALL_METHOD_NAME);
				}

				if (svcMgr.willTrace(2L)) {
					svcMgr.trace("METHOD_EXIT", String.format(
							"CALLGUID: %s Stopping thread for FTP transfer to: %s", _callGuid, host), this,
							CALL_METHOD_NAME);
				}
			}

			return null;
		}

		/** Handles an FTP error. */
		private void handleFTPError(String host, FTPClient ftp) {
			// The reason is the numeric FTP reply code, for example "550".
			failHost(new FailedHost(host, Integer.toString(ftp.getReplyCode())), ftp.getReplyString());
		}

		/** Fails the host and logs a warning. */
		private void failHost(FailedHost host, String message) {
			FTP.failHost(host, _failedHosts);
			_data.logWarning(message);
		}

		/**
		 * Changes the FTP working directory. It creates any directories that do not
		 * exist.
		 * 
		 * @param path
		 *            the value of the FTPPATH setting.
		 * @throws IOException
		 */
		private boolean changeWorkingDirectory(FTPClient ftp, String path, ServiceabilityManager svcMgr)
				throws IOException {
			// Each segment is changed into relative to the current directory, so a leading "/"
			// does not mean the server root.
			String[] names = path.split("/");
			boolean isSuccess = true;
			for (int i = 0; isSuccess && i < names.length; ++i) {
				// Empty segments from leading, trailing or doubled slashes are skipped: "/a//b/"
				// visits a, then b.
				if (names[i].length() == 0) {
					continue;
				}
				// See if the directory exists. If not, then try to create it.
				isSuccess = ftp.changeWorkingDirectory(names[i]);
				if (!isSuccess) {
					if (svcMgr.willTrace(1L)) {
						svcMgr.trace(
								"CALL",
								String.format(
										"CALLGUID=%s Creating '%s' as it doesn't exist on FTP host: %s (FTP Reply: %s)",
										_callGuid, names[i], _ftpInfo.getHost(), ftp.getReplyString().trim()), FTPWorker.class,
								CALL_METHOD_NAME);
					}

					isSuccess = ftp.makeDirectory(names[i]);
					if (!isSuccess) {
						svcMgr.log(
								CCBULevel.ERROR,
								CVPLogMessages.VXML_CALL_ERROR,
								String.format(
										"CALLGUID=%s Failed to create directory '%s' on FTP host: %s (FTP Reply: %s)",
										_callGuid, names[i], _ftpInfo.getHost(), ftp.getReplyString().trim()));

					} else {
						isSuccess = ftp.changeWorkingDirectory(names[i]);
						if (!isSuccess) {
							svcMgr.log(
									CCBULevel.ERROR,
									CVPLogMessages.VXML_CALL_ERROR,
									String.format(
											"CALLGUID=%s Created directory '%s' on FTP host: %s but cannot cd to it (FTP Reply: %s)",
											_callGuid, names[i], _ftpInfo.getHost(), ftp.getReplyString().trim()));
						}
					}
				}
			}

			return isSuccess;
		}
	}

	/** Information on a remote FTP server. */
	static class FTPInfo {
		/** The default FTP port. */
		public final static int DEFAULT_PORT = 21;
		/** The number of fields per server entry. This is a public constant. */
		public final static int NUM_FIELDS = 4;
		/** Delimiter for fields in an FTP server entry. This is a public constant. */
		public final static String FIELD_DELIMITER = "|";
		/** Delimiter for multiple FTP server entries. This is a public constant. */
		public final static String DELIMITER = " ";

		/** Default username if none was specified. We default to anonymous */
		private final static String DEFAULT_USERNAME = "anonymous";
		/**
		 * Default password if none was specified. We default to a blank password.
		 */
		private final static String DEFAULT_PASSWORD = "";

		private final String host;
		private final int port;
		private final String username;
		private final String password;

		FTPInfo(String host) {
			this(host, DEFAULT_PORT, DEFAULT_USERNAME, DEFAULT_PASSWORD);
		}

		FTPInfo(String host, int port) {
			this(host, port, DEFAULT_USERNAME, DEFAULT_PASSWORD);
		}

		FTPInfo(String host, int port, String username, String password) {
			this.host = host;
			this.port = port;
			this.username = username;
			this.password = password;
		}

		String getHost() {
			return host;
		}

		int getPort() {
			return port;
		}

		String getUsername() {
			return username;
		}

		String getPassword() {
			return password;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof FTPInfo)) {
				return false;
			}

			FTPInfo other = (FTPInfo) obj;
			// Equality and hashCode both include the credentials, so the same host and port with a
			// different user are different entries.
			return port == other.port && StringUtils.equals(host, other.host)
					&& StringUtils.equals(username, other.username) && StringUtils.equals(password, other.password);
		}

		@Override
		public int hashCode() {
			int result = 17;

			// Calculate the hashcode for host.
			int fieldHash = (host == null) ? 0 : host.hashCode();
			result = 37 * result + fieldHash;

			// Calculate the hashcode for port.
			result = 37 * result + port;

			// Calculate the hashcode for username.
			fieldHash = (username == null) ? 0 : username.hashCode();
			result = 37 * result + fieldHash;

			// Calculate the hashcode for password.
			fieldHash = (password == null) ? 0 : password.hashCode();
			result = 37 * result + fieldHash;

			return result;
		}

		@Override
		public String toString() {
			// This text is used in the transfer trace through Arrays.toString. It leaves out the
			// username and password.
			return host + ':' + port;
		}
	}

	/** Host that failed to get the FTP transfer. */
	static class FailedHost {
		private final String host;
		private final String reason;

		public FailedHost(String host, String reason) {
			this.host = host;
			this.reason = reason;
		}

		public String getHost() {
			return host;
		}

		public String getReason() {
			return reason;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof FailedHost)) {
				return false;
			}
			FailedHost other = (FailedHost) obj;
			// This compares the reason too, but failHost checks for duplicates by host alone.
			return StringUtils.equals(host, other.host) && StringUtils.equals(reason, other.reason);
		}

		@Override
		public int hashCode() {
			int result = 17;

			// Calculate the hashcode for host.
			int fieldHash = (host == null) ? 0 : host.hashCode();
			result = 37 * result + fieldHash;

			// Calculate the hashcode for reason.
			fieldHash = (reason == null) ? 0 : reason.hashCode();
			result = 37 * result + fieldHash;

			return result;
		}

		@Override
		public String toString() {
			return host + ' ' + reason;
		}
	}

	/** Thrown when attempting to access a host as configured in the FTP element configuration. */
	static class FailedHostException extends Exception {
		private static final long serialVersionUID = 5667359174376513420L;

		private final FailedHost failedHost;

		/**
		 * Constructs a new <code>FailedHostException</code> with the given detail
		 * message.
		 * 
		 * @param host
		 *            the FTP host.
		 * @param reason
		 *            a code representing the reason for the exception.
		 * @param message
		 *            the detail message.
		 */
		public FailedHostException(String host, String reason, String message) {
			super(message);
			this.failedHost = new FailedHost(host, reason);
		}

		/** Returns the FailedHost for the FTP host that failed. */
		public FailedHost getFailedHost() {
			return failedHost;
		}
	}

	/** Validates a Windows file path. */
	static class WindowsFilePathValidator implements SettingValidator {
		/** A pattern for a single character in a Windows filename. */
		private final static String FILE_CHAR = "[^\\\\/:*?\"<>|]";

		/** Pattern used for Windows filename validation. */
		private static final Pattern windowsFilePathPattern = Pattern.compile("(?: (?: [a-z] : )? [\\\\/] | [\\\\]{2} )? "
				+ "(?: " + FILE_CHAR + "+ [\\\\/] )* " + FILE_CHAR + "+", Pattern.COMMENTS | Pattern.CASE_INSENSITIVE);

		/**
		 * COMMENTS mode ignores the spaces in the pattern. It accepts "C:\dir\f.wav",
		 * "\dir\f.wav", "\\srv\share\f.wav" and "dir/f.wav", but not a trailing separator. An
		 * empty value passes here.
		 */
		public List<String> validate(String value, SettingParams settingParams, Map<String, SettingParams> allParams) {
			List<String> result = new ArrayList<String>(1);

			if (StringUtils.isNotEmpty(value)) {
				if (!windowsFilePathPattern.matcher(value).matches()) {
					result.add("The value of the setting \"" + settingParams.getDisplayName()
							+ "\" is not a valid Windows file path.");
				}
			}

			return result;
		}
	}

	/** Validates the filename component of a file path. */
	static class FilenameValidator implements SettingValidator {
		/**
		 * Any text without a slash or backslash passes, including the empty string, which means
		 * the input filename is used.
		 */
		private static final Pattern filenamePattern = Pattern.compile("[^\\\\/]*", Pattern.COMMENTS
				| Pattern.CASE_INSENSITIVE);

		public List<String> validate(String value, SettingParams settingParams, Map<String, SettingParams> allParams) {
			List<String> result = new ArrayList<String>(1);

			if (StringUtils.isNotEmpty(value)) {
				if (!filenamePattern.matcher(value).matches()) {
					result.add("The value of the setting \"" + settingParams.getDisplayName()
							+ "\" is not a valid filename.");
				}
			}

			return result;
		}
	}

	/**
	 * Validates the FTP PATH portion of a file path which will be set on the remote
	 * FTP server.
	 */
	static class FTPPathValidator implements SettingValidator {
		/**
		 * This allows an optional leading separator and segments each followed by an optional
		 * separator, so "dir/subdir/" and "/dir" pass. "a//b" fails because of the empty segment.
		 */
		private static final Pattern ftpPathPattern = Pattern.compile("[\\\\/]? (?:  [^\\\\/]+ [\\\\/]? )*", Pattern.COMMENTS
				| Pattern.CASE_INSENSITIVE);

		public List<String> validate(String value, SettingParams settingParams, Map<String, SettingParams> allParams) {
			List<String> result = new ArrayList<String>(1);

			Matcher m = ftpPathPattern.matcher(value);
			if (!m.matches()) {
				result.add("The value of the setting \"" + settingParams.getDisplayName() + "\" is not a valid FTP path.");
			}

			return result;
		}
	}

	/** Validates the FTP servers setting. */
	static class ServerListValidator implements SettingValidator {
		/** {@inheritDoc} */
		public List<String> validate(String value, SettingParams settingParams, Map<String, SettingParams> allParams) {
			List<String> result = new ArrayList<String>(1);

			if (StringUtils.isNotEmpty(value)) {
				String[] serverArray = ServersDelimiterPattern.split(value);

				for (String server : serverArray) {
					try {
						// getFTPInfo is reused only for its checks, with blank defaults. Entries
						// that parse, and blank entries, add no message.
						getFTPInfo(server, "", "");
					} catch (FailedHostException e) {
						String reason = e.getFailedHost().getReason();

						if (REASON_MISSING_HOST.equals(reason)) {
							result.add(String.format(
									"The value of the setting \"%s\" is missing a host name in server entry \"%s\".",
									settingParams.getDisplayName(), server));
						} else if (REASON_INVALID_PORT.equals(reason)) {
							result.add(String.format(
									"The value of the setting \"%s\" has an invalid port in server entry \"%s\".",
									settingParams.getDisplayName(), server));
						} else if (REASON_MISSING_USERNAME.equals(reason)) {
							result.add(String
									.format(
											"The value of the setting \"%s\" is missing a username in server entry \"%s\". The username must be set if a password has been specified.",
											settingParams.getDisplayName(), server));
						} else if (REASON_EXTRANEOUS_DATA.equals(reason)) {
							result.add(String
									.format(
											"The value of the setting \"%s\" has extraneous data in server entry \"%s\". Expected host%3$sport%3$susername%3$spassword entry only.",
											settingParams.getDisplayName(), server, FTPInfo.FIELD_DELIMITER));
						}
					}
				}
			}

			return result;
		}
	}

	/** Validates the FTP username setting. */
	static class UsernameValidator implements SettingValidator {
		public List<String> validate(String value, SettingParams settingParams, Map<String, SettingParams> allParams) {
			List<String> result = new ArrayList<String>(1);

			// The password defaults to "", so a username is required only when a non-empty default
			// password is set.
			SettingParams passwordSettingParams = allParams.get(FTP_PSWD);
			if (passwordSettingParams != null && StringUtils.isNotEmpty(passwordSettingParams.getCurrentValue())
					&& StringUtils.isEmpty(value)) {
				result.add("The value of the setting \"" + settingParams.getDisplayName()
						+ "\" must be set if a default password has been specified.");
			}

			return result;
		}
	}

}
