package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;

import java.io.Serializable;

/**
 * The condition of a branch of a VIfGroup: one comparison of a variable with a
 * value, or several joined with AND.
 */
public class IfCondition implements Serializable {

	private static final long serialVersionUID = -5930551950734106312L;

	/** The left side of a comparison is a variable. */
	public static final int VARIABLE = 1;

	/** Comparison operators. */
	public static final int LESS_THAN = 0;
	/**
	 * Operator codes are 0, 2, 3 and 4; any other value, 1 included, makes getOperator throw.
	 */
	public static final int GREATER_THAN = 2;
	public static final int GREATER_THAN_OR_EQUAL = 3;
	public static final int EQUAL = 4;

	/** The ECMAScript expression built so far. */
	private final StringBuilder expression = new StringBuilder();

	/**
	 * Creates a condition comparing a variable with a text or expression value.
	 *
	 * @param var the variable
	 * @param varType VARIABLE
	 * @param operator LESS_THAN, GREATER_THAN, GREATER_THAN_OR_EQUAL or EQUAL
	 * @param value the value
	 * @param withQuotes true to compare with the value as a string literal
	 * @throws VException if the variable type or the operator is unknown
	 */
	public IfCondition(String var, int varType, int operator, String value, boolean withQuotes) throws VException {
		addANDCondition(var, varType, operator, value, withQuotes);
	}

	/**
	 * Creates a condition comparing a variable with a number.
	 *
	 * @param var the variable
	 * @param varType VARIABLE
	 * @param operator LESS_THAN, GREATER_THAN, GREATER_THAN_OR_EQUAL or EQUAL
	 * @param value the number
	 * @throws VException if the variable type or the operator is unknown
	 */
	public IfCondition(String var, int varType, int operator, int value) throws VException {
		// The number is never quoted: GREATER_THAN with 5 gives var > 5.
		addANDCondition(var, varType, operator, Integer.toString(value), false);
	}

	/**
	 * Adds a comparison with a text or expression value, joined with AND.
	 *
	 * @throws VException if the variable type or the operator is unknown
	 */
	public void addANDCondition(String var, int varType, int operator, String value, boolean withQuotes)
		throws VException {
		// Both checks throw before anything is appended, so a rejected comparison leaves the
		// expression unchanged.
		if (varType != VARIABLE) {
			throw new VException("Unknown variable type " + varType + " in an if condition.");
		}
		// With withQuotes the value is wrapped in single quotes as given, otherwise it is written
		// as an expression; for example ("x", VARIABLE, EQUAL, "yes", true) gives x == 'yes'.
		String comparison = var + ' ' + getOperator(operator) + ' ' + (withQuotes ? "'" + value + "'" : value);
		// The separator goes only between comparisons, so two calls give a < 3 && b == 'c'.
		if (expression.length() > 0) {
			expression.append(" && ");
		}
		expression.append(comparison);
	}

	/**
	 * Adds a comparison with a number, joined with AND.
	 *
	 * @throws VException if the variable type or the operator is unknown
	 */
	public void addANDCondition(String var, int varType, int operator, int value) throws VException {
		addANDCondition(var, varType, operator, Integer.toString(value), false);
	}

	private static String getOperator(int operator) throws VException {
		switch (operator) {
			case LESS_THAN:
				return "<";
			case GREATER_THAN:
				return ">";
			case GREATER_THAN_OR_EQUAL:
				return ">=";
			case EQUAL:
				return "==";
			default:
				throw new VException("Unknown operator " + operator + " in an if condition.");
		}
	}

	/**
	 * @return the condition as an ECMAScript expression
	 */
	String getExpression() {
		return expression.toString();
	}
}
