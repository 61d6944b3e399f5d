package com.lanrenor.server.global;

/**
 * This API is handed to a global logger and to the global events it receives.
 * 
 */
public class LoggerGlobalAPI extends GlobalAPIBase {

	private static final long serialVersionUID = 1L;

	private final String mLoggerInstanceName;

	/**
	 * Constructor for the API of a global logger.
	 * 
	 * @param loggerInstanceName The name of the logger instance
	 */
	public LoggerGlobalAPI(String loggerInstanceName) {
		// A global logger belongs to no application. This API therefore adds nothing but the
		// instance name to the global data of GlobalAPIBase.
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
