/*
 * Common validation for time-of-day and duration grammars. Subclasses call checkTimeFormat, then
 * validateDataLength, then getHours, getMinutes and getSeconds on the string it returns. The
 * extractors read fixed positions: hours at 0-2, minutes at 2-4 and seconds at 4-6. Missing or
 * out-of-range parts raise GrammarFormatException with DATA_RANGE, and unparsable ones with
 * VARIABLE_DATA.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;

abstract class BaseTime extends GrammarBase
{
  /**
   * These are bounds and substring positions for the HHMMSS layout, and MAX_ELAPSED_HOURS allows
   * durations longer than a day. The extractors below use literal values, so changing these
   * constants does not change their checks.
   */
  static final int MIN_HOURS = 0;
  static final int MAX_HOURS = 24;
  static final int MAX_ELAPSED_HOURS = 99;
  static final int MIN_MINUTES = 0;
  static final int MAX_MINUTES = 59;
  static final int MIN_SECONDS = 0;
  static final int MAX_SECONDS = 59;
  static final int MIN_HOURS_INDEX = 0;
  static final int MAX_HOURS_INDEX = 2;
  static final int MIN_MINUTES_INDEX = 2;
  static final int MAX_MINUTES_INDEX = 4;
  static final int MIN_SECONDS_INDEX = 4;
  static final int MAX_SECONDS_INDEX = 6;

  void checkTimeFormat(TimeFormat tf, boolean supportHHMMAP) throws GrammarFormatException
  {
    // A null format is rejected, and HHMMAP is accepted only when supportHHMMAP is true.
    if ((tf == null) || ((tf == TimeFormat.HHMMAP) && (!supportHHMMAP)))
    {
      throw new GrammarFormatException(ErrCode.FORMAT, "The format string '" + tf + "' is not a recognized format");
    }
  }

  /**
   * Returns the string the caller must use from here on, which may differ from the input.
   */
  String validateDataLength(TimeFormat tf, String dataStr)
    throws GrammarFormatException
  {
    boolean isValid = true;
    int dataLen = dataStr.length();

    switch (tf)
    {
    case HHMMSS:
      isValid = dataLen == 6;
      // A four-character HHMMSS value is padded with "00" seconds, so "1230" becomes "123000".
      if ((!isValid) && (dataLen == 4))
      {
        dataStr = dataStr + "00";
        isValid = true;
      }
      break;
    case HHMM:
    case HHMMAP:
      isValid = dataLen == 4;
      break;
    // Any other format gets the same wrong-length error.
    default:
      isValid = false;
    }

    if (!isValid)
    {
      throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "Wrong number of character input for format '" + tf + "'");
    }

    return dataStr;
  }

  /**
   * maxHours lets each caller set the upper bound, for example 24 for a time of day and 99 for
   * elapsed time. "2500" checked against 24 fails as out of range.
   */
  int getHours(String dataStr, int maxHours)
    throws GrammarFormatException
  {
    int hour = -1;
    try
    {
      if ((dataStr == null) || (dataStr.length() < 2))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of hours should be specifed in '" + dataStr + "'");
      }
      hour = Integer.parseInt(dataStr.substring(0, 2));
      if ((hour < 0) || (hour > maxHours))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "Number of hours specified in '" + dataStr + "' is out of range");
      }
      return hour;
    }
    catch (NumberFormatException e)
    {
    }
    throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "The number of hours specified in '" + dataStr + "' is not valid");
  }

  int getMinutes(String dataStr)
    throws GrammarFormatException
  {
    int minutes = -1;
    try
    {
      if ((dataStr == null) || (dataStr.length() < 4))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of minutes should be specifed in '" + dataStr + "'");
      }
      minutes = Integer.parseInt(dataStr.substring(2, 4));
      if ((minutes < 0) || (minutes > 59))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "Number of minutes specified in '" + dataStr + "' is out of range");
      }
      return minutes;
    }
    catch (NumberFormatException e)
    {
    }
    throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "The number of minutes specified in '" + dataStr + "' is not valid");
  }

  int getSeconds(String dataStr, TimeFormat tf)
    throws GrammarFormatException
  {
    // For any format other than HHMMSS this returns 0 without reading the string, so callers may
    // call it unconditionally.
    int seconds = 0;
    if (tf != TimeFormat.HHMMSS) {
      return seconds; }
    try
    {
      if ((dataStr == null) || (dataStr.length() < 6))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of seconds should be specifed for format '" + tf + "'");
      }
      // Seconds come from positions 4-5, so "123045" gives 45.
      seconds = Integer.parseInt(dataStr.substring(4, 6));
      if ((seconds < 0) || (seconds > 59))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "Number of seconds specified in '" + dataStr + "' is out of range");
      }
      return seconds;
    }
    catch (NumberFormatException e)
    {
    }
    throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "The number of seconds specified in '" + dataStr + "' is not valid");
  }
}
