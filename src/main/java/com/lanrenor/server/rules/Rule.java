package com.lanrenor.server.rules;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.substitution.CalendarFacade;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.substitution.SubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethodFactory;
import com.lanrenor.server.substitution.UserAPIFacade;
import com.lanrenor.server.voiceElement.ElementException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * The parsed &lt;rule&gt; of an XML decision document. A rule holds exit states,
 * each with comparisons joined by its conjugate ("and", the default, or
 * "or"). The rule picks the first exit state, in document order, whose
 * comparisons hold, and its default_exit_state when none does:
 * <pre>
 * &lt;rule name="..." default_exit_state="other"&gt;
 *     &lt;exit_state name="gold" conjugate="and"&gt;
 *         &lt;number operator="greater_equal"&gt;
 *             &lt;data&gt;&lt;session name="balance"/&gt;&lt;/data&gt;
 *             &lt;constant_number value="1000"/&gt;
 *         &lt;/number&gt;
 *     &lt;/exit_state&gt;
 * &lt;/rule&gt;
 * </pre>
 * A &lt;string&gt; or &lt;number&gt; comparison holds two operands, a &lt;boolean&gt;
 * one. The &lt;user_info&gt; operand is read by {@link UserInfoCondition}; the
 * other operands are the tags of the substitution language, read by their
 * substitute methods.
 */
public class Rule implements XMLDecisionConstants {

	private static final String ERROR_PART1 = "The XML decision rule '";
	private static final String ERROR_PART2 = "' ";

	/** The name of the rule. */
	private final String name;

	/** The exit state taken when no other one holds, null if none. */
	private final String defaultExitState;

	/** The exit states with their comparisons, in document order. */
	private final List<ExitStateTest> exitStates = new ArrayList<ExitStateTest>();

	/**
	 * Parses a &lt;rule&gt; element of an XML decision document.
	 *
	 * @param ruleElement the &lt;rule&gt; element.
	 * @throws ElementException if the rule is not valid.
	 */
	public Rule(Element ruleElement) throws ElementException {
		name = ruleElement.getAttributeValue(RULE_NAME_ATTRIBUTE);
		defaultExitState = ruleElement.getAttributeValue(RULE_DEFAULT_EXIT_STATE_ATTRIBUTE);

		// Only exit_state children are read and other children are ignored. A rule with no exit
		// state always takes its default.
		Iterator it = ruleElement.getChildren(EXIT_STATE_TAG).iterator();
		while (it.hasNext()) {
			exitStates.add(new ExitStateTest((Element) it.next()));
		}
	}

	/**
	 * Makes the decision for a call.
	 *
	 * @param api the API of the element making the decision.
	 * @return the name of the exit state taken.
	 * @throws ElementException if an operand cannot be read or compared, or
	 *         if no exit state holds and the rule has no default.
	 */
	public String evaluate(ElementAPI api) throws ElementException {
		Iterator<ExitStateTest> it = exitStates.iterator();
		while (it.hasNext()) {
			ExitStateTest exitState = it.next();
			if (exitState.holds(api)) {
				return exitState.exitStateName;
			}
		}
		// An empty default_exit_state counts as none. This is only detected when a call reaches
		// it, so such a rule still parses.
		if (defaultExitState == null || defaultExitState.isEmpty()) {
			throw error("has no exit state that holds and no default exit state.");
		}
		return defaultExitState;
	}

	private ElementException error(String message) {
		// For example, "The XML decision rule 'tier' has no comparison in the exit state 'gold'."
		return new ElementException(ERROR_PART1 + name + ERROR_PART2 + message);
	}

	/**
	 * An &lt;exit_state&gt; of the rule.
	 */
	private final class ExitStateTest {

		private final String exitStateName;
		private final boolean or;
		private final List<Comparison> comparisons = new ArrayList<Comparison>();

		private ExitStateTest(Element exitStateElement) throws ElementException {
			exitStateName = exitStateElement.getAttributeValue(EXIT_STATE_NAME_ATTRIBUTE);
			if (exitStateName == null || exitStateName.isEmpty()) {
				throw error("has an exit state without a name.");
			}

			String conjugate = exitStateElement.getAttributeValue(EXIT_STATE_CONJUGATE_ATTRIBUTE);
			// A missing conjugate means "and". The value must match exactly, so "AND" is rejected.
			if (conjugate == null || EXIT_STATE_CONJUGATE_ATTRIBUTE_AND.equals(conjugate)) {
				or = false;
			} else if (EXIT_STATE_CONJUGATE_ATTRIBUTE_OR.equals(conjugate)) {
				or = true;
			} else {
				throw error("has the conjugate \"" + conjugate + "\" in the exit state '" + exitStateName
						+ "'. Only '" + EXIT_STATE_CONJUGATE_ATTRIBUTE_AND + "' and '"
						+ EXIT_STATE_CONJUGATE_ATTRIBUTE_OR + "' are supported.");
			}

			// Every child element is taken as a comparison, so any other tag here makes the rule
			// invalid.
			Iterator it = exitStateElement.getChildren().iterator();
			while (it.hasNext()) {
				comparisons.add(new Comparison((Element) it.next(), exitStateName));
			}
			if (comparisons.isEmpty()) {
				throw error("has no comparison in the exit state '" + exitStateName + "'.");
			}
		}

		private boolean holds(ElementAPI api) throws ElementException {
			Iterator<Comparison> it = comparisons.iterator();
			while (it.hasNext()) {
				// Comparisons run in document order and stop at the first deciding result, so
				// later operands are not read and their read errors are not raised.
				boolean result = it.next().holds(api);
				if (or && result) {
					return true;
				}
				if (!or && !result) {
					return false;
				}
			}
			// Reached only when no comparison decided early: with "and" every comparison held,
			// giving true; with "or" none held, giving false. The constructor never leaves the
			// list empty.
			return !or;
		}
	}

	/**
	 * A &lt;string&gt;, &lt;number&gt; or &lt;boolean&gt; comparison of an exit state.
	 */
	private final class Comparison {

		private final String kind;
		private final String operator;
		private final String exitStateName;
		private final ConditionBase first;
		private final ConditionBase second;

		private Comparison(Element comparison, String exitStateName) throws ElementException {
			this.kind = comparison.getName();
			this.exitStateName = exitStateName;

			List operands = comparison.getChildren();
			int expected = BOOLEAN_EXPRESSION_TAG.equals(kind) ? 1 : 2;

			if (STRING_EXPRESSION_TAG.equals(kind)) {
				operator = comparison.getAttributeValue(STRING_CONDITION_OPERATOR_ATTRIBUTE);
				if (!STRING_OPERATOR_CONTAINS.equals(operator) && !STRING_OPERATOR_NOT_CONTAINS.equals(operator)
						&& !STRING_OPERATOR_STARTS_WITH.equals(operator) && !STRING_OPERATOR_NOT_STARTS_WITH.equals(operator)
						&& !STRING_OPERATOR_ENDS_WITH.equals(operator) && !STRING_OPERATOR_NOT_ENDS_WITH.equals(operator)
						&& !STRING_OPERATOR_EQUAL.equals(operator) && !STRING_OPERATOR_NOT_EQUAL.equals(operator)) {
					throw badAttribute(STRING_CONDITION_OPERATOR_ATTRIBUTE, operator);
				}
			} else if (NUMBER_EXPRESSION_TAG.equals(kind)) {
				operator = comparison.getAttributeValue(NUMBER_CONDITION_OPERATOR_ATTRIBUTE);
				if (!NUMBER_OPERATOR_EQUAL.equals(operator) && !NUMBER_OPERATOR_NOT_EQUAL.equals(operator)
						&& !NUMBER_OPERATOR_GREATER.equals(operator) && !NUMBER_OPERATOR_GREATER_EQUAL.equals(operator)
						&& !NUMBER_OPERATOR_LESS.equals(operator) && !NUMBER_OPERATOR_LESS_EQUAL.equals(operator)) {
					throw badAttribute(NUMBER_CONDITION_OPERATOR_ATTRIBUTE, operator);
				}
			} else if (BOOLEAN_EXPRESSION_TAG.equals(kind)) {
				String checkExistence = comparison.getAttributeValue(BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE);
				String value = comparison.getAttributeValue(BOOLEAN_CONDITION_VALUE_ATTRIBUTE);
				if (checkExistence != null) {
					if (!BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_YES.equals(checkExistence)
							&& !BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_NO.equals(checkExistence)) {
						throw badAttribute(BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE, checkExistence);
					}
					// The operator keeps the attribute and its value as "attribute=value", and
					// holds reads them back with startsWith and endsWith. When both attributes are
					// given, check_existence is used and value is not checked.
					operator = BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE + "=" + checkExistence;
				} else {
					if (!BOOLEAN_VALUE_ATTRIBUTE_TRUE.equals(value) && !BOOLEAN_VALUE_ATTRIBUTE_FALSE.equals(value)) {
						throw badAttribute(BOOLEAN_CONDITION_VALUE_ATTRIBUTE, value);
					}
					operator = BOOLEAN_CONDITION_VALUE_ATTRIBUTE + "=" + value;
				}
			} else {
				throw error("has the unknown comparison <" + kind + "> in the exit state '" + exitStateName
						+ "'. Only <" + STRING_EXPRESSION_TAG + ">, <" + NUMBER_EXPRESSION_TAG + "> and <"
						+ BOOLEAN_EXPRESSION_TAG + "> are supported.");
			}

			// The count is checked after the tag and operator, so an unknown tag or operator is
			// reported first. A boolean comparison must have exactly one operand.
			if (operands.size() != expected) {
				throw error("has a <" + kind + "> comparison with " + operands.size() + " operands in the exit state '"
						+ exitStateName + "'; it must have " + expected + ".");
			}
			first = createOperand((Element) operands.get(0));
			// second stays null for a boolean comparison; holds returns before it would read it.
			second = (expected == 2) ? createOperand((Element) operands.get(1)) : null;
		}

		private ElementException badAttribute(String attribute, String value) {
			return error("has a <" + kind + "> comparison in the exit state '" + exitStateName
					+ "' whose '" + attribute + "' attribute is not valid. The value given was \"" + value + "\".");
		}

		private boolean holds(ElementAPI api) throws ElementException {
			String value1 = first.get(api);

			if (BOOLEAN_EXPRESSION_TAG.equals(kind)) {
				if (operator.startsWith(BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE)) {
					boolean exists = (value1 != null);
					return operator.endsWith(BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_YES) ? exists : !exists;
				}
				// A missing value is neither true nor false, so both value tests fail.
				if (value1 == null) {
					return false;
				}
				boolean wanted = operator.endsWith(BOOLEAN_VALUE_ATTRIBUTE_TRUE);
				// Case and surrounding blanks are ignored, so " TRUE " matches a wanted true.
				return wanted ? BOOLEAN_VALUE_ATTRIBUTE_TRUE.equalsIgnoreCase(value1.trim())
						: BOOLEAN_VALUE_ATTRIBUTE_FALSE.equalsIgnoreCase(value1.trim());
			}

			String value2 = second.get(api);

			if (STRING_EXPRESSION_TAG.equals(kind)) {
				if (value1 == null || value2 == null) {
					// a missing value never contains, starts, ends with or equals anything
					return operator.startsWith("not_");
				}
				if (STRING_OPERATOR_CONTAINS.equals(operator)) {
					return value1.contains(value2);
				} else if (STRING_OPERATOR_NOT_CONTAINS.equals(operator)) {
					return !value1.contains(value2);
				} else if (STRING_OPERATOR_STARTS_WITH.equals(operator)) {
					return value1.startsWith(value2);
				} else if (STRING_OPERATOR_NOT_STARTS_WITH.equals(operator)) {
					return !value1.startsWith(value2);
				} else if (STRING_OPERATOR_ENDS_WITH.equals(operator)) {
					return value1.endsWith(value2);
				} else if (STRING_OPERATOR_NOT_ENDS_WITH.equals(operator)) {
					return !value1.endsWith(value2);
				} else if (STRING_OPERATOR_EQUAL.equals(operator)) {
					return value1.equals(value2);
				} else {
					return !value1.equals(value2);
				}
			}

			// Double.compare orders -0.0 below 0.0 and NaN above everything, so "-0" and "0" are
			// not equal, and "NaN" equals only itself. For example, "1000" against " 999.5 " gives
			// a positive result, so greater_equal holds.
			int comparison = Double.compare(toNumber(value1), toNumber(value2));
			if (NUMBER_OPERATOR_EQUAL.equals(operator)) {
				return comparison == 0;
			} else if (NUMBER_OPERATOR_NOT_EQUAL.equals(operator)) {
				return comparison != 0;
			} else if (NUMBER_OPERATOR_GREATER.equals(operator)) {
				return comparison > 0;
			} else if (NUMBER_OPERATOR_GREATER_EQUAL.equals(operator)) {
				return comparison >= 0;
			} else if (NUMBER_OPERATOR_LESS.equals(operator)) {
				return comparison < 0;
			} else {
				return comparison <= 0;
			}
		}

		/**
		 * Unlike a string comparison, a missing or unparsable value is an error, not a false
		 * result. The value is trimmed first, and forms such as "1e3" parse to 1000.
		 */
		private double toNumber(String value) throws ElementException {
			if (value != null) {
				try {
					return Double.parseDouble(value.trim());
				} catch (NumberFormatException nfe) {
					// reported below
				}
			}
			throw error("compares the value \"" + value + "\", which is not a number, in a <" + NUMBER_EXPRESSION_TAG
					+ "> comparison of the exit state '" + exitStateName + "'.");
		}
	}

	/**
	 * Creates the condition that reads an operand tag.
	 */
	private ConditionBase createOperand(Element operand) throws ElementException {
		if (USER_INFO_TAG.equals(operand.getName())) {
			return new UserInfoCondition(operand);
		}

		try {
			// The operand goes to the W3C DOM as text: JDOM's DOMOutputter reaches
			// the JDK's parser classes by reflection, which Java 17 refuses
			String text = new XMLOutputter().outputString((Element) operand);
			// The text is encoded as UTF-8 so that non-ASCII values in the operand come through
			// the parse unchanged.
			org.w3c.dom.Document domDocument = XmlAccessUtil.getDocument(
					new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			// The substitute method is built once, when the rule is parsed, and is reused for
			// every call.
			return new SubstitutionCondition(
					SubstituteMethodFactory.getSubstituteMethod(domDocument.getDocumentElement()));
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw error("has an operand <" + operand.getName() + "> that could not be read: " + e.getMessage());
		} catch (LanrenorException e) {
			throw error("has an operand <" + operand.getName() + "> that is not valid: " + e.getMessage());
		}
	}

	/**
	 * An operand read like the substitution tag of the same name.
	 */
	private static final class SubstitutionCondition extends ConditionBase {

		private final SubstituteMethod method;

		private SubstitutionCondition(SubstituteMethod method) {
			this.method = method;
		}

		@Override
		public String get(ElementAPI api) throws ElementException {
			// The facades are built for each call because they wrap the API of that call.
			SessionAPIFacade sessionFacade = new SessionAPIFacade(api);
			UserAPIFacade userFacade = null;
			// Without user management, an empty user facade is passed, and user tags are read from
			// it.
			if (api.userManagementExists()) {
				userFacade = new UserAPIFacade(api.getUserAPI(), api.getAni());
			} else {
				userFacade = new UserAPIFacade();
			}
			CalendarFacade calendarFacade = new CalendarFacade(sessionFacade, userFacade);

			Object value = null;
			try {
				value = method.invoke(sessionFacade, userFacade, calendarFacade);
			} catch (ElementException e) {
				throw e;
			} catch (LanrenorException e) {
				throw new ElementException(e);
			}
			// Whatever type the method returns, it is compared as text; number comparisons parse
			// that text again.
			return (value == null) ? null : value.toString();
		}
	}
}
