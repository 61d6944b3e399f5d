package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.VoiceElementConfig;

/**
 * Implemented by the Java classes that build the dynamic configuration of a voice
 * element.
 * 
 */
public interface VoiceElementInterface {

	/**
	 * Return the configuration of the voice element for this call.
	 * 
	 * @param name The name of the element
	 * @param elementAPI The API of the call
	 * @param defaults A copy of the static configuration of the element, or null
	 * @return The configuration to use
	 * @throws LanrenorException If the configuration cannot be built
	 */
	VoiceElementConfig getConfig(String name, ElementAPI elementAPI, VoiceElementConfig defaults)
			throws LanrenorException;

}
