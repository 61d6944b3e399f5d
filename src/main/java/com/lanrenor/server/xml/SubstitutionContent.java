package com.lanrenor.server.xml;

import com.lanrenor.server.substitution.SessionDataSubstituteMethod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A configuration value as parsed by SubstitutionConfig: either plain text, or
 * a list of text parts and SubstituteMethod objects that are evaluated for the
 * call when the value is read.  It also carries the element data type and
 * the moment at which an element or session data value is created.
 */
public class SubstitutionContent implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** The value contains no substitution: it is wholeValue. */
	static final int NO_SUBSTITUTION = 1;

	/** The value mixes text and substitutions. */
	static final int MIXED = 2;

	/** The value is a single session data substitution, whose object is the value. */
	static final int SESSION_DATA_ONLY = 3;

	/** NO_SUBSTITUTION, MIXED or SESSION_DATA_ONLY. */
	int type;

	/** The value as it was written. */
	String wholeValue;

	/** The text parts (Strings) and substitutions (SubstituteMethods), in order; null without substitution. */
	ArrayList theParts;

	/** The unparsed value. */
	Object rawContent;

	/** The element data type: 0 string, 1 int, 2 float, 3 boolean. */
	int dataType = 0;

	/** ElementConfig.BEFORE_ENTERING_ELEMENT or ElementConfig.AFTER_EXITING_ELEMENT. */
	boolean whenToEvaluate = ElementConfig.BEFORE_ENTERING_ELEMENT;

	/**
	 * Creates a value without substitution.
	 *
	 * @param raw the value; may be null.
	 */
	public SubstitutionContent(String raw) {
		// theParts stays null, which clone relies on.
		type = NO_SUBSTITUTION;
		wholeValue = raw;
		rawContent = raw;
	}

	/**
	 * Creates a value with substitutions.
	 *
	 * @param parts the text parts and SubstituteMethod objects, in order.
	 * @param value the value as it was written.
	 */
	public SubstitutionContent(ArrayList parts, String value) {
		theParts = parts;
		wholeValue = value;
		rawContent = value;
		// A lone session data substitution makes the stored object itself the value, not its text.
		// An empty list counts as MIXED, and a null list throws a NullPointerException.
		if (parts.size() == 1 && parts.get(0) instanceof SessionDataSubstituteMethod) {
			type = SESSION_DATA_ONLY;
		} else {
			type = MIXED;
		}
	}

	/**
	 * Sets when the value is evaluated.
	 *
	 * @param when ElementConfig.BEFORE_ENTERING_ELEMENT or ElementConfig.AFTER_EXITING_ELEMENT.
	 */
	public void evaluate(boolean when) {
		whenToEvaluate = when;
	}

	/**
	 * Sets the element data type of the value.
	 *
	 * @param type 0 string, 1 int, 2 float or 3 boolean.
	 */
	public void setDataType(int type) {
		dataType = type;
	}

	/**
	 * Returns a copy with its own list of parts; the SubstituteMethod objects,
	 * which do not change once parsed, are shared.
	 */
	@Override
	public Object clone() {
		SubstitutionContent copy;
		try {
			// This class is Cloneable, so super.clone cannot fail here. It copies every field
			// shallowly, sharing theParts until it is replaced below.
			copy = (SubstitutionContent) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		if (theParts != null) {
			// A new list, so adding or removing parts in the copy leaves the original intact.
			copy.theParts = new ArrayList(theParts);
		}
		return copy;
	}

	/**
	 * Returns the value as it was written.
	 */
	@Override
	public String toString() {
		// Returns null for a value created from null.
		return wholeValue;
	}
}
