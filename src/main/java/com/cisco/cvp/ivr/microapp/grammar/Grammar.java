package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * Turns play data (a number, a date, a time, an amount, ...) into the list of system prompts that speak it.
 */
public interface Grammar
{
  /**
   * Adds the prompts that speak the data to the list, each as "locale/atom" (e.g. "en-us/thousand").
   *
   * @param data the data to speak
   * @param tf the time format, for time data
   * @param locale the locale of the prompts
   * @param tokens the list the prompts are added to
   * @throws GrammarFormatException if the data does not fit the grammar
   */
  void apply(String data, TimeFormat tf, String locale, List<String> tokens) throws GrammarFormatException;
}
