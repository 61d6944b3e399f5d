/*
 * VActionV21 acts as a prototype that PluginManager places in the VoiceXML 2.1 plug-in. Its create
 * overloads each return a new VActionV21 built by the constructor with the same parameters, and
 * each protected constructor passes its arguments straight to VAction. The only change to how
 * actions are written is in getSubmitElement, which takes the element VAction builds and drops its
 * namelist attribute when that is empty.
 */
package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;

import org.jdom.Element;

/**
 * The actions of the VoiceXML 2.1 plug-in. A submit without variables is written
 * without a namelist, so that the browser sends the form's input items, as
 * VoiceXML 2.1 prescribes.
 */
public class VActionV21 extends VAction
{
	private static final long serialVersionUID = -2942785616312071127L;

	/**
	 * The prototype instance that PluginManager hands to the plug-in; the actions of a page are
	 * made through its create methods, which take a preference.
	 */
	public VActionV21()
	{
	}

	protected VActionV21(VPreference preference) throws VException
	{
		super(preference);
	}

	protected VActionV21(VPreference preference, int type, String value) throws VException
	{
		super(preference, type, value);
	}

	protected VActionV21(VPreference preference, int type) throws VException
	{
		super(preference, type);
	}

	protected VActionV21(VPreference preference, int type, String name, String value, boolean withQuotes)
		throws VException
	{
		super(preference, type, name, value, withQuotes);
	}

	protected VActionV21(VPreference preference, int type, int event) throws VException
	{
		super(preference, type, event);
	}

	protected VActionV21(VPreference preference, String url, String arguments) throws VException
	{
		super(preference, url, arguments);
	}

	protected VActionV21(VPreference preference, String label, String expr, String content, boolean isValueTag)
		throws VException
	{
		super(preference, label, expr, content, isValueTag);
	}

	/**
	 * Each create overload pairs with one constructor, so every action built through this
	 * prototype keeps the submit handling below.
	 */
	@Override
	public VAction create(VPreference preference) throws VException
	{
		return new VActionV21(preference);
	}

	@Override
	public VAction create(VPreference preference, int type, String value) throws VException
	{
		return new VActionV21(preference, type, value);
	}

	@Override
	public VAction create(VPreference preference, int type) throws VException
	{
		return new VActionV21(preference, type);
	}

	@Override
	public VAction create(VPreference preference, int type, String name, String value, boolean withQuotes)
		throws VException
	{
		return new VActionV21(preference, type, name, value, withQuotes);
	}

	@Override
	public VAction create(VPreference preference, String url, String arguments) throws VException
	{
		return new VActionV21(preference, url, arguments);
	}

	@Override
	public VAction create(VPreference preference, int type, int event) throws VException
	{
		return new VActionV21(preference, type, event);
	}

	@Override
	public VAction create(VPreference preference, String label, String expr, String content, boolean isValueTag)
		throws VException
	{
		return new VActionV21(preference, label, expr, content, isValueTag);
	}

	/**
	 * Writes the submit; an empty namelist is left out.
	 */
	@Override
	protected Element getSubmitElement(String allArguments, ActionData data)
	{
		// VAction builds the submit element; this override only adjusts its namelist.
		Element submit = super.getSubmitElement(allArguments, data);
		// Only an empty value is removed; a namelist that names variables, such as the one the
		// nomatch handler submits with maxNoMatch and input_mode, is kept as VAction wrote it.
		if (submit.getAttributeValue("namelist").length() == 0)
		{
			submit.removeAttribute("namelist");
		}
		return submit;
	}
}
