package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.microapp.TimeFormat;

import java.util.List;

/**
 * Provides grammar for Spanish Time of Day.
 */
public class SpanishTOD extends EnglishTOD {
    /**
     * Constructor.
     */
    SpanishTOD() {
        // no setup required for Spanish time of day
    }

    /**
     * Generate the sequence of prompt identifiers to produce the specified time
     * description for Spanish language locales.
     * 
     * @param dataStr
     *            the original user supplied string representing the time value
     * @param tf
     *            the expected format of time data
     * @param locale
     *            the country locale.
     * @param hour
     *            the hour in the day
     * @param minutes
     *            the minutes in the day
     * @param seconds
     *            the seconds in the day
     * @param ap
     *            the AM/PM indication
     * @param tokenVct
     *            the return parameter that provide the list of prompt
     *            identifiers
     * @throws GrammarFormatException
     *             if the time value is not in the expected format.
     */
    @Override
    void generateTokens(final String dataStr, final TimeFormat tf,
            final String locale, final int hour, final int minutes,
            final int seconds, final String ap, final List<String> tokenVct) throws GrammarFormatException {

        //
        // Process the hours ...
        //
        if (hour == 1) {
            // Hour one uses the "1_F" atom instead of "1". Every other hour uses its plain number
            // atom.
            tokenVct.add(getAtomAsPath(locale, "1_F"));
        } else {
            tokenVct.add(getAtomAsPath(locale, Integer.toString(hour)));
        }
        //
        // Process the minutes ...
        //
        switch (minutes) {
            // On the hour, HHMM adds "hours" except at hour one, while HHMMSS always adds it.
            // Other formats add nothing for zero minutes. This path is built directly rather than
            // through getAtomAsPath.
            case 0: {
                if (tf == TimeFormat.HHMM) {
                    if (hour != 1) {
                        tokenVct.add(locale + "/hours");
                    }
                } else {
                    if (tf == TimeFormat.HHMMSS) {
                        tokenVct.add(locale + "/hours");
                    }
                }
                break;
            }
            // Minutes ending in one above twenty use the "_N" atom, so 31 gives "31_N". They get
            // no "and" before them.
            case 21:
            case 31:
            case 41:
            case 51: {
                tokenVct.add(getAtomAsPath(locale, Integer
                        .toString(minutes)
                        + "_N"));
                break;
            }
            default: {
                // single-digit minutes are preceded by "and"
                if (minutes < 10) {
                    // Minutes 1 to 9 are preceded by "and", so 5 gives "and", "5". Minutes 10 and
                    // up are spoken bare.
                    tokenVct.add(getAtomAsPath(locale, "and"));
                }
                tokenVct.add(getAtomAsPath(locale, Integer.toString(minutes)));
                break;
            }
        }

        //
        // Process the seconds ...
        //
        if (tf == TimeFormat.HHMMSS) {
            // Seconds are always joined with "and". One second is singular; every other count,
            // including 0 and the "_N" variants, ends with the plural.
            tokenVct.add(getAtomAsPath(locale, "and"));
            if (seconds == 1) {
                // singular
                tokenVct.add(getAtomAsPath(locale, "1_N"));
                tokenVct.add(getAtomAsPath(locale, "second"));
            } else {
                if ((seconds == 21) || (seconds == 31) || (seconds == 41)
                        || (seconds == 51)) {
                    // "-1" variants
                    tokenVct.add(getAtomAsPath(locale, Integer
                            .toString(seconds)
                            + "_N"));
                } else {
                    // the default case
                    tokenVct.add(getAtomAsPath(locale, Integer
                            .toString(seconds)));
                }
                // plural
                tokenVct.add(getAtomAsPath(locale, "seconds"));
            }
        }
        //
        // Process the AM/PM indication ...
        //
        if (tf == TimeFormat.HHMMAP) {
            // The AM/PM string itself is used as the atom name, and only in HHMMAP format.
            tokenVct.add(getAtomAsPath(locale, ap));
        }
    }
}
