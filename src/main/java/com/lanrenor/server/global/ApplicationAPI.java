package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;

/**
 * A view of one application: its name and the application data held by its
 * LanrenorServerConfiguration, besides the global data.
 * 
 */
public class ApplicationAPI extends GlobalAPIBase {

	private static final long serialVersionUID = 1L;

	private static final String APP_NOT_LOADED_ERROR = "The following application is not loaded: ";

	private final String mAppName;

	/**
	 * The configuration of the application; looked up again by name when it is
	 * not set, e.g. after deserialisation.
	 */
	private transient LanrenorServerConfiguration mConfig;

	/**
	 * Constructor for the API of a given configuration of the application.
	 * 
	 * @param appServerConfig The server configuration
	 */
	public ApplicationAPI(LanrenorServerConfiguration appServerConfig) {
		mConfig = appServerConfig;
		// The name is stored along with the configuration because mConfig is transient. After
		// deserialisation, only the name remains to find the configuration again.
		mAppName = appServerConfig.getAppName();
	}

	/**
	 * Constructor for the API using the application name.
	 * 
	 * @param appName The application name
	 */
	public ApplicationAPI(String appName) {
		mAppName = appName;
		// This lookup may give null when the application is not loaded. getConfig retries the
		// lookup on first use instead of failing here.
		mConfig = LanrenorServerConfiguration.get(appName);
	}

	/**
	 * Constructor for the API of the application a call runs in.
	 * 
	 * @param data The data of the call
	 */
	public ApplicationAPI(ControllerData data) {
		mAppName = data.getApplicationName();
		mConfig = LanrenorServerConfiguration.get(data);
	}

	/**
	 * Get the name of the application.
	 * 
	 * @return The application name.
	 */
	public String getApplicationName() {
		return mAppName;
	}

	/**
	 * Get the application data matching <code>name</code>.
	 * 
	 * @param name The name of the application data to return.
	 * 
	 * @return The application data matching <code>name</code>, or null.
	 */
	public Object getApplicationData(String name) {
		return getConfig().getApplicationData(name);
	}

	/**
	 * Store an object in the application data under <code>name</code>.
	 * 
	 * @param name The name of the application data.
	 * @param value The object to store.
	 */
	public void setApplicationData(String name, Object value) {
		getConfig().setApplicationData(name, value);
	}

	/**
	 * Remove the application data matching <code>name</code>.
	 * 
	 * @param name The name of the application data to remove.
	 */
	public void removeApplicationData(String name) {
		getConfig().removeApplicationData(name);
	}

	/**
	 * All access to the application data goes through here. A missing configuration is looked up
	 * by name and kept for later calls. If the application is still not loaded, the error names
	 * the application instead of letting a NullPointerException surface later.
	 */
	private LanrenorServerConfiguration getConfig() {
		if (mConfig == null) {
			mConfig = LanrenorServerConfiguration.get(mAppName);
			if (mConfig == null) {
				throw new IllegalStateException(APP_NOT_LOADED_ERROR + mAppName);
			}
		}
		return mConfig;
	}
}
