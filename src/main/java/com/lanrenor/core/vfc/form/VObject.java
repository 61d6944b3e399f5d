package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;

import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * An &lt;object&gt; that runs a platform object (such as a call hand-off) with
 * its &lt;param&gt;s; its result is held in the variable of the object's name.
 */
public class VObject extends VRoot {

	private static final long serialVersionUID = -8846317963014957911L;

	/**
	 * One parameter of the object.
	 */
	private static class Param implements Serializable {

		private static final long serialVersionUID = 5599436413457961311L;

		String name;
		String value;
		boolean isExpression;
	}

	private final String name;
	private final String classid;

	/** The URI of the object's data, null for none. */
	private final String data;

	private final ArrayList<Param> params = new ArrayList<Param>();

	/** Whether the submits of the form also send the object's result. */
	private boolean outsideSubmit = true;

	private VObject(VPreference pref, String name, String classid, String data) throws VException {
		super(pref);
		// Both the name and the classid are required; data is optional and omitted when null.
		if (name == null || name.length() == 0 || classid == null || classid.length() == 0) {
			throw new VException("An object needs a name and a classid.");
		}
		this.name = name;
		this.classid = classid;
		this.data = data;
	}

	/**
	 * Creates an object.
	 *
	 * @param pref the preferences
	 * @param name the name of the object (the variable of its result)
	 * @param classid the URI of the object's implementation
	 * @param data the URI of the object's data, null for none
	 * @throws VException if an argument is missing
	 */
	public static VObject getNew(VPreference pref, String name, String classid, String data) throws VException {
		return new VObject(pref, name, classid, data);
	}

	/**
	 * Adds a parameter.
	 *
	 * @param name the parameter name
	 * @param value the value
	 * @param isExpression true when the value is an ECMAScript expression, false for a string
	 */
	public void addParam(String name, String value, boolean isExpression) {
		Param param = new Param();
		param.name = name;
		param.value = value;
		param.isExpression = isExpression;
		params.add(param);
	}

	/**
	 * Sets whether the submits of the form also send the object's result
	 * (true by default).
	 */
	public void setOutsideSubmit(boolean outsideSubmit) {
		this.outsideSubmit = outsideSubmit;
	}

	boolean isOutsideSubmit() {
		return outsideSubmit;
	}

	String getName() {
		return name;
	}

	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		Element object = new Element("object").setAttribute("name", name).setAttribute("classid", classid);
		if (data != null) {
			object.setAttribute("data", data);
		}
		// Proprietary attributes are set before the params are added.
		setProprietaryAttributes(object);
		for (Param param : params) {
			// Expression values are written as expr, which the browser evaluates, and other values
			// as value, a literal string.
			object.addContent(new Element("param").setAttribute("name", param.name)
				.setAttribute(param.isExpression ? "expr" : "value", param.value));
		}
		parent.addContent(object);
	}
}
