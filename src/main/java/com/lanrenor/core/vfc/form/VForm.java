package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.util.VEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.jdom.Element;

/**
 * A &lt;form&gt;: its variables, blocks, fields, subdialogs, objects and catches,
 * written in the order added. The variables marked as submitted, and the results
 * of the objects submitted from outside, are sent by every submit in the form.
 */
public class VForm extends VRoot {

	private static final long serialVersionUID = 3917246401683815294L;

	/**
	 * A form variable.
	 */
	private static class Variable implements Serializable {

		/**
		 * The expression is kept as written; string values are quoted when the variable is added.
		 */
		private static final long serialVersionUID = -2709569637934566312L;

		String name;
		String expr;
	}

	/** The id of the form, null for none. */
	private String name;

	/** The variables and items, in order. */
	private final ArrayList<Object> items = new ArrayList<Object>();

	/** The names of the variables sent by every submit in the form. */
	private final LinkedHashSet<String> submitted = new LinkedHashSet<String>();

	private VForm(VPreference pref, String name) throws VException {
		super(pref);
		this.name = name;
	}

	/**
	 * Creates a form without an id.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VForm getNew(VPreference pref) throws VException {
		return new VForm(pref, null);
	}

	/**
	 * Creates a form.
	 *
	 * @param pref the preferences
	 * @param name the id of the form
	 * @throws VException if the preference is null
	 */
	public static VForm getNew(VPreference pref, String name) throws VException {
		return new VForm(pref, name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * VoiceXML 2.1 browsers take form ids as given, so no unique form name
	 * format is used.
	 *
	 * @return null
	 */
	public String getUniqueFormNameFormat() {
		return null;
	}

	/**
	 * Declares a form variable whose value is an expression.
	 *
	 * @param name the variable name
	 * @param value the expression
	 * @throws VException if the name or the expression is empty
	 */
	public void add(String name, String value) throws VException {
		add(name, value, false, false);
	}

	/**
	 * Declares a form variable.
	 *
	 * @param name the variable name
	 * @param value the value
	 * @param withQuotes true when the value is a string literal, false for an expression
	 * @param submitted true to send the variable with every submit in the form
	 * @throws VException if the name is empty, or the expression empty
	 */
	public void add(String name, String value, boolean withQuotes, boolean submitted) throws VException {
		if (name == null || name.length() == 0) {
			throw new VException("The name of a variable cannot be null or empty.");
		}
		// A string literal may be empty or null; only an expression must have text.
		if (!withQuotes && (value == null || value.length() == 0)) {
			throw new VException("An empty expression cannot be assigned to the variable " + name + ".");
		}
		Variable variable = new Variable();
		variable.name = name;
		// For example, value abc with quotes becomes the expression 'abc', and null becomes ''.
		variable.expr = withQuotes ? "'" + ((value == null) ? "" : value) + "'" : value;
		items.add(variable);
		if (submitted) {
			// The set keeps each name once, in the order first marked.
			this.submitted.add(name);
		}
	}

	public void add(VBlock block) {
		items.add(block);
	}

	public void add(VBuiltInField field) {
		items.add(field);
	}

	public void add(VSubdialog subdialog) {
		items.add(subdialog);
	}

	public void add(VObject object) {
		items.add(object);
	}

	/**
	 * Adds a form-level catch.
	 */
	public void add(VEvent event) {
		// Catches are stored with the other items, so they are written in their place among the
		// items, not gathered at the end.
		items.add(event);
	}

	/**
	 * Writes the form.
	 *
	 * @param parent the document element
	 * @throws VException if the parent is null or an item cannot be written
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		// The names are gathered when the form is written, so objects added or changed after the
		// variables still count. For example, submitted "a" and "b" plus an outside-submit object
		// "c" give "a b c"; a duplicate name is sent once.
		LinkedHashSet<String> names = new LinkedHashSet<String>(submitted);
		for (Object item : items) {
			if (item instanceof VObject && ((VObject) item).isOutsideSubmit()) {
				names.add(((VObject) item).getName());
			}
		}
		// With no names, null tells the items to add nothing to their submits.
		String allArguments = names.isEmpty() ? null : String.join(" ", names);

		Element form = new Element("form");
		if (name != null) {
			form.setAttribute("id", name);
		}
		setProprietaryAttributes(form);
		for (Object item : items) {
			// Items are written in the order added, so a variable is declared before any item
			// added after it.
			if (item instanceof Variable) {
				Variable variable = (Variable) item;
				form.addContent(new Element("var").setAttribute("name", variable.name)
					.setAttribute("expr", variable.expr));
			} else if (item instanceof VEvent) {
				((VEvent) item).addVXML(form, allArguments);
			} else if (item instanceof VFormItem) {
				((VFormItem) item).addVXML(form, allArguments);
			} else {
				((VRoot) item).addVXML(form);
			}
		}
		parent.addContent(form);
	}
}
