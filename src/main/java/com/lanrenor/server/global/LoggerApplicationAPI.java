package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 * This API is handed to an application logger and to the events it receives.
 * 
 */
public class LoggerApplicationAPI extends ApplicationAPI {

	private static final long serialVersionUID = 1L;

	private final String mLoggerInstanceName;

	/**
	 * Constructor for the API using the application name.
	 * 
	 * @param appName The application name
	 * @param loggerInstanceName The name of the logger instance
	 */
	public LoggerApplicationAPI(String appName, String loggerInstanceName) {
		super(appName);
		// The instance name is only stored. The application data is still reached by application
		// name alone, so every logger instance of one application sees the same data.
		mLoggerInstanceName = loggerInstanceName;
	}

	/**
	 * Constructor for the API of a given configuration of the application.
	 * 
	 * @param appServerConfig The server configuration
	 * @param loggerInstanceName The name of the logger instance
	 */
	public LoggerApplicationAPI(LanrenorServerConfiguration appServerConfig, String loggerInstanceName) {
		// The given configuration is used as is. The instance name does not change which
		// application data is reached.
		super(appServerConfig);
		mLoggerInstanceName = loggerInstanceName;
	}

	/**
	 * Get the name of the logger instance this API was made for.
	 * 
	 * @return The logger instance name.
	 */
	public String getLoggerInstanceName() {
		return mLoggerInstanceName;
	}

}
