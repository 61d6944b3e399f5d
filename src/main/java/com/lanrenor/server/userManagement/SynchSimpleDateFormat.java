package com.lanrenor.server.userManagement;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that many threads can share: formatting and parsing are
 * synchronized on the instance.
 */
public class SynchSimpleDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public SynchSimpleDateFormat(String pattern) {
		super(pattern);
	}

	/**
	 * DateFormat's single-argument format and parse delegate to these two overloads, so locking
	 * them also covers those common calls.
	 */
	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
