package com.lanrenor.server.session.user;

import java.util.Date;

/**
 * The base of the queries of the user management database. A constraint
 * that is not set matches everything: "%%%%%" for a text and
 * WILDCARD_INTEGER for a number.
 */
public abstract class Query {

	/** The value of a numeric constraint that matches every value. */
	public static final Integer WILDCARD_INTEGER = Integer.valueOf(-1);

	/**
	 * A range of time that a date of a record must fall in; an end that is
	 * null leaves the range open on that side.
	 */
	public static class TimeRange implements Cloneable {

		private Date startTime;
		private Date endTime;

		public TimeRange(Date startTime, Date endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public Date getStartTime() {
			return startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		@Override
		public Object clone() {
			// The new range holds the same start and end, either of which may be null.
			return new TimeRange(startTime, endTime);
		}
	}
}
