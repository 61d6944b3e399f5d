/*
 * Applies a partial update to one stored user, described by an update_user XML document in the
 * data parameter, and replies with the user's creation and modification dates. doPost calls
 * processRequest, which hands the parameter to updateUser. updateUser validates the uid, loads the
 * current record through UserAPI, overwrites only the fields whose elements are present, deletes
 * and then adds phone numbers, and saves the whole object with UserAPI.updateUser. A field element
 * that is present but blank clears that field to null, and an absent element leaves it unchanged.
 * Errors take the same routes as in the lookup servlet: UserException codes, bad_xml for other
 * failures, and ServletException for XML configuration or transformation failures.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.userManagement.DatabaseLogger;
import com.lanrenor.server.userManagement.SynchSimpleDateFormat;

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

/**
 * Declares no instance fields, so all per-request state lives in local variables of the methods
 * below.
 */
public class UpdateUserServlet extends HttpServlet {
    
    /**
     * Must keep the super.init call, because HttpServlet stores the config there and
     * getServletConfig depends on it.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }
    
    /**
     * GET is treated as POST, so an update can also be sent through the query string.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }
    
    /**
     * This post updates the information of the user with a given uid,
     * passed as XML in the data parameter, and writes the result
     * as an XML text response.
     * @param req The HTTP request interface.
     * @param resp The HTTP response interface.
     * @throws ServletException
     * @throws IOException
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Only these two exception types need wrapping, since IOException and ServletException
        // already fit the doPost signature.
        try {
            processRequest(req, resp);
        } catch (ParserConfigurationException p) {
            throw new ServletException(p);
        } catch (TransformerException t) {
            throw new ServletException(t);
        }
    }
    
    /**
     * Writes exactly one response; validation and parsing failures are turned into error documents
     * instead of exceptions.
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse resp) 
            throws ServletException, IOException, ParserConfigurationException, TransformerException {
        // Need to get the data parameter and parse it.
        String data = req.getParameter("data");
        // Only an absent parameter is caught here; an empty or malformed value fails later in
        // updateUser's parsing and is answered as bad_xml.
        if (data == null) {
        	sendErrorResponse(resp, "bad_args","Could not complete the request because "
        			+ "there was no data parameter. The user management servlets expect "
        			+ "a parameter called data which should contain the servlet input information"
        			+ " in an XML format.");
        	return;
        }
        
        // Stays null only on paths that return early, so the date reads after the try block always
        // have an object.
        User u = null;
        try {
        	u = this.updateUser(data);
        } catch (UserException ue) {
            sendErrorResponse(resp, ue.getCode(), ue.getMessage());
            return;
        } catch (Exception e) {
            sendErrorResponse(resp, "bad_xml", e.getMessage());
            return;
        }
        // The dates are read from the object after userAPI.updateUser has run on it.
        Date creationDate = u.getCreationDate();
        Date modifiedDate = u.getModifiedDate();
        sendSuccessResponse(resp, creationDate, modifiedDate);
    }
    
    /**
     * This method parses the incoming user data XML doc and then 
     * calls the UserAPI to update that information. 
     * @param data the XML document for updating a user
     * @throws UserException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws SAXException
     * @throws XPathExpressionException
     */
    private User updateUser(String data) throws UserException, IOException, ParserConfigurationException, 
    	TransformerException, SAXException, XPathExpressionException {
    	
    	// getBytes encodes the parameter with the platform default charset before the bytes are
    	// parsed.
    	Document doc = XmlAccessUtil.getDocument(new ByteArrayInputStream(data.getBytes()));
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Matches only when the document element is update_user, e.g. <update_user
        // uid="12"><pin>42</pin></update_user>.
        Node rootNode = (Node)xpath.evaluate("/update_user", doc, XPathConstants.NODE);
        if (rootNode == null) {
            // If building the code-2 UserException throws LanrenorException, a no-argument
            // UserException is thrown instead.
            UserException ue = null;
            try {
                ue = new UserException("The data parameter was missing an update_user tag.",
                        2);
            } catch (LanrenorException e) {
                throw new UserException();
            }
            throw ue;
        }
        String uidStr = XmlAccessUtil.getAttributeValue("uid",rootNode);
        // "-3" is rejected here before parsing; "abc" or "99999999999" pass this test and are
        // rejected by parseInt below with the same message, while "0" is accepted.
        if (uidStr == null || uidStr.startsWith("-")) {
            UserException ue = null;
            try {
                ue = new UserException("The update_user tag needs a uid attribute, and the uid "
                        + "must be a positive integer.",
                        2);
            } catch (LanrenorException e) {
            	// Ignore
            }
            throw ue;
        }
        
        int uid = 0;
        try {
            uid = Integer.parseInt(uidStr);
        } catch (NumberFormatException n) {
            UserException ue = null;
            try {
                ue = new UserException("The update_user tag needs a uid attribute, and the uid "
                        + "must be a positive integer.",
                        2);
            } catch (LanrenorException e) {
            	// Ignore
            }
            throw ue;
        }
        
        // Text of the first application child, or an empty string if there is none, is passed to
        // UserAPI unchanged.
        String appName = (String)xpath.evaluate("application", rootNode);
        UserAPI userAPI = new UserAPI(appName);
        // The stored record is loaded first so that every field not named in the request keeps its
        // current value when the whole object is saved at the end.
        User u = userAPI.getUser(uid);
        
        // Each field block below follows the same rule: a missing element leaves the field alone;
        // an element whose value is null or only whitespace sets it to null; anything else is
        // stored as getTagValue returns it, without trimming here. For example, <pin>  </pin>
        // clears the pin. When an element is repeated, only the first in document order is used.
        Node externalUidNode = (Node)xpath.evaluate("external_uid",rootNode,XPathConstants.NODE);
        if (externalUidNode != null) {
        	// Set or replace the external uid; 
        	String externalUid = XmlAccessUtil.getTagValue(externalUidNode);
        	if (externalUid == null || "".equals(externalUid.trim())) u.setExternalUid(null);
        	else u.setExternalUid(externalUid);
        }
        
        Node accountNumberNode = (Node)xpath.evaluate("account_number",rootNode,XPathConstants.NODE);
        if (accountNumberNode != null) {
        	// Set or replace the account number;
        	 String accountNumber = XmlAccessUtil.getTagValue(accountNumberNode);
        	if (accountNumber == null || "".equals(accountNumber.trim())) u.setAccountNumber(null);
        	else u.setAccountNumber(accountNumber);
        }
        
        Node pinNode = (Node)xpath.evaluate("pin",rootNode,XPathConstants.NODE);
        if (pinNode != null) {
        	// Set or replace the pin;
        	String pin = XmlAccessUtil.getTagValue(pinNode);
        	if (pin == null || "".equals(pin.trim())) u.setPin(null);
        	else u.setPin(pin);
        }
        
        Node nameNode = (Node)xpath.evaluate("name",rootNode,XPathConstants.NODE);
        if (nameNode != null) {
        	// Set or replace name;
        	String name = XmlAccessUtil.getTagValue(nameNode);
        	if (name == null || "".equals(name.trim())) u.setName(null);
        	else u.setName(name);
        }
        
        Node birthdayNode = (Node)xpath.evaluate("birthday",rootNode,XPathConstants.NODE);
        if(birthdayNode != null) {
        	// Set or replace birthday;
        	String birthday = XmlAccessUtil.getTagValue(birthdayNode);
        	if(birthday == null || "".equals(birthday.trim())) u.setBirthday(null);
        	else u.setBirthday(birthday);
        }
        
        Node zipcodeNode = (Node)xpath.evaluate("zip_code",rootNode,XPathConstants.NODE);
        if (zipcodeNode != null) {
        	// Set or replace zipcode;
        	String zipcode = XmlAccessUtil.getTagValue(zipcodeNode);
        	if (zipcode == null || "".equals(zipcode.trim())) u.setZipcode(null);
        	else u.setZipcode(zipcode);
        }
        
        Node genderNode = (Node)xpath.evaluate("gender",rootNode,XPathConstants.NODE);
        if(genderNode != null) {
        	// Set or replace gender;
        	String gender = XmlAccessUtil.getTagValue(genderNode);
        	if(gender == null || "".equals(gender.trim())) u.setGender(null);
        	else u.setGender(gender);
        }
        
        Node ssnNode = (Node)xpath.evaluate("social_security",rootNode,XPathConstants.NODE);
        if(ssnNode != null) {
        	// Set or replace social_security;
        	String ssn = XmlAccessUtil.getTagValue(ssnNode);
        	if(ssn == null || "".equals(ssn.trim())) u.setSocialSecurity(null);
        	else u.setSocialSecurity(ssn);
        }
        
        Node countryNode = (Node)xpath.evaluate("country",rootNode,XPathConstants.NODE);
        if (countryNode != null) {
        	// Set or replace country;
        	String country = XmlAccessUtil.getTagValue(countryNode);
        	if (country == null || "".equals(country.trim())) u.setCountry(null);
        	else u.setCountry(country);
        }
        
        Node languageNode = (Node)xpath.evaluate("language",rootNode,XPathConstants.NODE);
        if (languageNode != null) {
        	// Set or replace language;
        	String language = XmlAccessUtil.getTagValue(languageNode);
        	if (language == null || "".equals(language.trim())) u.setLanguage(null);
        	else u.setLanguage(language);
        }
        
        Node custom1Node = (Node)xpath.evaluate("custom1",rootNode,XPathConstants.NODE);
        if (custom1Node != null) {
        	// Set or replace custom1;
        	String custom1 = XmlAccessUtil.getTagValue(custom1Node);
        	if (custom1 == null || "".equals(custom1.trim())) u.setCustom1(null);
        	else u.setCustom1(custom1);
        }
        
        Node custom2Node = (Node)xpath.evaluate("custom2",rootNode,XPathConstants.NODE);
        if (custom2Node != null) {
        	// Set or replace custom2;
          	String custom2 = XmlAccessUtil.getTagValue(custom2Node);
        	if (custom2 == null || "".equals(custom2.trim())) u.setCustom2(null);
        	else u.setCustom2(custom2);
        }
        
        Node custom3Node = (Node)xpath.evaluate("custom3",rootNode,XPathConstants.NODE);
        if (custom3Node != null) {
        	// Set or replace custom3;
          	String custom3 = XmlAccessUtil.getTagValue(custom3Node);
        	if (custom3 == null || "".equals(custom3.trim())) u.setCustom3(null);
        	else u.setCustom3(custom3);
        }
        
        Node custom4Node = (Node)xpath.evaluate("custom4",rootNode,XPathConstants.NODE);
        if (custom4Node != null) {
        	// Set or replace custom4;
          	String custom4 = XmlAccessUtil.getTagValue(custom4Node);
        	if (custom4 == null || "".equals(custom4.trim())) u.setCustom4(null);
        	else u.setCustom4(custom4);
        }
        
        
        // Deletes any phone numbers specified.
        Node deletePhoneNode = (Node)xpath.evaluate("user_phone/delete",rootNode,XPathConstants.NODE);
        // Each phone child of user_phone/delete is removed by its text value.
        if (deletePhoneNode != null) {
        	ArrayList deleteList = XmlAccessUtil.getAllChildTags("phone",deletePhoneNode);
        	for (int i = 0; i < deleteList.size(); i++) {
        		u.deletePhoneNumber(XmlAccessUtil.getTagValue((Node)deleteList.get(i)));
        	}
        }
        // Adds any new phone numbers specified.
        Node addPhoneNode = (Node)xpath.evaluate("user_phone/add",rootNode,XPathConstants.NODE);
        if (addPhoneNode != null) {
        	ArrayList addList = XmlAccessUtil.getAllChildTags("phone",addPhoneNode);
        	for (int i = 0; i < addList.size(); i++) {
        		u.addPhoneNumber(XmlAccessUtil.getTagValue((Node)addList.get(i)));
        	}
        }
        // Saves the whole modified object in one call; no field is written to storage before this
        // point.
        userAPI.updateUser(u);
    	return(u);
    }
    
    
    /**
     * Generic method for sending error response messages in XML format.
     * @param resp the servlet response interface
     * @param errorCode the error ID
     * @param errorDescrip human-readable error description.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    private void sendErrorResponse(HttpServletResponse resp, String errorCode, String errorDescrip) throws IOException, 
    			ParserConfigurationException, TransformerException {
    	
    	// Nulls are replaced so the error element always gets a code attribute and a text node,
    	// even for an exception with no message.
    	if (errorCode == null) errorCode = "";
    	if (errorDescrip == null) errorDescrip = "";
    	
        // The reply has the shape <result><error code="...">description</error></result>.
        Document doc = XmlAccessUtil.newDocument();
        Element result = doc.createElement("result");
        doc.appendChild(result);
        
        Element error = doc.createElement("error");
        error.setAttribute("code",errorCode);
        error.appendChild(doc.createTextNode(errorDescrip));
        result.appendChild(error);
        
        // The document is serialized into a string first, so a transformation failure is thrown
        // before the content type or writer is touched.
        StringWriter writer = new StringWriter();
        XmlAccessUtil.outputXml(doc,writer);
        
    	// Set the doc type.
    	resp.setContentType("text/xml");
    	
    	// Send the string to the output stream
        PrintWriter out = resp.getWriter();
        out.println(writer.toString());

        // Closing the writer completes the response body; nothing more can be written.
        out.close();
    }
    
    /**
     * Generic method that returns a success message with the creation date and
     * modification date of the user data that was updated.
     * @param resp
     * @param creationDate
     * @param modifiedDate
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    private void sendSuccessResponse(HttpServletResponse resp, Date creationDate, Date modifiedDate) 
    			throws IOException, ParserConfigurationException, TransformerException {
    	
        // Builds
        // <result><success><creation_date>…</creation_date><modification_date>…</modification_date></success></result>;
        // the creation element is named creation_date here, whereas the lookup reply uses
        // created_date.
        Document doc = XmlAccessUtil.newDocument();
        Element result = doc.createElement("result");
        doc.appendChild(result);
        Element success = doc.createElement("success");
        // Both dates use the same format as the database logs.
        SynchSimpleDateFormat logsDateFormat = DatabaseLogger.getDateFormat();
        String creationDateStr = logsDateFormat.format(creationDate);
        Element creationDateElt = XmlAccessUtil.createTextElement("creation_date",creationDateStr,doc);
        success.appendChild(creationDateElt);
        String modifiedDateStr = logsDateFormat.format(modifiedDate);
        Element modifiedDateElt = XmlAccessUtil.createTextElement("modification_date",modifiedDateStr,doc);
        success.appendChild(modifiedDateElt);
        result.appendChild(success);
        
        // Serialized before anything is written, so the response stays untouched if transformation
        // fails.
        StringWriter writer = new StringWriter();
        XmlAccessUtil.outputXml(doc,writer);
        
    	// Set the doc type.
    	resp.setContentType("text/xml");
    	
    	// Send the string to the output stream
        PrintWriter out = resp.getWriter();
        out.println(writer.toString());

        out.close();
    }
}
