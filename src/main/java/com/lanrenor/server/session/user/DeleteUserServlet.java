/*
 * Handles a delete-user request whose "data" parameter holds a delete_user XML element with a uid
 * attribute and an application child, deletes that user through UserAPI and replies with an XML
 * result. processRequest validates and parses through deleteUser, then writes either an empty
 * success element or an error element with a code and message; GET is handled like POST.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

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

public class DeleteUserServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException { doPost(req, resp); }
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			processRequest(req, resp);	
		}
		catch (ParserConfigurationException p) {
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

		// UserException codes and messages pass into the reply; any other failure, such as
		// unparsable XML, is reported as bad_xml.
		try {
			deleteUser(data);	
		}
		catch (UserException ue) {
			sendErrorResponse(resp, ue.getCode(), ue.getMessage());
			return;
		}
		catch (Exception e) {
			sendErrorResponse(resp, "bad_xml", e.getMessage());
			return;
		}

		sendSuccessResponse(resp);	
	}
	
	/**
	 * Rejects, with code 2, a root other than delete_user or a uid attribute that is missing,
	 * starts with "-" or is not an int; only then builds a UserAPI for the application tag and
	 * deletes.
	 */
	private void deleteUser(String data) 
		throws UserException, IOException, ParserConfigurationException, TransformerException,
			XPathExpressionException, SAXException
	{
		Document doc = 
			XmlAccessUtil.getDocument(new ByteArrayInputStream(data.getBytes()));
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node rootNode = 
			((Node) xpath.evaluate("/delete_user", doc, XPathConstants.NODE));
		
		if (rootNode == null) {
			UserException ue = null;

			try {
				ue = 
					new UserException(
							"The data parameter was missing a delete_user tag.", 
							2
						);
			}
			catch (LanrenorException ignore) { 
				throw new UserException();
			}

			throw ue;
		} 

		// uid is an attribute of the root element, as in <delete_user
		// uid="42"><application>x</application></delete_user>.
		String uidStr = XmlAccessUtil.getAttributeValue("uid", rootNode);
		
		// Check that uid is a positive integer.
		if (uidStr == null || uidStr.startsWith("-")) {
			UserException ue = null;

			try {
				ue = 
					new UserException(
							"The delete_user tag needs a uid attribute, and the"
							+" uid must be a positive integer.",
							2
						);
			}
			catch (LanrenorException ignore) {}

			throw ue;
		}
		else {
			int uid = 0;
			
			// parseInt rejects text such as "12a" or a value above 2147483647, giving the same
			// code 2 error as a negative uid; "-5" never reaches here because the sign check
			// already failed.
			try {
				uid = Integer.parseInt(uidStr);
			}
			catch (NumberFormatException n) {
				UserException ue = null;

				try {
					ue = 
						new UserException(
								"The delete_user tag needs a uid attribute, "
								+"and the uid must be a positive integer.",
								2
							);
				}
				catch (LanrenorException ignore) {}

				throw ue;
			}

			// application is read only after uid passes, so an invalid uid never creates a
			// UserAPI.
			String appName = xpath.evaluate("application", rootNode);
			UserAPI userAPI = new UserAPI(appName);

			userAPI.deleteUser(uid);
		}
	}
	
	private void sendErrorResponse(HttpServletResponse resp, String errorCode, String errorDescrip)
		throws IOException, ParserConfigurationException, TransformerException
	{
		// Null code or message becomes "" so the error element can always be built.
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
	
	private void sendSuccessResponse(HttpServletResponse resp)
		throws IOException, ParserConfigurationException, TransformerException
	{
		// Construct XML document with contents:
		// <result><success></success></result>
		Document doc = XmlAccessUtil.newDocument();

		Element result = doc.createElement("result");
		doc.appendChild(result);
		
		// The success element is empty; callers learn only that deleteUser returned without an
		// exception.
		Element success = doc.createElement("success");
		result.appendChild(success);

		StringWriter writer = new StringWriter();
		XmlAccessUtil.outputXml(doc, writer);
		
		resp.setContentType("text/xml");
		PrintWriter out = resp.getWriter();
		out.println(writer.toString());
		out.close();
	}
}
