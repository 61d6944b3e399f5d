package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.CallEndAPI;

/**
 * Implemented by the class an application runs at the end of every call (settings
 * endpoints/on_end_call, attribute class).
 * 
 */
public interface EndCallInterface {

	/**
	 * Run at the end of a call.
	 * 
	 * @param callEndAPI The API of the call being ended
	 * @throws LanrenorException If the class fails
	 */
	void onEndCall(CallEndAPI callEndAPI) throws LanrenorException;

}
