package com.cisco.cvp.ivr.util;

/**
 * Replaces the following characters with their XML equivalents.
 *
 *    '&apos;'  singlequote
 *    '&quot;'  doubleQuote
 *    '&amp;'   ampersand
 *    '&lt;'    lessthan
 *    '&gt;'    greaterthan
 *
 */
public class XMLTextConverter extends TextConverter {

    /**
     * Order must match _newStrings index by index. Each input character is scanned once, so "&lt;"
     * in input becomes "&amp;lt;".
     */
    private static final char[] _matchChars = new char[] {'\'', '\"', '&', '<', '>'};

    private static final String[] _newStrings = new String[] {
        "&apos;",
        "&quot;",
        "&amp;",
        "&lt;",
        "&gt;" };

    /**
     * convert keeps its working state in locals, and these arrays are not changed here.
     */
    private static final XMLTextConverter _converter = new XMLTextConverter();

    /**
     * Create a converter for the XML special characters.
     */
    public XMLTextConverter() {
        super(_matchChars, _newStrings);
    }

    /**
     * Get the shared instance of this class
     * @return the shared XMLTextConverter
     */
    public static XMLTextConverter getConverter() {
        return _converter;
    }

}
