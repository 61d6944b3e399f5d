package com.lanrenor.server.xml;

import org.w3c.dom.Document;

/**
 * The configuration of a throw element, as read from the throw element's XML
 * configuration file: its settings (among them what the element throws), the
 * element and session data it creates, its log entries and warnings.
 */
public class ThrowElementConfig extends ElementConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty configuration, to be filled by clone().
	 */
	private ThrowElementConfig() {
	}

	/**
	 * Parses a throw element configuration document.
	 *
	 * @param doc the configuration document.
	 * @param defaultLanguage the default language of the application; may be null.
	 * @throws ElementConfigException if the document is null, reports an error
	 *         or holds an invalid value or substitution.
	 */
	public ThrowElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		super(doc, defaultLanguage);
	}

	/**
	 * Returns a deep copy of this configuration.
	 *
	 * @return the copy.
	 */
	public Object clone() {
		// This class adds no fields, so copying the base parts copies everything.
		return ElementConfigs.copyInto(this, new ThrowElementConfig());
	}
}
