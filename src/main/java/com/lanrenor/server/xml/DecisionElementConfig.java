package com.lanrenor.server.xml;

import org.w3c.dom.Document;

/**
 * The configuration of a decision element: its settings, the element and
 * session data it creates, its log entries and warnings, as read from the
 * decision element's XML configuration file (static) or from the document a
 * dynamic configuration URI returns.
 */
public class DecisionElementConfig extends ElementConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty configuration, to be filled by clone().
	 */
	private DecisionElementConfig() {
	}

	/**
	 * Parses a decision element configuration document.
	 *
	 * @param doc the configuration document.
	 * @param defaultLanguage the default language of the application; may be null.
	 * @throws ElementConfigException if the document is null, reports an error
	 *         or holds an invalid value or substitution.
	 */
	public DecisionElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		// All parsing and checking is done by ElementConfig; this class adds no settings of its
		// own.
		super(doc, defaultLanguage);
	}

	/**
	 * Returns a deep copy of this configuration.
	 *
	 * @return the copy.
	 */
	public Object clone() {
		// The private constructor skips parsing, so the copy gets every field only from copyInto
		// rather than from a second read of the document.
		return ElementConfigs.copyInto(this, new DecisionElementConfig());
	}
}
