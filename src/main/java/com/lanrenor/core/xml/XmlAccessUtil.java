package com.lanrenor.core.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Reads and writes the server's XML files and the XML of its HTTP APIs with
 * the W3C DOM.
 */
public class XmlAccessUtil {

	private XmlAccessUtil() {
	}

	/**
	 * Parses a file; the errors go to the handler, which the caller asks
	 * afterwards.
	 */
	public static Document getDocument(File file, ErrorHandler handler)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(handler);
		try {
			return builder.parse(file);
		} catch (SAXException e) {
			// The handler has recorded the error
			return null;
		}
	}

	public static Document getDocument(File file)
			throws IOException, SAXException, ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Parses XML that came with a request; its entities and DTD are not
	 * fetched.
	 */
	public static Document getDocument(InputStream in)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(in);
	}

	public static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Writes a document and closes the writer.
	 */
	public static void outputXml(Document doc, Writer writer) throws TransformerException {
		outputXml(doc, null, writer);
	}

	/**
	 * Writes a document with a DOCTYPE naming the DTD, when one is given, and
	 * closes the writer.
	 */
	public static void outputXml(Document doc, String dtdPath, Writer writer) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		if (dtdPath != null) {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdPath);
		}
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		try {
			writer.close();
		} catch (IOException e) {
			throw new TransformerException(e);
		}
	}

	public static Element createTextElement(String name, String text, Document doc) {
		Element element = doc.createElement(name);
		element.appendChild(doc.createTextNode(text));
		return element;
	}

	/**
	 * @return The value of the attribute, or null when the node has none.
	 */
	public static String getAttributeValue(String name, Node node) {
		Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * @return The text content of the node.
	 */
	public static String getTagValue(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * @return The first child element of that name, or null.
	 */
	public static Node getChildTag(String name, Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return The child elements of that name, in order.
	 */
	public static ArrayList getAllChildTags(String name, Node node) {
		ArrayList<Node> tags = new ArrayList<Node>();
		for (Node child : getAllElementChildTags(node)) {
			if (child.getNodeName().equals(name)) {
				tags.add(child);
			}
		}
		return tags;
	}

	/**
	 * @return All child elements, in order.
	 */
	public static ArrayList<Node> getAllElementChildTags(Node node) {
		ArrayList<Node> tags = new ArrayList<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				tags.add(children.item(i));
			}
		}
		return tags;
	}
}
