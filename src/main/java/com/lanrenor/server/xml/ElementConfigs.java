package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the configurations of the decision, throw, web services
 * and subflow elements: copying the parts that every ElementConfig holds,
 * and reading the subflow variables and the subflow name of a configuration.
 */
final class ElementConfigs {

	/** The setting that names the subflow called by, or returned from, a subflow element. */
	static final String SUBFLOW_NAME_SETTING = "subflow_name";

	private ElementConfigs() {
	}

	/**
	 * Copies the settings, data, log entries, substitution table and other
	 * parts common to all configurations from one configuration to another.
	 *
	 * @param source the configuration to copy.
	 * @param copy an empty configuration that receives the copy.
	 * @return the copy.
	 */
	static <T extends ElementConfig> T copyInto(ElementConfig source, T copy) {
		// Each map is copied through the source's cloneMap, so adding to or removing from a copy's
		// map leaves the source's map unchanged.
		copy.settingsHash = source.cloneMap(source.settingsHash);
		copy.elementVarHash = source.cloneMap(source.elementVarHash);
		copy.sessionVarHash = source.cloneMap(source.sessionVarHash);
		copy.logDataHash = source.cloneMap(source.logDataHash);
		// The copied lists are separate, but their entries are the same objects as the source's.
		copy.warningArray = new ArrayList(source.warningArray);
		// Unlike the fields below, substitute is cloned with no null check, so the source must
		// have one.
		copy.substitute = (SubstitutionConfig) source.substitute.clone();
		copy.elementVarOrder = new ArrayList(source.elementVarOrder);
		copy.sessionVarOrder = new ArrayList(source.sessionVarOrder);
		copy.logElementVarList = new ArrayList(source.logElementVarList);
		copy.uid = copyOf(source.uid);
		copy.defaultPath = copyOf(source.defaultPath);
		copy.maintainer = copyOf(source.maintainer);
		copy.timeout = copyOf(source.timeout);
		copy.encoding = copyOf(source.encoding);
		copy.language = copyOf(source.language);
		// These two are assigned as they are, without a copy.
		copy.remoteurl = source.remoteurl;
		copy.invalidateSession = source.invalidateSession;
		return copy;
	}

	/**
	 * A null field stays null, since a configuration may lack any of these values.
	 */
	private static SubstitutionContent copyOf(SubstitutionContent content) {
		return (content == null) ? null : (SubstitutionContent) content.clone();
	}

	/**
	 * Reads the name and type of each variable declared with the given tag
	 * (set_argument, input_var or return_var) under &lt;new_data&gt;.
	 *
	 * @param doc the configuration document.
	 * @param tagName the tag of the variables.
	 * @return the type of each variable (null where none is given), by name, in document order.
	 */
	static LinkedHashMap<String, String> getVariableTypes(Document doc, String tagName) {
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		// Finds new_data at any depth below the root. Variables under several new_data elements
		// all go into one map.
		NodeList newData = doc.getDocumentElement().getElementsByTagName("new_data");

		for (int i = 0; i < newData.getLength(); i++) {
			NodeList vars = newData.item(i).getChildNodes();
			for (int j = 0; j < vars.getLength(); j++) {
				Node var = vars.item(j);
				String name = XmlAccessUtil.getAttributeValue("name", var);
				// Only direct children of new_data count, and a variable with no name is skipped.
				if (tagName.equals(var.getNodeName()) && name != null) {
					// On a duplicate name the later type wins, but the name keeps the place of its
					// first occurrence.
					types.put(name, XmlAccessUtil.getAttributeValue("type", var));
				}
			}
		}
		return types;
	}

	/**
	 * Returns the subflow_name setting of a configuration as written, without substitution.
	 *
	 * @param config the configuration.
	 * @return the name of the subflow, or null if the setting is absent.
	 */
	static String getSubflowName(ElementConfig config) {
		SubstitutionContent[] values = (SubstitutionContent[]) config.settingsHash.get(SUBFLOW_NAME_SETTING);
		// Only the first value counts. A missing setting or an empty array both give null.
		return (values == null || values.length == 0) ? null : values[0].wholeValue;
	}
}
