package com.cisco.cvp.ivr.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that write indented text dumps of objects and stack traces; the class holds no
 * state.
 */
public final class Logging {
	
	/**
	 * Private constructor so that no instances of this utility object may be
	 * created.
	 */
	private Logging() {
	}
	
	/**
	 * The indent method writes out 3 spaces for the specified number of times.
	 * @param os the print stream on which the spaces will be written
	 * @param level the number of times the spaces will be written
	 */
	public static void indent(final PrintStream os, final int level) {
		// Each level adds three spaces, so level 2 gives six; a level of zero or below prints
		// nothing.
		for (int i = 0; i < level; ++i) {
			os.print("   ");
		}
	}
	
	/**
	 * The stackTrace method returns a string containing the trace from the java stack.
	 * @param t the throwable from which the stack trace is obtained
	 * @return a string containing a trace of the Java stack
	 */
	public static String stackTrace(final Throwable t) {
		StringWriter strWriter = new StringWriter();
		// printStackTrace writes the whole cause chain, so the returned text holds every nested
		// exception, not only the top one.
		t.printStackTrace(new PrintWriter(strWriter));
		return strWriter.toString();		
	}
	
	/**
	 * The dumpString method returns the dump of the specified Loggable object
	 * as a String.  This method wraps the stream version of this method that
	 * accepts a PrintStream object.
	 * @param l the Loggable object whose dump will be returned as a String
	 * @param indent the indentation level to use for this dump
	 * @return a String containing the dump of the Loggable object
	 */
	public static String dumpString(final ILoggable l, final int indent) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PrintStream and ByteArrayOutputStream.toString both use the platform default charset, so
		// the text comes back as it was written.
		l.dump(new PrintStream(os), indent);
		return os.toString();
	}
	
	/**
	 * The objectDump method returns the dump of the specified object
	 * as a String.  This method wraps the stream version of this method that
	 * accepts a PrintStream object.
	 * @param o the Object that will be dumped
	 * @param indent the indentation level to use for this dump
	 * @return a String containing the dump of the Object
	 */
	public static String objectDump(final Object o, final int indent) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		objectDump(o,new PrintStream(os), indent);
		return os.toString();
	}
	
	/**
	 * The objectDump method dumps the specified object to the specified print stream
	 * at the specified indent level.
	 * @param o Object to be dumped.
	 * @param os the output stream to which the object dump will be written
	 * @param indent the indentation level to use for this dump
	 */
	public static void objectDump(final Object o, final PrintStream os, final int indent) {
		objectDump(o, os, indent, true);
	}
	
	/**
	 * The objectDump method dumps the specified object to the specified print stream
	 * at the specified indent level.
	 * @param o Object to be dumped.
	 * @param os the output stream to which the object dump will be written
	 * @param indent the indentation level to use for this dump
	 * @param indentFirst whether the first line requires indent 
	 */
	public static void objectDump(final Object o, final PrintStream os, final int indent,
			final boolean indentFirst) {
		if (o instanceof List) {
			List list = (List)o;
			Object[] listArray = new Object[0];
			// The copy is taken under the list's own monitor, the same lock Vector and the default
			// synchronized wrappers use, so a writer using that lock cannot change the list during
			// the copy.
			synchronized (list) {
				listArray = list.toArray();				
			}
			
			for (int i = 0; i < listArray.length; ++i) {
				indent(os, indent);
				// Nested values are dumped one level deeper, so their own lines indent under this
				// entry.
				os.print("["+i+"] = ");
				objectDump(list.get(i), os, indent+1, false);
			}
		} else if (o instanceof String[]) {
			String[] strArray = (String[])o;
			for (int i = 0; i < strArray.length; ++i) {
				indent(os, indent);
				os.print("["+i+"] = ");
				// Null and empty elements get quoted markers so they stay distinguishable in the
				// output: null prints 'null' and an empty string prints ''.
				if (strArray[i] == null) {
					os.println("'null'");
				} else if (strArray[i].length() == 0) {
					os.println("''");
				} else {
					objectDump(strArray[i],os, indent+1, false);
				}
			}
		} else if (o instanceof Map) {
			Map map = (Map)o;
			Object[] keyArray = new Object[0];
			Set keySet = map.keySet();
			// The key set is copied under its own monitor, in the same way as the list branch
			// above.
			synchronized (keySet) {
				keyArray = keySet.toArray();
			}
			for (int i = 0; i < keyArray.length; ++ i) {
				Object oValue = map.get(keyArray[i]);
				// Keys whose value is null, or whose entry was removed after the copy, are left
				// out of the dump entirely.
				if (oValue != null) {
					indent(os, indent);
					os.print(keyArray[i] + " = ");
					objectDump(oValue, os, indent + 1, false);
				}
			}
		} else {
			// Every other object, null included, is printed through String.valueOf, so a null
			// prints the word null.
			os.println(String.valueOf(o));
		}
	
	}
}
