package com.lanrenor.server.xml;

import com.lanrenor.server.session.SubflowCallElementData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The configuration of a subflow call element.  Besides the parts of every
 * element configuration it holds the name of the subflow to call, in the
 * setting "subflow_name", and the arguments passed to it, each with
 * &lt;set_argument name="..."&gt;value&lt;/set_argument&gt; under
 * &lt;new_data&gt;.  An argument value may contain substitutions.
 */
public class SubflowCallElementConfig extends ElementConfig {

	private static final long serialVersionUID = 1L;

	/** The names of the arguments, in document order. */
	private ArrayList<String> argumentNames = new ArrayList<String>();

	/**
	 * Creates an empty configuration, to be filled by clone().
	 */
	private SubflowCallElementConfig() {
	}

	/**
	 * Parses a subflow call element configuration document.
	 *
	 * @param doc the configuration document.
	 * @param defaultLanguage the default language of the application; may be null.
	 * @throws ElementConfigException if the document is null, reports an error
	 *         or holds an invalid value or substitution.
	 */
	public SubflowCallElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		// The base constructor runs first and rejects a null or faulty document before any
		// argument is read.
		super(doc, defaultLanguage);
		// Only the names are kept; each is a map key, so a repeated name appears once. Copying
		// into a list frees it from the map.
		argumentNames = new ArrayList<String>(ElementConfigs.getVariableTypes(doc, "set_argument").keySet());
	}

	/**
	 * Returns the name of the subflow to call.
	 *
	 * @return the value of the setting "subflow_name", or null if it is absent.
	 */
	public String getSubflowName() {
		return ElementConfigs.getSubflowName(this);
	}

	/**
	 * Evaluates the arguments passed to the subflow for this call.
	 *
	 * @param data the data of the subflow call element, used for substitution.
	 * @return a LinkedHashMap of the value of each argument (null for an empty
	 *         one), by name, in document order.
	 * @throws ElementConfigException if a substitution cannot be evaluated.
	 */
	public Map<String, String> getAllParameters(SubflowCallElementData data) throws ElementConfigException {
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

		for (String name : argumentNames) {
			// Each argument is evaluated on every call, in document order. If a substitution
			// fails, the exception ends the loop and no partial map is returned.
			parameters.put(name, getElementDataValue(name, data));
		}
		return parameters;
	}

	/**
	 * Returns a deep copy of this configuration.
	 *
	 * @return the copy.
	 */
	public Object clone() {
		// copyInto fills the base parts. The list is then copied so that changing one
		// configuration never changes the other; its Strings are immutable, so this copy is deep.
		SubflowCallElementConfig copy = ElementConfigs.copyInto(this, new SubflowCallElementConfig());
		copy.argumentNames = new ArrayList<String>(argumentNames);
		return copy;
	}
}
