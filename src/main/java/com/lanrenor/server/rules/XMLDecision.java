package com.lanrenor.server.rules;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.internal.InternalElement;

/**
 * The decision element of the call flow's XML decisions. Its exit state is
 * chosen by the {@link Rule} of the XML decision document named after the
 * element, which the server parsed and cached at start-up.
 */
public class XMLDecision extends DecisionElementBase implements LanrenorElement, InternalElement {

	private static final String ELEMENT_NAME = "XML_Decision";
	private static final String ELEMENT_DESCRIPTION = "Chooses an exit state with the rule of an XML decision document";
	private static final String DISPLAY_FOLDER_NAME = "Decision";

	private static final String NO_RULE_ERROR = "There is no XML decision rule for the decision element '";

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}

	public String getDisplayFolderName() {
		return DISPLAY_FOLDER_NAME;
	}

	public Setting[] getSettings() throws ElementException {
		// There are no settings or element data: the decision's behaviour comes wholly from the
		// cached rule.
		return new Setting[] {};
	}

	/**
	 * The exit states are those of the rule of each decision.
	 */
	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] {};
	}

	public ElementData[] getElementData() throws ElementException {
		return new ElementData[] {};
	}

	/**
	 * Evaluates the rule cached for this decision element.
	 *
	 * @param name the name of the decision element in the call flow.
	 * @param decisionData the data of the call.
	 * @return the exit state chosen by the rule.
	 * @throws ElementException if there is no rule or it cannot be evaluated.
	 */
	public String doDecision(String name, DecisionElementData decisionData) throws ElementException {
		// The configuration is reached through the call's controller data, so the rule cache is
		// read anew at each decision.
		LanrenorServerConfiguration serverConfig =
			LanrenorServerConfiguration.get(ControllerData.get(decisionData));
		// Rules are keyed by the current subflow and the element name, so decision elements with
		// the same name in different subflows can use different rules.
		Rule rule = serverConfig.getCachedRule(decisionData.getCurrentSubflow(), name);

		// No rule cached for the name is an error, not a default exit state; for an element X the
		// message ends with 'X'.
		if (rule == null) {
			throw new ElementException(NO_RULE_ERROR + name + "'.");
		}
		return rule.evaluate(decisionData);
	}
}
