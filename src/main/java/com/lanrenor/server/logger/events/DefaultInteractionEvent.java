package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * This class represents the interaction of the caller with a voice element, as
 * the voice browser reported it in the element's VoiceXML log variable. The log
 * is a run of entries <code>|||action$$$value^^^elapsed</code>, where elapsed is
 * the time in milliseconds since the element started; <code>parseContent()</code>
 * splits it into those entries.
 */
public class DefaultInteractionEvent extends ElementEvent {

    /**
     * Pattern.quote is needed because '|' is a regex metacharacter. An unquoted "|||" would match
     * the empty string and split between every character.
     */
    private static final Pattern ENTRY_SEPARATOR = Pattern.compile(Pattern.quote("|||"));
    /**
     * The other two separators are found with indexOf and lastIndexOf, which take literal text, so
     * they need no quoting.
     */
    private static final String VALUE_SEPARATOR = "$$$";
    private static final String TIME_SEPARATOR = "^^^";

    // Member data
    protected String voiceXMLHistory = null;

    // The parsed entries, each {action, value, elapsed}; null until parsed
    private ArrayList<String[]> parsedData = null;

    /**
     * Standard constructor. The VoiceXML log of the element is passed along with
     * the element's name.
     */
    public DefaultInteractionEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElementName, String theVoiceXMLHistory) {
        super(ELEMENT_DEFAULT_INTERACTION_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName,
                loggerAPI, theElementName);
        voiceXMLHistory = theVoiceXMLHistory;
    }

    /**
     * Returns the VoiceXML log of the element as the browser sent it.
     */
    public String getVoiceXMLHistory() {
        return voiceXMLHistory;
    }

    /**
     * Splits the VoiceXML log into its entries. Calling it again does nothing.
     */
    public synchronized void parseContent() {
        // parsedData also serves as the done flag, and the method is synchronized so two threads
        // cannot both parse and replace the list.
        if (parsedData != null) {
            return;
        }
        ArrayList<String[]> entries = new ArrayList<String[]>();
        // A null log yields an empty list, so getNumberOfInteractions() returns 0 instead of
        // throwing.
        if (voiceXMLHistory != null) {
            for (String entry : ENTRY_SEPARATOR.split(voiceXMLHistory)) {
                // A log that starts with "|||", or holds two in a row, gives empty pieces.
                // Skipping them keeps indices on real entries.
                if (entry.length() == 0) {
                    continue;
                }
                String action = entry;
                String value = "";
                String elapsed = "";
                // The last "^^^" is used, so a value that holds "^^^" stays whole. For example,
                // "utterance$$$yes^^^1500" gives action "utterance", value "yes" and elapsed
                // "1500".
                int timeIndex = entry.lastIndexOf(TIME_SEPARATOR);
                if (timeIndex >= 0) {
                    elapsed = entry.substring(timeIndex + TIME_SEPARATOR.length());
                    action = entry.substring(0, timeIndex);
                }
                // The first "$$$" splits action from value, so a value that holds "$$$" stays
                // whole. With no "$$$", the value stays "".
                int valueIndex = action.indexOf(VALUE_SEPARATOR);
                if (valueIndex >= 0) {
                    value = action.substring(valueIndex + VALUE_SEPARATOR.length());
                    action = action.substring(0, valueIndex);
                }
                entries.add(new String[] {action, value, elapsed});
            }
        }
        // The list is assigned only once it is fully built.
        parsedData = entries;
    }

    /**
     * Returns the parsed entries, each a String[] of action, value and elapsed
     * time.
     */
    public synchronized ArrayList getParsedData() {
        // Parses on first use, so callers need not call parseContent() first. The stored list
        // itself is returned, not a copy.
        parseContent();
        return parsedData;
    }

    /**
     * Returns the number of entries in the log.
     */
    public int getNumberOfInteractions() {
        return getParsedData().size();
    }

    /**
     * Returns the action of the given entry (utterance, nomatch, noinput,
     * audio_group...).
     */
    public String getAction(int index) {
        return getEntry(index)[0];
    }

    /**
     * Returns the value of the given entry.
     */
    public String getValue(int index) {
        return getEntry(index)[1];
    }

    /**
     * Returns the time of the given entry in milliseconds since the element
     * started, or -1 when the log did not hold a number.
     */
    public long getElapsedMilliseconds(int index) {
        try {
            // Parsed as a double and truncated, so " 1500.7 " gives 1500.
            return (long) Double.parseDouble(getEntry(index)[2].trim());
        } catch (NumberFormatException nfe) {
            // Also reached when the entry had no "^^^" and elapsed is "".
            return -1L;
        }
    }

    private String[] getEntry(int index) {
        // Index runs from 0 to getNumberOfInteractions() - 1. Outside that range, ArrayList.get
        // throws IndexOutOfBoundsException.
        return (String[]) getParsedData().get(index);
    }
}
