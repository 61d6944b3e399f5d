package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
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
 * This class implements the onEndCall functionality that can be configured
 * for an application, using the XML specification.
 */

public class HttpOnEndCall 
{
	// The URL of this element.
	String mUrl;
	
	// The current session.
	HttpSession mSession;
	
	// Error messages for when things look wrong.
	private static final String ERROR_MSG = 
		"An error occurred while trying to connect to the on end call URL ";
	private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = 
		"A session data object had no name in the 'on end call' response.  The on end call URL was: ";
	private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = 
		"A log custom data object had no name in the 'on end call' response.  The on end call URL was: ";
	private static final String SET_UID_NOT_INTEGER_ERROR_MSG = 
		"The set_uid value should be a valid integer value in the 'on end call' response.  The on end call URL was: ";

	/*
	 * Cannot construct instance of this class
	 * with no parameters.
	 */
	private HttpOnEndCall() {}

	/*
	 * Must construct an instance of this with an URL and session.
	 */
	public HttpOnEndCall(String aUrl, HttpSession aSession)
	{
		mUrl = aUrl;
		mSession = aSession;
	}
	
	/*
	 * Process the on end call functionality.
	 * @param contData the controller data object
	 */
	public void onEndCall(ControllerData contData)
	{
		// Create the XML id document.
		try 
		{		
			// The document only creates the elements; it is never sent itself.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			Document document = db.newDocument();			
			Element e = document.createElement("input");
			contData.getCallEndAPI().toXML(e);
			StringWriter elementInputWriter = new StringWriter();
			StringWriter settingsWriter = new StringWriter();
			DOMSource source = new DOMSource(e);
			StreamResult result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);
			
			// Get application settings.
			Element settingsElem = document.createElement("application");
			// Pass in the XML version the application is running. 
			Object whichVersion = contData.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
			// Defaults to 1.2 when the session holds no version or one that is not a number.
			float version = 1.2f;
			if (whichVersion != null) {
				try {
					version = Float.parseFloat((String)whichVersion);
				} catch (NumberFormatException nfe) {
					// version is already set to default value
				}
			}
			settingsElem.setAttribute("version", "" + version);
			contData.settingsToXML(settingsElem, version);
			source = new DOMSource(settingsElem);
			result = new StreamResult(settingsWriter);
			transformer.transform(source, result);			
			
			// Make the XML HTTP request and process the response.
			Hashtable args = new Hashtable();
			args.put("inputs", elementInputWriter.toString());
			args.put("settings", settingsWriter.toString());
			// A null response means there is nothing to apply.
			Document responseDoc = XMLManager.getDocument(mUrl, args);
			if (responseDoc != null) {
				parseResponseDoc(responseDoc, contData);
			}
		} catch (Throwable t) {
			// catch everything and log it as a system error
			String message = ERROR_MSG + mUrl + ".";
			// Every Throwable, including one raised for an error tag in the response, is logged as
			// a system error and not rethrown, so onEndCall never throws to its caller.
			EventFactory.handleSystemError(contData, message, t);
		}		
	}
	
	/*
	 * Parse the response document, performing all requested actions.
	 * @param respDoc the response document
	 * @param contData the controller data object
	 * @throws LanrenorException
	 */
	private void parseResponseDoc(Document respDoc, ControllerData contData) throws LanrenorException
	{		
		Element resultRoot = respDoc.getDocumentElement();
		if (resultRoot == null)
		{
			return;
		}
		
		// This stays null unless an error tag exists. It is thrown only after every other tag has
		// been applied, so session data, uid, logs, paths and the VoiceXML response still take
		// effect.
		String errorMsg = null;
				
		//process to set the new variable values
		NodeList newVariableNodes = resultRoot.getElementsByTagName("new_data");
		// getElementsByTagName searches all descendants, so a nested new_data also matches; only
		// the first match in document order is used.
		if ((newVariableNodes != null)&& (newVariableNodes.getLength() > 0)) {
			//gets a 1 item node list with the first item
			//being the new variables tag
			NodeList setVariableNodes = (newVariableNodes.item(0)).getChildNodes();
			if (setVariableNodes != null) {    
				Node setVariable = null;
				String variableType = null;
			
				// Only "session" children are applied. Whitespace text nodes and other names are
				// skipped.
				for (int i = 0; i < setVariableNodes.getLength(); i++) {
					setVariable = setVariableNodes.item(i);
					variableType = setVariable.getNodeName();			
					if ("session".equals(variableType)) {
						parseSessionData(setVariable, contData);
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
				// Only the first child node's value is used. "42" sets uid 42, but " 42" or "4.2"
				// fails to parse.
				String uidValue = setUIDTextNodes.item(0).getNodeValue();
				
				try {
					UserAPI userAPI = contData.getUserAPI();
					if (userAPI == null) {
						UserException u = null;
						try {
							throw u = new UserException("Could not set the uid because " + contData.getApplicationName() + " does not use a user management database.", 14);
						} catch (LanrenorException e) {} // just eat the exception
					}
					// The value is parsed even when there is no user API, so a non-integer still
					// raises the error.
					Integer uid = new Integer(uidValue);
					if (userAPI != null) {
						userAPI.setUid(uid);
					}
				} catch (NumberFormatException nfe) {
					// This exception skips the later log, error, path, maintainer and
					// vxml_response steps.
					throw new LanrenorException(SET_UID_NOT_INTEGER_ERROR_MSG + mUrl);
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
			
				for (int i = 0; i < logNodes.getLength(); i++)
				{
					aLogNode = logNodes.item(i);
					aLogNodeName = aLogNode.getNodeName();
					
					// A custom entry without a name attribute aborts the rest of the parsing.
					if ("custom".equals(aLogNodeName))
					{
						parseCustomData(aLogNode, contData);
					}
					else if ("warning".equals(aLogNodeName))
					{
						contData.logWarning(XmlAccessUtil.getTagValue(aLogNode));
					}
				}
			}
		}
		
		// Check to see if an error occured.
		NodeList errorRootNodes = resultRoot.getElementsByTagName("error");
		if ((errorRootNodes != null) && (errorRootNodes.getLength() > 0))
		{
			// Set the error object.
			errorMsg = "";
			NodeList errorNodes = errorRootNodes.item(0).getChildNodes();
			if ((errorNodes != null) && (errorNodes.getLength() > 0))
			{
				errorMsg = errorNodes.item(0).getNodeValue();
			}
		}
		
		// Set the default path.
		NodeList setDefaultPathNodes = resultRoot.getElementsByTagName("set_default_path");
		if ((setDefaultPathNodes != null) && (setDefaultPathNodes.getLength() > 0))
		{
			String pathValue = XmlAccessUtil.getTagValue(setDefaultPathNodes.item(0));
			contData.setDefaultAudioPath(pathValue);
		}

		// Set the maintainer.
		NodeList setMaintainerNodes = resultRoot.getElementsByTagName("set_maintainer");
		if ((setMaintainerNodes != null) && (setMaintainerNodes.getLength() > 0))
		{
			String maintainer = XmlAccessUtil.getTagValue(setMaintainerNodes.item(0));
			contData.setMaintainer(maintainer);
		}
		
		// Read the CDATA content of the vxml_response tag.
		NodeList finalResponseNodes = resultRoot.getElementsByTagName("vxml_response");			
		String finalResponse = null;
		if ((finalResponseNodes != null) && (finalResponseNodes.getLength() > 0))
		{
			NodeList childNodes = finalResponseNodes.item(0).getChildNodes();
			// The loop keeps the last matching child, so with several CDATA sections only the last
			// one is used. Whitespace-only text is skipped so that indentation around the CDATA
			// does not replace it.
			for (int i = 0; i < childNodes.getLength(); i++) 
			{
				Node aChildNode = childNodes.item(i);
				// XMLManager's identity transform hands CDATA over as text
				if (aChildNode.getNodeType() == Node.CDATA_SECTION_NODE || (aChildNode.getNodeType() == Node.TEXT_NODE
						&& !aChildNode.getNodeValue().trim().isEmpty()))
				{
					finalResponse = aChildNode.getNodeValue();
				}
			}
			
			// A vxml_response tag with no CDATA and no non-blank text throws here, so an error
			// tag's message, if any, is never reached.
			if (finalResponse == null)
			{
				throw new LanrenorException("Error with end of call event response; the vxml_response tag must contain VoiceXML content in CDATA.");
			}
			else
			{
				// Set the response document to be used
				contData.setCustomVxmlResponse(finalResponse);
			}
		}
		
		// If we have an error message, throw an exception.
		if (errorMsg != null)
		{
			throw new LanrenorException(errorMsg);
		}
	}

	/*
	 * Parse session data variable.
	 * @param sessionVar the session data variable
	 * @param contData the controller data object
	 * @throws LanrenorException
	 */
	private void parseSessionData(Node sessionVar, ControllerData contData)
		throws LanrenorException
	{
		String varName = null;
		String varValue = null;
				
		varName = XmlAccessUtil.getAttributeValue("name", 
				sessionVar);
		// A missing name attribute aborts the rest of the parsing, and earlier session values stay
		// set.
		if (varName == null)
		{
			throw new LanrenorException(SESSION_DATA_VAR_NAME_NULL_ERROR_MSG + mUrl);
		}
		varValue = XmlAccessUtil.getTagValue(sessionVar);
		contData.setSessionData(varName, varValue);
	}

	/*
	 * Parse custom log data.
	 * @param aLogNode the custom log data node
	 * @param contData the controller data object
	 * @throws LanrenorException
	 */
	private void parseCustomData(Node aLogNode, ControllerData contData)
	throws LanrenorException
	{
		String dataName = null;
		String dataValue = null;
		
		dataName = XmlAccessUtil.getAttributeValue("name", 
				aLogNode);
		if (dataName == null)
		{
			throw new LanrenorException(CUSTOM_DATA_NAME_NULL_ERROR_MSG + mUrl);
		}
		dataValue = XmlAccessUtil.getTagValue(aLogNode);
		
		contData.addToLog(dataName, dataValue);
	}
}
