package com.lanrenor.core.vfc;

import java.io.Serializable;

import org.jdom.Element;

/**
 * The root of the VoiceXML Form Compiler objects: each piece of a page keeps the
 * preferences it was made with and writes itself as VoiceXML into a JDOM element.
 */
public abstract class VRoot implements Serializable {

	private static final long serialVersionUID = -2284916411853062367L;

	/** The preferences this object was made with. */
	public VPreference voicePreference = null;

	/**
	 * Leaves voicePreference null, so code that reads the preferences needs it set first.
	 */
	public VRoot() {
	}

	/**
	 * Creates an object with the given preferences.
	 *
	 * @param preference the preferences
	 * @throws VException if the preference is null
	 */
	protected VRoot(VPreference preference) throws VException {
		if (preference == null) {
			// getSimpleName names the subclass being built, for example "A VAudio cannot be
			// created without a VPreference."
			throw new VException("A " + getClass().getSimpleName() + " cannot be created without a VPreference.");
		}
		voicePreference = preference;
	}

	/**
	 * Writes this object as VoiceXML into the given element.
	 *
	 * @param parent the element to add the VoiceXML to
	 * @throws VException if the object cannot be written
	 */
	public abstract void addVXML(Element parent) throws VException;

	/**
	 * Adds the attributes that a voice browser needs beyond VoiceXML 2.1 to an
	 * element. Browser plug-ins override it; VoiceXML 2.1 needs none.
	 *
	 * @param element the element just written
	 */
	protected void setProprietaryAttributes(Element element) {
		// no proprietary attributes by default
	}
}
