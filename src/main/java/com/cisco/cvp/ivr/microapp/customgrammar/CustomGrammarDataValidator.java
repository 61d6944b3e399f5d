/*
 * Checks raw IVR data strings before they are localized, with one static method per data type.
 * Each method returns normally on valid input and otherwise throws GrammarFormatException with
 * ErrCode VARIABLE_DATA for malformed text, DATA_RANGE for values outside limits, or FORMAT for an
 * unusable TimeFormat. Number and currency share one digit-count check that differs only in the
 * allowed decimals. The three time checks first vet the TimeFormat and then share one digit parser
 * that takes the hour ceiling as a parameter. Parse failures are rethrown as VARIABLE_DATA, most
 * messages start with "CALLGUID=" and the call id, and no check reads the locale argument.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.TimeFormat;
import com.cisco.cvp.ivr.microapp.grammar.GrammarFormatException;

/**
 * Static-only holder; the private constructor blocks instances.
 */
public final class CustomGrammarDataValidator {

    //supress public construction
    private CustomGrammarDataValidator() {
    }

    public static void validateNumber(String numberData,
            String locale,
            String callid)
            throws GrammarFormatException {
        // Numbers allow up to 15 digits before the point and 6 after it.
        validateNumberOrCurrency(numberData, locale, callid, 15, 6);
    }
    
    public static void validateCurrency(String currencyData,
            String locale,
            String callid)
            throws GrammarFormatException {
        // Currency allows 15 whole digits but only 2 decimals.
        validateNumberOrCurrency(currencyData, locale, callid, 15, 2);
    }
    
    private static void validateNumberOrCurrency(String numberData,
            String locale,
            String callid,
            int maxwhole, //maximum positive digits before the '.'
            int maxdecimal //maximum digits after the '.'
            )
            throws GrammarFormatException {
        
        try {
            // Parsing first rejects non-numeric text. Double.parseDouble(null) throws
            // NullPointerException, which the catch below turns into the same "must be a number"
            // error.
            double inputDouble = Double.parseDouble(numberData);
            
            // Digit counts come from string positions: pointIndex is the number of characters
            // before the '.', and adjust removes the minus sign from that count for negative
            // values.
            int pointIndex = numberData.indexOf(".");
            int numberLength = numberData.length();
            int adjust = 0; //adjusted length to handle negative numbers
            if (inputDouble < 0) adjust = -1;
            if (pointIndex != -1) {
                // When both limits are broken, this one combined message is thrown before the
                // single checks below.
                if ((pointIndex + adjust) > maxwhole &&
                        ((numberLength - pointIndex - 1) > maxdecimal)) {
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The number specifed '" +
                            numberData + "' is out of range and the number of digits after the decimal point in '" +
                            numberData + "' exceeds the maximum allowed: " + maxdecimal + '.');
                }
                if ((pointIndex + adjust) > maxwhole) {
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The number specified '" + numberData + "' is out of range.");                    
                }
                // Currency example: "-1234.567" has pointIndex 5, adjusted to 4 whole digits,
                // which passes, but 9 - 5 - 1 = 3 decimals exceeds the limit of 2.
                if ((numberLength - pointIndex - 1) > maxdecimal) {
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The number of digits after the decimal point in '" +
                            numberData + "' exceeds the maximum allowed: " + maxdecimal + '.');                    
                }
            } else { //No '.' is found e.g. integer data
                //check for #wholedigits
                if ((numberLength + adjust) > maxwhole) {
                    // Without a point the whole length is the digit count, so 16 digits fail,
                    // while "-" plus 15 digits passes because adjust removes the sign.
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The number specified '" + numberData + "' is out of range.");                    
                }
            }
        } catch (NullPointerException npe) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + numberData + "' must be a number.");                    
        } catch (NumberFormatException e) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + numberData + "' must be a number.");
        }
    }
    
    public static void validateChar(String charData, 
            String locale, 
            String callid) 
            throws GrammarFormatException {
        // Null is rejected explicitly because charData.length() below would otherwise throw.
        if (charData == null) throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                ". The value may not be null.");                        

        final int MAX_LEN = 40;
        final int MIN_LEN = 1;
        // Length counts UTF-16 chars and must be 1 to 40 inclusive, so an empty string fails as
        // DATA_RANGE.
        int dataLen = charData.length();
        if (dataLen < MIN_LEN || dataLen > MAX_LEN) {
            throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                    ". The number of characters in '" +
                    charData + "' must be between " + MIN_LEN + " and " + MAX_LEN + " inclusive.");
        }
        // Each of these three characters is rejected wherever it appears, and the first one found
        // is named in the message.
        char[] specialChars = {'\u20AC', '\u017D', '\u017E'};
        for (int i = 0; i < dataLen; i++) {
            for (int j = 0; j < specialChars.length; j++) {
                if (charData.charAt(i) == specialChars[j])
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The character '" +
                            charData.charAt(i) + "' in '" + charData + "' is not allowed.");
            }
        }
    }
    
    public static void validateDate(String dateData,
            String locale,
            String callid)
            throws GrammarFormatException {

        try {
            // The whole-string parse rejects non-digit text, apart from a leading sign, before the
            // fields are split. Null also lands in the NumberFormatException catch, because
            // Integer.parseInt(null) throws that.
            Integer.parseInt(dateData);
            int month = 0;
            int day = 0;
            int year = 0;

            // Must be exactly yyyyMMdd, eight characters long.
            if (dateData.length() != 8) throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The input date string '" + dateData + "' must be 8 characters long.");
            
            //Extract the year, month, and day values form the data
            try {
                // Year must later fall within 1800..9999, month within 1..12 and day within 1..31.
                // A signed input such as "-1234567" passes the parse and the length check, but its
                // year -123 fails that range.
                year = Integer.parseInt(dateData.substring(0, 4));
            } catch (NumberFormatException nfe) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The value for year specified '" +
                        dateData.substring(0, 4) + "' is not valid.");
            }
            try {
                month = Integer.parseInt(dateData.substring(4, 6));
            } catch (NumberFormatException nfe) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The value for month specified '" +
                        dateData.substring(4, 6) + "' is not valid.");
            }
            try {
                day = Integer.parseInt(dateData.substring(6, 8));
            } catch (NumberFormatException nfe) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The value for day specified '" +
                        dateData.substring(6, 8) + "' is not valid.");
            }

            //Validate the year, month, day values
            if (year < 1800 || year > 9999 ||
                    month < 1 || month > 12 ||
                    day < 1 || day > 31) throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                        ". One or more components (year,month,day) of the input date '" +
                        dateData + "' is out of range.");

            //Validate the year, month, day combination
            if (month == 2 && day > 29) {
                // Per-month limits apply after the 1..31 range. February allows day 29 in every
                // year, and April, June, September and November allow 30.
                throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                        ". The number of days for month '" + month + "' cannot be more than 29.");
            }
            if ((month == 4 ||
                    month == 6 ||
                    month == 9 ||
                    month == 11) && day > 30) {
                throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                        ". The number of days for month '" + month + "' cannot be more than 30.");
            }
        } catch (NullPointerException npe) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + dateData + "' must be a number.");
        } catch (NumberFormatException e) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + dateData + "' must be a number.");
        }
    }

    public static void validateElapsedTime(String eTimeData,
            String locale,
            TimeFormat tf,
            String callid)
            throws GrammarFormatException {
        // Elapsed time rejects HHMMAP and allows hours 00 to 99.
        validateTimeFormat(tf, false, callid);
        validateGeneralTime(eTimeData, tf, callid, 99);
    }

    public static void validateTOD(String todData,
            String locale,
            TimeFormat tf,
            String callid)
            throws GrammarFormatException {
        // Time of day is the only check that accepts HHMMAP; hours may reach 24.
        validateTimeFormat(tf, true, callid);
        validateGeneralTime(todData, tf, callid, 24);
    }


    public static void validate24TOD(String tod24Data,
            String locale,
            TimeFormat tf,
            String callid)
            throws GrammarFormatException {
        // 24-hour time rejects HHMMAP and allows hours 00 to 24.
        validateTimeFormat(tf, false, callid);
        validateGeneralTime(tod24Data, tf, callid, 24);
    }
    
    public static void validateDOW(String dowData,
            String locale,
            String callid)
            throws GrammarFormatException {
        try {
            // The 1..7 range matches the Calendar weekday indexes that localizeTextDOW looks up,
            // with 1 being Sunday.
            int intVal = Integer.parseInt(dowData);
            if (intVal < 1 || intVal > 7) {
                throw new GrammarFormatException(ErrCode.DATA_RANGE, "The Day of Week value: '"
                        + dowData + "' is out of range. It should be a number between 1 and 7 inclusive.");
            }
        } catch (NullPointerException npe) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + dowData + "' must be a single digit.");
        } catch (NumberFormatException e) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + dowData + "' must be a single digit.");
        }
    }
    
    private static void validateGeneralTime(String timeData,
            TimeFormat tf,
            String callid,
            int maxhours)
            throws GrammarFormatException {
        try {
            // This parse rejects non-digit text before any length check. A leading minus passes it
            // and is caught by the hour range check below: "-130" as HHMM gives hour -1.
            Integer.parseInt(timeData);
            boolean isValid = true;

            int dataLen = timeData.length();
            // Every caller runs validateTimeFormat first, so tf is never null here; the default
            // branch covers any other enum value.
            switch (tf) {
                case HHMMSS:                    
                    isValid = (dataLen == 6);
                    if (!isValid && dataLen == 4) {
                        //add 00 seconds
                        timeData = timeData.concat("00");
                        isValid = true;
                    }
                    break;
                case HHMM:
                    isValid = (dataLen == 4);
                    break;
                case HHMMAP:
                    isValid = (dataLen == 4);
                    break;
                default:
                    isValid = false;
                    break;
            }            
            if (!isValid) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid
                        + ". Wrong number of input characters for format '" + tf + "'.");
            }            
            
            try {
            int hour = Integer.parseInt(timeData.substring(0, 2));
            // maxhours is inclusive, so with 24 the time of day "2400" passes, and 99 is the
            // ceiling for elapsed time.
            if ((hour < 0) || (hour > maxhours)) {
                throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                        ". The number of hours specified in '" +
                        timeData + "' is out of range.");
            }
            } catch (NumberFormatException h) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The number of hours specified in '" +
                        timeData + "' is not valid.");
            }
            
            try {
            int minutes = Integer.parseInt(timeData.substring(2, 4));
            // Minutes, and seconds below, are capped at 59 for every format.
            if ((minutes < 0) || (minutes > 59)) {
                throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                        ". The number of minutes specified in '" +
                        timeData + "' is out of range.");
            }
            } catch (NumberFormatException m) {
                throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                        ". The number of minutes specified in '" +
                        timeData + "' is not valid.");
            }

            // Only HHMMSS data has seconds, and by this point it is six digits long.
            if (tf == TimeFormat.HHMMSS) {
                try {
                int seconds = Integer.parseInt(timeData.substring(4, 6));
                if ((seconds < 0) || (seconds > 59)) {
                    throw new GrammarFormatException(ErrCode.DATA_RANGE, "CALLGUID=" + callid +
                            ". The number of seconds specified in '" +
                            timeData + "' is out of range.");
                }
                } catch (NumberFormatException s) {
                    throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                            ". The number of seconds specified in '" +
                            timeData + "' is not valid.");
                }
            }
        } catch (NullPointerException npe) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + timeData + "' must contain digits only.");
        } catch (NumberFormatException e) {
            throw new GrammarFormatException(ErrCode.VARIABLE_DATA, "CALLGUID=" + callid +
                    ". The data '" + timeData + "' must contain digits only.");
        }
    }
    
    private static void validateTimeFormat(TimeFormat tf,
            boolean supportHHMMAP,
            String callid)
            throws GrammarFormatException {
        // HHMMAP passes only when the caller allows it. Any value other than the three known
        // formats, null included, fails with ErrCode.FORMAT.
        if ((tf == TimeFormat.HHMMAP && !supportHHMMAP) ||
                (tf != TimeFormat.HHMM && tf != TimeFormat.HHMMAP && tf != TimeFormat.HHMMSS)) {
            throw new GrammarFormatException(ErrCode.FORMAT, "CALLGUID=" + callid +
                    ". The time format string '" + tf + "' is not a recognized format.");
        }
    }
}
