package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * Base of the play-data grammars: checks that there is data and hands it to the grammar's doApply.
 */
abstract class GrammarBase implements Grammar
{
  public void apply(String data, TimeFormat tf, String locale, List<String> tokens) throws GrammarFormatException
  {
    // Null and empty data both fail here, so no doApply ever sees them.
    if ((data == null) || (data.length() == 0))
    {
      throw new GrammarFormatException(ErrCode.NO_VAR_DATA, "No data was given to play");
    }
    doApply(data, tf, locale, tokens);
  }

  /**
   * Called only with data of at least one character.
   */
  abstract void doApply(String data, TimeFormat tf, String locale, List<String> tokens) throws GrammarFormatException;

  /**
   * @return the prompt of an atom in a locale: "locale/atom"
   */
  String getAtomAsPath(String locale, String atom)
  {
    // The locale is used as given, with no change of case.
    return locale + "/" + atom;
  }

  /**
   * @return the grammar of a data type in a locale (see GrammarMgr.getGrammar)
   */
  Grammar getGrammar(String locale, String dataTypeName) throws GrammarFormatException
  {
    return GrammarMgr.getGrammar(locale, dataTypeName);
  }
}
