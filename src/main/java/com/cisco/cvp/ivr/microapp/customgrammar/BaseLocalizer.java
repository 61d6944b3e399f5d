/*
 * Turns raw IVR data strings (numbers, characters, dates, times, weekdays and currency amounts)
 * into display text for one locale using the JDK formatting classes, while each spoken-audio
 * rendering is left to subclasses through abstract methods. init must run first: it stores the
 * logger and config path and builds the shared _locale that every text method formats with. The
 * text methods parse their input in fixed digit layouts such as yyyyMMdd and HHmm[ss] without
 * checking it, and these layouts are the ones CustomGrammarDataValidator checks. No text method
 * reads its callid argument.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public abstract class BaseLocalizer implements Localizer {
    
    protected static final String TCALLID = "CALLGUID=";
    /**
     * Stays null until init succeeds; the _language and _country defaults below are not turned
     * into a Locale on their own.
     */
    protected Locale _locale;
    protected String _language = "en";
    protected String _country = "US";
    protected CustomLogger _logger;
    protected String _configDirPath;
    
    /**
     * The constructor sets this to the concrete subclass's simple name plus ": ", so log lines
     * show which localizer wrote them.
     */
    protected String _loggingName = "";
    
    public BaseLocalizer(){
        _loggingName = this.getClass().getSimpleName() + ": ";
    }
    
    /**
     * @param locale provided in the form "en-US" 
     * @param logger a logger
     * @param confDir opt
     * @return boolean indicating success or failure
     *
     * This call must be made before the class is used.
     */
    public boolean init(String locale, CustomLogger logger, String confDir){
        // The logger and config path are stored before the locale is checked, so the failure
        // branch below can log, and they stay set even when false is returned.
        _logger = logger;
        _configDirPath = confDir;
        // Only the first dash splits the tag: "en-US" gives language "en" and country "US", while
        // "zh-Hant-TW" would give country "Hant-TW". A tag with no dash logs an alert and leaves
        // _locale unset.
        int dashIndex = locale.indexOf('-');
        if (dashIndex == -1){
            //locale format invalid
            _logger.log(CustomLogger.Level.ALERT, _loggingName + 
                    "Locale format is invalid: " + locale + '.');
            return false;
        }
        _language = locale.substring(0, dashIndex);
        _country = locale.substring(dashIndex + 1);
        _locale = new Locale(_language , _country);
        return true;
    }
    
    /**
     * Parses the input as a double and applies the locale's grouping and decimal symbols, e.g.
     * "1234.5" in en-US becomes "1,234.5"; non-numeric text throws NumberFormatException.
     */
    public String localizeTextNumber(String callid, String numberData) {
        Double number = Double.parseDouble(numberData);
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(_locale);
        String localizedNumber = numberFormatter.format(number);
        return localizedNumber;
    }
    public abstract List<String> localizeAudioNumber(String callid, String numberData);
    
    /**
     * Characters need no localization as text and are returned unchanged.
     */
    public String localizeTextChar(String callid, String charData) {
        return charData;
    }
    public abstract List<String> localizeAudioChar(String callid, String charData);
    
    public String localizeTextDate(String callid, String dateData) {
        // Expects yyyyMMdd digits. One is subtracted from the month because Calendar months start
        // at zero, so the digits "03" select March. The day takes everything after position 6, and
        // the MEDIUM style picks the locale's mid-length date form.
        int year = Integer.parseInt(dateData.substring(0, 4));
        int month = Integer.parseInt(dateData.substring(4, 6)) - 1;
        int day = Integer.parseInt(dateData.substring(6));
        GregorianCalendar cal = new GregorianCalendar(year, month, day);
        DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, _locale);
        String formattedDate = dateformat.format(cal.getTime());
        return formattedDate;
    }
    public abstract List<String> localizeAudioDate(String callid, String dateData);
    
    public String localizeTextElapsedTime(String callid, String eTimeData, TimeFormat tf) {
        String localizedTime = null;
        // Hours and minutes are copied as text, not parsed, so elapsed hours above 23 stay as
        // given. HHMMSS fills in "00" seconds for 4-digit input, so "0130" gives "01:30:00". Any
        // other format, such as HHMMAP, returns null.
        String hours = eTimeData.substring(0, 2);
        String minutes = eTimeData.substring(2, 4);
        if (tf == TimeFormat.HHMM) {
            localizedTime = (hours + ':' + minutes);
        } else if (tf == TimeFormat.HHMMSS) {
            String seconds = "00";
            if (eTimeData.length() == 6) seconds = eTimeData.substring(4);
            localizedTime = (hours + ':' + minutes + ':' + seconds);
        }
        return localizedTime;
    }
    public abstract List<String> localizeAudioElapsedTime(String callid, String eTimeData, TimeFormat tf);
    
    public String localizeTextTOD(String callid, String todData, TimeFormat tf) {
        String localizedTime = null;
        int hours = Integer.parseInt(todData.substring(0, 2));
        int minutes = Integer.parseInt(todData.substring(2, 4));
        int seconds = 0;
        // The calendar starts at the current date and time. Only the hour, minute and, for HHMMSS,
        // second fields are overwritten, and these are all the patterns below print.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.MINUTE, minutes);
        if (tf == TimeFormat.HHMMAP) {
            cal.set(Calendar.HOUR_OF_DAY, hours);
            // Try get data with ap using DateFormat first.
            DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, _locale);
            String tempTime = formatter.format(cal.getTime());
            // If the locale's short time form shows no AM/PM marker in either case, the 12-hour
            // value is built by hand below and printed without any marker.
            if ((tempTime.indexOf("AM") == -1) && (tempTime.indexOf("PM") == -1)
                    && (tempTime.indexOf("am") == -1) && (tempTime.indexOf("pm") == -1)) {
                // If not, manually convert hours value to 12-hr format.
                if (hours > 12) hours -= 12;
                cal.set(Calendar.HOUR_OF_DAY, hours);
                // A one-digit hour loses its leading zero, so "1305" becomes hour 1 and prints
                // "1:05", while "2245" prints "10:45". Hour 0 is not raised to 12, so "0015"
                // prints "0:15".
                String strFormat = ((hours > 9) ? "HH:mm" : "H:mm");
                SimpleDateFormat formatter2 = new SimpleDateFormat(strFormat, _locale);
                localizedTime = formatter2.format(cal.getTime());               
            } else 
                localizedTime = tempTime;
        } else if (tf == TimeFormat.HHMM) {
            // Plain HHMM also folds the hour onto a 12-hour clock, using the same one-or-two-digit
            // hour pattern as the fallback above.
            if (hours > 12) hours -= 12;
            cal.set(Calendar.HOUR_OF_DAY, hours);
            String strFormat = ((hours > 9) ? "HH:mm" : "H:mm");
            SimpleDateFormat formatter = new SimpleDateFormat(strFormat, _locale);
            localizedTime = formatter.format(cal.getTime());
        } else if (tf == TimeFormat.HHMMSS) {
            if (hours > 12) hours -= 12;
            cal.set(Calendar.HOUR_OF_DAY, hours);
            // Seconds stay 0 for 4-digit input.
            if (todData.length() == 6)  seconds = Integer.parseInt(todData.substring(4));
            cal.set(Calendar.SECOND, seconds);
            String strFormat = ((hours > 9) ? "HH:mm:ss" : "H:mm:ss");
            SimpleDateFormat formatter = new SimpleDateFormat(strFormat, _locale);
            localizedTime = formatter.format(cal.getTime());
        }
        return localizedTime;
    }
    public abstract List<String> localizeAudioTOD(String callid, String todData, TimeFormat tf);
    
    public String localizeText24TOD(String callid, String tod24Data, TimeFormat tf) {
        String localizedTime = null;
        int hours = Integer.parseInt(tod24Data.substring(0, 2));
        int minutes = Integer.parseInt(tod24Data.substring(2, 4));
        int seconds = 0;
        GregorianCalendar cal = new GregorianCalendar();
        // Hours stay on the 24-hour clock, so "1305" prints "13:05". HHMMAP is not handled here
        // and yields null.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        if (tf == TimeFormat.HHMM) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", _locale);
            localizedTime = formatter.format(cal.getTime());
        } else if (tf == TimeFormat.HHMMSS) {
            if (tod24Data.length() == 6) seconds = Integer.parseInt(tod24Data.substring(4));
            cal.set(Calendar.SECOND, seconds);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", _locale);
            localizedTime = formatter.format(cal.getTime());
        }
        return localizedTime;
    }
    public abstract List<String> localizeAudio24TOD(String callid, String tod24Data, TimeFormat tf);
    
    public String localizeTextDOW(String callid, String dowData) {
        SimpleDateFormat sdf = new SimpleDateFormat("E", _locale);
        DateFormatSymbols dfs = sdf.getDateFormatSymbols();
        // getWeekdays is indexed by the Calendar day constants, 1 for Sunday through 7 for
        // Saturday, with index 0 empty. So dowData "1" gives the locale's name for Sunday,
        // matching the 1..7 range the validator enforces.
        String[] weekdays = dfs.getWeekdays();
        String resultingDOW = "";
        resultingDOW = weekdays[Integer.parseInt(dowData)];
        return resultingDOW;
    }
    public abstract List<String> localizeAudioDOW(String callid, String dowData);
    
    public String localizeTextCurrency(String callid, String currData, String currType) {
        Currency currency = null;
        try {
            // currType must be an ISO 4217 code such as "EUR". An unknown code is logged and its
            // IllegalArgumentException is rethrown to the caller.
            currency = Currency.getInstance(currType);
        } catch (IllegalArgumentException iae){
            _logger.log(CustomLogger.Level.ERROR, _loggingName + "Currency code: " + currType + " is not a supported ISO 4217 currency code. Exception: " + iae);
            throw iae;      
        }
        Double currencyVal = Double.parseDouble(currData);
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(_locale);
        // The locale decides symbol placement and separators, while the currency decides the
        // symbol and the default fraction digits, so "12.5" with "EUR" in en-US gives "€12.50".
        currencyFormatter.setCurrency(currency);               
        String localizedCurrency = currencyFormatter.format(currencyVal);
        return localizedCurrency;
    }
    public abstract List<String> localizeAudioCurrency(String callid, String currData, String currType);
    
    /**
     * Empty by default; subclasses override it to react to a shutdown notice.
     */
    public void shutdownNotice(){
        //to be overridden if needed
    }
}
