package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VIfGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * A &lt;field&gt; that collects input: its prompts by count, its grammar, its
 * catches and the actions of its &lt;filled&gt;.
 */
public class VBuiltInField extends VFormItem {

	private static final long serialVersionUID = 5219301981271766893L;

	/** The name of the field (its variable). */
	private final String name;

	/** The prompts by count. */
	private final TreeMap<Integer, VAudio> prompts = new TreeMap<Integer, VAudio>();

	/** The grammar, null for none. */
	private VGrammar grammar = null;

	/** The catches, in order. */
	private final ArrayList<VEvent> events = new ArrayList<VEvent>();

	private VBuiltInField(VPreference pref, String name) throws VException {
		super(pref);
		// The name becomes the field's variable and its name attribute, so it must not be empty.
		if (name == null || name.length() == 0) {
			throw new VException("The name of a field cannot be null or empty.");
		}
		this.name = name;
	}

	/**
	 * Creates a field.
	 *
	 * @param pref the preferences
	 * @param name the name of the field
	 * @throws VException if the preference is null or the name empty
	 */
	public static VBuiltInField getNew(VPreference pref, String name) throws VException {
		return new VBuiltInField(pref, name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets the prompt played when the field is visited for the given time.
	 *
	 * @param count the visit count from which the prompt is played
	 * @param audio the prompt, null for none
	 */
	public void setPromptCount(int count, VAudio audio) {
		if (audio == null) {
			// Passing null removes any prompt set for that count.
			prompts.remove(count);
		} else {
			prompts.put(count, audio);
		}
	}

	public void setGrammar(VGrammar grammar) {
		this.grammar = grammar;
	}

	/**
	 * Adds a catch to the field.
	 */
	public void add(VEvent event) {
		if (event != null) {
			events.add(event);
		}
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
		Element field = new Element("field").setAttribute("name", name);
		setProprietaryAttributes(field);
		// The TreeMap writes prompts in ascending count order, so counts 3 and 1 are written as
		// count="1", then count="3".
		for (Map.Entry<Integer, VAudio> prompt : prompts.entrySet()) {
			prompt.getValue().addVXML(field);
			// This relies on VAudio.addVXML appending exactly one prompt element at the end, which
			// is the one just written.
			List<?> written = field.getChildren("prompt");
			((Element) written.get(written.size() - 1)).setAttribute("count", prompt.getKey().toString());
		}
		if (grammar != null) {
			grammar.addVXML(field);
		}
		// Catches are written after the prompts and the grammar, and before the filled, in the
		// order they were added.
		for (VEvent event : events) {
			event.addVXML(field, allArguments);
		}
		addFilled(field, allArguments);
		return field;
	}
}
