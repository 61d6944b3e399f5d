/*
 * Builds the VoiceXML 2.1 root document through the plug-in's special case handler, prints it, and
 * parses the text back with JDOM. The checks therefore read the XML a browser would receive. They
 * cover the vxml element's version and language, the variables, the properties, the script, the
 * number of catch elements, and the namelists the error and hang-up catches submit. The helper
 * child finds an element by attribute value, and assertSubmits checks a submit's target and
 * namelist.
 */
package com.lanrenor.core.voicebrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VMain;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * The root document that the server sends to a VoiceXML 2.1 browser, built
 * through the plug-in: its variables, properties and script, and the catches that
 * send every error and hang-up back to the server.
 */
public class SpecialCaseHandlerV21Test {

	@Test
	public void rootDocumentSendsErrorsAndHangupsToTheServer() throws Exception {
		VPreference pref = new VPreference(PluginManager.VXML21, null);
		SpecialCaseHandler handler = PluginManager.getInstance().getPlugin(PluginManager.VXML21).getSpecialCaseHandler();
		HashMap<String, String> properties = new HashMap<>();
		properties.put("inputmodes", "dtmf");
		// The "2" passed here is expected back as lanrenor_busy's '2', "/CVP/Server" as every
		// submit's next attribute, and "en-US" as xml:lang. The inputmodes entry must come out as
		// a property element.
		VMain root = handler.getRootDocument(pref, "2", "/CVP/Server", "UTF-8", "en-US", properties, null, null, null);

		StringWriter out = new StringWriter();
		root.print(new PrintWriter(out));
		Element vxml = new SAXBuilder().build(new StringReader(out.toString())).getRootElement();
		// JDOM lookups by name are namespace-qualified, so every lookup below passes this VoiceXML
		// namespace.
		Namespace ns = Namespace.getNamespace(VMain.VXML_NAMESPACE);

		assertEquals("vxml", vxml.getName());
		assertEquals(ns, vxml.getNamespace());
		assertEquals("2.1", vxml.getAttributeValue("version"));
		// The language is read from xml:lang, in the XML namespace, not from a plain lang
		// attribute.
		assertEquals("en-US", vxml.getAttributeValue("lang", Namespace.XML_NAMESPACE));
		assertEquals("''", child(vxml, ns, "var", "name", "lanrenor_vxmlLog").getAttributeValue("expr"));
		assertEquals("'2'", child(vxml, ns, "var", "name", "lanrenor_busy").getAttributeValue("expr"));
		assertEquals("help", child(vxml, ns, "property", "name", "universals").getAttributeValue("value"));
		assertEquals("dtmf", child(vxml, ns, "property", "name", "inputmodes").getAttributeValue("value"));
		assertTrue(vxml.getChildText("script", ns).contains("function getElapsedTime(startTime)"));

		// Adding or removing any catch in the root document changes this total.
		assertEquals(18 + 1 + 3 + 3, vxml.getChildren("catch", ns).size());
		// The help catch is expected to rethrow the nomatch event.
		assertEquals("nomatch", child(vxml, ns, "catch", "event", "help").getChild("throw", ns).getAttributeValue("event"));
		assertSubmits(child(vxml, ns, "catch", "event", "error.badfetch"), ns,
			"lanrenor_vxmlLog", "lanrenor_action", "lanrenor_type", "lanrenor_message");
		assertSubmits(child(vxml, ns, "catch", "event", "connection.disconnect.hangup"), ns,
			"lanrenor_vxmlLog", "lanrenor_action", "lanrenor_busy", "lanrenor_type");
	}

	/**
	 * Returns the first match. When there is none, it throws an AssertionError that names the
	 * element and attribute sought.
	 */
	private static Element child(Element parent, Namespace ns, String name, String attribute, String value) {
		for (Object child : parent.getChildren(name, ns)) {
			if (value.equals(((Element) child).getAttributeValue(attribute))) {
				return (Element) child;
			}
		}
		throw new AssertionError("no <" + name + " " + attribute + "=\"" + value + "\">");
	}

	/**
	 * The namelist is split on single spaces and compared as a set, so order does not matter.
	 * Every given name must be present, and no other name may appear.
	 */
	private static void assertSubmits(Element catchElement, Namespace ns, String... names) {
		Element submit = catchElement.getChild("submit", ns);
		assertEquals("/CVP/Server", submit.getAttributeValue("next"));
		List<String> namelist = Arrays.asList(submit.getAttributeValue("namelist").split(" "));
		assertEquals(new HashSet<>(Arrays.asList(names)), new HashSet<>(namelist));
	}
}
