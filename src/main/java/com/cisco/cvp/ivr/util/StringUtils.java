package com.cisco.cvp.ivr.util;

import com.cisco.ccbu.infra.Version;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class StringUtils
{
    public static final String UNKNOWN_VERSION = "{Unknown}";

    private static final char[] DIGITS = new char[]
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    private static final String EMPTY_STRING = "";

    private StringUtils()
    {

    }

    /**
     * Returns true if ch is a digit (0-9), or false otherwise.
     * 
     */
    public static boolean isDigit(char ch)
    {
        // Only ASCII '0' to '9' count, unlike Character.isDigit, which also accepts other Unicode
        // digits.
        for ( int i = 0; i < DIGITS.length; i++ )
        {
            if ( ch == DIGITS[i] ) return true;
        }
        return false;
    }

    /**
     * Test whether string is an empty string.
     * A null string is considered an empty string.
     * Returns true if string is empty, false otherwise.
     * 
     */
    public static boolean isEmptyString( String string )
    {
        // trim() strips all characters up to U+0020, so a whitespace-only string also counts as
        // empty.
        return (string == null || string.trim().length() == 0);
    }

    /**
     * Splits a string into a array of strings delimited by commas. If the string
     * is empty or null, the array of strings will be empty.
     * 
     */
    public static String[] asArray( String value )
    {
        return asArray(value, ","); 
    }
    
    /**
     * Splits a string into a array of strings delimited by the character
     * delimiter. If the string is empty or null, the array of strings will be
     * empty.
     * 
     */
    public static String[] asArray( String value, String delimiter )
    {
        String[] values = null;
        
        if ( !isEmptyString(value) ) 
        {
            // With no delimiter present the value is returned whole, leading and trailing spaces
            // included.
            if (value.indexOf(delimiter) < 0) {
                values = new String[1];
                values[0] = value;
            }
            else {
                // StringTokenizer treats each character of delimiter as a separator and skips
                // empty tokens. So "a,,b" gives two elements, ",a," gives just "a", and ",," gives
                // an empty array.
                StringTokenizer st = new StringTokenizer(value, delimiter);
                values = new String[st.countTokens()];
                for ( int t = 0; t < values.length; t++)
                {
                    values[t] = st.nextToken(delimiter);
                }
            }
        }
        else
        {
            values = new String[0]; // return an EMPTY array
        }
        return values;
    }
    
    /**
     * Platform line separator, so "\n" or "\r\n" depending on the host.
     */
    public static final String newline =  System.getProperty("line.separator");
    
    /**
     * Splits a string into a array of strings delimited by commas.
     * 
     * This method is the same as StringUtils.asArray(String strList), except 
     * this method will return EMPTY strings for adjacent separator characters.
     * 
     * EX: (ed,sue,al) returns an array with three elements
     *     (,ed,sue,) returns an array with four elements ("", ed, sue, "")
     *     (ed,,sue,al) returns an array with four elements (ed, "", sue, al)
     *     (,,,,) returns an array with five elements.
     * 
     */
    public static String[] asArrayWithEmptyElements( String list )
    {
        return asArrayWithEmptyElements(list, ",");
    }
   
    /**
     * Splits a string into a array of strings delimited by the character 
     * delimiter.
     * 
     * This method is the same as StringUtils.asArray(String strList), except 
     * this method will return EMPTY strings for adjacent separator characters. 
     * 
     * EX: (ed,sue,al) returns an array with three elements
     *     (,ed,sue,) returns an array with four elements ("", ed, sue, "")
     *     (ed,,sue,al) returns an array with four elements (ed, "", sue, al)
     *     (,,,,) returns an array with five elements.
     * 
     */
    public static String[] asArrayWithEmptyElements( String list, String delimiter )
    {
        String[] values = null;       
        // A whitespace-only list returns an empty array, not one element.
        if ( !isEmptyString(list) ) 
        {
            // this algorithm is O(n)
            if (list.indexOf(delimiter) < 0) {
                values = new String[1];
                values[0] = list;
            }
            else {
                // With returnDelims true each delimiter comes back as its own one-character token.
                // The equals checks below therefore expect delimiter to be a single character.
                StringTokenizer st = new StringTokenizer(list, delimiter, true);
                // Rough capacity: about half the tokens are delimiters.
                ArrayList<String> list1 = new ArrayList<String> ( st.countTokens() / 2 + 1 );
                String strLast = null;
                while ( st.hasMoreTokens() )
                {
                    String token = st.nextToken();
                    if ( strLast == null )
                    {
                        /* At start of string -
                         * if token is ",", then must be 1st of a pair,
                         * so need to enter an empty string
                         */
                        if ( token.equals(delimiter) )
                        {
                           list1.add(EMPTY_STRING);
                        }
                        else
                        {
                          list1.add(token);
                        }
                    }
                    else if ( token.equals(delimiter) )
                    {
                        // A delimiter right after a value only ends that value. Only a second
                        // delimiter in a row adds "".
                        if ( strLast.equals(delimiter) )
                        {
                            // 2 adjacent delimiters need an empty string
                            list1.add(EMPTY_STRING);
                        }
                    }
                    else
                    {
                        list1.add(token);
                    }
                    strLast = token;
                }

                // strLast is non-null here because the list contains the delimiter, so at least
                // one token was read. Example: ",,,," gives "" from the first comma, three more
                // from adjacent pairs, and this trailing one, five in all.
                if ( strLast.equals(delimiter) )
                {
                    // need to add EMPTY string as last element
                    list1.add(EMPTY_STRING);
                }
                values = list1.toArray(new String[list1.size()]);
            }
        }
        else
        {
            values = new String[0]; // return an EMPTY array
        }
        return values;
    }

    private static final Pattern ipAddressPattern = Pattern.compile(
        "(?: \\d{1,3} \\.){3} \\d{1,3}", Pattern.COMMENTS);
    
    /**
     * Determines whether hostName is an IP address string.
     * Does not check for a range value in the accepted IP address
     * pattern.
     * 
     *
     */
    public static boolean isIPAddress(String hostName)
    {
        // matcher() throws NullPointerException for a null hostName.
        return ipAddressPattern.matcher(hostName).matches();
    } 

    /**
     * Encodes the value of the url parameter. This does not produce the
     * same result as calling 'java.net.URLEncoder.encode(value, "UTF-8");'
     * 
     *     
     */
    public static String encodeURLValue(String value, ServiceabilityManager svcMgr, 
        String callID, String dnis)
    {
        // Encoding is done through java.net.URI/URL rather than
        // java.net.URLEncoder.encode(), which is meant for form field encoding.
        try
        {
            if ( (value == null) || (value.length() == 0) ) return value;
            
            String strFragment = null;

            // Only the first '#' splits. Everything after it becomes the fragment, so it is quoted
            // as a fragment instead of the '#' being escaped.
            int iFragment = value.indexOf("#");
            if ( iFragment >= 0 )
            {
                strFragment = value.substring(iFragment+1);
                value = value.substring(0,iFragment);
            }
            
            // The three-argument URI constructor quotes characters that are illegal in a URI, such
            // as spaces. "http" is fixed so toURL() has a known protocol.
            URI uri = new URI("http", value, strFragment);
            URL url = uri.toURL();
            String encodedURL = url.toString();
            
            // Strips the "http:" added above. Example: "a b#c d" becomes "http:a%20b#c%20d", then
            // "a%20b#c%20d".
            return encodedURL.substring( encodedURL.indexOf(":") + 1 );
        }
        catch ( Exception e )
        {
            // This may be an invalid URL, or value could be an URL fragment.
            String strDNIS = ((dnis == null) || (dnis.length() == 0)) ? 
                "" : (" DNIS=" + dnis);
            svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, 
                new Object[] {"CALLGUID=" + callID + strDNIS +
                    " Exception: " + e +
                    " encoding URL value: '" + value + "'. Original value will be returned instead"});
        }
        return value;
    }

    /**
     * Encodes the URL specified in the url parameter. The encoded URL is only 
     * appropriate for HTTP operations. This does not produce the same result as calling 
     * 'java.net.URLEncoder.encode(value, "UTF-8");'.
     * 
     * The original URL is returned if it has no scheme, nothing follows the
     * scheme, or encoding does not change it.
     * 
     */
    public static String encodeURL(String url, ServiceabilityManager svcMgr, 
        String callID, String dnis)
    {
        try
        {
            if ( (url == null) || (url.length() == 0) ) return url;
            
            int iStart = url.indexOf("://");
            // Without "://" the URL is returned unchanged, so "mailto:x" is never encoded.
            if ( iStart < 0 ) return url;
            
            String scheme = url.substring(0,iStart+3);
            String strSchemeSpecificPart = url.substring(iStart+3);
            
            if ( (strSchemeSpecificPart == null) || (strSchemeSpecificPart.length() == 0) )
            {
                return url;
            }
            // Host, port and path are encoded together. "h:80/a b" becomes "h:80/a%20b" because
            // only the first colon, the one after "http", is stripped. Failures are logged inside
            // and return the input.
            String encodedSchemeSpecificPart = 
                encodeURLValue(strSchemeSpecificPart, svcMgr, callID, dnis);
            
            // Returns the same url instance when encoding changed nothing.
            if ( encodedSchemeSpecificPart.equals(strSchemeSpecificPart) ) return url;
            
            return scheme + encodedSchemeSpecificPart;
        }
        catch ( Exception e )
        {
            // This may be an invalid URL -- specifically an invalid host name.
            String strDNIS = ((dnis == null) || (dnis.length() == 0)) ? 
                "" : (" DNIS=" + dnis);
            svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, 
                new Object[] {"CALLGUID=" + callID + strDNIS +
                    " Exception: " + e +
                    " encoding URL: '" + url + "'. Orignial url will be returned instead"});
        }
        return url;
    }

    /**
     * Returns the complete version for the Application build, or
     * UNKNOWN_VERSION if the version cannot be found.
     * 
     */
    public static String getCompleteVersionAsString()
    {
        // getInstance() is called twice; both calls must see a non-null instance for the version
        // to be read.
        if (Version.getInstance() == null)
            return UNKNOWN_VERSION;
        
        String version = Version.getInstance().getCompleteVersionAsString();
        if (version == null || version.length() == 0) {
            version = UNKNOWN_VERSION;
        }
        return version;
    }
}
