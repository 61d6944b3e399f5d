package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 * This API is available at the end of the application.
 * 
 */
public class ApplicationEndAPI extends ApplicationAPI {

	/**
	 * The constructor for the ApplicationEndAPI
	 * 
	 * @param appServerConfig The server configuration
	 */
	public ApplicationEndAPI(LanrenorServerConfiguration appServerConfig) {
		// Passes the configuration straight to the parent; this class adds no state or behaviour
		// of its own.
		super(appServerConfig);
	}
	
	/**
	 * Constructor for the API using the application name.
	 * 
	 * @param context The application name
	 */
	public ApplicationEndAPI(String context ) {
		// Builds the API from the application name alone; the parent decides how that name is
		// used.
		super(context);
	}
	
}
