package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * A set of VoiceXML properties, written as one &lt;property&gt; element each in
 * the order they were first added. Setting a property again replaces its value.
 */
public class VProperty extends VRoot {

	private static final long serialVersionUID = 4705693520512357291L;

	/** Predefined property: the recognition confidence level. */
	public static final int CONFIDENCE_LEVEL = 0;

	/** Predefined property: the time to wait for input before a noinput. */
	public static final int NOINPUT_TIMEOUT = 9;

	/** The DTMF termination character added by addDtmfTerminationCharacter. */
	private static final String DTMF_TERMINATION_CHARACTER = "#";

	/** The properties by name. */
	private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

	private VProperty(VPreference pref) throws VException {
		super(pref);
	}

	/**
	 * Creates an empty set of properties.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VProperty getNew(VPreference pref) throws VException {
		return new VProperty(pref);
	}

	/**
	 * Creates a set holding one property.
	 *
	 * @param pref the preferences
	 * @param name the property name
	 * @param value the property value
	 * @throws VException if the preference is null or the name empty
	 */
	public static VProperty getNew(VPreference pref, String name, String value) throws VException {
		VProperty property = new VProperty(pref);
		property.add(name, value);
		return property;
	}

	/**
	 * Sets a property.
	 *
	 * @param name the property name
	 * @param value the property value
	 * @throws VException if the name is empty
	 */
	public void add(String name, String value) throws VException {
		if (name == null || name.length() == 0) {
			throw new VException("The name of a property cannot be null or empty.");
		}
		// put replaces the value but keeps the property's first position in the LinkedHashMap:
		// adding timeout, then bargein, then timeout again still writes timeout first. A null
		// value becomes "", so every property gets a string value attribute.
		properties.put(name, (value == null) ? "" : value);
	}

	/**
	 * Sets a predefined property.
	 *
	 * @param predefined CONFIDENCE_LEVEL or NOINPUT_TIMEOUT
	 * @param value the property value
	 * @throws VException if the property is unknown
	 */
	public void add(int predefined, String value) throws VException {
		switch (predefined) {
			// Predefined kinds only map to names and go through add, which applies the same
			// replacement and null rule.
			case CONFIDENCE_LEVEL:
				add("confidencelevel", value);
				break;
			case NOINPUT_TIMEOUT:
				add("timeout", value);
				break;
			default:
				// Any other number is refused, so only 0 and 9 map to property names.
				throw new VException("Unknown predefined property " + predefined + ".");
		}
	}

	/**
	 * @param name the property name
	 * @return whether the property is set
	 */
	public boolean exists(String name) {
		return properties.containsKey(name);
	}

	/**
	 * Sets "#" as the character that ends DTMF input, unless a termination
	 * character is already set.
	 */
	public void addDtmfTerminationCharacter() {
		// A termchar set earlier through add is kept: after add("termchar", "*") this leaves "*".
		if (!properties.containsKey("termchar")) {
			properties.put("termchar", DTMF_TERMINATION_CHARACTER);
		}
	}

	/**
	 * Writes one &lt;property&gt; element per property.
	 *
	 * @param parent the document or form element
	 * @throws VException if the parent is null
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		// Properties are written in the LinkedHashMap's insertion order, each with its own
		// proprietary attributes.
		for (Map.Entry<String, String> property : properties.entrySet()) {
			Element element = new Element("property").setAttribute("name", property.getKey())
				.setAttribute("value", property.getValue());
			setProprietaryAttributes(element);
			parent.addContent(element);
		}
	}
}
