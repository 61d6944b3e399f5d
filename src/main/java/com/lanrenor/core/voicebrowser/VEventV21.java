/*
 * VEventV21 is the prototype catch that PluginManager places in the VoiceXML 2.1 plug-in: its two
 * create overloads return new VEventV21 objects built by the matching constructors, which pass
 * straight to VEvent, and nothing else is overridden.
 */
package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;

/**
 * The catches of the VoiceXML 2.1 plug-in, written as VEvent writes them.
 */
public class VEventV21 extends VEvent
{
	private static final long serialVersionUID = 5735019346152468170L;

	public VEventV21()
	{
	}

	protected VEventV21(VPreference preference, String name) throws VException
	{
		super(preference, name);
	}

	protected VEventV21(VPreference preference, int type) throws VException
	{
		super(preference, type);
	}

	@Override
	public VEvent create(VPreference preference, String name) throws VException
	{
		return new VEventV21(preference, name);
	}

	@Override
	public VEvent create(VPreference preference, int type) throws VException
	{
		return new VEventV21(preference, type);
	}
}
