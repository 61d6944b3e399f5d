package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.VForm;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A whole VoiceXML 2.1 document: meta data, properties, variables, scripts,
 * links, catches and forms, written in that order. addVXML builds the JDOM tree,
 * which can be changed through getElement before print writes it out.
 */
public class VMain extends VRoot {

	private static final long serialVersionUID = -4409512497244478237L;

	/** The VoiceXML version written. */
	public static final String VXML_VERSION = "2.1";

	/** The VoiceXML namespace. */
	public static final String VXML_NAMESPACE = "http://www.w3.org/2001/vxml";

	/** Meta data kind: the maintainer of the document. */
	public static final int MAINTAINER = 4;

	/**
	 * A name and value pair: a meta data item or a document variable.
	 */
	private static class NameValue implements Serializable {

		private static final long serialVersionUID = 6338416097012286035L;

		final String name;
		final String value;

		NameValue(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/** The application root document URL, null for none. */
	private final String applicationURL;

	/** The base URL of the document (xml:base), null for none. */
	private final String xmlBase;

	/** The encoding written in the XML declaration, null for UTF-8. */
	private String encoding = null;

	/** The language of the document (xml:lang), null for none. */
	private String language = null;

	private final ArrayList<NameValue> metas = new ArrayList<NameValue>();
	private VProperty properties = null;
	private final ArrayList<NameValue> variables = new ArrayList<NameValue>();
	private VAction script = null;
	private VLink links = null;
	private final ArrayList<VEvent> events = new ArrayList<VEvent>();
	private final ArrayList<VForm> forms = new ArrayList<VForm>();

	/** The tree built by addVXML, null before. */
	private transient Element element = null;

	private VMain(VPreference pref, String applicationURL, String xmlBase) throws VException {
		super(pref);
		this.applicationURL = applicationURL;
		this.xmlBase = xmlBase;
	}

	/**
	 * Creates an empty document.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VMain getNew(VPreference pref) throws VException {
		return new VMain(pref, null, null);
	}

	/**
	 * Creates an empty document that uses an application root document.
	 *
	 * @param pref the preferences
	 * @param applicationURL the URL of the root document, null for none
	 * @param xmlBase the base URL of the document, null for none
	 * @throws VException if the preference is null
	 */
	public static VMain getNew(VPreference pref, String applicationURL, String xmlBase) throws VException {
		return new VMain(pref, applicationURL, xmlBase);
	}

	/**
	 * Declares a document variable.
	 *
	 * @param name the variable name
	 * @param value its value
	 * @param withQuotes true when the value is a string literal, false for an expression
	 * @throws VException if the name is empty or the expression empty
	 */
	public void add(String name, String value, boolean withQuotes) throws VException {
		if (name == null || name.length() == 0) {
			throw new VException("The name of a variable cannot be null or empty.");
		}
		// A quoted null or empty value is allowed and becomes an empty string literal.
		if (!withQuotes && (value == null || value.length() == 0)) {
			throw new VException("An empty expression cannot be assigned to the variable " + name + ".");
		}
		// With withQuotes, value abc gives expr 'abc' and null gives ''. Without it the expression
		// is kept as given, e.g. x + 1.
		variables.add(new NameValue(name, withQuotes ? "'" + ((value == null) ? "" : value) + "'" : value));
	}

	/**
	 * Declares a document variable without a value.
	 *
	 * @param name the variable name
	 * @throws VException if the name is empty
	 */
	public void add(String name) throws VException {
		if (name == null || name.length() == 0) {
			throw new VException("The name of a variable cannot be null or empty.");
		}
		// Written as a var without an expr attribute.
		variables.add(new NameValue(name, null));
	}

	/**
	 * Adds a form; forms are written in the order added.
	 */
	public void add(VForm form) {
		forms.add(form);
	}

	/**
	 * Adds a document-level catch.
	 */
	public void add(VEvent event) {
		events.add(event);
	}

	public VProperty getProperties() {
		return properties;
	}

	public void setProperties(VProperty properties) {
		this.properties = properties;
	}

	/**
	 * Sets the scripts of the document: the SCRIPT and SCRIPT_URL actions of the given action.
	 */
	public void setScript(VAction scriptAction) {
		script = scriptAction;
	}

	public VLink getLinks() {
		return links;
	}

	public void setLinks(VLink links) {
		this.links = links;
	}

	/**
	 * Adds a meta data item.
	 *
	 * @param kind MAINTAINER
	 * @param value the content
	 * @throws VException if the kind is unknown
	 */
	public void addMeta(int kind, String value) throws VException {
		if (kind != MAINTAINER) {
			throw new VException("Unknown meta data kind " + kind + "; only MAINTAINER (4) is allowed.");
		}
		metas.add(new NameValue("maintainer", value));
	}

	/**
	 * @param encoding the encoding named in the XML declaration
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @param language the language of the document (xml:lang)
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * @return the forms, in order
	 */
	public ArrayList<VForm> getForms() {
		return forms;
	}

	/**
	 * Builds the document tree again from the objects added. The parent is not
	 * used: the document is the root; it may be null.
	 *
	 * @param parent not used
	 * @throws VException if a piece cannot be written
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		// The statements below run in the document order named in the class comment; moving one
		// moves its elements in the output.
		Element vxml = new Element("vxml").setAttribute("version", VXML_VERSION);
		if (applicationURL != null) {
			vxml.setAttribute("application", applicationURL);
		}
		if (xmlBase != null) {
			// Set in the XML namespace so they are written as xml:base and xml:lang.
			vxml.setAttribute("base", xmlBase, Namespace.XML_NAMESPACE);
		}
		if (language != null) {
			vxml.setAttribute("lang", language, Namespace.XML_NAMESPACE);
		}
		setProprietaryAttributes(vxml);

		for (NameValue meta : metas) {
			vxml.addContent(new Element("meta").setAttribute("name", meta.name).setAttribute("content", meta.value));
		}
		if (properties != null) {
			properties.addVXML(vxml);
		}
		for (NameValue variable : variables) {
			Element var = new Element("var").setAttribute("name", variable.name);
			if (variable.value != null) {
				var.setAttribute("expr", variable.value);
			}
			vxml.addContent(var);
		}
		if (script != null) {
			script.addVXML(vxml);
		}
		if (links != null) {
			links.addVXML(vxml);
		}
		for (VEvent event : events) {
			event.addVXML(vxml);
		}
		for (VForm form : forms) {
			form.addVXML(vxml);
		}
		// element is assigned only after every piece has been written, so a VException leaves the
		// previous tree in place.
		element = vxml;
	}

	/**
	 * @return the tree built by the last addVXML, null before
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Writes the document, building its tree first if addVXML was not called.
	 *
	 * @param out where to write
	 * @throws VException if the document cannot be built or written
	 */
	public void print(PrintWriter out) throws VException {
		print(out, null);
	}

	/**
	 * Writes the document with the URLs that lead back to the server encoded by the
	 * response, so that they carry the session id when the browser takes no cookies.
	 *
	 * @param out where to write
	 * @param resp the response that encodes the URLs, null to leave them as they are
	 * @throws VException if the document cannot be built or written
	 */
	public void print(PrintWriter out, HttpServletResponse resp) throws VException {
		// The tree is built only when none exists. Objects added after an earlier addVXML are not
		// printed until addVXML is called again.
		if (element == null) {
			addVXML(null);
		}
		// The tree is cloned so that the namespace and URL changes below never touch element.
		// print can then run again, with another response, and getElement still returns the
		// unencoded tree.
		Element root = (Element) element.clone();
		Namespace vxmlNamespace = Namespace.getNamespace(VXML_NAMESPACE);
		root.setNamespace(vxmlNamespace);
		for (Iterator<?> it = root.getDescendants(new ElementFilter()); it.hasNext();) {
			Element child = (Element) it.next();
			// Only elements without a namespace move into the VoiceXML one; elements that carry
			// their own namespace keep it.
			if (child.getNamespace() == Namespace.NO_NAMESPACE) {
				child.setNamespace(vxmlNamespace);
			}
			if (resp != null) {
				encodeURL(child, resp);
			}
		}
		if (resp != null) {
			// getDescendants does not return the root itself, so the application attribute of vxml
			// is encoded here.
			encodeURL(root, resp);
		}

		Format format = Format.getPrettyFormat();
		// A null encoding gives UTF-8 in the declaration.
		format.setEncoding((encoding == null) ? "UTF-8" : encoding);
		// Text content is kept as given rather than trimmed or normalized by the pretty format.
		format.setTextMode(Format.TextMode.PRESERVE);
		format.setLineSeparator("\n");
		try {
			new XMLOutputter(format).output(new Document(root), out);
		} catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new VException("The VoiceXML document could not be written: " + e.getMessage());
		}
		out.flush();
	}

	/**
	 * Encodes the attribute of an element that holds a URL of the server.
	 */
	private static void encodeURL(Element elem, HttpServletResponse resp) {
		String name = elem.getName();
		String attribute = null;
		if ("vxml".equals(name)) {
			attribute = "application";
		} else if ("submit".equals(name) || "goto".equals(name)) {
			attribute = "next";
		} else if ("subdialog".equals(name)) {
			attribute = "src";
		}
		String url = (attribute == null) ? null : elem.getAttributeValue(attribute);
		// A URL starting with "#", such as "#main", points inside the document and is left
		// unencoded. Only the attributes chosen above are ever touched.
		if (url != null && !url.startsWith("#")) {
			elem.setAttribute(attribute, resp.encodeURL(url));
		}
	}
}
