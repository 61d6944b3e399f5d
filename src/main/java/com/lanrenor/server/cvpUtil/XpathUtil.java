package com.lanrenor.server.cvpUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XpathUtil {
	
	static final String SINGLE_ROW_XPATH_ERROR = "An error occured while evaluating the XPath expression.";
	
	static final String XML_PARSER_ERROR = "No valid XML input.";
	
	 /**
	  * Returns the XPath string value of the first match, and "" when nothing matches. Parse and
	  * configuration errors propagate unchanged.
	  */
	 public static String eval(String inputXML, String xpath) throws SAXException,
		 IOException, ParserConfigurationException, XPathExpressionException {
 	
 		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
 		// Features must be set before newDocumentBuilder(), because a builder only takes the
 		// settings the factory had when it was created.
 		disableExternalEntities(dbFactory);
 		
 		Document xmlDocument = dbFactory.newDocumentBuilder().parse(
 				new InputSource(new StringReader(inputXML)));
 	
 		XPathFactory factory = XPathFactory.newInstance();        
		XPath xpath2 = factory.newXPath();
	
 		XPathExpression expression = xpath2.compile(xpath);
	
 		String resultEval = expression.evaluate(xmlDocument);
 					
 		return resultEval;
 	}
	 
	/**
	 * This API evaluates an XPath expression for a single node and its immediate single value children. 
	 * The resulting map is a hash map of the node and its children key-value pair.
	 * 
	 * XPath expression cases:
	 * 
	 * 1. XPath to a single terminal node - key is the node name with its value
	 *  = text node value.
	 * 
	 * 2. XPath to a sub-tree - key is each first-level children node for the parsed
	 * XPath node, value is the its corresponding text node value.
	 * 
	 * Both cases requires that XPath must be evaluated to a single node.
	 * 
	 * @param inputXML the XML input
	 * @param xpath the XPath expression
	 * @return hash map of node name and text value, or null if the expression is blank
	 * @throws XPathExpressionException if no node matches or a child is not a single value node
	 * @throws SAXException if the XML input is not valid
	 */
    public static HashMap<Object, Object> evalSingleRow(String inputXML, String xpath) throws XPathExpressionException, SAXException {
	
    	// In case there is no error, this map is returned (or maybe null / exception is thrown).
    	HashMap<Object, Object> elementMap = null;
		
    	// A blank expression returns null without parsing, even when the XML is malformed.
    	if(StringUtils.isNotBlank(xpath)) {
		
    		elementMap = new HashMap<Object, Object>();
		
    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	
    		Document xmlDocument = null;
    		
    		// Checks if the xml is well-formed.
    		try {
    			disableExternalEntities(dbFactory);
				xmlDocument = dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(inputXML)));
				
			} catch (ParserConfigurationException e) {
				// Every parse or configuration failure becomes the same SAXException message, and
				// the original cause is not attached.
				throw new SAXException(SINGLE_ROW_XPATH_ERROR+ XML_PARSER_ERROR);
			} catch (IOException e) {
				throw new SAXException(SINGLE_ROW_XPATH_ERROR+ XML_PARSER_ERROR);
			} catch (SAXException e) {
				throw new SAXException(SINGLE_ROW_XPATH_ERROR+ XML_PARSER_ERROR);
			}
	
    		XPathFactory factory = XPathFactory.newInstance();        
    		XPath xpath2 = factory.newXPath();
	
    		// An invalid expression throws XPathExpressionException from compile, before any
    		// lookup.
    		XPathExpression expression = xpath2.compile(xpath);
    		
    		// This is to get the node element of the given xpath expression.
    		Node node = (Node) expression.evaluate(xmlDocument, XPathConstants.NODE);
    					
    		// A missing node is an error, not an empty map. When several nodes match, NODE
    		// evaluation uses the first one in document order.
    		if (node==null) {
    			throw new XPathExpressionException(SINGLE_ROW_XPATH_ERROR);
			}
    		
    		// Check for its first level children. This should be a terminal node i.e. 1 text content node.
    		NodeList childNodes = node.getChildNodes();
    		
    		// CDATA sections count as Text. Comments and other non-Text children take the else
    		// branch. Repeated names overwrite earlier entries, and later non-blank text replaces
    		// earlier text.
    		for (int i=0; i<childNodes.getLength(); i++) {
    			// For terminal node, check Text type.
    			if (childNodes.item(i) instanceof Text) {
    				if(!StringUtils.isBlank(childNodes.item(i).getTextContent())){
    					// This will only be added to the map if it is non-blank. This is in case of pretty formatted XML file.
    					elementMap.put(node.getNodeName(), childNodes.item(i).getTextContent());
    				}
				} else {
					// Not a terminal node. Check if there are multiple text node children
					// i.e. only one allowed.
					NodeList nodeList = childNodes.item(i).getChildNodes(); 
					// All child nodes are counted, whitespace included. So <b>\n<c/>\n</b> fails,
					// while <b><c>x</c></b> passes and stores "x" under b.
					if (nodeList.getLength()>1) {
						throw new XPathExpressionException(SINGLE_ROW_XPATH_ERROR
								+ " '" + childNodes.item(i).getNodeName() + "'"
								+ " is not a single value node.");
					}
					// If there is only one then add the node even if it is blank (invalid). That is, the consequence
					// of the text node is to return "". This is assumed to be a valid case.
					elementMap.put(childNodes.item(i).getNodeName(), childNodes.item(i).getTextContent());    					
				}
    		}
		}
    	
    	return elementMap;
    }

	// Keeps the parser from resolving external entities and DTDs.
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) throws ParserConfigurationException {
		// The factory throws ParserConfigurationException if its parser does not support one of
		// these features.
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
