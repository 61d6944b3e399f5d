/*
 * Describes one intent slot: raw and JSON values, a no-match count, the target element and
 * subflow, and scores. Equality and hashing use paramName alone, so two parameters with the same
 * name but different values compare equal.
 */
package com.lanrenor.server.contextManager;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class Parameter {

	private String paramName;
	private String paramValue;
	private String paramObject;
	private int noMatchCount;
	private String elementName;
	private String subFlowName;
	private Float confidence;
	private Float sentimentScore;

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Parameter)) {
			return false;
		}
		Parameter parameter = (Parameter) o;
		// Assumes both names are non-null; every other field is ignored.
		return parameter.paramName.equals(this.paramName);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + this.paramName.hashCode();
		return result;
	}
}
