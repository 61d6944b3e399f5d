package com.lanrenor.server.xml;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;

/**
 * The configuration of a subflow start element.  Besides the parts of every
 * element configuration it declares the input variables of the subflow, each
 * with &lt;input_var name="..." type="string|int|float|boolean"/&gt; under
 * &lt;new_data&gt;.
 */
public class SubflowStartElementConfig extends ElementConfig {

	private static final long serialVersionUID = 1L;

	/** The type of each declared input variable (null where none is given), by name. */
	private LinkedHashMap<String, String> inputVariableTypes = new LinkedHashMap<String, String>();

	/**
	 * Creates an empty configuration, to be filled by clone().
	 */
	private SubflowStartElementConfig() {
	}

	/**
	 * Parses a subflow start element configuration document.
	 *
	 * @param doc the configuration document.
	 * @param defaultLanguage the default language of the application; may be null.
	 * @throws ElementConfigException if the document is null, reports an error
	 *         or holds an invalid value or substitution.
	 */
	public SubflowStartElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		super(doc, defaultLanguage);
		// Replaces the initial empty map with the declared variables, keyed by name.
		inputVariableTypes = ElementConfigs.getVariableTypes(doc, "input_var");
	}

	/**
	 * Returns the declared type of an input variable of the subflow.
	 *
	 * @param name the name of the input variable.
	 * @return "string", "int", "float" or "boolean"; null if the variable is
	 *         not declared or declared without a type.
	 */
	public String getInputVariableType(String name) {
		// A null result does not tell an undeclared variable from one declared without a type.
		return inputVariableTypes.get(name);
	}

	/**
	 * Returns a deep copy of this configuration.
	 *
	 * @return the copy.
	 */
	public Object clone() {
		SubflowStartElementConfig copy = ElementConfigs.copyInto(this, new SubflowStartElementConfig());
		// The copy gets its own map; its Strings need no copying.
		copy.inputVariableTypes = new LinkedHashMap<String, String>(inputVariableTypes);
		return copy;
	}
}
