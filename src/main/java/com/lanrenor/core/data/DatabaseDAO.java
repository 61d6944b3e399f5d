package com.lanrenor.core.data;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions between Java values and the values of the JDBC calls.
 */
public class DatabaseDAO {

	private DatabaseDAO() {
	}

	/**
	 * Convert a date to an SQL timestamp.
	 * 
	 * @param date the date, or null.
	 * @return the timestamp of the same instant, or null for null.
	 */
	public static Timestamp toTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		// Keeps the same milliseconds since the epoch, so no sub-millisecond precision is added.
		return new Timestamp(date.getTime());
	}
}
