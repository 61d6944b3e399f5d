package com.lanrenor.server.webservices;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The configuration of one web service element of a call flow, read when
 * the application is loaded from the file named after the element
 * ("&lt;element name&gt;.xml") in the application's element configuration
 * directory. The file is an element configuration: its settings tell
 * {@link WebservicesElement} which service to call and what to keep of the
 * answer, and it may set element, session and log data as any element
 * configuration does.
 */
public class ServicesConfiguration {

	private static final String FILE_EXTENSION = ".xml";

	private static final String COULD_NOT_OPEN_FILE_ERROR =
		"There was a problem finding or opening the web service configuration file ";

	private static final String COULD_NOT_PARSE_FILE_ERROR =
		"There was a problem parsing the web service configuration file ";

	/** The parsed configuration, shared by all calls. */
	private final WebservicesElementConfig config;

	/**
	 * Reads the configuration of a web service element.
	 *
	 * @param elementConfigDir the element configuration directory of the
	 *        application, or of the subflow holding the element.
	 * @param elementName the name of the element in the call flow.
	 * @throws LanrenorException if the file cannot be read or is not valid.
	 */
	public ServicesConfiguration(String elementConfigDir, String elementName) throws LanrenorException {
		// Example: element "Balance" with directory "conf" reads "conf/Balance.xml". The name is
		// used as given, so it must match the file name.
		File file = new File(elementConfigDir, elementName + FILE_EXTENSION);
		try {
			Document doc = XmlAccessUtil.getDocument(file);
			config = new WebservicesElementConfig(doc, null);
		} catch (IOException e) {
			// A missing or unreadable file and a malformed one get different messages. Both carry
			// the full path and keep the cause.
			throw new LanrenorException(COULD_NOT_OPEN_FILE_ERROR + file.getPath() + ".", e);
		} catch (SAXException e) {
			throw new LanrenorException(COULD_NOT_PARSE_FILE_ERROR + file.getPath() + ".", e);
		} catch (ParserConfigurationException e) {
			// A parser that cannot be set up is also reported as a parse problem.
			throw new LanrenorException(COULD_NOT_PARSE_FILE_ERROR + file.getPath() + ".", e);
		}
	}

	/**
	 * Returns a copy of the configuration, which one call may change
	 * without affecting the others.
	 *
	 * @return a copy of the element configuration.
	 */
	public WebservicesElementConfig getElementConfig() {
		return (WebservicesElementConfig) config.clone();
	}
}
