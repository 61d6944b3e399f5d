package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;

import org.jdom.Element;

/**
 * A &lt;block&gt; of a form: prompts and actions run in the order added.
 */
public class VBlock extends VFormItem {

	private static final long serialVersionUID = -1267939424573963000L;

	/** The name of the block, null for none. */
	private final String name;

	private VBlock(VPreference pref, String name) throws VException {
		super(pref);
		this.name = name;
	}

	/**
	 * Creates a block without a name.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VBlock getNew(VPreference pref) throws VException {
		return new VBlock(pref, null);
	}

	/**
	 * Creates a block.
	 *
	 * @param pref the preferences
	 * @param name the name of the block, null for none
	 * @throws VException if the preference is null
	 */
	public static VBlock getNew(VPreference pref, String name) throws VException {
		return new VBlock(pref, name);
	}

	/**
	 * Adds a prompt.
	 */
	public void add(VAudio audio) {
		// A null prompt is ignored rather than stored.
		if (audio != null) {
			items.add(audio);
		}
	}

	@Override
	Element getXML(String allArguments) throws VException {
		Element block = new Element("block");
		if (name != null) {
			block.setAttribute("name", name);
		}
		setProprietaryAttributes(block);
		// A block runs its items directly, not inside a filled, so each of them is told the form's
		// submitted names.
		addItems(block, allArguments);
		return block;
	}
}
