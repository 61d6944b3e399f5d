package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * This two unit currency System, unit and cent.
 */
abstract class TwoUnitCurrency extends BaseNumber {

    /**
     * Marks an amount with no whole part, such as ".50" or "-.50". In that case only cents are
     * spoken, with no "and" before them.
     */
    private static final long NO_VALUE = -1;

    /**
     * this method performs the actual application of the grammar parameter to
     * the data specified, generating the list of grammar tokens needed to
     * speak the currency amount.
     * 
     * @param dataStr
     *            the original user supplied string representing the amount
     * @param timeFormat
     *            the expected format of time data
     * @param locale
     *            the country locale.
     * @param tokenVct
     *            the return parameter that provide the list of prompt
     *            identifiers
     * @throws GrammarFormatException
     *             if the amount is not in the expected format.
     */
    @Override
    void doApply(final String dataStr, final TimeFormat timeFormat, final String locale,
  		  final List<String> tokenVct) throws GrammarFormatException {
  	  int iPoint = 0;
  	  double inputDouble = 0.0;
  	  long lleft = 0;

  	  inputDouble = getInputDouble(dataStr, 2);
  	  iPoint = dataStr.indexOf(".");

  	  // A zero amount, including -0.0, is spoken as "0" plus the plural dollar name. No minus sign
  	  // and no cents are added.
  	  if ((Double.compare(inputDouble, 0.0) == 0) ||
  			  (Double.compare(inputDouble, -0.0) == 0)) {
  		  tokenVct.add(getAtomAsPath(locale, "0"));
  		  tokenVct.add(getAtomAsPath(locale, getPluralDollarName()));
  	  } else {
      // split whole part
      if (dataStr.startsWith("-")) {
          // The sign is stripped before parsing and spoken separately as "currency_minus", so the
          // parsed whole part is never negative.
          lleft = getLeftLong(dataStr, iPoint, true);
          tokenVct.add(getAtomAsPath(locale, "currency_minus"));
      } else {
          lleft = getLeftLong(dataStr, iPoint, false);
      }
  
      String rightStr = "";
      // Cents are spoken only when a point exists and is not the last character. "12." therefore
      // gives an empty right part and no cents.
      if (iPoint >= 0 && iPoint < dataStr.length() - 1) {
          rightStr = dataStr.substring(iPoint + 1, dataStr.length());
      }
      toGroups(lleft, rightStr, tokenVct, locale);
  		  }
    }

    /**
     * Returns NO_VALUE when the point directly follows the optional sign. For example, "-12.5"
     * gives a start of 1 and a point at 3, so "12" is parsed.
     */
    private long getLeftLong(final String dataStr, final int iPoint, final boolean isNeg) {
        long lleft = NO_VALUE;
        int iStartIndex = isNeg ? 1 : 0;
        if (iPoint == iStartIndex) {
            lleft = NO_VALUE;
        } else if (iPoint == -1) {
            lleft = Long.parseLong(dataStr.substring(iStartIndex));
        } else {
            lleft = Long.parseLong(dataStr.substring(iStartIndex, iPoint));
        }
        return lleft;
    }

    private void toGroups(final long lleft, final String rightStr,
            final List<String> tokenVct, final String locale) throws GrammarFormatException {

        if (lleft != NO_VALUE) {
            // A whole part of 0 with cents, such as "0.45", still says "0" and the plural dollar
            // name before "and" and the cents.
            if (lleft == 0L) { // case 0, 0.XX
                tokenVct.add(getAtomAsPath(locale, "0"));
                tokenVct.add(getAtomAsPath(locale, getPluralDollarName()));
            } else {// 12,200,000
                // The locale's Number grammar must be an EnglishNumber or a subclass, such as
                // SpanishNumber; otherwise this cast throws ClassCastException.
                final EnglishNumber engNum = (EnglishNumber) getGrammar(
                        locale, "Number");
                engNum.toTrillion(lleft, tokenVct, locale);
                tokenVct.add(getAtomAsPath(locale, (lleft == 1L) ? 
                		getSingleDollarName() : getPluralDollarName()));
            }
        }

        // handle right part.
        if (rightStr.length() == 0) {
            return;
        }

        // "and" joins dollars and cents only when a whole part was spoken.
        if (isAndConjuctionRequired() && lleft != NO_VALUE) {
            tokenVct.add(getAtomAsPath(locale, "currency_and"));
        }
        afterDecimal(rightStr, tokenVct, locale);
    }
    
    /**
     * This method returns true if the grammar requires the conjunction
     * 'and' between dollars and cents as given in
     * 'twenty two dollars and fifty four cents'. The default behavior
     * is to return true; it may be overridden by the child classes.
     *
     * @return boolean indicating the grammar requirement
     */
    boolean isAndConjuctionRequired() {
        return true;
    }
    
    
    private void afterDecimal(final String rightStr, final List<String> tokenVct,
  		  final String locale)
                          throws GrammarFormatException {
  	  // handle right part.
  	  if (Integer.parseInt(rightStr) == 0) {
  		  tokenVct.add(getAtomAsPath(locale, "0"));
  		  tokenVct.add(getAtomAsPath(locale, getPluralCentName()));
  	  } else {
  		  String normalizedRightStr = rightStr;
  		  // One digit means tenths, so "5" becomes "50" cents. With two digits a leading zero is
  		  // dropped, so "05" becomes "5" and "01" becomes the singular "1". Longer strings are
  		  // spoken as they are.
  		  if (rightStr.length() < 2) {
  			  // append to the right str
  			  normalizedRightStr = rightStr + '0';
  		  } else if (rightStr.length() == 2) {
  			  if ("0".equals(rightStr.substring(0, 1))) {
  				  normalizedRightStr = rightStr.substring(1, 2);
  			  }
  		  } // other cases, do nothing
  		  tokenVct.add(getAtomAsPath(locale, normalizedRightStr));
  		  if ("1".equals(normalizedRightStr)) {
  			  tokenVct.add(getAtomAsPath(locale, getSingleCentName()));
  		  } else {
  			  tokenVct.add(getAtomAsPath(locale, getPluralCentName()));
  		  }
  	  }
    }
    

    /**
     * This method return the dollar name.
     * 
     * @return string containing the dollar name
     */
    abstract String getSingleDollarName();
    
    /**
     * This method return the plural dollar name.
     * 
     * @return string containing the dollar name
     */
    abstract String getPluralDollarName();

    /**
     * This method returns the cent name.
     *
     * @return string containing the cent name
     */
    abstract String getSingleCentName();

    /**
     * This method returns the plural cent name.
     *
     * @return string containing the cent name
     */
    abstract String getPluralCentName();
}
