package com.lanrenor.core.vfc;

import java.io.Serializable;

/**
 * The preferences a VoiceXML page is built with: the voice browser, whose name
 * selects the browser plug-in that makes the page's objects, the path put in
 * front of relative audio files, and the element the page is built for.
 */
public class VPreference implements Serializable {

	private static final long serialVersionUID = 4170693275326483127L;

	/** The name of the voice browser (the plug-in key). */
	private final String browserType;

	/** The path put in front of audio files that use the default audio path; may be null. */
	private final String defaultAudioPath;

	/** The name of the element whose page is built. */
	private String elementName = null;

	/**
	 * Creates the preferences for a voice browser.
	 *
	 * @param voiceBrowser the name of the voice browser
	 * @param defaultAudioPath the default audio path, null if none
	 * @throws VException if no voice browser is given
	 */
	public VPreference(String voiceBrowser, String defaultAudioPath) throws VException {
		// An empty name is rejected as well as null, since the name is the key that selects the
		// browser plug-in.
		if (voiceBrowser == null || voiceBrowser.length() == 0) {
			throw new VException("A voice browser must be given to create a VPreference.");
		}
		this.browserType = voiceBrowser;
		// Null is allowed here: VAudio then puts nothing in front of audio files, even for parts
		// that use the default path.
		this.defaultAudioPath = defaultAudioPath;
	}

	/**
	 * @return the name of the voice browser
	 */
	public String getBrowserType() {
		return browserType;
	}

	/**
	 * @return the default audio path, null if none
	 */
	public String getDefaultAudioPath() {
		return defaultAudioPath;
	}

	/**
	 * Sets the name of the element whose page is built.
	 *
	 * @param elementName the element name
	 */
	public void setElementName(String elementName) {
		// Unlike the browser and the audio path, the element name can change after construction.
		this.elementName = elementName;
	}
}
