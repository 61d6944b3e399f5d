/*
 * Spells out 1 to 40 characters with one atom per character, named by its numeric char value
 * followed by "char", so "A" becomes "65char".
 */
package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

public class EnglishChar extends GrammarBase
{
  static final int MIN_CHARS = 1;
  static final int MAX_CHARS = 40;

  EnglishChar()
  {
  }

  void doApply(String dataStr, TimeFormat timeFormat, String locale, List<String> tokenVct)
    throws GrammarFormatException
  {
    if ((dataStr.length() < 1) || (dataStr.length() > 40))
    {
      throw new GrammarFormatException(ErrCode.DATA_RANGE, "The number of characters in '" + dataStr + "' should be between " + 1 + " and " + 40 + " inclusive");
    }

    int dataLen = dataStr.length();
    for (int i = 0; i < dataLen; i++)
    {
      int charValue = dataStr.charAt(i);

      // Codes of 31 and below, and certain codes between 128 and 158, are rejected. Atoms already
      // appended for earlier characters stay in tokenVct.
      if ((charValue <= 31) || (charValue == 128) || (charValue == 129) || (charValue == 141) || ((charValue > 140) && (charValue < 145)) || (charValue == 157) || (charValue == 158))
      {
        throw new GrammarFormatException(ErrCode.DATA_RANGE, "The character '" + dataStr.charAt(i) + "' in '" + dataStr + "' is not allowed");
      }

      tokenVct.add(getAtomAsPath(locale, charValue + "char"));
    }
  }
}
