package com.lanrenor.server.webservices;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.WebservicesElementBase;
import com.lanrenor.server.voiceElement.internal.InternalElement;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The web service element of the call flow (&lt;webservices&gt;). It posts a
 * SOAP request to a web service and keeps parts of the answer as element
 * data. Its configuration is the {@link ServicesConfiguration} of the
 * element, whose settings are:
 * <UL>
 *		<LI> endpoint: the URL of the service (required) </LI>
 *		<LI> soap_action: the SOAPAction header, if the service wants one </LI>
 *		<LI> request: the SOAP envelope to post (required); substitutions
 *		     put the call's data in it </LI>
 *		<LI> timeout: the connect and read timeout in milliseconds (default 10000) </LI>
 *		<LI> response_data (repeatable): name=XPath; the XPath is evaluated on
 *		     the answer and its text is stored as element data of that name.
 *		     The answer is read with its namespaces, so name the elements with
 *		     local-name(), e.g. //*[local-name()='balance'] </LI>
 * </UL>
 * The element exits with "done". An answer with an HTTP error status or a
 * SOAP fault is an error of the element.
 */
public class WebservicesElement extends WebservicesElementBase implements LanrenorElement, InternalElement {

	private static final String ELEMENT_NAME = "Web_Service";
	private static final String ELEMENT_DESCRIPTION = "Calls a SOAP web service and stores parts of its answer";
	private static final String DISPLAY_FOLDER_NAME = "Integration";

	private static final String ENDPOINT = "endpoint";
	private static final String SOAP_ACTION = "soap_action";
	private static final String REQUEST = "request";
	private static final String TIMEOUT = "timeout";
	private static final String RESPONSE_DATA = "response_data";

	private static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * Matches the SOAP 1.1 faultstring and the SOAP 1.2 Reason/Text in any namespace. If several
	 * match, the text of the first is used.
	 */
	private static final String FAULT_STRING_XPATH =
		"//*[local-name()='Fault']//*[local-name()='faultstring' or local-name()='Text']";
	/**
	 * Any element named Fault, in any namespace and at any depth, marks the answer as a fault.
	 */
	private static final String FAULT_XPATH = "//*[local-name()='Fault']";

	private static final String ERROR_PART1 = "The web service element '";
	private static final String NO_CONFIGURATION_ERROR = "' has no web service configuration.";
	private static final String MISSING_SETTING_ERROR = "' needs the setting ";
	private static final String BAD_RESPONSE_DATA_ERROR = "' has a response_data setting that is not name=XPath: \"";
	private static final String BAD_XPATH_ERROR = "' has a response_data XPath that is not valid: \"";
	private static final String FAULT_ERROR = "' received a SOAP fault from ";
	private static final String HTTP_ERROR = "' received the HTTP status ";
	private static final String BAD_ANSWER_ERROR = "' could not read the answer of ";

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	public String getDisplayFolderName() {
		return DISPLAY_FOLDER_NAME;
	}

	public Setting[] getSettings() throws ElementException {
		return new Setting[] {
			new Setting(ENDPOINT, "Endpoint", "The URL of the web service.",
				Setting.REQUIRED, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING),
			new Setting(SOAP_ACTION, "SOAP Action", "The SOAPAction header of the request.",
				Setting.OPTIONAL, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING),
			new Setting(REQUEST, "Request", "The SOAP envelope posted to the web service.",
				Setting.REQUIRED, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.TEXTFIELD),
			new Setting(TIMEOUT, "Timeout", "The connect and read timeout in milliseconds.",
				Setting.OPTIONAL, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Integer.valueOf(1), null),
			new Setting(RESPONSE_DATA, "Response Data",
				"name=XPath: the text the XPath selects in the answer is stored as element data of that name.",
				Setting.OPTIONAL, Setting.REPEATABLE, Setting.SUBSTITUTION_NOT_ALLOWED, Setting.STRING)
		};
	}

	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] { new ExitState(ExitState.DONE) };
	}

	/**
	 * The element data are those named by the response_data settings.
	 */
	public ElementData[] getElementData() throws ElementException {
		return new ElementData[] {};
	}

	/**
	 * Calls the web service configured for the element.
	 *
	 * @param name the name of the element in the call flow.
	 * @param webservicesData the data of the call.
	 * @return "done".
	 * @throws Exception if the service cannot be called or answers with an error.
	 */
	public String doWebservices(String name, WebservicesElementData webservicesData) throws Exception {
		ServicesConfiguration services = LanrenorServerConfiguration.get(ControllerData.get(webservicesData))
			.getWebservicesConfguration(webservicesData.getCurrentSubflow(), name);
		if (services == null) {
			throw new ElementException(ERROR_PART1 + name + NO_CONFIGURATION_ERROR);
		}
		WebservicesElementConfig config = services.getElementConfig();

		String endpoint = getRequiredSetting(config, ENDPOINT, webservicesData, name);
		String request = getRequiredSetting(config, REQUEST, webservicesData, name);
		String soapAction = config.getSettingValue(SOAP_ACTION, webservicesData);
		int timeout = config.getIntSettingValue(TIMEOUT, DEFAULT_TIMEOUT, webservicesData);
		String[] responseData = config.getSettingValues(RESPONSE_DATA, webservicesData);

		Document answer = post(name, endpoint, soapAction, request, timeout);

		// XPath objects are not thread-safe, so each call makes its own.
		XPath xpath = XPathFactory.newInstance().newXPath();
		// Without response_data settings the service is still called and nothing is stored.
		for (int i = 0; responseData != null && i < responseData.length; i++) {
			int equals = responseData[i].indexOf('=');
			String dataName = (equals < 0) ? "" : responseData[i].substring(0, equals).trim();
			if (dataName.isEmpty()) {
				throw new ElementException(ERROR_PART1 + name + BAD_RESPONSE_DATA_ERROR + responseData[i] + "\".");
			}
			String expression = responseData[i].substring(equals + 1).trim();
			try {
				// The string value of the first selected node is stored. An expression that
				// selects nothing stores the empty string.
				webservicesData.setElementData(dataName, xpath.evaluate(expression, answer), 0, true);
			} catch (XPathExpressionException e) {
				throw new ElementException(ERROR_PART1 + name + BAD_XPATH_ERROR + expression + "\".");
			}
		}
		return "done";
	}

	private String getRequiredSetting(WebservicesElementConfig config, String setting,
			WebservicesElementData webservicesData, String name) throws Exception {
		String value = config.getSettingValue(setting, webservicesData);
		// A blank value counts as missing, and the returned value is trimmed.
		if (value == null || value.trim().isEmpty()) {
			throw new ElementException(ERROR_PART1 + name + MISSING_SETTING_ERROR + setting + ".");
		}
		return value.trim();
	}

	/**
	 * Posts the request and returns the answer, failing on an HTTP error
	 * status or a SOAP fault.
	 */
	private Document post(String name, String endpoint, String soapAction, String request, int timeout)
			throws IOException, ElementException {
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			if (soapAction != null) {
				// Only a null action leaves the header out. The value is sent in double quotes.
				connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			OutputStream out = connection.getOutputStream();
			try {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			// For a status of 400 or more, getInputStream throws, so the body (often the fault) is
			// read from the error stream. That stream is null when there is no body.
			InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			Document answer = null;
			if (in != null) {
				try {
					answer = parse(in);
				} catch (SAXException e) {
					if (status < 400) {
						throw new ElementException(ERROR_PART1 + name + BAD_ANSWER_ERROR + endpoint + ": " + e.getMessage());
					}
				} finally {
					in.close();
				}
			}

			XPath xpath = XPathFactory.newInstance().newXPath();
			// The fault is checked before the status because SOAP 1.1 services send faults with
			// status 500, and the fault string says more than the status. A fault inside a 2xx
			// answer is an error too.
			if (answer != null && hasFault(xpath, answer)) {
				throw new ElementException(ERROR_PART1 + name + FAULT_ERROR + endpoint + ": "
					+ evaluate(xpath, FAULT_STRING_XPATH, answer));
			}
			if (status < 200 || status >= 300) {
				throw new ElementException(ERROR_PART1 + name + HTTP_ERROR + status + " from " + endpoint + ".");
			}
			// Reached only when a success status came with no stream to read.
			if (answer == null) {
				throw new ElementException(ERROR_PART1 + name + BAD_ANSWER_ERROR + endpoint + ": it is empty.");
			}
			return answer;
		} finally {
			// Runs on every exit, including each thrown error.
			connection.disconnect();
		}
	}

	private static Document parse(InputStream in) throws IOException, SAXException, ElementException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parse is namespace-aware and the XPath has no NamespaceContext, so prefixed
			// names never match. Expressions must use local-name().
			factory.setNamespaceAware(true);
			// Any answer that declares a DOCTYPE fails to parse with a SAXException, so entity
			// declarations are never processed. A parser without this feature cannot be set up,
			// which ends as an ElementException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new ElementException(e);
		}
	}

	private static boolean hasFault(XPath xpath, Document answer) throws ElementException {
		try {
			return xpath.evaluate(FAULT_XPATH, answer, XPathConstants.NODE) != null;
		} catch (XPathExpressionException e) {
			throw new ElementException(e);
		}
	}

	private static String evaluate(XPath xpath, String expression, Document answer) throws ElementException {
		try {
			return xpath.evaluate(expression, answer).trim();
		} catch (XPathExpressionException e) {
			throw new ElementException(e);
		}
	}
}
