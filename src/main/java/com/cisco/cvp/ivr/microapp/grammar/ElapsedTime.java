/*
 * Speaks a duration from HHMM or HHMMSS text, allowing up to 99 hours and refusing HHMMAP. doApply
 * validates the input through BaseTime. generateTokens then picks singular unit words for a count
 * of one, and uses the Number grammar's toHundred with plural units for other counts.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

public class ElapsedTime extends BaseTime
{
  ElapsedTime()
  {
  }

  void doApply(String dataStr, TimeFormat tf, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    int hour = 0;
    int minutes = 0;
    int seconds = 0;

    checkTimeFormat(tf, false);
    dataStr = validateDataLength(tf, dataStr);
    hour = getHours(dataStr, 99);
    minutes = getMinutes(dataStr);
    if (tf == TimeFormat.HHMMSS)
    {
      seconds = getSeconds(dataStr, tf);
    }

    generateTokens(dataStr, tf, locale, hour, minutes, seconds, tokenVct);
  }

  void generateTokens(String dataStr, TimeFormat tf, String locale, int hour, int minutes, int seconds, List<String> tokenVct)
    throws GrammarFormatException
  {
    EnglishNumber engNum = 
      (EnglishNumber)getGrammar(locale, "Number");

    // An all-zero duration becomes "0 minutes" for HHMM and "0 seconds" for HHMMSS.
    if ((hour == 0) && (minutes == 0) && (seconds == 0))
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
      if (tf == TimeFormat.HHMM)
      {
        tokenVct.add(getAtomAsPath(locale, "minutes"));
      }
      else
      {
        tokenVct.add(getAtomAsPath(locale, "seconds"));
      }
      return;
    }

    if (hour == 1)
    {
      tokenVct.add(getAtomAsPath(locale, "1"));
      tokenVct.add(getAtomAsPath(locale, "hour"));
    }
    else if (hour != 0)
    {
      engNum.toHundred(hour, tokenVct, locale);
      tokenVct.add(getAtomAsPath(locale, "hours"));
    }

    if (minutes == 1)
    {
      tokenVct.add(getAtomAsPath(locale, "1"));
      tokenVct.add(getAtomAsPath(locale, "minute"));
    }
    else if (minutes != 0)
    {
      engNum.toHundred(minutes, tokenVct, locale);
      tokenVct.add(getAtomAsPath(locale, "minutes"));
    }
    else if (hour != 0)
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
      tokenVct.add(getAtomAsPath(locale, "minutes"));
    }

    // Once the all-zero case is ruled out, seconds are always spoken for HHMMSS, including "0
    // seconds" for "010000".
    if (tf == TimeFormat.HHMMSS)
    {
      if (seconds == 1)
      {
        tokenVct.add(getAtomAsPath(locale, "1"));
        tokenVct.add(getAtomAsPath(locale, "second"));
      }
      else
      {
        if (seconds != 0)
        {
          engNum.toHundred(seconds, tokenVct, locale);
        }
        else
        {
          tokenVct.add(getAtomAsPath(locale, "0"));
        }
        tokenVct.add(getAtomAsPath(locale, "seconds"));
      }
    }
  }
}
