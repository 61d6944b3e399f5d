package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VIfGroup;

import org.jdom.Element;

/**
 * A &lt;subdialog&gt; that calls another dialog and runs the actions of its
 * &lt;filled&gt; when that dialog returns.
 */
public class VSubdialog extends VFormItem {

	private static final long serialVersionUID = 2838706150419185544L;

	/** The name of the subdialog (the variable holding what it returns). */
	private final String name;

	/** The attribute naming the dialog called: src, or srcexpr for an expression. */
	private final String srcAttribute;

	/** The URL, or the expression, of the dialog called. */
	private final String src;

	private VSubdialog(VPreference pref, String name, VAction srcAction) throws VException {
		super(pref);
		if (name == null || name.length() == 0) {
			throw new VException("The name of a subdialog cannot be null or empty.");
		}
		// The action count is checked first, so getType(0) is never called on an empty action.
		if (srcAction == null || srcAction.getNumActions() == 0
			|| (srcAction.getType(0) != VAction.URL && srcAction.getType(0) != VAction.URL_SCRIPT)) {
			throw new VException("The source of a subdialog must be a URL or URL_SCRIPT action.");
		}
		this.name = name;
		// A URL action is written as src and a URL_SCRIPT action as srcexpr, which the browser
		// evaluates.
		this.srcAttribute = (srcAction.getType(0) == VAction.URL) ? "src" : "srcexpr";
		this.src = srcAction.getAction(0);
	}

	/**
	 * Creates a subdialog.
	 *
	 * @param pref the preferences
	 * @param name the name of the subdialog
	 * @param srcAction a URL (or URL_SCRIPT) action naming the dialog called
	 * @throws VException if an argument is missing or the action is of another type
	 */
	public static VSubdialog getNew(VPreference pref, String name, VAction srcAction) throws VException {
		return new VSubdialog(pref, name, srcAction);
	}

	/**
	 * Adds an if group to the filled; actions are added with add(VAction).
	 */
	public void add(VIfGroup ifGroup) {
		if (ifGroup != null) {
			items.add(ifGroup);
		}
	}

	@Override
	Element getXML(String allArguments) throws VException {
		Element subdialog = new Element("subdialog").setAttribute("name", name).setAttribute(srcAttribute, src);
		setProprietaryAttributes(subdialog);
		// The filled holds the actions and if groups, and it is written only when there is at
		// least one.
		addFilled(subdialog, allArguments);
		return subdialog;
	}
}
