package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

import java.io.Serializable;

/**
 * The common methods used by all API classes.
 * 
 */
public abstract class GlobalAPIBase implements Serializable {

	/**
	 * Get the global data matching <code>name</code>.
	 * 
	 * @param name The name of the global data to return.
	 * 
	 * @return The global data matching <code>name</code>.
	 */
	public Object getGlobalData(String name) {
		// Reads shared static storage, so every API instance sees the same data whichever
		// application created it.
		return LanrenorServerConfiguration.getGlobalData(name);
	}
	
	/**
	 * Get an array of global data names currently being held
	 * in the global data storage.
	 * 
	 * @return The names of the global data being held.
	 */
	public String[] getGlobalDataNames() {
		// Names come from the same shared storage that getGlobalData reads.
		return LanrenorServerConfiguration.getGlobalDataNames();
	}

}
