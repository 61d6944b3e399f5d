package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ExitState;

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

/*
 * This class is a decision element controller for doing HTTP requests.
 */

public class HttpDecisionElement extends DecisionElementBase implements LanrenorElement
{
	// The URL of this element.
	String mUrl;

	// Error messages for when something goes wrong.
	private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying to connect to ";
	private static final String CONNECT_ERROR_MSG_2 = " to obtain the dynamic decision configuration for decision '";
	private static final String NULL_DOCUMENT_ERROR_MSG = 
		"The decision response document is null or malformed for decision ";
	private static final String NO_ROOT_ELEMENT_ERROR_MSG = 
		"The decision response had no root element for decision ";
	private static final String DECISION_RESPONSE_MISSING_EXITSTATE_ERROR_MSG = 
		"The decision response was missing an 'exit_state' element for decision ";
	private static final String DECISION_RESPONSE_MALFORMED_EXITSTATE_ERROR_MSG = 
		"The 'exit_state' element was incorrectly formatted in the decision response for decision ";
	private static final String ELEMENT_DATA_VAR_NAME_NULL_ERROR_MSG = 
		"An element data variable had no name in the decision configuration response for decision ";
	private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = 
		"A session data object had no name in the decision configuration response for decision ";
	private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = 
		"A log custom data object had no name in the decision configuration response for decision ";
	private static final String SET_UID_NOT_INTEGER_ERROR_MSG = 
		"The set_uid value should be a valid integer value in decision ";
	private static final String DECISION_EXECUTION_FAILED_ERROR_MSG = 
		"Execution failed for decision element ";
	
	/*
	 * Cannot construct this class with no parameters.
	 */
	private HttpDecisionElement() {}

	public String getElementName() {return null;}
	public String getDescription() {return null;}
	public String getDisplayFolderName() {return null;}
	public ExitState[] getExitStates() {return null;}

	/*
	 * This class is constructed with the URL of this element in the
	 * application.
	 */
	public HttpDecisionElement(String aUrl)
	{
		mUrl = aUrl;
	}

	/*
	 * Make the HTTP request, and parse the response.
	 */
	public String doDecision(String name, DecisionElementData decisionData) throws LanrenorException
	{
		StringWriter elementInputWriter = null;
		StringWriter settingsWriter = null;
		
		try 
		{	
			// Create input XML document.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			Document document = db.newDocument();
			Element e = document.createElement("input");
			// The input element is filled but never appended to the document; the transform below
			// serializes only this subtree.
			decisionData.toXML(e);
			
			// Transform XML document into String.
			elementInputWriter = new StringWriter();//holding the element data object
			DOMSource source = new DOMSource(e);
			StreamResult result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);

			// Create the settings XML document.
			Element settingsElem = document.createElement("application");
			// Pass in the XML version the application is running. 
			Object whichVersion = decisionData.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
			// Default used when the session has no API version or its value does not parse as a
			// float.
			float version = 1.2f;
			if (whichVersion != null) {
				try {
					// A value that is not a String makes this cast throw ClassCastException, which
					// the catch below does not handle; the outer catch then reports it as a
					// connect error.
					version = Float.parseFloat((String)whichVersion);
				} catch (NumberFormatException nfe) {
					// version is already set to default value
				}
			}
			// The float is written back as text, so "2" from the session is sent as "2.0", and the
			// default is sent as "1.2".
			settingsElem.setAttribute("version", "" + version);
			decisionData.settingsToXML(settingsElem, version);
			
			// Transform XML document into String var.
			settingsWriter = new StringWriter();
			source = new DOMSource(settingsElem);
			result = new StreamResult(settingsWriter);
			// The same transformer is reused for the settings; each call writes to its own
			// StringWriter.
			transformer.transform(source, result);
			
		} catch (Exception e) {
			// Any failure while building the request, not only a network one, is reported with
			// this connect message.
			throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name + "'.", e);
		}
								
		// Package up data.
		Hashtable args = new Hashtable();
		// These three keys are what XMLManager.getDocument receives together with the URL.
		args.put("inputs", elementInputWriter.toString());
		args.put("settings", settingsWriter.toString());
		args.put("name", name);
		
		// Make the XML HTTP request.
		Document responseDoc = null;		
		try
		{
			responseDoc = XMLManager.getDocument(mUrl, args);
			
			if (responseDoc == null)
			{
				// This is thrown inside the try, so the catch below rewraps it with the connect
				// message and keeps it as the cause.
				throw new LanrenorException(NULL_DOCUMENT_ERROR_MSG + ("'" + name + "'."));
			}
		} 
		catch (Exception e) 
		{
			throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name + "'.", e);
		}
		
		return parseResponseDoc(responseDoc, decisionData, name);
	}
	
	/*
	 * Parse the response document, performing all requested actions.
	 * @param respDoc the response document
	 * @param decisionData the decision data to operate on
	 * @param decisionName the name of the decision element
	 * @return the exit state name
	 * @throws LanrenorException
	 */
	private String parseResponseDoc(Document respDoc, DecisionElementData decisionData, String decisionName) throws LanrenorException
	{
		
		Element resultRoot = respDoc.getDocumentElement();
		
		if (resultRoot == null)
		{
			throw new LanrenorException(NO_ROOT_ELEMENT_ERROR_MSG + ("'" + decisionName + "'."));
		}
		
		// Check to see if an error occured.
		NodeList errorRootNodes = resultRoot.getElementsByTagName("error");
		
		// The error tag is checked before exit_state, so a response with both fails and applies
		// none of its data. getElementsByTagName searches all descendants, so a nested error tag
		// counts too.
		if ((errorRootNodes != null) && (errorRootNodes.getLength() > 0))
		{
			String message = DECISION_EXECUTION_FAILED_ERROR_MSG + ("'" + decisionName + "' with the following error: ");
			
			NodeList errorNodes = errorRootNodes.item(0).getChildNodes();
			
			if ((errorNodes != null) && (errorNodes.getLength() > 0))
			{
				// Only the first child of the first error tag is appended. For a text child that
				// is the message; for an element child the DOM node value is null, and "null" is
				// appended.
				message = message + errorNodes.item(0).getNodeValue();
			}
			
			throw new LanrenorException(message);
		}
		
		// Find the exit_state element.
		NodeList exitNodes = resultRoot.getElementsByTagName("exit_state");
		
		if (exitNodes == null)
		{
			throw new LanrenorException(DECISION_RESPONSE_MISSING_EXITSTATE_ERROR_MSG + ("'" + decisionName + "'."));
		}
		else if (exitNodes.getLength() == 0)
		{
			// A response with no exit_state tag yields an empty list and is reported with the
			// malformed message.
			throw new LanrenorException(DECISION_RESPONSE_MALFORMED_EXITSTATE_ERROR_MSG + ("'" + decisionName + "'."));
		}
		else
		{
			// Use the first exit_state element.
			NodeList exitStates = (exitNodes.item(0)).getChildNodes();
			
			// An empty <exit_state/> has no child and is rejected here, before any data from the
			// response is applied.
			if ((exitStates == null) || (exitStates.getLength() == 0))
			{
				throw new LanrenorException(DECISION_RESPONSE_MALFORMED_EXITSTATE_ERROR_MSG + ("'" + decisionName + "'."));	
			}
			else
			{
				
				//process to set the new variable values
				NodeList newVariableNodes = resultRoot.getElementsByTagName("new_data");
				
				// Only the first new_data tag is read. Children other than element and session,
				// including whitespace text nodes, are skipped.
				if ((newVariableNodes != null)&& (newVariableNodes.getLength() > 0)) {
					//gets a 1 item node list with the first item
					//being the new variables tag
					NodeList setVariableNodes = (newVariableNodes.item(0)).getChildNodes();
					
					if (setVariableNodes != null) 
					{    
						Node setVariable = null;
						String variableType = null;
					
						// The steps below run in document-independent order: data, uid, log, path,
						// maintainer, timeout, main document, invalidation. A later failure throws
						// after earlier changes are already made.
						for (int i = 0; i < setVariableNodes.getLength(); i++)
						{
							setVariable = setVariableNodes.item(i);
							variableType = setVariable.getNodeName();
							
							if ("element".equals(variableType))
							{
								parseElementData(setVariable, decisionData, decisionName);
							}				
							else if ("session".equals(variableType))
							{
								parseSessionData(setVariable, decisionData, decisionName);
							}
						}
					}
				}
				
				// Set the new UID.
				NodeList setUIDNodes = resultRoot.getElementsByTagName("set_uid");
				
				if ((setUIDNodes != null) && (setUIDNodes.getLength() > 0))	{
					//gets a 1 item node list with the first item
					//being the set uid tag
					NodeList setUIDTextNodes = setUIDNodes.item(0).getChildNodes();
					if ((setUIDTextNodes != null) && (setUIDTextNodes.getLength() > 0))
					{
						String uidValue = setUIDTextNodes.item(0).getNodeValue();
						
						try {
							UserAPI userAPI = decisionData.getUserAPI();
							if (userAPI == null) {
								UserException u = null;
								try {
									throw u = new UserException("Could not set the uid because " + decisionData.getApplicationName() + " does not use a user management database.", 14);
								} catch (LanrenorException e) {} // just eat the exception
							}
							// The value is parsed even when there is no user API, so a non-integer
							// set_uid fails the decision either way.
							Integer uid = new Integer(uidValue);
							if (userAPI != null) {
								userAPI.setUid(uid);
							}
						} catch (NumberFormatException nfe) {
							throw new LanrenorException(SET_UID_NOT_INTEGER_ERROR_MSG + ("'" + decisionName + "'."));
						}
					}
				}
				
				// Write log entries.
				NodeList logRootNodes = resultRoot.getElementsByTagName("log");
				if ((logRootNodes != null) && (logRootNodes.getLength() > 0)) {
					NodeList logNodes = logRootNodes.item(0).getChildNodes();
					if (logNodes != null)
					{    
						Node aLogNode = null;
						String aLogNodeName = null;
					
						// Only custom and warning children of the first log tag are acted on;
						// other nodes are skipped.
						for (int i = 0; i < logNodes.getLength(); i++)
						{
							aLogNode = logNodes.item(i);
							aLogNodeName = aLogNode.getNodeName();
							
							if ("custom".equals(aLogNodeName))
							{
								parseCustomData(aLogNode, decisionData, decisionName);
							}
							else if ("warning".equals(aLogNodeName))
							{
								decisionData.logWarning(XmlAccessUtil.getTagValue(aLogNode));
							}
						}
					}
				}
				
				// Set the default path.
				NodeList setDefaultPathNodes = resultRoot.getElementsByTagName("set_default_path");
				if ((setDefaultPathNodes != null) && (setDefaultPathNodes.getLength() > 0))
				{
					String pathValue = XmlAccessUtil.getTagValue(setDefaultPathNodes.item(0));
					decisionData.setDefaultAudioPath(pathValue);
				}
				
				// Set the maintainer.
				NodeList setMaintainerNodes = resultRoot.getElementsByTagName("set_maintainer");
				if ((setMaintainerNodes != null) && (setMaintainerNodes.getLength() > 0))
				{
					String maintainer = XmlAccessUtil.getTagValue(setMaintainerNodes.item(0));
					decisionData.setMaintainer(maintainer);
				}
				
				// Set the timeout.
				NodeList setTimeoutNodes = resultRoot.getElementsByTagName("set_timeout");
				if ((setTimeoutNodes != null) && (setTimeoutNodes.getLength() > 0))
				{
					String timeoutAsString = XmlAccessUtil.getTagValue(setTimeoutNodes.item(0));
					int timeout;
					try {
						// A non-integer timeout throws here, after element, session, uid and log
						// changes are already applied.
						timeout = Integer.parseInt(timeoutAsString);
					} catch (NumberFormatException e) {
						throw new LanrenorException("Could not set the timeout because the value did not evaluate to an integer. The value passed was \"" + timeoutAsString + "\".");
					}
					decisionData.setSessionTimeout(timeout);
				}
				
				// Set the main document.
				NodeList setMainDocNodes = resultRoot.getElementsByTagName("set_main_doc_content");
				if ((setMainDocNodes != null) && (setMainDocNodes.getLength() > 0))
				{
					// Use the first set_main_doc_content element.
					NodeList mainDocNodes = setMainDocNodes.item(0).getChildNodes();
					if (mainDocNodes != null) {    
						Node aMainNode = null;
						String aMainNodeName = null;					
						// Only encoding and language children of the first set_main_doc_content
						// tag are used; a repeated child overwrites the earlier one.
						for (int i = 0; i < mainDocNodes.getLength(); i++) {
							aMainNode = mainDocNodes.item(i);
							aMainNodeName = aMainNode.getNodeName();
							
							if ("encoding".equals(aMainNodeName)) {
								decisionData.setDocumentEncoding(XmlAccessUtil.getTagValue(aMainNode));
							} else if ("language".equals(aMainNodeName)) {
								decisionData.setDocumentLanguage(XmlAccessUtil.getTagValue(aMainNode));
							}
						}
					}
				}

				// Look for the invalidate_session tag.
				NodeList invalidateSessionNodes = resultRoot.getElementsByTagName("invalidate_session");
				if ((invalidateSessionNodes != null) && (invalidateSessionNodes.getLength() > 0))
				{
					// Invalidation is done last, after every other change from the response is
					// applied. The tag's presence alone triggers it; its content is ignored.
					decisionData.invalidateSession(false);
				}
				
				// Return the exit state!
				return exitStates.item(0).getNodeValue();
			}
		}
	}
	
	/*
	 * Parse out the information for an element data variable.
	 * @param elementVar the element data variable to parse
	 * @param decisionData the decision data to operate on
	 * @param decisionName the name of the decision element
	 * @throws LanrenorException
	 */
	private void parseElementData(Node elementVar, DecisionElementData decisionData, String decisionName) throws LanrenorException
	{
		String varName = null;
		String varValue = null;
		String type = null;
		String log = null;
		boolean storeValue = false;
		
		varName = XmlAccessUtil.getAttributeValue("name", 
				elementVar);
		// A variable without a name attribute fails the whole decision. Variables set earlier in
		// the same new_data stay set.
		if (varName == null)
		{
			throw new LanrenorException(ELEMENT_DATA_VAR_NAME_NULL_ERROR_MSG + ("'" + decisionName + "'."));
		}
		varValue = XmlAccessUtil.getTagValue(elementVar);

		type = XmlAccessUtil.getAttributeValue("type", elementVar);
		
		// Value type codes: 1 integer, 2 float, 3 boolean, 0 string.
		int typeValue;
		// A missing or unrecognised type falls back to code 0, so the value is stored as a string.
		if ("int".equals(type))
		{
			typeValue = 1;
		}
		else if ("float".equals(type))
		{
			typeValue = 2;
		}
		else if ("boolean".equals(type))
		{
			typeValue = 3;
		}
		else
		{
			typeValue = 0;
		}

		log = XmlAccessUtil.getAttributeValue("log", 
				elementVar);
						
		// Only the exact lowercase "true" turns on logging; "TRUE", "yes" or a missing attribute
		// leave it off.
		if ("true".equals(log))
		{
			storeValue = true;
		}
		
		decisionData.setElementData(varName, varValue, typeValue, storeValue);	
	}

	/*
	 * Parse out the information for a session data variable.
	 * @param sessionVar the session data variable to parse
	 * @param decisionData the decision data to operate on
	 * @param decisionName the name of the decision element
	 * @throws LanrenorException
	 */
	private void parseSessionData(Node sessionVar, DecisionElementData decisionData, String decisionName)
	throws LanrenorException
	{
		String varName = null;
		String varValue = null;
				
		varName = XmlAccessUtil.getAttributeValue("name", 
				sessionVar);
		// A missing name fails the decision after earlier new_data entries have already been
		// applied.
		if (varName == null)
		{
			throw new LanrenorException(SESSION_DATA_VAR_NAME_NULL_ERROR_MSG + ("'" + decisionName + "'."));
		}
		varValue = XmlAccessUtil.getTagValue(sessionVar);		
		decisionData.setSessionData(varName, varValue);
	}

	/*
	 * Parse out the information for custom log data.
	 * @param aLogNode the log custom data to parse
	 * @param decisionData the decision data to operate on
	 * @param decisionName the name of the decision element
	 * @throws LanrenorException
	 */
	private void parseCustomData(Node aLogNode, DecisionElementData decisionData,
		String decisionName) throws LanrenorException
	{
		String dataName = null;
		String dataValue = null;
		
		dataName = XmlAccessUtil.getAttributeValue("name", 
				aLogNode);
		// A missing name fails the decision after earlier log entries in the same log tag have
		// already been written.
		if (dataName == null)
		{
			throw new LanrenorException(CUSTOM_DATA_NAME_NULL_ERROR_MSG + ("'" + decisionName + "'."));
		}
		dataValue = XmlAccessUtil.getTagValue(aLogNode);
		
		decisionData.addToLog(dataName, dataValue);
	}
}
