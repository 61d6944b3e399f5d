/*
 * Speaks an amount of euros with at most two decimal places. The whole part goes through the
 * locale's Number grammar, any typed decimal digits follow "point" one by one, and "euro" is
 * appended last. For "-12.50" the tokens are "currency_minus", the Number grammar's words for 12,
 * "point", "5", "0", "euro".
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

public class EUR extends BaseNumber
{
  private static final String EURO = "euro";

  void doApply(String dataStr, TimeFormat timeFormat, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    double inputDouble = getInputDouble(dataStr, 2);

    // Zero and negative zero go straight to "0 euro", so input such as "-0.00" gets neither a sign
    // nor a fraction.
    if ((Double.compare(inputDouble, 0.0D) == 0) || (Double.compare(inputDouble, -0.0D) == 0))
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
      tokenVct.add(getAtomAsPath(locale, "euro"));
      return;
    }

    BaseNumber.ParsedNumberResult pnr = parse(inputDouble, dataStr);

    if (pnr.isNegative())
    {
      tokenVct.add(getAtomAsPath(locale, "currency_minus"));
    }

    toGroups(Long.valueOf(pnr.getLeftLong()), pnr.getRightStr(), tokenVct, locale);
    tokenVct.add(getAtomAsPath(locale, "euro"));
  }

  private void toGroups(Long left, String rightStr, List<String> tokenVct, String locale)
    throws GrammarFormatException
  {
    if (left.longValue() == 0L)
    {
      tokenVct.add(getAtomAsPath(locale, "0"));
    }
    else
    {
      // The cast requires the Number grammar for this locale to be an EnglishNumber; any other
      // type throws ClassCastException.
      EnglishNumber engNum = 
        (EnglishNumber)getGrammar(locale, "Number");
      engNum.toTrillion(left, tokenVct, locale);
    }

    if (rightStr.length() > 0)
      afterDecimal(rightStr, tokenVct, locale);
  }

  void afterDecimal(String right, List<String> tokenVct, String locale)
    throws GrammarFormatException
  {
    int digitlength = right.length();

    if (digitlength == 0) {
      return;
    }
    tokenVct.add(getAtomAsPath(locale, "point"));
    // Digits are read one at a time, so "05" becomes "0", "5" rather than five.
    for (int i = 0; i < digitlength; i++)
    {
      char ch = right.charAt(i);
      tokenVct.add(getAtomAsPath(locale, String.valueOf(ch)));
    }
  }
}
