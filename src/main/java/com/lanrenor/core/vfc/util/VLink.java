package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;

import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * The &lt;link&gt;s of a document: each one throws an event when its grammar matches.
 */
public class VLink extends VRoot {

	private static final long serialVersionUID = -1790409315011359478L;

	/** The link throws an event. */
	public static final int EVENT = 3;

	/**
	 * One link: the event it throws and its grammar.
	 */
	private static class Link implements Serializable {

		private static final long serialVersionUID = -8211930460000367466L;

		String event;
		VGrammar grammar;
	}

	/** The links, in order. */
	private final ArrayList<Link> links = new ArrayList<Link>();

	private VLink(VPreference pref) throws VException {
		super(pref);
	}

	/**
	 * Creates the links with a first link.
	 *
	 * @param pref the preferences
	 * @param kind EVENT
	 * @param event the event thrown
	 * @param grammar the grammar of the link
	 * @throws VException if the preference is null or the link is invalid
	 */
	public static VLink getNew(VPreference pref, int kind, String event, VGrammar grammar) throws VException {
		// If the first link is invalid, getNew throws, so it never returns a VLink without links.
		VLink link = new VLink(pref);
		link.add(kind, event, grammar);
		return link;
	}

	/**
	 * Adds a link.
	 *
	 * @param kind EVENT
	 * @param event the event thrown
	 * @param grammar the grammar of the link
	 * @throws VException if the kind is unknown, or the event or grammar missing
	 */
	public void add(int kind, String event, VGrammar grammar) throws VException {
		// Any other kind is refused before anything is stored.
		if (kind != EVENT) {
			throw new VException("Unknown link kind " + kind + "; only EVENT (3) is allowed.");
		}
		// Checked before adding, so links never holds an entry without an event or a grammar. This
		// is why addVXML can call grammar.addVXML without a null check.
		if (event == null || event.length() == 0 || grammar == null) {
			throw new VException("A link needs an event and a grammar.");
		}
		Link link = new Link();
		link.event = event;
		link.grammar = grammar;
		links.add(link);
	}

	/**
	 * Writes one &lt;link event&gt; element with its grammars per link.
	 *
	 * @param parent the document element
	 * @throws VException if the parent is null or a grammar cannot be written
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		for (Link link : links) {
			// One link element is written per link, and each gets its own proprietary attributes.
			Element element = new Element("link").setAttribute("event", link.event);
			link.grammar.addVXML(element);
			setProprietaryAttributes(element);
			parent.addContent(element);
		}
	}
}
