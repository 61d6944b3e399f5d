package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationStartAPI;

/**
 * Implemented by the classes an application runs when it is deployed or updated
 * (settings endpoints/on_start_app).
 * 
 */
public interface StartApplicationInterface {

	/**
	 * Run at the start of the application.
	 * 
	 * @param applicationStartAPI The API of the application being started
	 * @throws LanrenorException If the class fails; the deploy is cancelled when the
	 *             settings ask for it.
	 */
	void onStartApplication(ApplicationStartAPI applicationStartAPI) throws LanrenorException;

}
