package com.lanrenor.core.util;

/**
 * Checks of conditions that the code relies on; a failed check is a bug and
 * throws an IllegalStateException.
 */
public class Assert {

	private Assert() {
	}

	public static void fail(String message) {
		// IllegalStateException is unchecked, so no caller needs a throws clause.
		throw new IllegalStateException(message);
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			fail(message);
		}
	}

	public static void assertNotNull(String message, Object object) {
		if (object == null) {
			fail(message);
		}
	}
}
