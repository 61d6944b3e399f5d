/*
 * Records leaving an element as a debug event: the element name, an exit type code, an exit value
 * and the data lists taken from a DataContainer at construction. The constructor passes the fixed
 * kind "elementExit" and the shared event details to ActivityDebugEvent, stores the exit details,
 * then takes each list reference out of the container. Unlike ElementEnterDebugEvent, it carries
 * no callflow name. The getters return the stored values and list references unchanged.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

/**
 * 
 * An event that defines an exit of the element
 * 
 */
public class ElementExitDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = -4107578317286731353L;

    private String currentElement;
    /**
     * Stored as given; this class neither checks nor interprets the code.
     */
    private int exitType;
    private String exitValue;

    private List<String> elementDataNames;
    private List<String> elementDataValues;
    /**
     * Integer entries here, while sessionDataTypes holds String, matching the lists DataContainer
     * creates.
     */
    private List<Integer> elementDataTypes;
    
    private List<String> sessionDataNames;
    private List<String> sessionDataValues;
    private List<String> sessionDataTypes;
    
    /**
     * Argument and return data have names and values but no types list.
     */
    private List<String> argumentDataNames;
    private List<String> argumentDataValues;
    
    private List<String> returnDataNames;
    private List<String> returnDataValues;

    /**
     * Create an event
     * 
     * @param eventTimestamp
     * @param applicationName
     * @param applicationAPI
     * @param managementAPI
     * @param currentElement
     * @param dataContainer
     */
    public ElementExitDebugEvent(long eventTimestamp, String applicationName, ApplicationAPI applicationAPI,
            ManagementAPI managementAPI, String currentElement, int exitType, String exitValue, DataContainer dataContainer)
    {
        // Every instance passes the same kind string "elementExit" to the superclass.
        super("elementExit", eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.currentElement = currentElement;
        this.exitType = exitType;
        this.exitValue = exitValue;
        // The casts are unchecked, so a list of the wrong element type fails only when an item is
        // read. The event shares the container's list objects rather than copying them, and a null
        // dataContainer throws a NullPointerException here.
        this.elementDataNames = (List<String>) dataContainer.get(DataContainer.ELEMENT_DATA_NAMES);
        this.elementDataValues = (List<String>) dataContainer.get(DataContainer.ELEMENT_DATA_VALUES);
        this.elementDataTypes = (List<Integer>) dataContainer.get(DataContainer.ELEMENT_DATA_TYPES);

        this.sessionDataNames = (List<String>) dataContainer.get(DataContainer.SESSION_DATA_NAMES);
        this.sessionDataValues = (List<String>) dataContainer.get(DataContainer.SESSION_DATA_VALUES);
        this.sessionDataTypes = (List<String>) dataContainer.get(DataContainer.SESSION_DATA_TYPES);
        
        this.argumentDataNames = (List<String>) dataContainer.get(DataContainer.ARGUMENT_DATA_NAMES);
        this.argumentDataValues = (List<String>) dataContainer.get(DataContainer.ARGUMENT_DATA_VALUES);

        this.returnDataNames = (List<String>) dataContainer.get(DataContainer.RETURN_DATA_NAMES);
        this.returnDataValues = (List<String>) dataContainer.get(DataContainer.RETURN_DATA_VALUES);
    }

    /**
     * The element that was exited
     * 
     * @return the name of the element
     */
    public String getCurrentElement()
    {
        return currentElement;
    }

    /**
     * Returns the code exactly as passed to the constructor.
     */
    public int getExitType()
    {
        return exitType;
    }

    public String getExitValue()
    {
        return exitValue;
    }

    /**
     * Returns the list shared with the DataContainer; changes made through it are seen by both.
     */
    public List<String> getElementDataNames()
    {
        return elementDataNames;
    }

    public List<String> getElementDataValues()
    {
        return elementDataValues;
    }

    /**
     * Each entry is an Integer, unlike the String entries of getSessionDataTypes.
     */
    public List<Integer> getElementDataTypes()
    {
        return elementDataTypes;
    }

    public List<String> getSessionDataNames()
    {
        return sessionDataNames;
    }

    public List<String> getSessionDataValues()
    {
        return sessionDataValues;
    }

    public List<String> getSessionDataTypes()
    {
        return sessionDataTypes;
    }

    public List<String> getArgumentDataNames()
    {
        return argumentDataNames;
    }

    public List<String> getArgumentDataValues()
    {
        return argumentDataValues;
    }

    public List<String> getReturnDataNames()
    {
        return returnDataNames;
    }

    public List<String> getReturnDataValues()
    {
        return returnDataValues;
    }
}
