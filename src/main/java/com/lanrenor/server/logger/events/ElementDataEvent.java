package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents one element data variable that an element has set.
 */
public class ElementDataEvent extends ElementEvent {

    // Member data
    protected String elementDataName = null;
    protected String elementDataValue = null;
    protected int elementDataType = 0;

    /**
     * Standard constructor. The name, the value and the type (0 = string,
     * 1 = integer, 2 = real, 3 = boolean) of the element data are passed along
     * with the element it belongs to.
     */
    public ElementDataEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
            String applicationName, LoggerAPI loggerAPI,
            String theElementName, String theName, String theValue, Integer theType) {
        super(ELEMENT_DATA_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI, theElementName);
        elementDataName = theName;
        // The value is kept as text whatever its type. getElementDataType() tells a logger how to
        // read it.
        elementDataValue = theValue;
        // A null type falls back to 0, the string type, so the getter always has an int to return.
        elementDataType = (theType == null) ? 0 : theType.intValue();
    }

    /**
     * Returns the name of the element data variable.
     */
    public String getElementDataName() {
        return elementDataName;
    }

    /**
     * Returns the value of the element data variable.
     */
    public String getElementDataValue() {
        return elementDataValue;
    }

    /**
     * Returns the type of the element data variable.
     */
    public int getElementDataType() {
        return elementDataType;
    }
}
