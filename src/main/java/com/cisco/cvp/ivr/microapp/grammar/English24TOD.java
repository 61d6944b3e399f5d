/*
 * Speaks a time of day on the 24-hour clock, with hours up to 24, from HHMM or HHMMSS text. "0900"
 * becomes "oh", "9", "hundred", "hours", and "1305" becomes "13", "oh", "5". For HHMMSS, "and" is
 * added, followed by the seconds number and "second" or "seconds".
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

public class English24TOD extends BaseTime
{
  English24TOD()
  {
  }

  void doApply(String dataStr, TimeFormat tf, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    checkTimeFormat(tf, false);
    dataStr = validateDataLength(tf, dataStr);
    int hour = getHours(dataStr, 24);
    int minutes = getMinutes(dataStr);
    int seconds = 0;

    if (tf == TimeFormat.HHMMSS)
    {
      seconds = getSeconds(dataStr, tf);
    }

    generateTokens(dataStr, tf, locale, hour, minutes, seconds, tokenVct);
  }

  void generateTokens(String dataStr, TimeFormat tf, String locale, int hour, int minutes, int seconds, List<String> tokenVct)
    throws GrammarFormatException
  {
    // A single-digit hour on the hour gets a leading "oh". Midnight "0000" skips the hour number
    // and gives "oh", "hundred", "hours".
    if ((-1 < hour) && (hour < 10) && (minutes == 0))
    {
      tokenVct.add(getAtomAsPath(locale, "oh"));
    }

    if ((hour != 0) || (minutes != 0))
    {
      tokenVct.add(getAtomAsPath(locale, Integer.toString(hour)));
    }

    if (minutes == 0)
    {
      tokenVct.add(getAtomAsPath(locale, "hundred"));
      tokenVct.add(getAtomAsPath(locale, "hours"));
    }

    if (minutes != 0)
    {
      // Single-digit minutes are preceded by "oh", so 5 minutes is spoken "oh 5".
      if (minutes < 10)
      {
        tokenVct.add(locale + "/oh");
        tokenVct.add(getAtomAsPath(locale, Integer.toString(minutes)));
      }
      else
      {
        tokenVct.add(getAtomAsPath(locale, Integer.toString(minutes)));
      }
    }

    if (tf == TimeFormat.HHMMSS)
    {
      tokenVct.add(getAtomAsPath(locale, "and"));
      tokenVct.add(getAtomAsPath(locale, Integer.toString(seconds)));
      if (seconds == 1)
      {
        tokenVct.add(locale + "/second");
      }
      else
      {
        tokenVct.add(locale + "/seconds");
      }
    }
  }
}
