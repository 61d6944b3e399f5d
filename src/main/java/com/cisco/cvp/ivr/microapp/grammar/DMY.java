/*
 * Speaks a date in the order day, "of", month, year, and overrides how the year is worded. toYear
 * always puts "hundred" or "thousand" after the leading part and joins any last two digits with
 * "and". So 1999 gives "19", "hundred", "and", "99", 2005 gives "2", "thousand", "and", "5", and
 * 1900 ends at "hundred".
 */
package com.cisco.cvp.ivr.microapp.grammar;

import java.util.List;

class DMY extends BaseDate
{
  void generateTokens(int month, int day, int yr1, int yr2, int fullYear, String yr2Str, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    toDay(month, day, tokenVct, locale);
    tokenVct.add(getAtomAsPath(locale, "of"));
    toMonth(month, tokenVct, locale);
    toYear(yr1, yr2, yr2Str, tokenVct, locale);
  }

  void toYear(int yr1, int yr2, String yr2Str, List<String> tokenVct, String locale) throws GrammarFormatException
  {
    int useVal = 0;

    if (yr1 % 10 == 0)
    {
      useVal = Integer.parseInt(Integer.toString(yr1).substring(0, 1));
      tokenVct.add(getAtomAsPath(locale, Integer.toString(useVal)));
      tokenVct.add(getAtomAsPath(locale, "thousand"));
    }
    else
    {
      tokenVct.add(getAtomAsPath(locale, Integer.toString(yr1)));
      tokenVct.add(getAtomAsPath(locale, "hundred"));
    }
    if (yr2 != 0)
    {
      tokenVct.add(getAtomAsPath(locale, "and"));
      tokenVct.add(getAtomAsPath(locale, Integer.toString(yr2)));
    }
  }
}
