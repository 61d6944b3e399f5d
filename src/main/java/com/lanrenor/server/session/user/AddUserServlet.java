/*
 * Handles an add-user request whose "data" parameter holds an add_user XML document, creates the
 * user through UserAPI and answers with an XML result document. processRequest hands the text to
 * addUser, then writes either a success element carrying the new uid and creation date or an error
 * element with a code and message. Each child tag of add_user fills one User field, empty or
 * absent tags becoming null, and the application tag chooses the UserAPI instance. GET requests
 * are handled exactly like POST.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.userManagement.DatabaseLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AddUserServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	/**
	 * GET goes through doPost so both verbs share the same parsing and reply logic.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { doPost(req, resp); }
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			processRequest(req, resp);	
		}
		catch (ParserConfigurationException p) {
			// processRequest lets these escape only from building the reply documents, since
			// failures inside addUser are caught there, so they reach the container as
			// ServletException rather than as an XML error.
			throw new ServletException(p);
		}
		catch (TransformerException t) {
			throw new ServletException(t);
		}
	}
	
	protected void processRequest(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException, ParserConfigurationException, TransformerException
	{
		String data = req.getParameter("data");
		
		// Without a data parameter there is nothing to parse, so the reply is a bad_args error and
		// no user is touched.
		if (data == null) {
			sendErrorResponse(
						resp, 
						"bad_args", 
						"Could not complete the request because there was no "
						+"data parameter. The user management servlets expect "
						+"a parameter called data which should contain the "
						+"servlet input information in an XML format."
					);
			return;
		}

		User u = null;
		
		// A UserException brings its own code and message into the reply; any other failure, such
		// as malformed XML, is reported as bad_xml with the exception's message, and a null
		// message becomes an empty description.
		try {
			u = addUser(data);	
		}
		catch (UserException ue) {
			sendErrorResponse(resp, ue.getCode(), ue.getMessage());
			return;
		}
		catch (Exception e) {
			sendErrorResponse(resp, "bad_xml", e.getMessage());
			return;
		}

		int uid = u.getUid();
		Date creationDate = u.getCreationDate();

		sendSuccessResponse(resp, uid, creationDate);	
	}
	
	/**
	 * Parses the text, reads each add_user child into a User and stores it through UserAPI. A
	 * wrong root element gives UserException code 2, or a UserException built with no arguments if
	 * building that one fails.
	 */
	private User addUser(String data) 
		throws UserException, IOException, ParserConfigurationException, TransformerException,
			XPathExpressionException, SAXException
	{
		Document doc = 
			XmlAccessUtil.getDocument(new ByteArrayInputStream(data.getBytes()));

		// The absolute path /add_user matches only when add_user is the root element, so
		// <request><add_user/></request> yields null here.
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node rootNode = 
			((Node) xpath.evaluate("/add_user", doc, XPathConstants.NODE));

		if (rootNode == null) {
			UserException u = null;

			try {
				u = new UserException(
							"The data parameter was missing an add_user tag.", 
							2
						);
			}
			catch (LanrenorException ignore) { 
				throw new UserException();
			}

			throw u;
		}


		String appName = xpath.evaluate("application", rootNode);
		UserAPI userAPI = new UserAPI(appName);
				
		// A String-valued XPath evaluation returns the text of the first matching child, or ""
		// when there is none, so an empty tag and a missing tag both end up null.
		String externalUid = xpath.evaluate("external_uid", rootNode);
		if (externalUid.equals("")) externalUid = null;

		String accountNumber = xpath.evaluate("account_number", rootNode);
		if (accountNumber.equals("")) accountNumber = null;
		
		String pin = xpath.evaluate("pin", rootNode);
		if (pin.equals("")) pin = null;

		String name = xpath.evaluate("name", rootNode);
		if (name.equals("")) name = null;
		
		String birthday = xpath.evaluate("birthday", rootNode);
		if (birthday.equals("")) birthday = null;
		
		String zipcode = xpath.evaluate("zip_code", rootNode);
		if (zipcode.equals("")) zipcode = null;
		
		String gender = xpath.evaluate("gender", rootNode);
		if (gender.equals("")) gender = null;

		String ssn = xpath.evaluate("social_security", rootNode);
		if (ssn.equals("")) ssn = null;
		
		String country = xpath.evaluate("country", rootNode);
		if (country.equals("")) country = null;
		
		String language = xpath.evaluate("language", rootNode);
		if (language.equals("")) language = null;
		
		String custom1 = xpath.evaluate("custom1", rootNode);
		if (custom1.equals("")) custom1 = null;
		
		String custom2 = xpath.evaluate("custom2", rootNode);
		if (custom2.equals("")) custom2 = null;
		
		String custom3 = xpath.evaluate("custom3", rootNode);
		if (custom3.equals("")) custom3 = null;
		
		String custom4 = xpath.evaluate("custom4", rootNode);
		if (custom4.equals("")) custom4 = null;

		// phones stays null unless user_phone exists and holds at least one phone child;
		// <user_phone><phone>a</phone><phone>b</phone></user_phone> gives a two-element array.
		String[] phones = null;
		Node userPhoneNode = 
			((Node) xpath.evaluate("user_phone", rootNode, XPathConstants.NODE));
		if (userPhoneNode != null) {
			ArrayList phoneList = XmlAccessUtil.getAllChildTags("phone", userPhoneNode);

			int numPhones = phoneList.size();
			if (numPhones > 0) {
				phones = new String[numPhones];
			
				for (int i = 0; i < numPhones; i++) 
					phones[i] = XmlAccessUtil.getTagValue(((Node) phoneList.get(i)));
			}
		}

		// Argument order must match the User constructor; these fifteen values are all strings or
		// the phone array, so the compiler would not catch a swap.
		User u = 
			new User(
					externalUid, 
					accountNumber, 
					pin, 
					name, 
					birthday, 
					zipcode, 
					gender, 
					ssn, 
					country, 
					language, 
					phones,
					custom1,
					custom2,
					custom3,
					custom4			
				);

		userAPI.addUser(u);
		
		return(u);
	}
	
	private void sendErrorResponse(HttpServletResponse resp, String errorCode, String errorDescrip)
		throws IOException, ParserConfigurationException, TransformerException
	{
		// Null code or message becomes "" so the attribute and text node can always be created.
		if (errorCode == null) errorCode = "";
		if (errorDescrip == null) errorDescrip = "";
		
		// Construct XML document with contents:
		// <result><error code="errorCode">errorDescrip</error></result>
		Document doc = XmlAccessUtil.newDocument();

		Element result = doc.createElement("result");
		doc.appendChild(result);
		
		Element error = doc.createElement("error");
		error.setAttribute("code", errorCode);
		error.appendChild(doc.createTextNode(errorDescrip));
		result.appendChild(error);

		// Serializing into a string first means a transformer failure happens before the content
		// type is set or the writer is opened.
		StringWriter writer = new StringWriter();
		XmlAccessUtil.outputXml(doc, writer);
		
		resp.setContentType("text/xml");
		PrintWriter out = resp.getWriter();
		out.println(writer.toString());
		out.close();
	}
	
	private void sendSuccessResponse(HttpServletResponse resp, int uid, Date creationDate)
		throws IOException, ParserConfigurationException, TransformerException
	{
		// Construct XML document with contents:
		// <result><success><uid>uid</uid><creation_date>creation_date</creation_date></success></result>
		Document doc = XmlAccessUtil.newDocument();

		Element result = doc.createElement("result");
		doc.appendChild(result);

		Element success = doc.createElement("success");

		Element uidElt = doc.createElement("uid");
		uidElt.appendChild(doc.createTextNode(String.valueOf(uid)));
		success.appendChild(uidElt);
		
		// creation_date text follows whatever pattern DatabaseLogger.getDateFormat() supplies, so
		// clients reading it depend on that format.
		String creationDateStr = DatabaseLogger.getDateFormat().format(creationDate);
		Element creationDateElt = XmlAccessUtil.createTextElement("creation_date", creationDateStr, doc);
		success.appendChild(creationDateElt);

		result.appendChild(success);

		StringWriter writer = new StringWriter();
		XmlAccessUtil.outputXml(doc, writer);
		
		resp.setContentType("text/xml");
		PrintWriter out = resp.getWriter();
		out.println(writer.toString());
		out.close();
	}
}
