/*
 * Builds a decision element's configuration at run time by sending the element's input data and
 * the application settings, each turned into an XML string, to a URL along with the element name
 * and optional defaults. The returned document is wrapped in a DecisionElementConfig. Any failure
 * while building the request or fetching the response is rethrown as a LanrenorException that
 * names the URL and the element.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpDecisionConfig {
	
	/**
	 * Address each getConfig call sends its request to; only the public constructor sets it.
	 */
	String mUrl;
	
	private static final String CONNECT_ERROR_MSG_1 =
		"An error occurred while trying to connect to the URI '";
	
	private static final String CONNECT_ERROR_MSG_2 =
		"' to obtain the dynamic decision element configuration for '";

	private HttpDecisionConfig() {
		
	}
	
	public HttpDecisionConfig(String aUrl) {
		mUrl = aUrl;
	}
	
	
	public DecisionElementConfig getConfig(String name, ElementAPI elementAPI, String defaults)
		throws LanrenorException {
			
		StringWriter elementInputWriter = null;
		StringWriter settingsWriter = null;
		// Request parameters: "name", "inputs", "settings" and, when given, "defaults".
		Hashtable args = new Hashtable();
		args.put("name", name);
		try {
			DocumentBuilderFactory documentBuilderFactory =
				DocumentBuilderFactory.newInstance();
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			Document document = db.newDocument();
			Element e = document.createElement("input");
			elementAPI.toXML(e);

			elementInputWriter = new StringWriter();
			DOMSource source = new DOMSource(e);
			StreamResult result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory =
				TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// The same transformer is reused below to serialize the settings element.
			transformer.transform(source, result);
			
			args.put("inputs", elementInputWriter.toString());
			
			// settings XML - settings stored in the application
			Element settingsElem = document.createElement("application");
			// A missing or unparsable version falls back to 1.2. For example, "1.3" gives 1.3f,
			// while "abc" gives 1.2f. A value that is not a String fails the cast, and the outer
			// catch reports it as a connect error.
			Object whichVersion = elementAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
			float version;
			if (whichVersion == null)
				version = 1.2f;
			else {
				try {				
					version = Float.parseFloat((String)whichVersion);
				}
				catch (NumberFormatException nfe) {
					// version was not in the form of a version (1.2, 1.3, etc.);
					// so we'll just set it to something "safe"
					version = 1.2f;
				}
			}
			// Float concatenation writes 1.2f as "1.2". The settings are then built for that same
			// version number.
			settingsElem.setAttribute("version", "" + version);
			elementAPI.settingsToXML(settingsElem, version);
			settingsWriter = new StringWriter();
			source = new DOMSource(settingsElem);
			result = new StreamResult(settingsWriter);
			transformer.transform(source, result);

            args.put("settings", settingsWriter.toString());

			// The defaults parameter is left out entirely rather than sent empty.
			if (defaults != null) {
				args.put("defaults", defaults);
			}
		} catch (Exception e) {
			throw new LanrenorException(
				CONNECT_ERROR_MSG_1
					+ mUrl
					+ CONNECT_ERROR_MSG_2
					+ name
					+ "'.",
				e);
		}

		Document responseDoc = null;
		try {
			responseDoc = XMLManager.getDocument(mUrl, args);
		} catch (Exception e) {
			throw new LanrenorException(
				CONNECT_ERROR_MSG_1
					+ mUrl
					+ CONNECT_ERROR_MSG_2
					+ name
					+ "'.",
				e);
		}
		// The fetched document is passed on as is, with null as the second argument.
		return new DecisionElementConfig(responseDoc, null);
		
	}
	

	
}
