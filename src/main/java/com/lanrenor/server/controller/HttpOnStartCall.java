/*
 * Posts the call's start-of-call inputs and application settings to a configured URL as two XML
 * form parameters, then applies the XML reply to the call through the CallStartAPI taken from the
 * session's ControllerData. The constructor gathers the session state and then either runs the
 * request at once, letting failures reach the caller, or hands itself to a daemon thread whose
 * run() calls the same method. runOnCallEndClass serializes the request, fetches the reply and
 * passes it to parseResponseDoc. parseResponseDoc walks the reply's sections and hands named data,
 * log entries and root-document changes to three helper parsers. Any failure is reported through
 * EventFactory before it is rethrown.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.CallStartAPI;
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

public class HttpOnStartCall implements Runnable
{
	
	/**
	 * Target URL for the request; every error message this class builds ends with it.
	 */
	String mUrl;

	/**
	 * Session controller state, read once in the constructor; it is also passed to the system
	 * error handler when a request fails.
	 */
	ControllerData mContData;

	/**
	 * Builds the request body and receives every update parsed from the reply; the background
	 * thread and the foreground path share this same instance.
	 */
	CallStartAPI mCallStartAPI;

	//Error and other Constants
	private static final String ERROR_MSG = "An error occurred while trying "
			+ "to connect to the on start call URL ";

	/**
	 * Each of these prefixes is completed with mUrl when the matching reply element lacks its
	 * required name attribute or holds a bad value.
	 */
	private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG = "A session "
			+ "data object had no name in the 'on start "
			+ "call' response.  The on start call URL was: ";

	private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG = "A log custom "
			+ "data object had no name in the 'on start call' response.  The on start "
			+ "call URL was: ";

	private static final String SET_UID_NOT_INTEGER_ERROR_MSG = "The set_uid "
			+ "value should be a valid integer value in the 'on start call' response.  "
			+ "The on start call URL was: ";

	private static final String VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG = "A "
			+ "VoiceXML variable had no name in the 'on start call' response.  The on "
			+ "start call URL was: ";

	private static final String VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG = "A "
			+ "VoiceXML property had no name in the 'on start call' response.  The on "
			+ "start call URL was: ";

	// No code should use this default constructor.
	private HttpOnStartCall()
	{

	}

	/**
	 * Creates the on start call request and runs it now or on a background
	 * thread.
	 * 
	 * @param aSession
	 *            HttpSession
	 * @param aUrl
	 *            java.lang.String
	 */
	public HttpOnStartCall(HttpSession aSession, String aUrl,
			boolean runInBackground) throws LanrenorException
	{
		mUrl = aUrl;

		// The session is read here, on the caller's thread, so the background path works only from
		// these fields and never touches the HttpSession itself.
		mContData = (ControllerData) ControllerData.get(aSession);
		mCallStartAPI = mContData.getCallStartAPI();

		// run the request on a separate daemon thread
		if (runInBackground)
		{
			Thread t = new Thread(this, "Cisco Unified CVP VXML Server: Start Of Call URL: "
					+ mUrl);
			// A daemon thread does not keep the JVM alive at shutdown; the caller neither waits
			// for it nor sees its outcome.
			t.setDaemon(true);
			t.start();
		}

		// else ...just run this.
		else
		{
			// Foreground path: runs synchronously with the XMLManager default timeouts, and a
			// LanrenorException reaches the constructor's caller.
			runOnCallEndClass(false);
		}
	}

	/**
	 * Run method for the thread
	 */
	public void run()
	{
		try
		{
			// Failures have already been reported through EventFactory inside runOnCallEndClass,
			// so the rethrown exception ends here.
			runOnCallEndClass(true);
		}
		catch (LanrenorException e)
		{
		}
	}

	/**
	 * Make an HTTP call to the on start call URL
	 */
	public void runOnCallEndClass(boolean runInBackground)
			throws LanrenorException
	{
		try
		{
			/*
			 * In the background the request uses explicit timeouts (30000 and
			 * 50000 ms); otherwise the XMLManager defaults apply.
			 */
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			// The blank document only creates the two elements; neither element is attached to it
			// before it is serialized.
			Document document = db.newDocument();

			Element e;
			Hashtable args;

			// "inputs" parameter
			e = document.createElement("input");
			// CallStartAPI writes the call's input values into this element.
			mCallStartAPI.toXML(e);
			StringWriter elementInputWriter = new StringWriter();

			// "settings" parameter
			StringWriter settingsWriter = new StringWriter();

			DOMSource source = new DOMSource(e);
			StreamResult result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Serializes the input element to text; the same Transformer is reused below for the
			// settings element.
			transformer.transform(source, result);

			Element settingsElem = document.createElement("application");

			// get the right version of settings we should be working off.
			Object whichVersion = mCallStartAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
			// The settings version defaults to 1.2; a session value such as "2.0" replaces it,
			// while a non-numeric value such as "abc" is ignored and 1.2 is kept.
			float version = 1.2f;
			if (whichVersion != null)
			{
				try
				{
					version = Float.parseFloat((String) whichVersion);
				}
				catch (NumberFormatException e1)
				{
				}
			}

			// The chosen version is stamped on the element and also passed to settingsToXML, so
			// the settings layout matches it; the default gives version="1.2".
			settingsElem.setAttribute("version", "" + version);

			mCallStartAPI.settingsToXML(settingsElem, version);
			source = new DOMSource(settingsElem);
			result = new StreamResult(settingsWriter);
			transformer.transform(source, result);

			args = new Hashtable();

			// The two XML strings are sent as the "inputs" and "settings" request parameters.
			args.put("inputs", elementInputWriter.toString());
			args.put("settings", settingsWriter.toString());
			Document responseDoc = null;

			if (runInBackground)
			{
				responseDoc = XMLManager.getDocument(mUrl, args, 30000, 50000);
			}
			else
			{
				responseDoc = XMLManager.getDocument(mUrl, args);
			}

			// A null reply is not treated as an error: nothing is applied.
			if (responseDoc != null)
			{
				parseResponseDoc(responseDoc);
			}
		}
		catch (Throwable t)
		{
			// Every failure, including a LanrenorException thrown while parsing the reply, is
			// logged as a system error naming the URL and is then rethrown wrapped.
			String message = ERROR_MSG + mUrl + ".";
			EventFactory.handleSystemError(mContData, message, t);
			throw new LanrenorException(t.getMessage(), t, false);
		}
	}

	/**
	 * Parses the XML response document
	 * 
	 * @param respDoc
	 *            org.w3c.dom.Document
	 */
	private void parseResponseDoc(Document respDoc) throws LanrenorException
	{
		// Each section below is found by tag name among all descendants of the root, and only the
		// first match is used; sections are applied in the order written, so a failure in a later
		// section leaves earlier updates in place.
		Element resultRoot = respDoc.getDocumentElement();

		if (resultRoot != null)
		{
			// An error element aborts processing before any update is applied; the text of its
			// first child, so "bad id" for <error>bad id</error>, becomes the exception message,
			// or the message is empty if the element has no children.
			NodeList errorRootNodes = resultRoot.getElementsByTagName("error");

			if (errorRootNodes != null && errorRootNodes.getLength() > 0)
			{
				String message = "";
				NodeList errorNodes = errorRootNodes.item(0).getChildNodes();

				if (errorNodes != null && errorNodes.getLength() > 0)
				{
					message = message + errorNodes.item(0).getNodeValue();
				}

				throw new LanrenorException(message);
			}
			
			NodeList newVariableNodes = resultRoot.getElementsByTagName("new_data");
			if (newVariableNodes != null && newVariableNodes.getLength() > 0)
			{
				// Only children named "session" are handled; other children, including whitespace
				// text nodes, are skipped.
				NodeList setVariableNodes = newVariableNodes.item(0).getChildNodes();
				
				if (setVariableNodes != null) 
				{
					Node setVariable = null;
					String variableType = null;
					
					for (int i = 0; i < setVariableNodes.getLength(); i++)
					{
						setVariable = setVariableNodes.item(i);
						variableType = setVariable.getNodeName();
						
						if ("session".equals(variableType)) 
						{
							parseSessionData(setVariable);
						}
					}
				}
			} // NodeList (new_data)

			NodeList setUIDNodes = resultRoot.getElementsByTagName("set_uid");
			
			if (setUIDNodes != null && setUIDNodes.getLength() > 0)
			{
				// The uid is the text of the first child node of the first set_uid element; an
				// empty element sets nothing.
				NodeList setUIDTextNodes = setUIDNodes.item(0).getChildNodes();
				
				if (setUIDTextNodes != null && setUIDTextNodes.getLength() > 0)
				{
					// perform the set uid operation
					String uidValue = setUIDTextNodes.item(0).getNodeValue();
					
					try
					{
						// Without a user management database the uid cannot be set
						UserAPI userAPI = mCallStartAPI.getUserAPI();
						// Raised with code 14 when the application has no user API; the outer
						// handler in runOnCallEndClass logs it and wraps it.
						if (userAPI == null)
						{
							throw new UserException("Could not set the " +
									"uid because " +
									mCallStartAPI.getApplicationName() +
									" does not use a user management " +
									"database.", 14);
						}
						
						// A value such as "42" sets uid 42; "4a" raises NumberFormatException,
						// which is reported with SET_UID_NOT_INTEGER_ERROR_MSG.
						Integer uid = new Integer(uidValue);
						userAPI.setUid(uid);
					}
					catch (NumberFormatException nfe)
					{
						throw new LanrenorException(SET_UID_NOT_INTEGER_ERROR_MSG + mUrl);
					}
				}
			} // NodeList(set_uid)	
			
			NodeList logRootNodes = resultRoot.getElementsByTagName("log");

			if (logRootNodes != null && logRootNodes.getLength() > 0)
			{
				// Children named "custom" become custom log data and "warning" children become log
				// warnings; any other child is ignored.
				NodeList logNodes = logRootNodes.item(0).getChildNodes();

				if (logNodes != null)
				{
					Node aLogNode = null;
					String aLogNodeName = null;
					
					for (int i = 0; i < logNodes.getLength(); i++)
					{
						aLogNode = logNodes.item(i);
						aLogNodeName = aLogNode.getNodeName();
						
						if ("custom".equals(aLogNodeName)) 
						{
							parseCustomData(aLogNode);	
						}
						else if ("warning".equals(aLogNodeName))
						{
							// add the warning to the log list available to this
							// API
							mCallStartAPI.logWarning(
								XmlAccessUtil.getTagValue(aLogNode));
						}
					}
				}
			} // NodeList(log)
			
			// This section and the next two each copy the text of their first element straight
			// into the matching CallStartAPI setter.
			NodeList setDefaultPathNodes = resultRoot.getElementsByTagName("set_default_path");
			
			if (setDefaultPathNodes != null && setDefaultPathNodes.getLength() > 0)
			{
				String pathValue = XmlAccessUtil.getTagValue(
						setDefaultPathNodes.item(0));
				mCallStartAPI.setDefaultAudioPath(pathValue);
			} // NodeList(set_default_path)
			
			NodeList setMaintainerNodes = resultRoot.getElementsByTagName("set_maintainer");
			
			if (setMaintainerNodes != null && setMaintainerNodes.getLength() > 0)
			{
				String maintainer = XmlAccessUtil.getTagValue(
						setMaintainerNodes.item(0));
				mCallStartAPI.setMaintainer(maintainer);
			} // NodeList(set_maintainer)
			
			NodeList setBrowserNodes = resultRoot.getElementsByTagName("set_voice_browser");
			
			if (setBrowserNodes != null && setBrowserNodes.getLength() > 0)
			{
				String browser = XmlAccessUtil.getTagValue(
						setBrowserNodes.item(0));
				mCallStartAPI.setVoiceBrowser(browser);
			} // NodeList(set_voice_browser)
			
			NodeList setTimeoutNodes = resultRoot.getElementsByTagName("set_timeout");
			
			if (setTimeoutNodes != null && setTimeoutNodes.getLength() > 0)
			{
				String timeoutAsString = XmlAccessUtil.getTagValue(
						setTimeoutNodes.item(0));
				
				int timeout;
				
				try
				{
					// For example, "30" sets a session timeout of 30, while "30s" stops processing
					// with a LanrenorException that quotes the value.
					timeout = Integer.parseInt(timeoutAsString);
				}
				catch (NumberFormatException e)
				{
					throw new LanrenorException("Could not set the timeout " +
							"because the value did not evaluate to an integer. " +
							"The value passed was \"" + timeoutAsString + "\".");
				}
				
				mCallStartAPI.setSessionTimeout(timeout);
			} // NodeList(set_timeout)
			
			NodeList setMainDocNodes = resultRoot.getElementsByTagName("set_main_doc_content");
			
			if (setMainDocNodes != null && setMainDocNodes.getLength() > 0)
			{
				// Only "encoding" and "language" children are applied; each sets one property of
				// the main document.
				NodeList mainDocNodes = setMainDocNodes.item(0).getChildNodes();
				
				if (mainDocNodes != null)
				{
					Node aMainNode = null;
					String aMainNodeName = null;
					
					for (int i = 0; i < mainDocNodes.getLength(); i++)
					{
						aMainNode = mainDocNodes.item(i);
						aMainNodeName = aMainNode.getNodeName();
						
						if ("encoding".equals(aMainNodeName))
						{
							mCallStartAPI.setDocumentEncoding(XmlAccessUtil.getTagValue(aMainNode)); 
						}
						else if ("language".equals(aMainNodeName))
						{
							mCallStartAPI.setDocumentLanguage(XmlAccessUtil.getTagValue(aMainNode));
						}
					}
				}
			} // NodeList(set_main_doc_content)
			
			NodeList setRootDocNodes = resultRoot.getElementsByTagName("set_root_doc_content");
			
			if (setRootDocNodes != null && setRootDocNodes.getLength() > 0)
			{
				// Each child goes to parseRootDocumentNode, which ignores anything other than add
				// or delete elements.
				NodeList rootDocNodes = setRootDocNodes.item(0).getChildNodes();
				
				if (rootDocNodes != null)
				{
					for (int i = 0; i < rootDocNodes.getLength(); i++)
					{
						parseRootDocumentNode(rootDocNodes.item(i));
					}
				}
			} // NodeList(set_root_doc_content)
		}
	}

	/**
	 * Parses the given node, which should be a "session" data item, for the
	 * information.
	 * 
	 * @param sessionVar
	 * @throws LanrenorException
	 */
	private void parseSessionData(Node sessionVar) throws LanrenorException
	{
		String varName = null;
		String varValue = null;
		
		// A missing name attribute aborts processing of the whole reply; otherwise the element's
		// text, as returned by getTagValue, is stored under that name.
		varName = XmlAccessUtil.getAttributeValue("name", sessionVar);

		if (varName == null)
		{
			throw new LanrenorException(SESSION_DATA_VAR_NAME_NULL_ERROR_MSG
					+ mUrl);
		}
		
		varValue = XmlAccessUtil.getTagValue(sessionVar);
		mCallStartAPI.setSessionData(varName, varValue);
	}
	
	/**
	 * Parses the given node, which should be a "log custom data" item, for the
	 * information.
	 * 
	 * @param aLogNode
	 * @throws LanrenorException 
	 */
	private void parseCustomData(Node aLogNode) throws LanrenorException
	{
		String dataName = null;
		String dataValue = null;

		// Same rule as for session data: the name attribute is required, and the element's text
		// becomes the logged value.
		dataName = XmlAccessUtil.getAttributeValue("name", aLogNode);
		
		if (dataName == null)
		{
			throw new LanrenorException(CUSTOM_DATA_NAME_NULL_ERROR_MSG
					+ mUrl);
		}
		
		dataValue = XmlAccessUtil.getTagValue(aLogNode);

		// Add it to the log object
		mCallStartAPI.addToLog(dataName, dataValue);
	}
	
	/**
	 * Parses the given node, which should be a node that contains inforamtion
	 * about VoiceXML property or variable that is to be added or deleted from
	 * the root document.
	 * 
	 * @param aRootNode
	 * @throws LanrenorException
	 */
	private void parseRootDocumentNode(Node aRootNode) throws LanrenorException
	{
		boolean add;
		
		String aRootNodeName = aRootNode.getNodeName();
		
		// The wrapper element sets the operation for all of its children: <add> adds, <delete>
		// removes, and any other node, such as a whitespace text node, is skipped.
		if ("delete".equals(aRootNodeName))
		{
			add = false;
		}
		else if ("add".equals(aRootNodeName))
		{
			add = true;
		}
		else
		{
			// This is an unknown tag.
			return;
		}
		
		NodeList propVarNodes = aRootNode.getChildNodes();
		Node propVarNode = null;
		String propVarNodeTagName = null;
		String propVarName = null; 
		
		for (int i = 0; i < propVarNodes.getLength(); i++)
		{
			propVarNode = propVarNodes.item(i);
			
			propVarNodeTagName = propVarNode.getNodeName();
			// The name is read for every child, but only vxml_variable and vxml_property children
			// use it; other children are skipped without error.
			propVarName = XmlAccessUtil.getAttributeValue("name", propVarNode);
			
			if ("vxml_variable".equals(propVarNodeTagName)) 
			{
				if (propVarName == null)
				{
					throw new LanrenorException(
						VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG + mUrl);
				}
				
				// Deleting needs only the name; the text value is read only when adding.
				if (add)
				{
					mCallStartAPI.addRootDocumentVariable(propVarName,
						XmlAccessUtil.getTagValue(propVarNode));
				}
				else
				{
					mCallStartAPI.deleteRootDocumentVariable(propVarName);
				}
			}
			else if ("vxml_property".equals(propVarNodeTagName))
			{
				if (propVarName == null)
				{
					throw new LanrenorException(
						VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG + mUrl);
				}
				
				if (add)
				{
					mCallStartAPI.addRootDocumentProperty(propVarName,
						XmlAccessUtil.getTagValue(propVarNode));
				}
				else
				{
					mCallStartAPI.deleteRootDocumentProperty(propVarName);
				}
			}
		}		
	}
}
