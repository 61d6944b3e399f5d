package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.UsedInFilled;

import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * An &lt;if&gt; with its &lt;elseif&gt; and &lt;else&gt; branches; each branch
 * plays an optional audio and then runs an optional action.
 */
public class VIfGroup extends VRoot implements UsedInFilled {

	private static final long serialVersionUID = 8417466905287419766L;

	/**
	 * One branch: its condition (null for the else branch), audio and action.
	 */
	private static class Branch implements Serializable {

		private static final long serialVersionUID = -4326420271315577924L;

		IfCondition condition;
		VAudio audio;
		VAction action;
	}

	/** The branches, in order. */
	private final ArrayList<Branch> branches = new ArrayList<Branch>();

	private VIfGroup(VPreference pref) throws VException {
		super(pref);
	}

	/**
	 * Creates an empty if group.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VIfGroup getNew(VPreference pref) throws VException {
		return new VIfGroup(pref);
	}

	/**
	 * Adds a branch. The first branch is the &lt;if&gt;, the next ones
	 * &lt;elseif&gt;; a branch without condition is the &lt;else&gt; and must be the last.
	 *
	 * @param condition the condition, null for the else branch
	 * @param audio the audio played first, null for none
	 * @param action the action run next, null for none
	 * @throws VException if a branch follows the else branch
	 */
	public void add(IfCondition condition, VAudio audio, VAction action) throws VException {
		// Only the last branch is checked. That is enough because the check runs on every add, so
		// an else branch can only ever be the last one.
		if (!branches.isEmpty() && branches.get(branches.size() - 1).condition == null) {
			throw new VException("No branch can follow the else branch of an if group.");
		}
		Branch branch = new Branch();
		branch.condition = condition;
		branch.audio = audio;
		branch.action = action;
		branches.add(branch);
	}

	/**
	 * Adds a branch that only runs an action.
	 *
	 * @see #add(IfCondition, VAudio, VAction)
	 */
	public void add(IfCondition condition, VAction action) throws VException {
		add(condition, null, action);
	}

	@Override
	public void addSubmitArguments(String allArguments) {
		// Only actions take submit arguments. Branches without an action, and all audio, are
		// skipped.
		for (Branch branch : branches) {
			if (branch.action != null) {
				branch.action.addSubmitArguments(allArguments);
			}
		}
	}

	@Override
	public void setSubmitArguments(String allArguments) {
		for (Branch branch : branches) {
			if (branch.action != null) {
				branch.action.setSubmitArguments(allArguments);
			}
		}
	}

	/**
	 * Writes the branches as one &lt;if&gt; element; nothing when there is no branch.
	 *
	 * @param parent the element to add the if to
	 * @throws VException if the parent is null or a branch cannot be written
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		// With no branch, no if element is written at all rather than an empty one.
		if (branches.isEmpty()) {
			return;
		}
		Element ifElement = new Element("if");
		for (int i = 0; i < branches.size(); i++) {
			Branch branch = branches.get(i);
			String condition = (branch.condition == null) ? null : branch.condition.getExpression();
			if (i == 0) {
				// An if needs a cond, so a first branch without a condition is written as
				// cond="true". The check in add then allows no further branch after it.
				ifElement.setAttribute("cond", (condition == null) ? "true" : condition);
			} else if (condition == null) {
				// else and elseif are empty markers inside the if. The audio and action of the
				// branch follow them as siblings, and that placement is what separates the
				// branches.
				ifElement.addContent(new Element("else"));
			} else {
				ifElement.addContent(new Element("elseif").setAttribute("cond", condition));
			}
			if (branch.audio != null) {
				branch.audio.addVXML(ifElement);
			}
			if (branch.action != null) {
				branch.action.addVXML(ifElement);
			}
		}
		// Proprietary attributes go on the if element only, never on its elseif or else markers.
		setProprietaryAttributes(ifElement);
		parent.addContent(ifElement);
	}
}
