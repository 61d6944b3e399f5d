/*
 * Reads the value through the BaseNumber helpers, then adds minus, the whole part and the digits
 * after the point. The whole part goes through toGroups, which splits it into trillion, billion,
 * million and thousand counts and speaks each count, and the rest under a thousand, through
 * toHundred.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * English number grammar: "-1234.5" is spoken minus 1 thousand 2 hundred 34 point 5. Numbers up to 15 whole
 * digits and 6 decimals. toTrillion, toBillion and toHundred are what the currency and elapsed-time grammars
 * and the Spanish number grammar build on.
 */
public class EnglishNumber extends BaseNumber
{
  private static final long[] GROUP_SIZES = { 1000000000000L, 1000000000L, 1000000L, 1000L };
  private static final String[] GROUP_ATOMS = { "trillion", "billion", "million", "thousand" };
  private static final int ONE_HUNDRED = 100;

  EnglishNumber()
  {
  }

  void doApply(String dataStr, TimeFormat timeFormat, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    double inputDouble = getInputDouble(dataStr, MAX_DECIMAL_PLACES);

    // Zero of either sign takes this path, so "-0" is spoken without minus. The decimal digits
    // come from the raw string, so "0.00" gives 0 point 0 0.
    if ((Double.compare(inputDouble, 0.0D) == 0) || (Double.compare(inputDouble, -0.0D) == 0))
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
      int iPoint = dataStr.indexOf(".");
      if ((iPoint >= 0) && (iPoint < dataStr.length() - 1))
      {
        afterDecimal(dataStr.substring(iPoint + 1), tokenVct, locale);
      }
      return;
    }

    BaseNumber.ParsedNumberResult pnr = parse(inputDouble, dataStr);
    if (pnr.isNegative())
    {
      tokenVct.add(getAtomAsPath(locale, "minus"));
    }

    // toHundred adds nothing for 0, so a whole part of 0 needs its own atom: "0.5" gives 0 point
    // 5.
    if (pnr.getLeftLong() == 0L)
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
    }
    else
    {
      toTrillion(pnr.getLeftLong(), tokenVct, locale);
    }

    if (pnr.getRightStr().length() > 0)
    {
      afterDecimal(pnr.getRightStr(), tokenVct, locale);
    }
  }

  private void afterDecimal(String right, List<String> tokenVct, String locale)
  {
    tokenVct.add(getAtomAsPath(locale, "point"));
    for (int i = 0; i < right.length(); i++)
    {
      tokenVct.add(getAtomAsPath(locale, String.valueOf(right.charAt(i))));
    }
  }

  void toTrillion(long lleft, List<String> tokenVct, String locale) throws GrammarFormatException
  {
    toGroups(lleft, 0, tokenVct, locale);
  }

  void toBillion(long lleft, List<String> tokenVct, String locale) throws GrammarFormatException
  {
    toGroups(lleft, 1, tokenVct, locale);
  }

  /**
   * Speaks the number group by group from the given group down (trillions, billions, millions, thousands),
   * each group's count through toHundred, then the rest below a thousand.
   */
  private void toGroups(long lleft, int firstGroup, List<String> tokenVct, String locale) throws GrammarFormatException
  {
    long rest = lleft;
    // Example 2001234: the trillion and billion counts are 0. The million count 2 gives 2 million,
    // rest 1234. The thousand count 1 gives 1 thousand, rest 234, spoken below as 2 hundred 34.
    for (int i = firstGroup; i < GROUP_SIZES.length; i++)
    {
      int count = (int) (rest / GROUP_SIZES[i]);
      // A group with a zero count adds nothing, so 1000005 is 1 million 5, with no thousand.
      if (count >= 1)
      {
        toHundred(count, tokenVct, locale);
        tokenVct.add(getAtomAsPath(locale, GROUP_ATOMS[i]));
        rest -= count * GROUP_SIZES[i];
      }
    }
    // A rest of 0 adds nothing here, so 2000 ends at 2 thousand.
    toHundred((int) rest, tokenVct, locale);
  }

  void toHundred(int left, List<String> tokenVct, String locale) throws GrammarFormatException
  {
    int hundred = left / ONE_HUNDRED;
    // Below 100 the whole value is one atom, so 34 is the atom 34, not 30 and 4.
    if (hundred < 1)
    {
      if (left != 0)
      {
        tokenVct.add(getAtomAsPath(locale, Integer.toString(left)));
      }
    }
    else
    {
      tokenVct.add(getAtomAsPath(locale, Integer.toString(hundred)));
      tokenVct.add(getAtomAsPath(locale, "hundred"));
      // 999 gives 9 hundred 99; an even hundred such as 500 stops at 5 hundred.
      int leftdigit = left % ONE_HUNDRED;
      if (leftdigit != 0)
      {
        tokenVct.add(getAtomAsPath(locale, Integer.toString(leftdigit)));
      }
    }
  }
}
