/*
 * Checks a key name: null or blank input gives false without calling the subclass, and any other
 * value is judged by doFilter.
 */
package com.lanrenor.core.serialization.codec;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCodecFilter {
	public boolean match(String value) {
		if (StringUtils.isNotBlank(value)) {
			return doFilter(value);
		}
		return false;
	}
	public abstract boolean doFilter(String String);
}
