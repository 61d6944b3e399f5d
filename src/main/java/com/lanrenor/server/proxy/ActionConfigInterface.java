package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.xml.ActionElementConfig;

/**
 * Implemented by the Java classes that build the dynamic configuration of an action
 * element.
 * 
 */
public interface ActionConfigInterface {

	/**
	 * Return the configuration of the action element for this call.
	 * 
	 * @param name The name of the element
	 * @param actionAPI The API of the call
	 * @param defaults A copy of the static configuration of the element, or null
	 * @return The configuration to use
	 * @throws LanrenorException If the configuration cannot be built
	 */
	ActionElementConfig getConfig(String name, ActionAPI actionAPI, ActionElementConfig defaults)
			throws LanrenorException;

}
