package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.LanrenorElement;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Delegates an action element to a remote URL. It posts the element's inputs and the application
 * settings as XML strings, then applies the changes the returned document asks for.
 */
public class HttpActionElement extends ActionElementBase implements LanrenorElement {

	String mUrl;

	private static final String CONNECT_ERROR_MSG_1 =
		"An error occurred while trying to connect to ";

	private static final String CONNECT_ERROR_MSG_2 =
		" to obtain the action element result for '";

	private static final String NULL_DOCUMENT_ERROR_MSG =
		"The action element result document is null or malformed for action element ";

	private static final String NO_ROOT_ELEMENT_ERROR_MSG =
		"The action element result had no root element for action element ";

	private static final String ACTION_RESPONSE_MISSING_STATUS_ERROR_MSG =
		"The action element result was missing a 'status' element for action element ";

	private static final String ACTION_RESPONSE_MALFORMED_STATUS_ERROR_MSG =
		"The 'status' element was incorrectly formatted in the action element result for action element ";

	private static final String ELEMENT_DATA_VAR_NAME_NULL_ERROR_MSG =
		"An element data variable had no name in the action element result for action element ";

	private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG =
		"A session data object had no name in the action element result for action element ";

	private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG =
		"A log custom data object had no name in the action element result for action element ";

	private static final String ACTION_EXECUTION_FAILED_ERROR_MSG =
		"Execution failed for action element ";

	private static final String SET_UID_NOT_INTEGER_ERROR_MSG =
		"The set_uid value should be a valid integer value in action element ";

	private HttpActionElement() {
	}

	public HttpActionElement(String aUrl) {
		mUrl = aUrl;
	}

	public String getElementName() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public String getDisplayFolderName() {
		return null;
	}

	public void doAction(String name, ActionElementData actionData)
		throws LanrenorException {
		StringWriter elementInputWriter = null;
		StringWriter settingsWriter = null;
		try {
			DocumentBuilderFactory documentBuilderFactory =
				DocumentBuilderFactory.newInstance();
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			Document document = db.newDocument();
			Element e = document.createElement("input");
			actionData.toXML(e);

			elementInputWriter = new StringWriter();
			DOMSource source = new DOMSource(e);
			StreamResult result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory =
				TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);
			
			// settings XML - settings stored in the application
			Element settingsElem = document.createElement("application");
			// The version falls back to 1.2 when the key is absent or unparseable. For example,
			// "1.3" gives 1.3f and "abc" gives 1.2f. A non-String value throws ClassCastException,
			// which the catch below reports as a connection error.
			Object whichVersion = actionData.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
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
			// This uses Float.toString, so 1.2f is sent as "1.2". The same float is passed to
			// settingsToXML, so the attribute and the serialized settings agree.
			settingsElem.setAttribute("version", "" + version);
			actionData.settingsToXML(settingsElem, version);
			settingsWriter = new StringWriter();
			source = new DOMSource(settingsElem);
			result = new StreamResult(settingsWriter);
			transformer.transform(source, result);
		} catch (Exception e) {
			// Any failure while building or serializing the input and settings XML is reported as
			// a connection error naming the URL and the action.
			throw new LanrenorException(
				CONNECT_ERROR_MSG_1
					+ mUrl
					+ CONNECT_ERROR_MSG_2
					+ name
					+ "'.",
				e);
		}
		Hashtable args = new Hashtable();

		// Both writers are non-null here, because any failure in the try above throws before
		// reaching this point.
		args.put("inputs", elementInputWriter.toString());
        args.put("settings", settingsWriter.toString());
		args.put("name", name);
        
		Document responseDoc = null;
		try {
			responseDoc = XMLManager.getDocument(mUrl, args);
			// This exception is thrown inside the try and caught just below. It is rewrapped as a
			// connection error, so the null-document message survives only as the cause.
			if (responseDoc == null) {
				throw new LanrenorException(
					NULL_DOCUMENT_ERROR_MSG + "'" + name + "'.");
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

		parseResponseDoc(responseDoc, actionData, name);
	}

	/**
	 * Does the actual parsing of the downloaded response document and applies
	 * the changes it requests to the <code>ActionElementData</code> object.
	 * @param respDoc the response document containing the action element result
	 * @param actionData the <code>ActionElementData</code> object containing
	 * the input data passed to the action element
	 * @param actionName the name of the action element, used in error messages
	 * @throws LanrenorException if the result reports an error or is malformed
	 */
	private void parseResponseDoc(
		Document respDoc,
		ActionElementData actionData,
		String actionName)
		throws LanrenorException {
		/*
		 * Get the root element. If no root element exists, this is
		 * an error.
		 */
		Element resultRoot = respDoc.getDocumentElement();

		if (resultRoot == null) {
			throw new LanrenorException(
				NO_ROOT_ELEMENT_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		// This is checked before <status>, so an <error> anywhere under the root fails the action
		// even if a success status is also present. getElementsByTagName searches all descendants,
		// and only the first match is used.
		NodeList errorRootNodes = resultRoot.getElementsByTagName("error");

		if ((errorRootNodes != null) && (errorRootNodes.getLength() > 0)) {
			String message =
				ACTION_EXECUTION_FAILED_ERROR_MSG
					+ "'"
					+ actionName
					+ "' with the following error: ";
			NodeList errorNodes = errorRootNodes.item(0).getChildNodes();

			if ((errorNodes != null) && (errorNodes.getLength() > 0)) {
				// Only the first child's node value is appended. An empty <error/> leaves the
				// message ending after "error: ".
				message += errorNodes.item(0).getNodeValue();
			}

			throw new LanrenorException(message);
		}

		NodeList resultNodes = resultRoot.getElementsByTagName("status");

		if (resultNodes == null) {
			throw new LanrenorException(
				ACTION_RESPONSE_MISSING_STATUS_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		} else if (resultNodes.getLength() == 0) {
			throw new LanrenorException(
				ACTION_RESPONSE_MALFORMED_STATUS_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		NodeList resultStates = resultNodes.item(0).getChildNodes();

		if ((resultStates == null) || (resultStates.getLength() == 0)) {
			throw new LanrenorException(
				ACTION_RESPONSE_MALFORMED_STATUS_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		String resultString = resultStates.item(0).getNodeValue();

		// Any status other than the exact text "success" fails the action. For example, "Success"
		// or "success " with a trailing space both throw. Nothing below runs, so a failed status
		// applies no changes.
		if (!("success".equals(resultString))) {
			throw new LanrenorException(
				ACTION_EXECUTION_FAILED_ERROR_MSG
					+ "'"
					+ actionName
					+ "' with the following error: "
					+ resultString);
		}
		

		// The sections below are applied in a fixed order and each change takes effect at once. If
		// a later step throws, such as a bad <set_timeout>, the earlier changes stay applied.
		NodeList newVariableNodes = null;

		/*
		 * <new_data> -- Use this element to set new data.
		 *
		 * <session> -- Use this to add data to the current session.
		 *
		 * <element> - Use this to add element data.
		 */
		newVariableNodes = resultRoot.getElementsByTagName("new_data");

		if ((newVariableNodes != null) && (newVariableNodes.getLength() > 0)) {
			NodeList setVariableNodes =
				newVariableNodes.item(0).getChildNodes();

			if (setVariableNodes != null) {
				Node setVariable = null;
				String variableType = null;

				/*
				 * If the change data is a <element> tag, it is an
				 * element data object. If it is a <session> tag, then
				 * it is a session data object.
				 */
				for (int i = 0; i < setVariableNodes.getLength(); i++) {
					setVariable = setVariableNodes.item(i);
					variableType = setVariable.getNodeName();

					if ("element".equals(variableType)) {
						parseElementData(setVariable, actionData, actionName);
					} else if ("session".equals(variableType)) {
						parseSessionData(setVariable, actionData, actionName);
					}
				}
			}
		}

		NodeList setUIDNodes = null;

		/*
		 * <set_uid> - use this tag to set the uid as return by this action element.
		 */
		setUIDNodes = resultRoot.getElementsByTagName("set_uid");

		if ((setUIDNodes != null) && (setUIDNodes.getLength() > 0)) {
			NodeList setUIDTextNodes = setUIDNodes.item(0).getChildNodes();

			if ((setUIDTextNodes != null)
				&& (setUIDTextNodes.getLength() > 0)) {
				String uidValue = setUIDTextNodes.item(0).getNodeValue();

				try {
					UserAPI userAPI = actionData.getUserAPI();
					// A user management database is required. The check comes before parsing, so a
					// missing UserAPI fails even when the value is a valid integer.
					if (userAPI == null) {
						UserException u = null;
						u =
							new UserException(
								"Could not set the uid because "
									+ actionData.getApplicationName()
									+ " does not use a user management database.",
								14);
						throw u;
					}
					// The value must be a bare integer. "42" works, but " 42" or "4.2" throws
					// NumberFormatException, which is reported below.
					Integer uid = new Integer(uidValue);
					userAPI.setUid(uid);
				} catch (NumberFormatException nfe) {
					throw new LanrenorException(
						SET_UID_NOT_INTEGER_ERROR_MSG
							+ "'"
							+ actionName
							+ "'.");
				}
			}
		}

		NodeList setFlagNodes = null;
		
		/*
		 * <set_flag/> - use this tag to set a flag in the session.
		 */
		setFlagNodes = resultRoot.getElementsByTagName("set_flag");
		
		// Only the presence of <set_flag> matters; its content is ignored.
		if ((setFlagNodes != null) && (setFlagNodes.getLength() > 0)) {
			actionData.setFlag();	
		}

		NodeList logRootNodes = null;

		/*
		 * <log> -- Use this tag to add information to the session log.
		 * This can contain warnings or custom information.
		 */
		logRootNodes = resultRoot.getElementsByTagName("log");

		// Only the first <log> element's direct children are read; other tag names are skipped.
		if ((logRootNodes != null) && (logRootNodes.getLength() > 0)) {
			NodeList logNodes = logRootNodes.item(0).getChildNodes();

			if (logNodes != null) {
				Node aLogNode = null;
				String aLogNodeName = null;

				/*
				 * A <custom> tag adds custom data to the log; a <warning>
				 * tag logs a warning.
				 */
				for (int i = 0; i < logNodes.getLength(); i++) {
					aLogNode = logNodes.item(i);
					aLogNodeName = aLogNode.getNodeName();

					if ("custom".equals(aLogNodeName)) {
						parseCustomData(aLogNode, actionData, actionName);
					} else if ("warning".equals(aLogNodeName)) {
						actionData.logWarning(
							XmlAccessUtil.getTagValue(aLogNode));
					}
				}
			}
		}

		NodeList setDefaultPathNodes = null;

		/*
		 * <set_default_path> - use this tag to set the default prompt path.
		 */
		setDefaultPathNodes =
			resultRoot.getElementsByTagName("set_default_path");

		if ((setDefaultPathNodes != null)
			&& (setDefaultPathNodes.getLength() > 0)) {
			String pathValue =
				XmlAccessUtil.getTagValue(setDefaultPathNodes.item(0));
			actionData.setDefaultAudioPath(pathValue);
		}

		NodeList setMaintainerNodes = null;

		/*
		 * <set_maintainer> - use this tag to set the maintainer name.
		 */
		setMaintainerNodes =
			resultRoot.getElementsByTagName("set_maintainer");

		if ((setMaintainerNodes != null)
			&& (setMaintainerNodes.getLength() > 0)) {
			String maintainer =
				XmlAccessUtil.getTagValue(setMaintainerNodes.item(0));
			actionData.setMaintainer(maintainer);
		}
		
		NodeList setTimeoutNodes = null;
		
		/*
		 * <set_timeout> - use this tag to set the session timeout.
		 */
		 setTimeoutNodes =
				resultRoot.getElementsByTagName("set_timeout");
		
		if ((setTimeoutNodes != null)
			&& (setTimeoutNodes.getLength() > 0)) {
			String timeoutAsString =
				XmlAccessUtil.getTagValue(setTimeoutNodes.item(0));
			int timeout;
			try {
				// For example, "30" is accepted, while "30s" or a missing value throws. No range
				// check is applied.
				timeout = Integer.parseInt(timeoutAsString);
			} catch (NumberFormatException e) {
				throw new LanrenorException(
				"Could not set the timeout because the value did not evaluate to an integer. " +
				"The value passed was \"" + timeoutAsString + "\".");
			}
			
			actionData.setSessionTimeout(timeout);
		}
		
		
		NodeList setMainDocNodes = null;

		/*
		 * <set_main_doc_content> - use this tag to set the main document's
		 * encoding (<encoding>) and language (<language>).
		 */
		setMainDocNodes =
			resultRoot.getElementsByTagName("set_main_doc_content");

		if ((setMainDocNodes != null) && (setMainDocNodes.getLength() > 0)) {
			NodeList mainDocNodes =
				setMainDocNodes.item(0).getChildNodes();

			if (mainDocNodes != null) {
				Node aMainNode = null;
				String aMainNodeName = null;

				for (int i = 0; i < mainDocNodes.getLength(); i++) {
					aMainNode = mainDocNodes.item(i);
					aMainNodeName = aMainNode.getNodeName();

					if ("encoding".equals(aMainNodeName)) {
						actionData.setDocumentEncoding(
							XmlAccessUtil.getTagValue(aMainNode));
					}
					else if ("language".equals(aMainNodeName)) {
						actionData.setDocumentLanguage(
							XmlAccessUtil.getTagValue(aMainNode));
					}
				}
			}
		}

		NodeList invalidateSessionNodes = null;

		/*
		 * <invalidate_session> - use this tag to invalidate the current session.
		 */
		invalidateSessionNodes =
			resultRoot.getElementsByTagName("invalidate_session");

		// The tag only has to be present; its content is ignored. This comes last, so every other
		// requested change is applied before the session is invalidated.
		if ((invalidateSessionNodes != null)
			&& (invalidateSessionNodes.getLength() > 0)) {
			actionData.invalidateSession(false);
		}

	}

	/**
	 * Parses the data within a <element> tag. This method sets
	 * the appropriate value in the specified <code>ActionElementData</code>
	 * object.
	 * @param elementVar the Node for the <element> tag
	 * @param actionData the <code>ActionElementData</code> object that is to
	 * be updated
	 * @param actionName if an error is thrown, the name of the action element
	 * is appended to the error message; this parameter allows the caller to
	 * pass in the name
	 * @throws LanrenorException if the name attribute was not specified in the tag
	 */
	private void parseElementData(
		Node elementVar,
		ActionElementData actionData,
		String actionName)
		throws LanrenorException {
		String varName = null;
		String varValue = null;
		String type = null;
		String log = null;

		// whether to store or not
		boolean storeValue = false;

		varName = XmlAccessUtil.getAttributeValue("name", elementVar);

		// The name is required, but the value may be absent.
		if (varName == null) {
			throw new LanrenorException(
				ELEMENT_DATA_VAR_NAME_NULL_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		varValue = XmlAccessUtil.getTagValue(elementVar);

		type = XmlAccessUtil.getAttributeValue("type", elementVar);

		// element data type codes: 0 string, 1 int, 2 float, 3 boolean
		int typeValue;
		// Any other or missing type is stored as a string.
		if ("int".equals(type)) {
			typeValue = 1;

		} else if ("float".equals(type)) {
			typeValue = 2;

		} else if ("boolean".equals(type)) {
			typeValue = 3;

		} else {
			typeValue = 0;
		}

		log = XmlAccessUtil.getAttributeValue("log", elementVar);

		// Storing happens only for the exact value "true". "TRUE" or a missing attribute means the
		// value is not stored.
		if ("true".equals(log)) {
			storeValue = true;
		}

		actionData.setElementData(varName, varValue, typeValue, storeValue);
	}

	/**
	 * Parses the data within a <session> tag. This method sets
	 * the appropriate value in the specified <code>ActionElementData</code>
	 * object.
	 * @param sessionVar the Node for the <session> tag
	 * @param actionData the <code>ActionElementData</code> object that is to
	 * be updated
	 * @param actionName if an error is thrown, the name of the action element
	 * is appended to the error message; this parameter allows the caller to
	 * pass in the name
	 * @throws LanrenorException if the name attribute was not specified in the tag
	 */
	private void parseSessionData(
		Node sessionVar,
		ActionElementData actionData,
		String actionName)
		throws LanrenorException {
		String varName = null;
		String varValue = null;

		varName = XmlAccessUtil.getAttributeValue("name", sessionVar);

		if (varName == null) {
			throw new LanrenorException(
				SESSION_DATA_VAR_NAME_NULL_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		varValue = XmlAccessUtil.getTagValue(sessionVar);

		actionData.setSessionData(varName, varValue);
	}

	/**
	 * Parses the data within a <custom> tag. This method sets
	 * the appropriate value in the specified <code>ActionElementData</code>
	 * object.
	 * @param aLogNode the Node for the <custom> tag
	 * @param actionData the <code>ActionElementData</code> object that is to
	 * be updated
	 * @param actionName if an error is thrown, the name of the action element
	 * is appended to the error message; this parameter allows the caller to
	 * pass in the name
	 * @throws LanrenorException if the name attribute was not specified in the tag
	 */
	private void parseCustomData(
		Node aLogNode,
		ActionElementData actionData,
		String actionName)
		throws LanrenorException {
		String dataName = null;
		String dataValue = null;

		dataName = XmlAccessUtil.getAttributeValue("name", aLogNode);

		// A custom log entry without a name aborts the rest of the response parsing.
		if (dataName == null) {
			throw new LanrenorException(
				CUSTOM_DATA_NAME_NULL_ERROR_MSG
					+ "'"
					+ actionName
					+ "'.");
		}

		dataValue = XmlAccessUtil.getTagValue(aLogNode);

		actionData.addToLog(dataName, dataValue);
	}
}
