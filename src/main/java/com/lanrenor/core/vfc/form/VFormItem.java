package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.util.VAction;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * A form item that runs actions: a block runs them itself, a field or a
 * subdialog in its &lt;filled&gt;. The submits among them also send the
 * variables that the form submits.
 */
abstract class VFormItem extends VRoot {

	private static final long serialVersionUID = 1922384131946017811L;

	/** The actions (and prompts or if groups) run by the item, in order. */
	protected final ArrayList<UsedInFilled> items = new ArrayList<UsedInFilled>();

	protected VFormItem(VPreference pref) throws VException {
		super(pref);
	}

	/**
	 * Adds an action run by the item.
	 */
	public void add(VAction action) {
		// A null action is ignored rather than stored.
		if (action != null) {
			items.add(action);
		}
	}

	@Override
	public void addVXML(Element parent) throws VException {
		// Written on its own, outside a form, the item adds no names to its submits.
		addVXML(parent, null);
	}

	/**
	 * Writes the item; its submits also send the given variables.
	 *
	 * @param parent the form element
	 * @param allArguments the names every submit sends, null for none
	 * @throws VException if the parent is null or a piece cannot be written
	 */
	void addVXML(Element parent, String allArguments) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		parent.addContent(getXML(allArguments));
	}

	/**
	 * @param allArguments the names every submit sends, null for none
	 * @return the item as VoiceXML
	 * @throws VException if a piece cannot be written
	 */
	abstract Element getXML(String allArguments) throws VException;

	/**
	 * Writes the items into an element, each also sending the given variables.
	 */
	void addItems(Element element, String allArguments) throws VException {
		// Every item must also be a VRoot, or the cast below throws a ClassCastException.
		for (UsedInFilled item : items) {
			// The names are given to the item before it is written, so its submits include them.
			if (allArguments != null) {
				item.addSubmitArguments(allArguments);
			}
			((VRoot) item).addVXML(element);
		}
	}

	/**
	 * Writes the items in a &lt;filled&gt; of the element, if there is any.
	 */
	void addFilled(Element element, String allArguments) throws VException {
		// An empty filled element is never written.
		if (!items.isEmpty()) {
			Element filled = new Element("filled");
			addItems(filled, allArguments);
			element.addContent(filled);
		}
	}
}
