package com.cisco.cvp.ivr.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * A generic utility for replacing one set of characters in text with another.
 * The characters to replace along with their respective replacement
 * characters/strings must be known at runtime.
 *
 */
public class TextConverter {

    private char[] matchChars = null;
    private String[] newStrings = null;

    /**
     * Create a TextConverter instance
     *
     * @param matchChars a char array of characters to replace.
     * @param newStrings a String array of new value respectively to matchChars.  The
     * indicies of matchChars must correspond to their replacments in newStrings.
     *
     */
    public TextConverter(char[] matchChars, String[] newStrings) {
        // The arrays are kept by reference. newStrings must have an entry at every index of
        // matchChars.
        this.matchChars = matchChars;
        this.newStrings = newStrings;
    }

    /**
     * Replaces all matched characters from the text string given and
     * returns a new String
     *
     * @param text String to replace characters in.
     *
     * @return
     *         - The text specified if no substitutions are made.
     *         - A NEW String with the replaced values if text does
     *         not equal the original text.
     */
    public final String convert(String text) {
        // Created only at the first match, so text with nothing to replace is returned as the same
        // instance.
        StringBuffer newstr = null;

        // A null text throws NullPointerException here. An empty text yields DONE at once and is
        // returned unchanged.
        StringCharacterIterator sci = new StringCharacterIterator(text);
        // move char cursor to start of text
        sci.setIndex(0);

        char cur = sci.first();
        boolean matched = false;

        for (cur = sci.first(); cur != CharacterIterator.DONE; cur = sci.next()) {

            // The scan stops at the first matching entry, so if a character appears twice in
            // matchChars, the earlier entry's replacement is used.
            for (int i = 0; (!matched && (i < matchChars.length)); i++) {
                if (matchChars[i] == cur) {
                    matched = true;

                    int curIndex = sci.getIndex();

                    // Initialize text buffer if we haven't yet, copying old text up to
                    // the first replacement required.
                    if (newstr == null) {
                        // increase buffer size to accomodate new replacement strings
                        newstr = new StringBuffer((int)(text.length() * 1.3));
                        // need to append the piece of text we've already stepped through
                        newstr.append(text.substring(0, curIndex));
                    }
                    // actually do the replacement
                    appendText(newstr, sci, i);

                    // If our cursor just got moved, get back to proper spot in
                    // text for another scan for char replacements
                    if (sci.getIndex() != curIndex) {
                        sci.setIndex(curIndex);
                    }
                }
            }

            // if we didn't find a replacment value and we're actually building
            // our new string, append the cur character
            if (!matched && (newstr != null)) {
                // Unmatched characters are copied only once a buffer exists; before that they stay
                // in the prefix taken from text.
                newstr.append(cur);
            }
            // Reset for every character so each one is checked against all matchChars.
            matched = false;
        }
        return (newstr == null) ? text : newstr.toString();
    }

    /**
     * Default method to append to the new String currently being built.
     *
     * @param newstr New string being built (i.e. the replaced text)
     *
     * @param sci StringCharacterIterator used on the old string
     *
     * @param match the index of the matchChars[] array whose value was matched
     *
     */
    public void appendText(StringBuffer newstr, StringCharacterIterator sci, int match) {
        newstr.append(newStrings[match]);
    }
}
