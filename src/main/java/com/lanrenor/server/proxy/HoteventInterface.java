package com.lanrenor.server.proxy;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;

/**
 * Implemented by the class of a hotevent that adds its own content to the VoiceXML
 * event handler of the hotevent.
 * 
 */
public interface HoteventInterface {

	/**
	 * Add the content of the hotevent to its event handler.
	 * 
	 * @param pref The voice preference of the call
	 * @param event The event handler to add the content to
	 * @throws VException If the content cannot be built
	 */
	void addEventBody(VPreference pref, VEvent event) throws VException;

}
