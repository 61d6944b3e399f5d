/*
 * Turns US English data values (numbers, characters, dates, elapsed times, clock times, weekdays,
 * and dollar or euro amounts) into ordered lists of audio file names for playback. Each public
 * localize method parses its string and breaks the value into spoken tokens such as "8", "billion"
 * or "oclock". Each token is mapped to a file name through a properties table that init loads into
 * a static field shared by all instances. Plain numbers, euro amounts and dollar amounts all feed
 * the toTrillion-to-toHundred chain, and plain numbers and euros also share parse. init must
 * succeed before any token can be found. A missing token or a number format error makes the public
 * method log the call id and return an empty list.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EN_US_Localizer extends BaseLocalizer {
	/**
	 * Group sizes for the toTrillion chain. The trillion value is a long because it exceeds the
	 * int range, while the others fit in int.
	 */
	static final long ONE_TRILLION = 1000000000000L;
	static final int ONE_BILLION = 1000000000;
	static final int ONE_MILLION = 1000000;
	static final int ONE_THOUSAND = 1000;
	static final int ONE_HUNDRED = 100;

	/**
	 * Token-to-file-name table, shared by every instance because it is static. Each successful
	 * init replaces it. It starts empty, so lookups made before init fail with
	 * IllegalArgumentException.
	 */
	private static Properties _atomMap = new Properties();
	private static final String ATOM_MAPFILE = "customAtomTable.properties";

	/**
	 * Maps month numbers 1 to 12 to token names. toMonth rejects any number not found here, such
	 * as 0 or 13.
	 */
	private static final Map<Integer, String>
		MonthMap = new HashMap<Integer, String>(12);
	static {
		MonthMap.put(1, "January");
		MonthMap.put(2, "February");
		MonthMap.put(3, "March");
		MonthMap.put(4, "April");
		MonthMap.put(5, "May");
		MonthMap.put(6, "June");
		MonthMap.put(7, "July");
		MonthMap.put(8, "August");
		MonthMap.put(9, "September");
		MonthMap.put(10, "October");
		MonthMap.put(11, "November");
		MonthMap.put(12, "December");
	}

	/**
	 * Day-of-week numbers run from 1 for Sunday to 7 for Saturday. localizeAudioDOW rejects any
	 * other number.
	 */
	private static final Map<Integer, String>
		DayOfWeekMap = new HashMap<Integer, String>(7);
	static {
		DayOfWeekMap.put(1, "Sunday");
		DayOfWeekMap.put(2, "Monday");
		DayOfWeekMap.put(3, "Tuesday");
		DayOfWeekMap.put(4, "Wednesday");
		DayOfWeekMap.put(5, "Thursday");
		DayOfWeekMap.put(6, "Friday");
		DayOfWeekMap.put(7, "Saturday");
	}

	/**
	 * Atom keys for currency units. The dollar keys carry a USD_ prefix while the cent and euro
	 * keys do not, so the properties table must use these exact spellings.
	 */
	private static final String singleDollarName = "USD_dollar";
	private static final String pluralDollarName = "USD_dollars";
	private static final String singleCentName = "cent";
	private static final String pluralCentName = "cents";
	private static final String EURO = "euro";
	/**
	 * Sentinel from getLeftLongCurrency meaning no whole-dollar part was written, as in ".75". The
	 * parsed whole part is read after the sign is stripped, so it cannot be negative or collide
	 * with this value.
	 */
	private static final long NO_VALUE = -1;

	/**
	 * Base initialization runs first, and its failure stops here. On a load error the table is
	 * reset to empty and false is returned, so later lookups fail and each localize method yields
	 * an empty list.
	 */
	public boolean init(String locale, CustomLogger logger, String configDirPath) {
		if (!super.init(locale, logger, configDirPath))
			return false;
		try {
			_atomMap = getProperties(ATOM_MAPFILE);
		} catch (IOException e) {
			logger.log(CustomLogger.Level.ALERT, _loggingName
					+ "Error initializing " + this.getClass().getName()
					+ " Exception:" + e);
			/* Init the atom map to the empty set */
			_atomMap = new Properties();
			return false;
		}
		return true;
	}

	/**
	 * Reads configDirPath/customgrammar/fileName. A missing or unreadable file is logged and
	 * reported as IOException, which the catch logs a second time before rethrowing. The stream is
	 * closed in finally, and close failures are ignored.
	 */
	private synchronized Properties getProperties(String fileName)
			throws IOException {
		// Read in the properties file from its normal location
		FileInputStream inFileStream = null;
		try {
			File inputFile = new File(_configDirPath + File.separator
					+ "customgrammar" + File.separator + fileName);
			if ((inputFile == null) || !inputFile.exists()
					|| !inputFile.canRead()) {
				_logger.log(CustomLogger.Level.ALERT, _loggingName
						+ "File missing or unreadable: " + fileName);
				throw new IOException("File: " + inputFile.getName()
						+ " does not exist or cannot be read");
			}
			inFileStream = new FileInputStream(inputFile);
			Properties props = new Properties();
			props.load(inFileStream);
			return props;
		} catch (IOException e) {
			_logger.log(CustomLogger.Level.ALERT, _loggingName
					+ "Properties file missing or unreadable: " + fileName);
			throw e;
		} finally {
			if (inFileStream != null) {
				try {
					inFileStream.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Parses the value once as a double to detect zero and reject non-numeric text;
	 * NumberFormatException is an IllegalArgumentException, so it lands in the catch. The original
	 * string is then used so digits are spoken as written.
	 */
	public List<String> localizeAudioNumber(String callid, String numberData) {

		List<String> listFileNames = new LinkedList<String>();
		try {
			// capture decimal point if it exists
			double inputDouble;
			int iPoint = 0;
			inputDouble = Double.parseDouble(numberData);
			iPoint = numberData.indexOf(".");
			// Both signed zeros are caught here, so "-0.00" is spoken without "minus". Fraction
			// digits are still read, so "0.05" gives 0, point, 0, 5.
			if ((Double.compare(inputDouble, 0.0) == 0)
					|| (Double.compare(inputDouble, -0.0) == 0)) {
				listFileNames.add(getAudioFileName("0"));

				// Say fraction for all zeros
				if (iPoint >= 0 && iPoint < numberData.length() - 1) {
					// The bounds check above skips a trailing point, so "0." yields just 0.
					String rightStr = numberData.substring(iPoint + 1, numberData.length());
					afterDecimal(rightStr, listFileNames);
				}
				return listFileNames;
			}
			
			// Example "-1234.5" gives negative, left 1234 and right "5", spoken as minus, 1,
			// thousand, 2, hundred, 34, point, 5.
			ParsedNumberResult pnr = parse(inputDouble, numberData);
			if (pnr.isNegative()) {
				listFileNames.add(getAudioFileName("minus"));
			}
			toGroups(pnr.getLeftLong(), pnr.getRightStr(), listFileNames);
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for number: "
					+ numberData);
			// Clearing discards tokens added before the failure, so callers get either a complete
			// list or an empty one.
			listFileNames.clear();
		}
		return listFileNames;
	}

	/**
	 * Every token goes through this lookup. A key missing from the table is logged and thrown,
	 * which aborts the whole value in the public method that catches it.
	 */
	private String getAudioFileName(String inputToken)
			throws IllegalArgumentException {
		String str = (String) _atomMap.getProperty(inputToken);
		if (str == null) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName
					+ "Cannot find grammar atom for: " + inputToken);
			throw new IllegalArgumentException("The token for atom '"
					+ inputToken + "' cannot be found");
		}
		return str;
	}

	/**
	 * Speaks "point" and then each character on its own, at most six. "3.1415926" has right part
	 * "1415926" and yields point, 1, 4, 1, 5, 9, 2.
	 */
	private void afterDecimal(String right,
			List<String> listFileNames) {
		int digitlength = right.length();

		listFileNames.add(getAudioFileName("point"));
		if (digitlength > 6) {
			digitlength = 6;
		}
		for (int i = 0; i < digitlength; i++) {
			char ch = right.charAt(i);
			listFileNames.add(getAudioFileName(String.valueOf(ch)));
		}
	}
	
	/**
	 * The sign comes from a leading minus on the string. For values below 1 the whole part is
	 * taken as 0 and everything after the point is the fraction, so "-0.5" gives negative, left 0,
	 * right "5".
	 */
	private ParsedNumberResult parse(double inputDouble, String dataStr) {
		ParsedNumberResult pn = new ParsedNumberResult();
		int iPoint = dataStr.indexOf(".");
		
		if (dataStr.startsWith("-")) {
			pn.setNegative(true);
			pn.setAbsDouble(inputDouble * -1.0);
		} else {
			pn.setAbsDouble(inputDouble);
		}
		if (pn.getAbsDouble() < 1) {
			pn.setLeftLong(0);
			pn.setRightStr(dataStr.substring(iPoint + 1, dataStr.length()));
		} else {
			// Position of the start of the big number e.g. 8001234567.999 (includes
			// minus)
			int iLeftStart = pn._isNeg ? 1 : 0;
			// Position of the end of the big number
			int iLeftEnd = iPoint == -1 ? dataStr.length() : iPoint;
			// Digits between the sign and the point are parsed as a long, so "8001234567.999"
			// gives left 8001234567 and right "999". A whole part beyond the long range throws
			// NumberFormatException.
			pn.setLeftLong(Long.parseLong(dataStr.substring(iLeftStart, iLeftEnd)));

			// A missing or trailing point leaves the fraction empty, so "12." and "12" both give
			// right "".
			if ((iPoint != -1) && iPoint != dataStr.length() - 1)
				pn.setRightStr(dataStr.substring(iPoint + 1, dataStr.length()));
			else {
				pn.setRightStr("");
			}
		}
		return pn;
	}
	
	/**
	 * A zero whole part is spoken as 0 because toTrillion would add nothing for it. Fraction
	 * digits follow in both branches, but only when present.
	 */
	private void toGroups(long lleft, String rightStr,
			List<String> listFileNames) {
		if (lleft == 0) {
			listFileNames
					.add(getAudioFileName("0"));
			if (rightStr.length() > 0) {
				afterDecimal(rightStr, listFileNames);
			}
		} else {
			toTrillion(lleft, listFileNames);
			if (rightStr.length() > 0) {
				afterDecimal(rightStr, listFileNames);
			}
		}
	}
	
	/*
	 * Class to represent input number strings After parsing, the class contains
	 * the absolute value of the double, the long value left of the decimal point,
	 * the string right of the decimal point and a sign indicator
	 */
	static class ParsedNumberResult {
		/**
		 * Defaults describe a positive value with no whole part and an empty fraction. parse
		 * overwrites the fields it needs and sets the sign only for a leading minus.
		 */
		private boolean _isNeg = false;
		private double _absDouble = 0.0;
		private long _lleft = 0;
		private String _rightStr = "";

		void setNegative(boolean t) {
			_isNeg = t;
		}

		boolean isNegative() {
			return _isNeg;
		}

		void setAbsDouble(double d) {
			_absDouble = d;
		}

		double getAbsDouble() {
			return _absDouble;
		}

		void setLeftLong(long l) {
			_lleft = l;
		}

		long getLeftLong() {
			return _lleft;
		}

		void setRightStr(String s) {
			_rightStr = s;
		}

		String getRightStr() {
			return _rightStr;
		}
	};

    /**
     * Splits off whole trillions, speaks their count through toHundred, and passes the remainder
     * down toBillion, toMillion, toThousand and toHundred, each handling one three-digit group.
     * Example 8001234567 has no trillions and becomes 8, billion, 1, million, 2, hundred, 34,
     * thousand, 5, hundred, 67.
     */
    private void toTrillion(long lleft,
                            List<String> listFileNames)
	{
		int trillion = (int)(lleft / ((long)ONE_TRILLION));
		if (trillion < 1) {
			toBillion(lleft, listFileNames);
		} else {
			toHundred(trillion, listFileNames);
			listFileNames.add(getAudioFileName("trillion"));
			long rest = lleft - (((long)trillion) * ((long)ONE_TRILLION));
			toBillion(rest, listFileNames);
		}
	}

	private void toBillion(long lleft,
			List<String> listFileNames)
    {
		int billion = (int)(lleft / ((long)ONE_BILLION));
		if (billion < 1) {
			// Below one billion the value fits in int, so the narrowing cast keeps it whole.
			toMillion((int)lleft, listFileNames);
		} else {
			toHundred(billion, listFileNames);
			listFileNames.add(getAudioFileName("billion"));
			// The remainder is under one billion, so it also fits in int.
			int rest = (int)(lleft - (((long)billion) * ((long)ONE_BILLION)));
			toMillion(rest, listFileNames);
		}
	}

	private void toMillion(int left,
			List<String> listFileNames) {
		int million = left / ONE_MILLION;
		if (million < 1) {
			toThousand(left, listFileNames);
		} else {
			toHundred(million, listFileNames);
			listFileNames.add(getAudioFileName("million"));
			int rest = left - (million * ONE_MILLION);
			toThousand(rest, listFileNames);
		}
	}

	private void toThousand(int left,
			List<String> listFileNames)
			throws IllegalArgumentException {
		int thousand = left / ONE_THOUSAND;
		if (thousand < 1) {
			toHundred(left, listFileNames);
		} else {
			toHundred(thousand, listFileNames);
			listFileNames.add(getAudioFileName("thousand"));

			int rest = left- (thousand*ONE_THOUSAND);
			toHundred(rest, listFileNames);
		}
	}

	/**
	 * Numbers 1 to 99 are each looked up as a single token. Hundreds add the digit and "hundred",
	 * so 305 gives 3, hundred, 5. Zero adds nothing, which keeps an empty group such as the
	 * thousands in 2000005 silent.
	 */
	private void toHundred(int left,
			List<String> listFileNames) {
		int hundred = left / ONE_HUNDRED;
		int leftdigit = 0;

		if (hundred < 1) {
			if (left != 0)
				listFileNames.add(getAudioFileName(Integer
						.toString(left)));
		} else {
			leftdigit = left % ONE_HUNDRED;

			listFileNames.add(getAudioFileName(Integer
					.toString(hundred)));
			listFileNames.add(getAudioFileName("hundred"));
			if (leftdigit != 0)
				listFileNames.add(getAudioFileName(Integer
						.toString(leftdigit)));
		}
	}

	// accepts input of alphabets, digits and special characters
	public List<String> localizeAudioChar(String callid,
			String charData) {
		List<String> listFileNames = new LinkedList<String>();
		try {
			int dataLen = charData.length();
			for (int i = 0; i < dataLen; i++) {
				// Each character is looked up by its UTF-16 code as a decimal number plus "char".
				// "A1" uses keys "65char" and "49char", and an empty string yields an empty list.
				int charValue = (int) charData.charAt(i);
				listFileNames.add(getAudioFileName(charValue + "char"));
			}
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for chars: "
					+ charData);
			listFileNames.clear();
		}
		return listFileNames;
	}

	// the format of the date is YYYYMMDD
	public List<String> localizeAudioDate(String callid,
			String dateData) {
		List<String> listFileNames = new LinkedList<String>();		
		try {
			int month = 0, day = 0, yr1 = 0, yr2 = 0, year = 0;
			String yr2Str = "";

			// Characters beyond the eighth are ignored. The year is split into the leading pair
			// yr1 and the trailing pair yr2, and yr2Str keeps the raw text so toYear can see a
			// leading zero. Non-digit text throws NumberFormatException, which the catch handles.
			if (dateData.length() < 8)
				throw new IllegalArgumentException("Invalid date string: " + dateData);
			yr1 = Integer.parseInt(dateData.substring(0, 2));
			yr2 = Integer.parseInt(dateData.substring(2, 4));
			yr2Str = dateData.substring(2, 4);
			month = Integer.parseInt(dateData.substring(4, 6));
			day = Integer.parseInt(dateData.substring(6, 8));
			year = Integer.parseInt(dateData.substring(0, 4));

			generateTokensDate(month, day, yr1, yr2, year, yr2Str, listFileNames);
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for date: "
					+ dateData);
			listFileNames.clear();
		}
		return listFileNames;
	}

	/**
	 * Month, day and year are spoken in that order. An unknown month throws before any later token
	 * is added.
	 */
	private void generateTokensDate(int month, int day, int yr1, int yr2,
			int fullYear, String yr2Str, List<String> listFileNames)
			throws IllegalArgumentException {
		toMonth(month, listFileNames);
		toDay(month, day, listFileNames);
		toYear(yr1, yr2, yr2Str, listFileNames);
	}

	private void toMonth(int month, List<String> listFileNames)
			throws IllegalArgumentException {
		String monthStr = MonthMap.get(month);
		if (monthStr == null)
			throw new IllegalArgumentException("Invalid month integer: " + month);
		listFileNames.add(getAudioFileName(monthStr));
	}

	/**
	 * The day number plus "ord" forms the ordinal key, so day 3 uses "3ord". No range check is
	 * made, so an unsupported day fails only at the lookup.
	 */
	private void toDay(int month, int day, List<String> listFileNames)
			throws IllegalArgumentException {
		String dayStr = day + "ord";
		listFileNames.add(getAudioFileName(dayStr));
	}

	/**
	 * When yr1 is divisible by 10, only its first digit and "thousand" are spoken, so yr1 20 with
	 * yr2 05 gives 2, thousand, 5, and yr2 00 gives just 2, thousand. Otherwise yr1 is spoken
	 * whole, and "hundred" follows when yr2 is 0. In that branch a leading zero in yr2 adds "oh",
	 * so yr1 19 with yr2 05 gives 19, oh, 5.
	 */
	private void toYear(int yr1, int yr2, String yr2Str,
			List<String> listFileNames)
			throws IllegalArgumentException {
		int useVal = 0;
		boolean bYr1ModZero = false;
		if ((yr1 % 10) == 0) {
			useVal = Integer.parseInt(Integer.toString(yr1).substring(0, 1));
			listFileNames.add(getAudioFileName(Integer.toString(useVal)));
			listFileNames.add(getAudioFileName("thousand"));
			bYr1ModZero = true;
		} else {
			listFileNames.add(getAudioFileName(Integer.toString(yr1)));
			if (yr2 == 0) {
				listFileNames.add(getAudioFileName("hundred"));
			}
		}
		if (yr2 != 0) {
			if ("0".equals(yr2Str.substring(0, 1)) && !bYr1ModZero) {
				listFileNames.add(getAudioFileName("oh"));
			}
			listFileNames.add(getAudioFileName(Integer.toString(yr2)));
		}
	}

	// the format of t is HHMM , HHMMSS
	public List<String> localizeAudioElapsedTime(
			String callid, String eTimeData, TimeFormat tf) {
		List<String> listFileNames = new LinkedList<String>();		
		try {
			int hour = 0, minutes = 0, seconds = 0;
			// A four-digit HHMMSS value gets zero seconds appended, so "0130" is read like
			// "013000".
			if (tf == TimeFormat.HHMMSS && eTimeData.length() == 4) {
				eTimeData = eTimeData + "00";
			}

			hour = Integer.parseInt(eTimeData.substring(0, 2));
			minutes = Integer.parseInt(eTimeData.substring(2, 4));
			if (tf == TimeFormat.HHMMSS)
				seconds = Integer.parseInt(eTimeData.substring(4, 6));
			generateTokensElapsedTime(eTimeData, tf, hour, minutes, seconds,
					listFileNames);
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for time: "
					+ eTimeData + " format: " + tf);
			listFileNames.clear();
		}
		return listFileNames;
	}

	private void generateTokensElapsedTime(String dataStr,
			TimeFormat tf, int hour, int minutes, int seconds,
			List<String> listFileNames)
			throws IllegalArgumentException {

		// An all-zero time is spoken as 0 followed by "minutes" for HHMM and "seconds" for any
		// other format. An hour of 1 uses the singular "hour"; other nonzero hours go through
		// toHundred and "hours".
		if ((hour == 0) && (minutes == 0) && (seconds == 0)) { 
			listFileNames.add(getAudioFileName("0"));
			if (tf == TimeFormat.HHMM) {
				listFileNames.add(getAudioFileName("minutes"));
			} else {
				listFileNames.add(getAudioFileName("seconds"));
			}
			return;
		} else if (hour == 1) {
			listFileNames.add(getAudioFileName("1"));
			listFileNames.add(getAudioFileName("hour"));
		} else if (hour != 0) {
			toHundred(hour, listFileNames);
			listFileNames.add(getAudioFileName("hours"));
		}

		// When hours were spoken but minutes are 0, "0 minutes" is still said. With hours also 0,
		// the minutes part stays silent.
		if (minutes == 1) {
			listFileNames.add(getAudioFileName("1"));
			listFileNames.add(getAudioFileName("minute"));
		} else if (minutes != 0) {
			toHundred(minutes, listFileNames);
			listFileNames.add(getAudioFileName("minutes"));
		}
		else if (hour != 0)
		{		
			listFileNames.add(getAudioFileName("0"));
			listFileNames.add(getAudioFileName("minutes"));
		}

		// Seconds in HHMMSS are always spoken, including "0 seconds", so "013000" gives 1, hour,
		// 30, minutes, 0, seconds.
		if (tf == TimeFormat.HHMMSS) {
			if (seconds == 1) {
				listFileNames.add(getAudioFileName("1"));
				listFileNames.add(getAudioFileName("second"));
			} else {
				if (seconds != 0)
					toHundred(seconds, listFileNames);
				else {
					listFileNames.add(getAudioFileName("0"));
				}
				listFileNames.add(getAudioFileName("seconds"));
			}
		}
	}

	// tf is one of HHMM, HHMMSS or HHMMAP
	public List<String> localizeAudioTOD(
			String callid, String todData, TimeFormat tf) {
		List<String> listFileNames = new LinkedList<String>();		
		try {
			int hour = 0, minutes = 0, seconds = 0;

			if (tf == TimeFormat.HHMMSS && todData.length() == 4) {
				todData = todData + "00";
			}

			hour = Integer.parseInt(todData.substring(0, 2));
			minutes = Integer.parseInt(todData.substring(2, 4));
			if (tf == TimeFormat.HHMMSS)
				seconds = Integer.parseInt(todData.substring(4, 6));

			// Hours 0 to 11 and 24 count as am, all others as pm. The label is fixed before the
			// hour is converted below.
			String ap = "pm";
			if ((-1 < hour) && (hour < 12) || (hour == 24)) {
				ap = "am";
			}
		
			// For HHMMAP, hours 0 and 24 become 12 and hours 13 to 23 drop by 12, so "1530" gives
			// 3, 30, pm. Other formats map 24 to 0 and also drop hours above 12, so they speak a
			// 12-hour value without the am or pm token.
			if (tf == TimeFormat.HHMMAP) {
				if (hour == 0 || hour == 24) {
					hour = 12;
				} 			
				else if (hour > 12 && hour < 24) {
					hour = hour - 12;
				}
			} 
			else {
				if (hour == 24) {
					hour = 0;
				}
				else if (hour > 12) {
					hour = hour - 12;
				}
			}
			generateTokensTOD(todData, tf, hour, minutes, seconds, ap, listFileNames);
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for TOD: " + todData
					+ " format: " + tf);
			listFileNames.clear();
		}
		return listFileNames;
	}

	/**
	 * The hour is always spoken first. Minutes of 0 add "oclock", except in HHMMSS with nonzero
	 * seconds. Minutes 1 to 9 add "oh" before the digit, so "0005" as HHMMAP gives 12, oh, 5, am.
	 */
	private void generateTokensTOD(String dataStr, TimeFormat tf,
			int hour, int minutes, int seconds, String ap,
			List<String> listFileNames) throws IllegalArgumentException {
		listFileNames.add(getAudioFileName(Integer.toString(hour)));
		if (minutes == 0) {
			if (tf == TimeFormat.HHMM || tf == TimeFormat.HHMMAP) {
				listFileNames.add(getAudioFileName("oclock"));
			} else if (seconds == 0) {
				listFileNames.add(getAudioFileName("oclock"));
			}
		} else if (minutes < 10) {
			listFileNames.add(getAudioFileName("oh"));
            listFileNames.add(getAudioFileName(Integer.toString(minutes)));
		} else {
			listFileNames.add(getAudioFileName(Integer.toString(minutes)));
		}

		// HHMMSS adds "and" and the seconds count even when it is 0, with "second" only for
		// exactly 1. So "090000" gives 9, oclock, and, 0, seconds.
		if (tf == TimeFormat.HHMMSS) {
			listFileNames.add(getAudioFileName("and"));
			listFileNames.add(getAudioFileName(Integer.toString(seconds)));
			if (seconds == 1) {
				listFileNames.add(getAudioFileName("second"));
			} else {
				listFileNames.add(getAudioFileName("seconds"));
			}
		}

		if (tf == TimeFormat.HHMMAP) {
			listFileNames.add(getAudioFileName(ap));
		}
	}

	// tf is one of HHMM or HHMMSS
	public List<String> localizeAudio24TOD(
			String callid, String todData, TimeFormat tf) {
		List<String> listFileNames = new LinkedList<String>();		
		try {
			int hour = 0, minutes = 0, seconds = 0;
			if (tf == TimeFormat.HHMMSS && todData.length() == 4) {
				todData = todData + "00";
			}

			hour = Integer.parseInt(todData.substring(0, 2));
			minutes = Integer.parseInt(todData.substring(2, 4));
			if (tf == TimeFormat.HHMMSS)
				seconds = Integer.parseInt(todData.substring(4, 6));

			generateTokens24TOD(todData, tf, hour, minutes, seconds,
					listFileNames);
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for 24TOD: "
					+ todData + " format: " + tf);
			listFileNames.clear();
		}
		return listFileNames;
	}

	/**
	 * Whole hours below 10 get a leading "oh", and whole hours end with "hundred hours", so "0900"
	 * gives oh, 9, hundred, hours. Midnight "0000" skips the hour number and gives oh, hundred,
	 * hours. With nonzero minutes no leading "oh" is added, so "0905" gives 9, oh, 5 and "1430"
	 * gives 14, 30.
	 */
	private void generateTokens24TOD(String dataStr, TimeFormat tf,
			int hour, int minutes, int seconds,
			List<String> listFileNames) throws IllegalArgumentException {
		if ((-1 < hour) && (hour < 10) && (minutes == 0)) {
			listFileNames.add(getAudioFileName("oh"));
		}
		if(hour != 0 || minutes != 0){
			listFileNames.add(getAudioFileName(Integer.toString(hour)));
		}
		if (minutes == 0) {
			listFileNames.add(getAudioFileName("hundred"));
			listFileNames.add(getAudioFileName("hours"));
		}
		if (minutes != 0) {
			if (minutes < 10) {
				listFileNames.add(getAudioFileName("oh"));
				listFileNames.add(getAudioFileName(Integer.toString(minutes)));
			} else {
				listFileNames.add(getAudioFileName(Integer.toString(minutes)));
			}
		}

		// Seconds follow the same pattern as in generateTokensTOD.
		if (tf == TimeFormat.HHMMSS) {
			listFileNames.add(getAudioFileName("and"));
			listFileNames.add(getAudioFileName(Integer.toString(seconds)));
			if (seconds == 1) {
				listFileNames.add(getAudioFileName("second"));
			} else {
				listFileNames.add(getAudioFileName("seconds"));
			}
		}
	}

	public List<String> localizeAudioDOW(String callid,
			String dowData) {
		List<String> listFileNames = new LinkedList<String>();
		try {
		    // Non-numeric text throws NumberFormatException, and a number outside 1 to 7 gets null
		    // from the map. Both cases end in the catch with an empty list.
		    String dateStr = DayOfWeekMap.get(Integer.parseInt(dowData));
		    if (dateStr == null)
		    	throw new IllegalArgumentException("Invalid day of week integer: " + dowData);
		    listFileNames.add(getAudioFileName(dateStr));
	    } catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for DOW: " + dowData);
		    listFileNames.clear();
		}
		return listFileNames;
	}

	// the format is two digits for fractional cents
	public List<String> localizeAudioCurrency(
			String callid, String currData, String currType) {
		List<String> listFileNames = new LinkedList<String>();
		try {
			// Only "USD" and "EUR" are accepted, compared case-sensitively. Any other type,
			// including null, is rejected.
			if ("USD".equals(currType)) {
				tokenizeAudioCurrencyDollar(currData, listFileNames);
			} else if ("EUR".equals(currType)) {
				tokenizeAudioCurrencyEuro(currData, listFileNames);
			} else {
				throw new IllegalArgumentException("Unsupported Currency Type: " + currType);
			}
		} catch (IllegalArgumentException iae) {
			_logger.log(CustomLogger.Level.ERROR, _loggingName + "CALLGUID="
					+ callid + " Exception: " + iae.toString()
					+ " encountered getting audio filenames for Currency value: "
					+ currData + " Type:" + currType);
			listFileNames.clear();
		}
		return listFileNames;
	}

    /**
     * Euro amounts reuse parse and the number chain, so the fraction is read as digits after
     * "point" and "euro" comes last. "-12.50" gives currency_minus, 12, point, 5, 0, euro. Zero,
     * signed or not, is just 0, euro, without fraction digits.
     */
    private void tokenizeAudioCurrencyEuro(String dataStr,
			List<String> listFileNames)
			throws IllegalArgumentException {
			
    	double inputDouble = Double.parseDouble(dataStr);
    	
		if ((Double.compare(inputDouble, 0.0) == 0) || (Double.compare(inputDouble, -0.0) == 0)) {
			listFileNames.add(getAudioFileName("0"));
			listFileNames.add(getAudioFileName(EURO));
			return;
		}
		
		ParsedNumberResult pnr = parse(inputDouble, dataStr);
		if (pnr.isNegative()) {
			listFileNames.add(getAudioFileName("currency_minus"));
		}
		toGroupsEuro(pnr.getLeftLong(), pnr.getRightStr(), listFileNames);
		listFileNames.add(getAudioFileName(EURO));
	}

	private void toGroupsEuro(Long left,
			String rightStr, List<String> listFileNames)
			throws IllegalArgumentException {
		if (left == 0) {
			listFileNames.add(getAudioFileName("0"));
		} else {
			toTrillion(left, listFileNames);
		}
		// Unlike afterDecimal, the euro fraction has no six-digit limit.
		if (rightStr.length() > 0) {
			afterDecimalEuro(rightStr, listFileNames);
		}
	}

	private void afterDecimalEuro(String right,
			List<String> listFileNames)
			throws IllegalArgumentException {
		int digitlength = right.length();

		if (digitlength == 0) {
			return;
		}
		listFileNames.add(getAudioFileName("point"));
		for (int i = 0; i < digitlength; i++) {
			char ch = right.charAt(i);
			listFileNames.add(getAudioFileName(String.valueOf(ch)));
		}
	}

	/**
	 * Zero amounts, including "0.00" and "-0", give only 0 and the plural dollar key, so no cents
	 * are spoken. Otherwise a leading minus adds currency_minus before the whole part is read.
	 */
	private void tokenizeAudioCurrencyDollar(String dataStr,
			List<String> listFileNames)
			throws IllegalArgumentException {
		int iPoint = 0;
		long lleft = 0;
		boolean isNeg = false;
		double inputDouble = Double.parseDouble(dataStr);

		iPoint = dataStr.indexOf(".");
		if ((Double.compare(inputDouble, 0.0) != 0)
				&& (Double.compare(inputDouble, -0.0) != 0)) {
			if (dataStr.startsWith("-")) {
				isNeg = true;
				lleft = getLeftLongCurrency(dataStr, iPoint, isNeg);
				listFileNames.add(getAudioFileName("currency_minus"));
			} else {
				lleft = getLeftLongCurrency(dataStr, iPoint, isNeg);
			}
			
			String rightStr = "";
			// The fraction is the text after the point and stays empty for "12" or "12.".
			if (iPoint >= 0 && iPoint < (dataStr.length() - 1)) {
				rightStr = dataStr.substring(iPoint + 1, dataStr.length());
			}

			toGroupsCurrency(lleft, rightStr, listFileNames);

		} else {
			listFileNames.add(getAudioFileName("0"));
			listFileNames.add(getAudioFileName(pluralDollarName));
		}
	}

	/**
	 * Returns NO_VALUE when the point comes straight after the optional sign, as in ".75" or
	 * "-.75". Otherwise it parses the digits up to the point or the end, so "-1250.5" with isNeg
	 * gives 1250.
	 */
	private long getLeftLongCurrency(String dataStr, int iPoint,
			boolean isNeg) {
		long lleft = NO_VALUE;
		int iStartIndex = (isNeg) ? 1 : 0;
		if (iPoint == iStartIndex) { // no big number case, string starts with
										// decimal point or decimal point right
										// after "-"
			lleft = NO_VALUE;
		} else if (iPoint == -1) { // no decimal in the string, treats whole as
									// long data
			lleft = Long.parseLong(dataStr.substring(iStartIndex));
		} else { // mix of both long and decimal string
			lleft = Long.parseLong(dataStr.substring(iStartIndex, iPoint));
		}
		return lleft;
	}

	/**
	 * The singular dollar key is used only for exactly 1. "currency_and" joins dollars and cents
	 * only when a whole part was written, so "1.05" gives 1, USD_dollar, currency_and, 5, cents,
	 * while ".75" gives just 75, cents.
	 */
	private void toGroupsCurrency(long lleft,
			String rightStr, List<String> listFileNames)
			throws IllegalArgumentException {
		if (lleft != NO_VALUE) {
			if (lleft == 0) {
				listFileNames.add(getAudioFileName("0"));
				listFileNames.add(getAudioFileName(pluralDollarName));
			} else {
				toTrillion(lleft, listFileNames);
				listFileNames.add(getAudioFileName((lleft == 1) ? singleDollarName
						: pluralDollarName));
			}
		}
		if (rightStr.length() == 0) {
			return;
		}
		if (isAndConjuctionRequired() && lleft != NO_VALUE) {
			listFileNames.add(getAudioFileName("currency_and"));
		}
		afterDecimalCurrency(rightStr, listFileNames);
	}

	/**
	 * Fixed to true, so the conjunction depends only on a whole-dollar part being present.
	 */
	private boolean isAndConjuctionRequired() {
		return true;
	}

	/**
	 * A fraction that parses to 0 is spoken as 0 cents, so "1.00" ends with currency_and, 0,
	 * cents. A single digit is read as tens, so ".5" becomes 50. Two digits with a leading zero
	 * drop it, so "05" becomes 5. Longer fractions are looked up whole, and only "1" takes the
	 * singular cent key.
	 */
	private void afterDecimalCurrency(String rightStr,
			List<String> listFileNames) throws IllegalArgumentException {
		if (Integer.parseInt(rightStr) == 0) {
			listFileNames.add(getAudioFileName("0"));
			listFileNames.add(getAudioFileName(pluralCentName));
			return;
		}
		if (rightStr.length() < 2) {
			rightStr = rightStr + '0'; 
		}
		else if (rightStr.length() == 2 && "0".equals(rightStr.substring(0, 1))) {			
			rightStr = rightStr.substring(1, 2);
		}
		listFileNames.add(getAudioFileName(rightStr));
		if ("1".equals(rightStr)) {
			listFileNames.add(getAudioFileName(singleCentName));
		} else {
			listFileNames.add(getAudioFileName(pluralCentName));
		}
	}
}
