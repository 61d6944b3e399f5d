/*
 * Allows only a fixed set of key names through the AbstractCodecFilter check. A value matches when
 * it exactly equals one listed name; the comparison is case-sensitive.
 */
package com.lanrenor.core.serialization.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SerializationCodecFilter extends AbstractCodecFilter {
	/**
	 * Exact names accepted by doFilter; for example "mSessionMap" matches but "msessionmap" does
	 * not.
	 */
	private static List<String> ALLOWED_FILTER_LIST = new ArrayList<String>(
			Arrays.asList("mCurrentElement", "mLocalVarMap", "lanrenorTimeout", "mActionFlags", "mSessionMap",
					"mLoadedActionElementConfigs", "ControllerData", "mElementHistory", "isCallSlatedToEnd",
					"isInEndingState", "mElementLog", "mPublicMap", "mServiceAccountToParticipantIdMap"));

	public boolean doFilter(String keyName) {
		// Repeats the blank check so direct callers of doFilter also get false for null or blank
		// names.
		if (StringUtils.isBlank(keyName)) {
			return false;
		}
		return ALLOWED_FILTER_LIST.contains(keyName);
	}
}
