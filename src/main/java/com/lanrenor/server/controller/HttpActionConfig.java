package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.ActionElementConfig;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Obtains the dynamic configuration of an action element from a URI: the
 * element's inputs and the application settings are posted as XML (the HTTP
 * XML API) and the answer is read as an action element configuration.
 */
public class HttpActionConfig {

	/**
	 * The full error message is built as MSG_1 + URI + MSG_2 + element name + "'.".
	 */
	private static final String CONNECT_ERROR_MSG_1 =
		"An error occurred while trying to connect to the URI '";

	private static final String CONNECT_ERROR_MSG_2 =
		"' to obtain the dynamic action element configuration for '";

	/** The XML API version used when the session does not name one. */
	private static final float DEFAULT_XML_API_VERSION = 1.2f;

	private final String mUrl;

	public HttpActionConfig(String aUrl) {
		mUrl = aUrl;
	}

	/**
	 * @param name The element instance name.
	 * @param actionAPI The API of the call.
	 * @param defaults The static configuration of the element as XML, or null.
	 * @return The configuration the URI answered with.
	 */
	public ActionElementConfig getConfig(String name, ActionAPI actionAPI, String defaults)
		throws LanrenorException {

		Hashtable<String, String> args = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null name throws NullPointerException here, before
		// the try, and is not wrapped in LanrenorException.
		args.put("name", name);
		Document response = null;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// One transformer serializes both elements, and each call to toText writes to a fresh
			// writer.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			Element inputs = document.createElement("input");
			actionAPI.toXML(inputs);
			args.put("inputs", toText(transformer, inputs));

			float version = getXmlApiVersion(actionAPI);
			Element settings = document.createElement("application");
			// The attribute holds the float's string form: 1.2f gives "1.2" and a session value
			// "2" gives "2.0".
			settings.setAttribute("version", "" + version);
			actionAPI.settingsToXML(settings, version);
			args.put("settings", toText(transformer, settings));

			// Defaults are sent only when given, because a Hashtable cannot hold a null value.
			if (defaults != null) {
				args.put("defaults", defaults);
			}
			response = XMLManager.getDocument(mUrl, args);
		} catch (Exception e) {
			// Any failure, from building the XML to the request, is reported as one connection
			// error naming the URI and the element, with the cause kept.
			throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name + "'.", e);
		}
		return new ActionElementConfig(response, null);
	}

	/**
	 * A session value that does not parse as a number, such as "v2", falls back to 1.2. A value
	 * that is not a String throws ClassCastException, which getConfig wraps in LanrenorException.
	 */
	private static float getXmlApiVersion(ActionAPI actionAPI) {
		Object version = actionAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
		if (version != null) {
			try {
				return Float.parseFloat((String) version);
			} catch (NumberFormatException nfe) {
				// not a version number: use the default
			}
		}
		return DEFAULT_XML_API_VERSION;
	}

	private static String toText(Transformer transformer, Element element) throws TransformerException {
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}
}
