package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.CallStartAPI;

/**
 * Implemented by the class an application runs at the start of every call (settings
 * endpoints/on_start_call, attribute class).
 * 
 */
public interface StartCallInterface {

	/**
	 * Run at the start of a call.
	 * 
	 * @param callStartAPI The API of the call being started
	 * @throws LanrenorException If the class fails
	 */
	void onStartCall(CallStartAPI callStartAPI) throws LanrenorException;

}
