package com.lanrenor.server.rules;

import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * An operand of an XML decision: one value of the call, read each time the
 * decision is made. Each operand tag of the XML decision document has a
 * subclass, such as {@link UserInfoCondition} for &lt;user_info&gt;.
 */
public abstract class ConditionBase {

	/**
	 * Returns the value specified in the XML decision by this tag.
	 *
	 * @param api the API of the element making the decision.
	 * @return the value, or null if the call has no such value.
	 * @throws ElementException if the value cannot be read.
	 */
	public abstract String get(ElementAPI api) throws ElementException;
}
