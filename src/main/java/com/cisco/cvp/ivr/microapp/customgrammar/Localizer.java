package com.cisco.cvp.ivr.microapp.customgrammar;

import java.util.List;

/**
 * Interface to Custom Localizers.
 *
 * Custom localizers are used to localize data for non-English languages.
 *
 * There is a single instance of a Localizer class for each configured locale.  The localizer is responsible for
 * converting Text strings into audio and text strings for supported data types (digits, characters,
 * elapsed times, time of day, 24 hour time of day, currency, date and day of week). There are separate methods
 * for localizing (converting) the text strings to audio and text strings.
 *
 * The localizer for a locale handles all concurrent sessions for that locale.
 *  Methods must be multi-thread safe (re-entrant).
 *
 */
public interface Localizer
{
    // Maximum number of characters (whole numbers) in a real number.
    public static final int MAX_WHOLENUMBER = 15;

    // Maximum number of digits after the decimal point in a real number.
    public static final int MAX_DECIMALPLACES = 6;

    // Minimum character length required to the localizeChar methods.
    public static final int MIN_CHARS = 1;

    // Maximum character length that the localizeChar methods can handle.
    public static final int MAX_CHARS = 40;

    // Minimum year that the localizeDate methods can handle.
    public static final int MIN_YEAR = 1800;
    // Maximum year that the localizeDate methods can handle.
    public static final int MAX_YEAR = 9999;

    // Maximum number of characters (whole numbers) currency string.
    public static final int MAX_CURRENCY_WHOLENUMBER = 15;

    // Maximum number of digits after the decimal point in a currency string.
    public static final int MAX_CURRENCY_DECIMALPLACES = 2;

    // Time format indices of the hours, minutes and seconds components.
    // Each segment is two digits wide.
    public static final int MAX_SECONDS_INDEX = 6; // index starts from 0
    /**
     * Paired with MIN_MINUTES_INDEX as start and end-exclusive bounds: in "134507", characters 2
     * to 4 give minutes "45".
     */
    public static final int MAX_MINUTES_INDEX = 4; // index starts from 0
    /**
     * Start of the hour segment; hours are the first two characters of a time string.
     */
    public static final int MIN_HOURS_INDEX = 0;
    /**
     * End-exclusive bound of the hour segment: in "134507", characters 0 to 2 give "13".
     */
    public static final int MAX_HOURS_INDEX = 2;
    /**
     * Minutes start right after the two hour digits.
     */
    public static final int MIN_MINUTES_INDEX = 2;

    /**
     * Hour range accepted for time-of-day values.
     */
    public static final int MIN_HOURS = 0;
    /**
     * Upper limit for time-of-day hours. Elapsed times use MAX_ELAPSED_HOURS instead.
     */
    public static final int MAX_HOURS = 24;
    /**
     * 99 is the largest value a two-digit hour segment can hold.
     */
    public static final int MAX_ELAPSED_HOURS = 99;

    /**
     * Minutes range, 0 to 59 inclusive, for both time of day and elapsed time.
     */
    public static final int MIN_MINUTES = 0;
    public static final int MAX_MINUTES = 59;
    /**
     * Seconds start after four digits of hours and minutes, so "134507" gives "07". Only HHMMSS
     * strings carry this segment.
     */
    public static final int MIN_SECONDS_INDEX = 4;
    public static final int MIN_SECONDS = 0;
    /**
     * Seconds range, 0 to 59 inclusive.
     */
    public static final int MAX_SECONDS = 59;

    /**
     * Initialize the localizer for the given locale.
     * Called once per configured locale when the Custom Localizer manager is initialized.
     * @param locale Locale for which all methods in this localizer should apply.
     * @param cli Custom Logger Interface, a proxy to CCBU serviceability and Call trace.
     * @param confFilePath Conf file path, the absolute path of the conf directory.
     * @return   True if initialization is successful (false and the localizer is not used).
     */
    public boolean init( String locale,
            CustomLogger cli,
            String confFilePath );



    /**
     * Converts numeric data to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param text numeric text.
     *
     * @return text for the video overlay.
     */
    public String localizeTextNumber(String callguid, String text);



    /**
     * Converts character data to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param text characters to be localized
     *
     * @return text for the video overlay.
     */
    public String localizeTextChar(String callguid, String text);



    /**
     * Converts a date to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param dateStr date string
     *
     * @return text for the video overlay.
     */
    public String localizeTextDate(String callguid, String dateStr);



    /**
     * Converts an elapsed time to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return text for the video overlay.
     */
    public String localizeTextElapsedTime(String callguid, String time, TimeFormat format);



    /**
     * Converts a time of day to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return text for the video overlay.
     */
    public String localizeTextTOD(String callguid, String time, TimeFormat format);


    /**
     * Converts a 24 hour time of day to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return text for the video overlay.
     */
    public String localizeText24TOD(String callguid, String time, TimeFormat format);


    /**
     * Converts a day of week to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param dow day of week.
     *
     * @return text for the video overlay.
     */
    public String localizeTextDOW(String callguid, String dow);



    /**
     * Converts a currency amount to text which will be used in the overlay string for the video.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param num currency amount.
     * @param currency currency type.
     *
     * @return text for the video overlay.
     */
    public String localizeTextCurrency(String callguid, String num, String currency);



    /**
     * Converts numeric data to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param text numeric text.
     *
     * @return List of audio filenames.
     */
    public List<String> localizeAudioNumber(String callguid, String text);


    /**
     * Converts character data to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param text characters to be localized
     *
     * @return List of audio filenames.
     */
    public List<String> localizeAudioChar(String callguid, String text);



    /**
     * Converts a date to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param dateStr date string
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudioDate(String callguid, String dateStr);



    /**
     * Converts an elapsed time to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudioElapsedTime(String callguid, String time, TimeFormat format);



    /**
     * Converts a time of day to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudioTOD(String callguid, String time, TimeFormat format);

    /**
     * Converts a 24 hour time of day to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param time time string
     * @param format enum of TimeFormat
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudio24TOD(String callguid, String time, TimeFormat format);

    /**
     * Converts a day of week to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id
     * @param dow day of week.
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudioDOW(String callguid, String dow);



    /**
     * Converts a currency amount to a list of audio filenames which make up the spoken text.
     * These methods should be efficient, as they are called per media operation.
     *
     * @param callguid global call id.
     * @param num currency amount.
     * @param currency currency type.
     *
     * @return   List of audio filenames.
     */
    public List<String> localizeAudioCurrency(String callguid, String num, String currency);



    /**
     * Non-returning callback when the Custom Localizer manager is shut down.
     */
    public void shutdownNotice();
}
