/*
 * Reads hours, minutes and seconds through the BaseTime helpers and picks am or pm from the
 * 24-hour value. It then maps the hour onto the spoken clock and has generateTokens build the
 * prompts; only HHMMAP adds am or pm, and only HHMMSS speaks seconds.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * English time-of-day grammar, on the 12-hour clock: "1405" is spoken 2 oh 5, with HHMMAP 2 oh 5 pm,
 * "0900" 9 oclock, "143015" with HHMMSS 2 30 and 15 seconds.
 */
public class EnglishTOD extends BaseTime
{
  EnglishTOD()
  {
  }

  void doApply(String dataStr, TimeFormat tf, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    checkTimeFormat(tf, true);
    dataStr = validateDataLength(tf, dataStr);
    int hour = getHours(dataStr, MAX_HOURS);
    int minutes = getMinutes(dataStr);
    int seconds = getSeconds(dataStr, tf);

    // The choice uses the hour before mapping: 12 is pm, while 0 and 24 are am.
    String ap = ((hour < 12) || (hour == 24)) ? "am" : "pm";
    if (tf == TimeFormat.HHMMAP)
    {
      // With am/pm both midnight values become 12, so 0030 is 12 30 am.
      if ((hour == 0) || (hour == 24))
      {
        hour = 12;
      }
      else if (hour > 12)
      {
        hour = hour - 12;
      }
    }
    else if (hour == 24)
    {
      // Without am/pm, 24 becomes 0 and 0 stays 0, so 2400 is 0 oclock.
      hour = 0;
    }
    else if (hour > 12)
    {
      hour = hour - 12;
    }

    generateTokens(dataStr, tf, locale, hour, minutes, seconds, ap, tokenVct);
  }

  void generateTokens(String dataStr, TimeFormat tf, String locale, int hour, int minutes, int seconds, String ap,
    List<String> tokenVct) throws GrammarFormatException
  {
    tokenVct.add(getAtomAsPath(locale, Integer.toString(hour)));
    if (minutes == 0)
    {
      // With seconds, oclock is left out when seconds follow: 140005 is 2 and 5 seconds.
      if ((tf != TimeFormat.HHMMSS) || (seconds == 0))
      {
        tokenVct.add(getAtomAsPath(locale, "oclock"));
      }
    }
    else
    {
      if (minutes < 10)
      {
        tokenVct.add(getAtomAsPath(locale, "oh"));
      }
      tokenVct.add(getAtomAsPath(locale, Integer.toString(minutes)));
    }

    if (tf == TimeFormat.HHMMSS)
    {
      tokenVct.add(getAtomAsPath(locale, "and"));
      tokenVct.add(getAtomAsPath(locale, Integer.toString(seconds)));
      // Exactly 1 takes the singular atom.
      tokenVct.add(getAtomAsPath(locale, (seconds == 1) ? "second" : "seconds"));
    }

    if (tf == TimeFormat.HHMMAP)
    {
      tokenVct.add(getAtomAsPath(locale, ap));
    }
  }
}
