package com.lanrenor.server.global;

/**
 * This API is available at the start of the application.
 * 
 */
public class ApplicationStartAPI extends ApplicationAPI {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the API using the application name.
	 * 
	 * @param appName The application name
	 */
	public ApplicationStartAPI(String appName) {
		// The configuration is looked up by name. If the application is not loaded yet, getConfig
		// tries again when the data is first used.
		super(appName);
	}

}
