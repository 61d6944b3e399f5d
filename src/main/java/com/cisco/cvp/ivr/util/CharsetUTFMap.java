package com.cisco.cvp.ivr.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Mappings of ECC charset aliases to the corresponding Java
 * <br/>character encoding names.
 *
 *  <pre>
 *   Charset alias -> Java character set
 *      LAT -> windows-1252
 *      CHS (Chinese simple) -> x-mswin-936
 *      CHT (Chinese traditional) -> x-windows-950
 *      JPN -> windows-31j
 *      KOR -> x-windows-949
 *      RUS -> windows-1251
 *      ARB -> windows-1256
 *
 </pre>
 */


public final class CharsetUTFMap {

    /**
     ECC format suffixes for charset.
     */
    public static final String ECC_FORMAT_LAT = "LAT";

    /**
     ECC format suffixes.
     */
    public static final String ECC_FORMAT_CHS = "CHS";

    /**
     ECC format suffixes.
     */
    public static final String ECC_FORMAT_CHT = "CHT";

    /**
     ECC format suffixes.
     */
    public static final String ECC_FORMAT_JPN = "JPN";

    /**
     ECC format suffixes.
     */
    public static final String ECC_FORMAT_KOR = "KOR";

    /**
     ECC format suffixes.
     */
    public static final String ECC_FORMAT_RUS = "RUS";

    /**
        ECC format suffixes.
     */
    public static final String ECC_FORMAT_ARB = "ARB";

    /**
     * windows-1252 charset.
     */
    public static final String WINDOW_1252 = "windows-1252";

    /**
     * x-mswin-936 charset.
     */
    public static final String X_MSWIN_936 = "x-mswin-936";

    /**
     * x-windows-950 charset.
     */
    public static final String X_WINDOWS_950 = "x-windows-950";

    /**
     * windows-31j charset.
     */
    public static final String WINDOWS_31J = "windows-31j";

    /**
     * x-windows-949 charset.
     */
    public static final String X_WINDOWS_949 = "x-windows-949";

    /**
     * windows-1251 charset.
     */
    public static final String WINDOWS_1251 = "windows-1251";

    /**
     * windows-1256 charset.
     */
    public static final String WINDOWS_1256 = "windows-1256";

    /**
     *  Stores the character encodings
     *  that are supported by the system, keyed by charset alias.
     */
    public static final Map<String,String> CHARSET_TO_CHAR_ENCODING_MAP = 
            new HashMap<String,String>(7);

    static {
        // Keys must stay uppercase, because lookups upper-case the alias first. Values are
        // returned without checking that the JVM supports them.
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_LAT, WINDOW_1252); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_CHS, X_MSWIN_936); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_CHT, X_WINDOWS_950); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_JPN, WINDOWS_31J); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_KOR, X_WINDOWS_949); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_RUS, WINDOWS_1251); 
        CHARSET_TO_CHAR_ENCODING_MAP.put(ECC_FORMAT_ARB, WINDOWS_1256); 
    }

    /**
     * Constructor.
     */
    private CharsetUTFMap() {

    }

    /**
     * Return character encoding based on charset alias,
     * <br/>which is extracted from ECC field.
     *
     * @param charset_value : charset alias string
     * @return Character set encoding
     * @throws UnsupportedEncodingException if charset not defined
     * 	or supported
     */
    public static String getEncodingFromCharsetAlias(
      final String charset_value) throws UnsupportedEncodingException {

        String charsetName = null;
        if (charset_value == null) {
            // A null alias throws IllegalArgumentException, not UnsupportedEncodingException.
            throw new IllegalArgumentException(
                    "Null value passed for charset");
        }
        // Matching ignores case, so "lat" and "Lat" both resolve to windows-1252.
        charsetName = CHARSET_TO_CHAR_ENCODING_MAP
                .get(charset_value.toUpperCase());
        if (charsetName != null) {
            return charsetName;
        } else {
            // Any alias not in the map, including an empty string, is reported as unsupported.
            throw new UnsupportedEncodingException(charset_value
                    + " not supported");
        }
    }
    
        
    /**
     * Convert String value to Local(charset) encoded in UTF Unicode.
     * This is done by first converting String to bytes using the default
     * encoding and then decoding those bytes with the mapped charset.
     *
     * @param rawDataStr : String value that needs conversion to local charset
     * @param icmFormatCharset: original charset of String
     * @return UTF encoded String value
     * @throws UnsupportedEncodingException if charset not defined or
     * <br/> supported
     */
    public static String convertStringToUnicode(
          final String rawDataStr, final String icmFormatCharset)
          throws UnsupportedEncodingException {
        String convertedString = null;

        if (rawDataStr == null || icmFormatCharset == null) {
            throw new IllegalArgumentException(
                "Either rawData or icmFormatCharset value is null");
        }
        
        // getBytes() uses the JVM's default charset. The same input can therefore decode to
        // different text on hosts with different defaults.
        convertedString = new String(rawDataStr.getBytes(),
                getEncodingFromCharsetAlias(
                        icmFormatCharset));

        if (convertedString != null) {
            return convertedString;
        } else {
            throw new UnsupportedEncodingException(
        "Could not convert: " + rawDataStr
                + " using: " + icmFormatCharset + " charset");
        }
    }

    /**
     * This method indicates if the charset indicates that the text is rtl
     * @param charset_value The charset value
     * @return boolean indicating the result of the operation
     */
    public static boolean isRightToLeftDirectionForCharsetAlias(
            final String charset_value) {
        // Returns false for null and for every alias other than ARB, in any case.
        return ECC_FORMAT_ARB.equalsIgnoreCase(charset_value);
    }
}
