/*
 * Shared number handling for grammars that speak amounts. getInputDouble checks that a decimal
 * string is numeric, within range and within the allowed number of decimal places. parse then
 * splits the string into a sign, a whole part and the digits after the point as typed. It reads
 * the sign and digits from the string and the magnitude from the double, so callers pass it both
 * the getInputDouble result and the same string.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;

abstract class BaseNumber extends GrammarBase
{
  static final int MAX_DECIMAL_PLACES = 6;
  static final int MAX_CURRENCY_DECIMAL_PLACES = 2;

  /**
   * The fraction comes from the text rather than from the double, so trailing zeros survive:
   * "12.50" gives a leftLong of 12 and a rightStr of "50".
   */
  ParsedNumberResult parse(double inputDouble, String dataStr)
  {
    ParsedNumberResult pn = new ParsedNumberResult();
    int iPoint = dataStr.indexOf(".");

    if (dataStr.startsWith("-"))
    {
      pn.setNegative(true);
      pn.setAbsDouble(inputDouble * -1.0D);
    }
    else
    {
      pn.setAbsDouble(inputDouble);
    }

    // Below one, the whole part is zero and everything after the point is kept, so "-0.25" gives a
    // rightStr of "25".
    if (pn.getAbsDouble() < 1.0D)
    {
      pn.setLeftLong(0L);
      pn.setRightStr(dataStr.substring(iPoint + 1, dataStr.length()));
    }
    else
    {
      // The substring skips the minus sign and stops at the point, so "-1234.5" gives a leftLong
      // of 1234. A trailing point, as in "7.", leaves rightStr empty.
      int iLeftStart = pn._isNeg ? 1 : 0;
      int iLeftEnd = iPoint == -1 ? dataStr.length() : iPoint;
      pn.setLeftLong(Long.parseLong(dataStr.substring(iLeftStart, iLeftEnd)));
      if ((iPoint == -1) || (iPoint == dataStr.length() - 1))
        pn.setRightStr("");
      else
        pn.setRightStr(dataStr.substring(iPoint + 1, dataStr.length()));
    }

    return pn;
  }

  double getInputDouble(String dataStr, int maxDecimalPlaces)
    throws GrammarFormatException
  {
    try
    {
      double inputDouble = Double.parseDouble(dataStr);
      // The magnitude is limited to 10^15, so the whole part fits in the long that parse produces.
      if ((inputDouble < -1e+015D) || (inputDouble > 1e+015D))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number specifed '" + dataStr + "' is out of range");
      }

      // Characters after the first point are counted. "3.14159" has five, which passes the limit
      // of 6 but fails the currency limit of 2.
      if ((dataStr.indexOf(".") != -1) && 
        (dataStr.length() - dataStr.indexOf(".") - 1 > maxDecimalPlaces))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of digits after the decimal point in '" + dataStr + "' exceeds the maximum allowed: " + maxDecimalPlaces);
      }

      return inputDouble;
    }
    catch (NumberFormatException e)
    {
    }
    // Reached when Double.parseDouble rejects the text.
    throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "The data '" + dataStr + "' should be a number");
  }

  /**
   * Holds parse's output, with the sign kept separately from the absolute value.
   */
  static class ParsedNumberResult
  {
    private boolean _isNeg = false;
    private double _absDouble = 0.0D;
    private long _lleft = 0L;
    private String _rightStr = "";

    void setNegative(boolean t) { this._isNeg = t; }

    boolean isNegative()
    {
      return this._isNeg;
    }

    void setAbsDouble(double d)
    {
      this._absDouble = d;
    }

    double getAbsDouble()
    {
      return this._absDouble;
    }

    void setLeftLong(long l)
    {
      this._lleft = l;
    }

    long getLeftLong()
    {
      return this._lleft;
    }

    void setRightStr(String s)
    {
      this._rightStr = s;
    }

    String getRightStr()
    {
      return this._rightStr;
    }
  }
}
