/*
 * Answers a lookup request whose data parameter holds an XML document with a get_info root, a uid
 * attribute and an optional application child, and writes the stored user back as an XML result
 * document. GET is routed to doPost, which calls processRequest. processRequest checks the
 * parameter and calls getUser to parse, validate and look up. It then ends in sendErrorResponse or
 * sendSuccessResponse, and each of these serializes its document, writes it and closes the writer.
 * Validation problems travel as UserException with their own code. Other failures in parsing or
 * lookup are reported under bad_xml, and only XML configuration and transformation failures escape
 * as ServletException.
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
public class GetUserServlet extends HttpServlet {
    
    /**
     * Must keep the super.init call, because HttpServlet stores the config there and
     * getServletConfig depends on it.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }
    
    /**
     * GET is handled exactly like POST, so the data parameter may also arrive in the query string.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }
    
    /**
     * This post gives the current user information for a given uid,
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
     * Writes exactly one response, error or success, and returns without throwing for bad input;
     * only response-building failures propagate.
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse resp) 
            throws ServletException, IOException, ParserConfigurationException, TransformerException {
        // Need to get the data parameter and parse it.
        String data = req.getParameter("data");
        // Only an absent parameter is caught here; an empty or malformed value goes on to getUser
        // and fails there during XML parsing.
        if (data == null) {
        	sendErrorResponse(resp, "bad_args","Could not complete the request because "
        			+ "there was no data parameter. The user management servlets expect "
        			+ "a parameter called data which should contain the servlet input information"
        			+ " in an XML format.");
        	return;
        }
        // Stays null only on paths that return before the success reply, so sendSuccessResponse
        // always receives a found user.
        User u = null;
        try {
        	u = this.getUser(data);
        } catch (UserException ue) {
            sendErrorResponse(resp, ue.getCode(), ue.getMessage());
            return;
        } catch (Exception e) {
            // getMessage may be null here; sendErrorResponse turns that into empty error text.
            sendErrorResponse(resp, "bad_xml", e.getMessage());
            return;
        }
        sendSuccessResponse(resp, u);
    }
    
    /**
     * This method parses the incoming user data XML doc and then 
     * calls the UserAPI to retrieve that information. 
     * @param data the XML document for looking up a user
     * @throws UserException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws SAXException
     * @throws XPathExpressionException
     */
    private User getUser (String data) throws UserException, IOException, ParserConfigurationException, 
    	TransformerException, SAXException, XPathExpressionException {
    	
    	// getBytes encodes the parameter with the platform default charset before the bytes are
    	// parsed.
    	Document doc = XmlAccessUtil.getDocument(new ByteArrayInputStream(data.getBytes()));
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Matches only when the document element itself is get_info, e.g. <get_info
        // uid="12"><application>app</application></get_info>.
        Node rootNode = (Node)xpath.evaluate("/get_info", doc, XPathConstants.NODE);
        if (rootNode == null) {
        	// Building a UserException can itself throw LanrenorException; in that case a
        	// no-argument UserException is thrown instead of the code-2 one.
        	UserException ue = null;
        	try {
        		ue = new UserException("The data parameter was missing a get_info tag.",
        				2);
        	} catch (LanrenorException e) {
        		throw new UserException();
        	}
        	throw ue;
        }
        String uidStr = XmlAccessUtil.getAttributeValue("uid",rootNode);
        // The leading-minus test rejects "-5" before parsing; "abc" or "99999999999" pass this
        // test and fail in parseInt below with the same message, while "0" passes both checks.
        if (uidStr == null || uidStr.startsWith("-")) {
        	UserException ue = null;
        	try {
        		ue = new UserException("The get_info tag needs a uid attribute, and the uid "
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
        		ue = new UserException("The get_info tag needs a uid attribute, and the uid "
        				+ "must be a positive integer.",
        				2);
        	} catch (LanrenorException e) {
        		// Ignore
        	}
        	throw ue;
        }
        
        // XPath string evaluation gives the text of the first application child, or an empty
        // string when there is none, and that value goes to UserAPI unchanged.
        String appName = (String)xpath.evaluate("application", rootNode);
        UserAPI userAPI = new UserAPI(appName);
        User u = userAPI.getUser(uid);
        // A null result means no stored user has this uid, which is reported with code 4 rather
        // than code 2.
        if (u == null) {
        	// Not found: the error reply with code 4, as DeleteUser answers
        	UserException ue = null;
        	try {
        		ue = new UserException("The uid was not found in the user management database: " + uid, 4);
        	} catch (LanrenorException e) {
        		throw new UserException();
        	}
        	throw ue;
        }
    	return u;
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
    	
    	// Nulls are replaced so the error element always gets a code attribute and a text node;
    	// for example, an exception with no message yields <error code="bad_xml"></error>.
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
        // before the content type is set or the response writer is touched.
        StringWriter writer = new StringWriter();
        XmlAccessUtil.outputXml(doc,writer);
        
    	// Set the doc type.
    	resp.setContentType("text/xml");
    	
    	// Send the string to the output stream
        PrintWriter out = resp.getWriter();
        out.println(writer.toString());

        // Closing the writer completes the response body; nothing can be written after this.
        out.close();
    }
    
    /**
     * Builds <result><user_info>…</user_info></result>; each optional string field is omitted when
     * null, and child elements appear in the order they are appended here.
     */
    private void sendSuccessResponse(HttpServletResponse resp, User u) throws IOException,
    		ParserConfigurationException, TransformerException {
        Document doc = XmlAccessUtil.newDocument();
        Element result = doc.createElement("result");
        doc.appendChild(result);
        
        Element info = doc.createElement("user_info");
        // Setting all of the user info
        String externalUid = u.getExternalUid();
        if (externalUid != null) info.appendChild(XmlAccessUtil.createTextElement("external_uid",externalUid,doc));

        // Date format appropriate for storing in the database logs.
        SynchSimpleDateFormat logsDateFormat = DatabaseLogger.getDateFormat();

        // The creation and modification dates are always written, unlike the optional fields that
        // follow.
        String creationDateStr = logsDateFormat.format(u.getCreationDate());
        info.appendChild(XmlAccessUtil.createTextElement("created_date",creationDateStr,doc));

        String modifiedDateStr = logsDateFormat.format(u.getModifiedDate());
        info.appendChild(XmlAccessUtil.createTextElement("modification_date",modifiedDateStr,doc));

        String accountNumber = u.getAccountNumber();
        if (accountNumber != null) info.appendChild(XmlAccessUtil.createTextElement("account_number",accountNumber,doc));

        String pin = u.getPin();
        if (pin != null) info.appendChild(XmlAccessUtil.createTextElement("pin",pin,doc));

        String name = u.getName();
        if(name!=null) info.appendChild(XmlAccessUtil.createTextElement("name", name,doc));

        String birthday = u.getBirthday();
        if(birthday!=null) info.appendChild(XmlAccessUtil.createTextElement("birthday", birthday, doc));

        String zipcode = u.getZipcode();
        if (zipcode != null) info.appendChild(XmlAccessUtil.createTextElement("zip_code",zipcode,doc));

        String gender = u.getGender();
        if(gender!=null) info.appendChild(XmlAccessUtil.createTextElement("gender", gender, doc));

        String ssn = u.getSocialSecurity();
        if(ssn!=null) info.appendChild(XmlAccessUtil.createTextElement("social_security", ssn, doc));

        String country = u.getCountry();
        if (country != null) info.appendChild(XmlAccessUtil.createTextElement("country",country,doc));

        String language = u.getLanguage();
        if (language != null) info.appendChild(XmlAccessUtil.createTextElement("language",language,doc));

        String custom1 = u.getCustom1();
        if (custom1 != null) info.appendChild(XmlAccessUtil.createTextElement("custom1",custom1,doc));

        String custom2 = u.getCustom2();
        if (custom2 != null) info.appendChild(XmlAccessUtil.createTextElement("custom2",custom2,doc));

        String custom3 = u.getCustom3();
        if (custom3 != null) info.appendChild(XmlAccessUtil.createTextElement("custom3",custom3,doc));

        String custom4 = u.getCustom4();
        if (custom4 != null) info.appendChild(XmlAccessUtil.createTextElement("custom4",custom4,doc));
        
        // A raw list whose elements are cast to String; ["555-0100","555-0199"] becomes
        // <user_phone><phone>555-0100</phone><phone>555-0199</phone></user_phone>, and a null or
        // empty list leaves out user_phone entirely.
        ArrayList phones = u.getPhoneNumbers();
        
        if (phones != null && phones.size() > 0) {
        	Element userPhone = doc.createElement("user_phone");
        	for (int i = 0; i < phones.size(); i++) {
        		userPhone.appendChild(XmlAccessUtil.createTextElement("phone",(String)phones.get(i),doc));
        	}	
        	info.appendChild(userPhone);
        }
        
        result.appendChild(info);
        
        // Serialized before anything is written, as in the error path, so a failure here leaves
        // the response untouched.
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
