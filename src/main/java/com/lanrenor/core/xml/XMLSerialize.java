package com.lanrenor.core.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Writes values as the text content of DOM elements, in the forms the XML API uses.
 */
public class XMLSerialize {

    /** The format of dates in the XML API. */
    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    private XMLSerialize() {
    }

    /**
     * Write a string as the text content of an element. Nothing is written for null.
     * 
     * @param element the element to write into.
     * @param value the value.
     */
    public static void serialize(Element element, String value) {
        if (value != null) {
            element.appendChild(element.getOwnerDocument().createTextNode(value));
        }
    }

    /**
     * Write a date as the text content of an element, as MM/dd/yyyy HH:mm:ss. Nothing is
     * written for null.
     * 
     * @param element the element to write into.
     * @param value the date.
     */
    public static void serialize(Element element, Date value) {
        if (value != null) {
            // A new SimpleDateFormat is made on each call because instances of it are not
            // thread-safe. It formats in the JVM's default time zone with a 24-hour clock and
            // two-digit month and day.
            serialize(element, new SimpleDateFormat(DATE_FORMAT).format(value));
        }
    }

    /**
     * Write a number as the text content of an element.
     * 
     * @param element the element to write into.
     * @param value the number.
     */
    public static void serialize(Element element, int value) {
        // Negative values keep their sign, so -5 is written as "-5".
        serialize(element, Integer.toString(value));
    }
}
