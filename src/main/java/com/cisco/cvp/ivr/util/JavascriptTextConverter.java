package com.cisco.cvp.ivr.util;

/**
 * This class is used to escape characters for Javascript.  The idea is, that some characters
 * (e.g., single quotes) are formatting characters to Javascript, so if they appear in output (as opposed to an expression
 * in a comment, etc.) they must be preceded by an escape character (backslash).  In this case, a single quote must be replaced
 * by '\'', a double quote by '\"', and a backslash by '\\'.
 */
public class JavascriptTextConverter extends TextConverter {
	
	/**
	 * Constant for characters to fix.
	 */
	private final static char[] _matchChars = 
		{	'\'',	'"',	'\\'	};
	
	/**
	 * Constant for characters to insert.
	 */
	private final static String[] _newStrings = 
		{	"\\'",	"\\\"",	"\\\\"	};

	/**
	 * The shared instance.
	 */
	private final static JavascriptTextConverter _converter = new JavascriptTextConverter();
	
	/**
	 * Constructor.
	 */
	public JavascriptTextConverter() {
		// The two arrays are parallel, so _matchChars[i] is replaced by _newStrings[i]. Keep them
		// the same length and order. For example, O'Neil becomes O\'Neil.
		super( _matchChars, _newStrings );
	}
	
	/**
	 * Returns an instance of JavascriptConverter.
	 */
	public static JavascriptTextConverter getConverter() {
		// Returns one shared instance. The public constructor still allows separate instances.
		return _converter;
	}
}
