/*
 * Speaks a day of the week from a number from 1 to 7, where 1 is Sunday and 7 is Saturday.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishDOW extends GrammarBase
{
  /**
   * Filled once at class load and only read by doApply.
   */
  private static final Map<Integer, String> DayOfWeekMap = new HashMap(7);
  static
  {
    DayOfWeekMap.put(Integer.valueOf(1), "Sunday");
    DayOfWeekMap.put(Integer.valueOf(2), "Monday");
    DayOfWeekMap.put(Integer.valueOf(3), "Tuesday");
    DayOfWeekMap.put(Integer.valueOf(4), "Wednesday");
    DayOfWeekMap.put(Integer.valueOf(5), "Thursday");
    DayOfWeekMap.put(Integer.valueOf(6), "Friday");
    DayOfWeekMap.put(Integer.valueOf(7), "Saturday");
  }

  EnglishDOW()
  {
  }

  void doApply(String dataStr, TimeFormat timeFormat, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    // Non-numeric text makes parseInt throw NumberFormatException, which is not converted to
    // GrammarFormatException here, unlike the range check below.
    int intVal = Integer.parseInt(dataStr);
    if ((intVal < 1) || (intVal > 7))
    {
      throw new GrammarFormatException(ErrCode.DATA_RANGE, "The date value: '" + dataStr + "' is out of range. It should be a number between 1 and 7 inclusive.");
    }

    // Because of the range check, this lookup always finds a name.
    String dateStr = (String)DayOfWeekMap.get(Integer.valueOf(intVal));
    tokenVct.add(getAtomAsPath(locale, dateStr));
  }
}
