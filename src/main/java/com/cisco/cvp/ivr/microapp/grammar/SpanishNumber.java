/*
 * Spells a whole number as Spanish prompt atom paths by overriding the trillion step and the
 * under-a-thousand step of the inherited number grammar. Each method appends atom paths to the
 * caller's list in spoken order. toTrillion speaks the count of trillions and hands the remainder
 * to toBillion.
 */
package com.cisco.cvp.ivr.microapp.grammar;

import java.util.List;

/**
 * Provides grammar for Spanish Numbers.
 */
public class SpanishNumber extends EnglishNumber {
    /**
     * Constructor.
     */
    SpanishNumber() {
        // no setup required for Spanish numbers
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void toTrillion(final long lleft, final List<String> tokenVct,
            final String locale) throws GrammarFormatException {
        // Integer division gives the count of whole trillions, e.g. 2,500,000,000,000 gives 2.
        int trillion = (int) (lleft / 1000000000000L);
        if (trillion < 1) {
            toBillion(lleft, tokenVct, locale);
        } else {
            // A count of exactly one uses the "1_N" atom with the singular "trillion"; larger
            // counts are spelled by toHundred followed by "trillion_es".
            if (trillion == 1) {
                tokenVct.add(getAtomAsPath(locale, "1_N"));
                tokenVct.add(getAtomAsPath(locale, "trillion"));
            } else {
                toHundred(trillion, tokenVct, locale);
                tokenVct.add(getAtomAsPath(locale, "trillion_es"));
            }
            // Removes the spoken trillions so toBillion only sees the rest, e.g. 2,500,000,000,000
            // leaves 500,000,000,000.
            final long rest = lleft - (trillion * 1000000000000L);
            toBillion(rest, tokenVct, locale);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void toHundred(final int left, final List<String> tokenVct,
            final String locale) throws GrammarFormatException {
        // Hundreds digit, e.g. 345 gives 3.
        final int hundred = left / 100;
        int leftdigit = 0;

        if (hundred < 1) { // case: x < 100
            // Zero adds no token, so a zero remainder from a larger number stays silent.
            if (left != 0) {
                tokenVct.add(getAtomAsPath(locale, Integer.toString(left)));
            }
        } else {
            // Exactly 100 has its own atom, while 101 to 199 start with "hundred_es1".
            if (left == 100) {
                tokenVct.add(getAtomAsPath(locale, "hundred"));
            } else {
                if (hundred == 1) {
                    tokenVct.add(getAtomAsPath(locale, "hundred_es1"));
                } else if (hundred == 5) { // 500 irregular
                    tokenVct.add(getAtomAsPath(locale, "500_es"));
                } else if (hundred == 7) { // 700 irregular
                    tokenVct.add(getAtomAsPath(locale, "700_es"));
                } else if (hundred == 9) { // 900 irregular
                    tokenVct.add(getAtomAsPath(locale, "900_es"));
                } else {
                    // Regular hundreds are the digit atom plus "hundred_es2", e.g. 345 gives "3",
                    // "hundred_es2", "45".
                    tokenVct.add(getAtomAsPath(locale, Integer
                                    .toString(hundred)));
                    tokenVct.add(getAtomAsPath(locale, "hundred_es2"));
                }
                // The remainder below 100 is a single atom, e.g. 507 gives "500_es", "7", and 200
                // adds nothing after the hundreds.
                leftdigit = left % 100;
                if (leftdigit != 0) {
                    tokenVct.add(getAtomAsPath(locale, Integer
                            .toString(leftdigit)));
                }
            }
        }

    }
}
