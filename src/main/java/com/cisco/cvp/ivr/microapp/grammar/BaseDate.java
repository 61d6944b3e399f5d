/*
 * Turns an eight-character YYYYMMDD string into a list of audio atom paths that speak a date.
 * doApply splits and range-checks the string, then passes the numeric parts to generateTokens,
 * which each subclass supplies to set the word order. Subclasses build that order from toDay,
 * toMonth and toYear, and each of these appends locale paths from getAtomAsPath to the caller's
 * tokenVct.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.HashMap;
import java.util.List;

abstract class BaseDate extends GrammarBase
{
  /**
   * Maps month numbers 1 to 12 to the atom names used for month audio; it is filled once when the
   * class loads and only read afterwards.
   */
  private static HashMap MonthMap = null;
  static
  {
    MonthMap = new HashMap(12);
    MonthMap.put(Integer.valueOf(1), "January");
    MonthMap.put(Integer.valueOf(2), "February");
    MonthMap.put(Integer.valueOf(3), "March");
    MonthMap.put(Integer.valueOf(4), "April");
    MonthMap.put(Integer.valueOf(5), "May");
    MonthMap.put(Integer.valueOf(6), "June");
    MonthMap.put(Integer.valueOf(7), "July");
    MonthMap.put(Integer.valueOf(8), "August");
    MonthMap.put(Integer.valueOf(9), "September");
    MonthMap.put(Integer.valueOf(10), "October");
    MonthMap.put(Integer.valueOf(11), "November");
    MonthMap.put(Integer.valueOf(12), "December");
  }

  void doApply(String dataStr, TimeFormat timeFormat, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    int month = 0;
    int day = 0;
    int yr1 = 0;
    int yr2 = 0;
    int year = 0;
    String yr2Str = "";

    if (dataStr.length() != 8)
    {
      throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "The input date string '" + dataStr + "' should be 8 characters long");
    }

    // Characters 0-1 are the century, 2-3 the year within it, 4-5 the month and 6-7 the day. For
    // "20230704", yr1 is 20, yr2 is 23, yr2Str is "23", month is 7, day is 4 and year is 2023.
    // Non-digit text makes parseInt throw NumberFormatException, which is not wrapped here.
    yr1 = Integer.parseInt(dataStr.substring(0, 2));
    yr2 = Integer.parseInt(dataStr.substring(2, 4));
    // The two-digit text is kept so that toYear can see a leading zero, which the int value loses.
    yr2Str = dataStr.substring(2, 4);
    month = Integer.parseInt(dataStr.substring(4, 6));
    day = Integer.parseInt(dataStr.substring(6, 8));
    year = Integer.parseInt(dataStr.substring(0, 4));

    // The day is only checked against 31 here, and toDay applies the per-month limit later.
    // Centuries below 18 are rejected, so the earliest accepted year is 1800.
    if ((yr1 < 18) || (month < 1) || (month > 12) || (day < 1) || (day > 31) || ((yr1 > 99) && (yr2 > 99)))
    {
      throw new GrammarFormatException(ErrCode.DATA_RANGE, "One or more components (year,month,day) of the input date '" + dataStr + "' is out of range");
    }

    generateTokens(month, day, yr1, yr2, year, yr2Str, locale, tokenVct);
  }

  void toMonth(int month, List<String> tokenVct, String locale)
    throws GrammarFormatException
  {
    // This lookup guards callers that pass a month directly without going through doApply's range
    // check.
    String monthStr = (String)MonthMap.get(Integer.valueOf(month));
    if (monthStr == null)
    {
      throw new GrammarFormatException(ErrCode.DATA_RANGE, "The specified month '" + month + "' should be between 1 and 12 inclusive");
    }

    tokenVct.add(getAtomAsPath(locale, monthStr));
  }

  void toDay(int month, int day, List<String> tokenVct, String locale)
    throws GrammarFormatException
  {

    // February is capped at 29 without looking at the year, so the 29th passes for any year.
    // Months other than the four 30-day months rely on the 31 limit checked in doApply.
    if (month == 2)
    {
      if (day > 29)
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of days for month '" + month + "' cannot be more than 29");
      }

    }
    else if ((month == 4) || (month == 6) || (month == 9) || (month == 11))
    {
      if (day > 30)
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of days for month '" + month + "' cannot be more than 30");
      }

    }

    // The day is spoken as an ordinal atom, so day 4 becomes "4ord".
    String dayStr = day + "ord";
    tokenVct.add(getAtomAsPath(locale, dayStr));
  }

  void toYear(int yr1, int yr2, String yr2Str, List<String> tokenVct, String locale)
    throws GrammarFormatException
  {
    int useVal = 0;
    boolean bYr1ModZero = false;

    // A century divisible by ten is read as its first digit plus "thousand", so 2005 gives "2",
    // "thousand", "5". No "oh" is added because bYr1ModZero is set.
    if (yr1 % 10 == 0)
    {
      useVal = Integer.parseInt(Integer.toString(yr1).substring(0, 1));
      tokenVct.add(getAtomAsPath(locale, Integer.toString(useVal)));
      tokenVct.add(getAtomAsPath(locale, "thousand"));
      bYr1ModZero = true;
    }
    else
    {
      // Other centuries are spoken as a whole number: 1905 gives "19", "oh", "5", and 1900 gives
      // "19", "hundred".
      tokenVct.add(getAtomAsPath(locale, Integer.toString(yr1)));

      if (yr2 == 0)
      {
        tokenVct.add(getAtomAsPath(locale, "hundred"));
      }

    }

    if (yr2 != 0)
    {

      // A leading zero in the last two digits adds "oh", but not after "thousand".
      if (("0".equals(yr2Str.substring(0, 1))) && (!bYr1ModZero))
      {
        tokenVct.add(getAtomAsPath(locale, "oh"));
      }

      tokenVct.add(getAtomAsPath(locale, Integer.toString(yr2)));
    }
  }

  /**
   * Subclasses decide the order of the day, month and year tokens; year is the four-digit value
   * for subclasses that need it.
   */
  abstract void generateTokens(int month, int day, int yr1, int yr2, int year, String yr2Str, String locale, List<String> tokenVct)
    throws GrammarFormatException;
}
