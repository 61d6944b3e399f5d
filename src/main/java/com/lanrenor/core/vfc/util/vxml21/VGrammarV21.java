package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * A VoiceXML 2.1 grammar: each inline grammar is written as an SRGS XML
 * &lt;grammar&gt; holding one rule, each external grammar as a &lt;grammar src&gt;.
 * An inline item that sets a value carries the tag <code>$.slot="value";</code>.
 */
public class VGrammarV21 extends VGrammar {

	private static final long serialVersionUID = 2268001262436747049L;

	public VGrammarV21() {
		super();
	}

	protected VGrammarV21(VPreference preference) {
		super(preference);
	}

	protected VGrammarV21(VPreference preference, boolean inLink) {
		super(preference, inLink);
	}

	@Override
	public VGrammar create(VPreference preference) throws VException {
		return new VGrammarV21(preference);
	}

	@Override
	public VGrammar create(VPreference preference, boolean inLink) throws VException {
		return new VGrammarV21(preference, inLink);
	}

	/**
	 * Writes the speech grammar, then the DTMF grammar.
	 *
	 * @param parent the field or link element
	 * @throws VException if the parent is null or the ready-made DTMF rule is not well-formed
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		// The speech keyword list wins over the speech file. When neither is set, no speech
		// grammar is written.
		if (speechInputList != null) {
			parent.addContent(getInlineGrammar("voice", getXMLInlineSpeech()));
		} else if (speechFile != null) {
			parent.addContent(getExternalGrammar("voice", speechFile));
		}

		// Only the first DTMF source that is set gets written, in this order: ready-made element,
		// ready-made string, key list, file.
		if (inlineDtmfElement != null) {
			// A JDOM element can have only one parent, so a copy is added. The stored element
			// stays unattached, and the method can run again for another parent.
			parent.addContent(getInlineGrammar("dtmf", (Element) inlineDtmfElement.clone()));
		} else if (inlineDtmfString != null) {
			parent.addContent(getInlineGrammar("dtmf", parseRule(inlineDtmfString)));
		} else if (dtmfInputList != null) {
			// Links get untagged DTMF items. Fields get items tagged with their slot values.
			parent.addContent(getInlineGrammar("dtmf", inLink ? getXMLLinkDtmf() : getXMLInlineDtmf()));
		} else if (dtmfFile != null) {
			parent.addContent(getExternalGrammar("dtmf", dtmfFile));
		}
	}

	/**
	 * Wraps an inline rule into an SRGS grammar whose root is that rule.
	 */
	private Element getInlineGrammar(String mode, Element rule) {
		// The root attribute names the rule added below, so the rule must carry an id. getRule
		// always sets one.
		Element grammar = new Element("grammar").setAttribute("mode", mode).setAttribute("version", "1.0")
			.setAttribute("type", "application/srgs+xml").setAttribute("root", rule.getAttributeValue("id"));
		// xml:lang is set only on the speech grammar. Key presses have no language.
		if (language != null && "voice".equals(mode)) {
			grammar.setAttribute("lang", language, Namespace.XML_NAMESPACE);
		}
		setProprietaryAttributes(grammar);
		grammar.addContent(rule);
		return grammar;
	}

	private Element getExternalGrammar(String mode, String src) {
		Element grammar = new Element("grammar").setAttribute("mode", mode).setAttribute("src", src);
		setProprietaryAttributes(grammar);
		return grammar;
	}

	private static Element parseRule(String rule) throws VException {
		try {
			// The root must be detached from its parsed document before it can be added to the
			// grammar element.
			return (Element) new SAXBuilder().build(new StringReader(rule)).getRootElement().detach();
		} catch (JDOMException e) {
			throw new VException("The inline DTMF grammar is not well-formed: " + e.getMessage());
		} catch (IOException e) {
			throw new VException("The inline DTMF grammar could not be read: " + e.getMessage());
		}
	}

	/**
	 * Starts a rule with the given id (or the default id) and the grammar's scope.
	 */
	private Element getRule(String id, String defaultId) {
		// Any scope other than PRIVATE is written as public.
		return new Element("rule").setAttribute("id", (id == null) ? defaultId : id)
			.setAttribute("scope", (scope == PRIVATE) ? "private" : "public");
	}

	/**
	 * @return the inline speech rule: one item per keyword, tagged with the value it sets
	 */
	protected Element getXMLInlineSpeech() {
		Element oneOf = new Element("one-of");
		for (int i = 0; i < speechInputList.length; i++) {
			Element item = new Element("item").addContent(speechInputList[i].getKeyword());
			if (speechInputList[i].getKeywordWeight() != null) {
				item.setAttribute("weight", speechInputList[i].getKeywordWeight());
			}
			if (speechInputList[i].getLanguage() != null) {
				item.setAttribute("lang", speechInputList[i].getLanguage(), Namespace.XML_NAMESPACE);
			}
			if (speechInputList[i].getKeywordFieldValue() != null) {
				item.addContent(getTag(slotName, speechInputList[i].getKeywordFieldValue()));
			}
			oneOf.addContent(item);
		}
		return getRule(speechRuleId, "ROOTVOICE").addContent(oneOf);
	}

	/**
	 * @return the inline DTMF rule of a field: one item per key sequence, tagged with the value it sets
	 */
	protected Element getXMLInlineDtmf() {
		Element oneOf = new Element("one-of");
		for (int i = 0; i < dtmfInputList.length; i++) {
			Element item = new Element("item").addContent(getKeys(dtmfInputList[i].getDtmfSequence()));
			if (dtmfInputList[i].getSlotName() != null && dtmfInputList[i].getValue() != null) {
				item.addContent(getTag(dtmfInputList[i].getSlotName(), dtmfInputList[i].getValue()));
			}
			oneOf.addContent(item);
		}
		return getRule(dtmfRuleId, "ROOTDTMF").addContent(oneOf);
	}

	/**
	 * @return the inline DTMF rule of a link: one untagged item per key sequence
	 */
	protected Element getXMLLinkDtmf() {
		Element oneOf = new Element("one-of");
		for (int i = 0; i < dtmfInputList.length; i++) {
			oneOf.addContent(new Element("item").addContent(getKeys(dtmfInputList[i].getDtmfSequence())));
		}
		return getRule(dtmfRuleId, "LINKDTMF").addContent(oneOf);
	}

	private static Element getTag(String slot, String value) {
		// With slot "color" and value "red", the tag reads $.color="red";.
		return new Element("tag").addContent("$." + slot + "=\"" + value + "\";");
	}

	/**
	 * @return the keys of a sequence separated by spaces, e.g. "1 2 #"
	 */
	private static String getKeys(String sequence) {
		// Each key takes at most two characters: itself and a space. For example, "12#" gives "1 2
		// #", and an empty sequence gives "".
		StringBuilder keys = new StringBuilder(sequence.length() * 2);
		for (int i = 0; i < sequence.length(); i++) {
			if (i > 0) {
				keys.append(' ');
			}
			keys.append(sequence.charAt(i));
		}
		return keys.toString();
	}
}
