package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.ErrCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hands out the play-data grammars: one per data type (Number, Char, Etime, TOD, 24TOD, DOW, Date) and
 * locale (en-us, en-gb, es-mx, es-es), and one per currency (dollar or USD, CAD, EUR). The grammars keep no
 * state, so one instance of each serves every call.
 */
public class GrammarMgr
{
  /**
   * Keys at both levels are lower case. Lookups lower their argument first, so any case matches.
   */
  private static final Map<String, Map<String, Grammar>> GRAMMARS;
  private static final Map<String, Grammar> CURRENCY_GRAMMARS;

  /**
   * Built once when the class loads. The number, TOD and date instances are shared by the locales
   * below, while types makes new char, etime, 24tod and dow grammars for each locale.
   */
  static
  {
    EnglishNumber englishNumber = new EnglishNumber();
    SpanishNumber spanishNumber = new SpanishNumber();
    EnglishTOD englishTOD = new EnglishTOD();
    SpanishTOD spanishTOD = new SpanishTOD();
    MDY mdy = new MDY();
    DMY dmy = new DMY();

    Map<String, Map<String, Grammar>> grammars = new HashMap<String, Map<String, Grammar>>();
    grammars.put("en-us", types(englishNumber, englishTOD, mdy));
    grammars.put("en-gb", types(englishNumber, englishTOD, dmy));
    // The Spanish grammars pass through the English-typed parameters of types, so they must stay
    // subclasses of EnglishNumber and EnglishTOD.
    grammars.put("es-mx", types(spanishNumber, spanishTOD, dmy));
    grammars.put("es-es", types(spanishNumber, spanishTOD, dmy));
    GRAMMARS = Collections.unmodifiableMap(grammars);

    USD usd = new USD();
    Map<String, Grammar> currencies = new HashMap<String, Grammar>();
    // dollar and usd share one USD instance.
    currencies.put("dollar", usd);
    currencies.put("usd", usd);
    currencies.put("cad", new CAD());
    currencies.put("eur", new EUR());
    CURRENCY_GRAMMARS = Collections.unmodifiableMap(currencies);
  }

  private static Map<String, Grammar> types(EnglishNumber number, EnglishTOD tod, BaseDate date)
  {
    Map<String, Grammar> types = new HashMap<String, Grammar>();
    types.put("number", number);
    // These four are the English grammars in every locale, the Spanish ones included.
    types.put("char", new EnglishChar());
    types.put("etime", new ElapsedTime());
    types.put("tod", tod);
    types.put("24tod", new English24TOD());
    types.put("dow", new EnglishDOW());
    types.put("date", date);
    return Collections.unmodifiableMap(types);
  }

  private final ServiceabilityManager _svcMgr;

  public GrammarMgr(ServiceabilityManager svcMgr)
  {
    _svcMgr = svcMgr;
  }

  /**
   * Logs the locales and currencies that have grammars.
   */
  public void init()
  {
    // The key sets are only joined into a string when tracing is on.
    if (_svcMgr.willTrace(1L))
    {
      _svcMgr.trace("CALL", "Play data grammars for locales " + GRAMMARS.keySet() + " and currencies "
          + CURRENCY_GRAMMARS.keySet(), this, "init");
    }
  }

  /**
   * @param locale the locale, e.g. "en-us"
   * @param dataTypeName the data type: Number, Char, Etime, TOD, 24TOD, DOW or Date (any case)
   * @return the grammar
   * @throws GrammarFormatException if the locale or the type has none
   */
  public static Grammar getGrammar(String locale, String dataTypeName) throws GrammarFormatException
  {
    // A null locale lowers to null, finds nothing and fails as an unsupported language. A null
    // data type fails the same way below, with SCRIPT_NAME.
    Map<String, Grammar> types = GRAMMARS.get(lower(locale));
    if (types == null)
    {
      throw new GrammarFormatException(ErrCode.UNSUPPORTED_LANGUAGE, "No play data grammar for locale '" + locale + "'");
    }
    Grammar grammar = types.get(lower(dataTypeName));
    if (grammar == null)
    {
      throw new GrammarFormatException(ErrCode.SCRIPT_NAME, "No play data grammar for data type '" + dataTypeName + "'");
    }
    return grammar;
  }

  /**
   * @param currency the currency: dollar, USD, CAD or EUR (any case)
   * @return the grammar
   * @throws GrammarFormatException if the currency has none
   */
  public static Grammar getCurrencyGrammar(String currency) throws GrammarFormatException
  {
    Grammar grammar = CURRENCY_GRAMMARS.get(lower(currency));
    if (grammar == null)
    {
      throw new GrammarFormatException(ErrCode.MISCONFIG_ECC, "No play data grammar for currency '" + currency + "'");
    }
    return grammar;
  }

  /**
   * Locale.ROOT keeps lowering the same under any default locale. Under Turkish rules "ETIME"
   * would lower with a dotless i and miss etime.
   */
  private static String lower(String s)
  {
    return (s == null) ? null : s.toLowerCase(Locale.ROOT);
  }
}
