// Stand-in for Cisco's message bus library (com.cisco.msg.util.Guid), which cannot be had here.
package com.cisco.msg.util;

import java.io.Serializable;

/**
 * A globally unique id, kept as its text.
 */
public final class Guid implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	private Guid(String value) {
		this.value = value;
	}

	/**
	 * @param value the id's text
	 * @return the id
	 * @throws IllegalArgumentException if the text is null or blank
	 */
	public static Guid createGuid(String value) {
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException("A Guid needs a value");
		}
		return new Guid(value.trim());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Guid && ((Guid) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
