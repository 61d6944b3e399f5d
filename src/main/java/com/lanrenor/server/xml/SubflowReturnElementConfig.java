package com.lanrenor.server.xml;

import com.lanrenor.server.session.SubflowReturnElementData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The configuration of a subflow return element.  Besides the parts of every
 * element configuration it holds the name of the subflow returned from, in
 * the setting "subflow_name", and the values returned to the caller, each
 * with &lt;return_var name="..." type="string|int|float|boolean"&gt;value&lt;/return_var&gt;
 * under &lt;new_data&gt;.  A returned value may contain substitutions.
 */
public class SubflowReturnElementConfig extends ElementConfig {

	private static final long serialVersionUID = 1L;

	/** The type of each returned variable (null where none is given), by name, in document order. */
	private LinkedHashMap<String, String> returnTypes = new LinkedHashMap<String, String>();

	/**
	 * A value returned by the subflow.
	 */
	public static class ReturnVariable implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;
		private final String value;
		private final String type;

		ReturnVariable(String name, String value, String type) {
			this.name = name;
			this.value = value;
			this.type = type;
		}

		/**
		 * @return the name of the variable.
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the value of the variable, null if it is empty.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @return the declared type: "string", "int", "float", "boolean" or null.
		 */
		public String getType() {
			return type;
		}
	}

	/**
	 * Creates an empty configuration, to be filled by clone().
	 */
	private SubflowReturnElementConfig() {
	}

	/**
	 * Parses a subflow return element configuration document.
	 *
	 * @param doc the configuration document.
	 * @param defaultLanguage the default language of the application; may be null.
	 * @throws ElementConfigException if the document is null, reports an error
	 *         or holds an invalid value or substitution.
	 */
	public SubflowReturnElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		super(doc, defaultLanguage);
		// The map keeps document order, which getAllReturnValues passes on to the caller.
		returnTypes = ElementConfigs.getVariableTypes(doc, "return_var");
	}

	/**
	 * Returns the name of the subflow returned from.
	 *
	 * @return the value of the setting "subflow_name", or null if it is absent.
	 */
	public String getSubflowName() {
		// Shares the lookup with the call element, so both read "subflow_name" the same way.
		return ElementConfigs.getSubflowName(this);
	}

	/**
	 * Evaluates the values the subflow returns for this call.
	 *
	 * @param data the data of the subflow return element, used for substitution.
	 * @return a LinkedHashMap of the returned variables, by name, in document order.
	 * @throws ElementConfigException if a substitution cannot be evaluated.
	 */
	public Map<String, ReturnVariable> getAllReturnValues(SubflowReturnElementData data) throws ElementConfigException {
		LinkedHashMap<String, ReturnVariable> values = new LinkedHashMap<String, ReturnVariable>();

		// Only names declared with return_var are returned, each once.
		for (Map.Entry<String, String> returned : returnTypes.entrySet()) {
			String name = returned.getKey();
			// The value is evaluated for this call; the declared type is carried along as written
			// and is not checked against the value here.
			values.put(name, new ReturnVariable(name, getElementDataValue(name, data), returned.getValue()));
		}
		return values;
	}

	/**
	 * Returns a deep copy of this configuration.
	 *
	 * @return the copy.
	 */
	public Object clone() {
		SubflowReturnElementConfig copy = ElementConfigs.copyInto(this, new SubflowReturnElementConfig());
		// A new map, so neither configuration sees changes to the other's types; keys and values
		// are immutable Strings.
		copy.returnTypes = new LinkedHashMap<String, String>(returnTypes);
		return copy;
	}
}
