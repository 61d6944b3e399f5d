package com.cisco.cvp.ivr.microapp.grammar;

import java.util.List;

/**
 * Month-day-year date grammar (en-us): "20240315" is spoken March 15ord 2 thousand 24.
 */
class MDY extends BaseDate
{
  /**
   * The order of the three calls is what makes this month-day-year.
   */
  void generateTokens(int month, int day, int yr1, int yr2, int fullYear, String yr2Str, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    toMonth(month, tokenVct, locale);
    toDay(month, day, tokenVct, locale);
    toYear(yr1, yr2, yr2Str, tokenVct, locale);
  }
}
