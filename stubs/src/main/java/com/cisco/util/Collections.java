// Stand-in for Cisco's utility library (com.cisco.util.Collections), which cannot be had here.
package com.cisco.util;

import java.util.List;

/**
 * Collection helpers.
 */
public final class Collections {

	private Collections() {
	}

	/**
	 * @return a list, backed by the given one, whose methods are synchronized on it
	 */
	public static <T> List<T> synchronizedList(List<T> list) {
		return java.util.Collections.synchronizedList(list);
	}
}
