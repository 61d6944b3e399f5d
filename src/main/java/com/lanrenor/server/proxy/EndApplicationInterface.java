package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;

/**
 * Implemented by the classes an application runs when it is removed or replaced
 * (settings endpoints/on_end_app).
 * 
 */
public interface EndApplicationInterface {

	/**
	 * Run at the end of the application.
	 * 
	 * @param applicationEndAPI The API of the application being ended
	 * @throws LanrenorException If the class fails
	 */
	void onEndApplication(ApplicationEndAPI applicationEndAPI) throws LanrenorException;

}
