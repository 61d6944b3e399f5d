/*
 * Records entry into an element as a debug event: the element and callflow names plus the data
 * lists taken from a DataContainer at construction. The constructor passes the fixed kind
 * "elementEnter" and the shared event details to ActivityDebugEvent, then takes each list
 * reference out of the container. The getters hand those same references back unchanged. Names,
 * values and types for each kind of data live in separate lists.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

/**
 * 
 * An event that defines an entrance of the element
 *
 */
public class ElementEnterDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = -619272993722199563L;

    private String currentElement;
    private String currentCallflow;

    private List<String> elementDataNames;
    private List<String> elementDataValues;
    /**
     * Element data types are Integer, while session data types below are String, matching the
     * lists DataContainer creates.
     */
    private List<Integer> elementDataTypes;
    
    private List<String> sessionDataNames;
    private List<String> sessionDataValues;
    private List<String> sessionDataTypes;
    
    /**
     * Argument and return data have names and values only; no types list is kept for them.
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
     *            the element that was entered
     * @param currentCallflow
     *            the callflow that contains the element
     * @param dataContainer
     */
    public ElementEnterDebugEvent(
            long eventTimestamp,
            String applicationName,
            ApplicationAPI applicationAPI,
            ManagementAPI managementAPI,
            String currentElement,
            String currentCallflow,
            DataContainer dataContainer)
    {
        // Every instance passes the same kind string "elementEnter" to the superclass, along with
        // the timestamp, application name and the two API handles.
        super("elementEnter", eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.currentElement = currentElement;
        this.currentCallflow = currentCallflow;
        
        // These casts are unchecked: a list of another element type stored through put passes here
        // and fails only when an item is read as a String or an Integer. The event keeps the
        // container's own list objects, so later changes to them show through the getters; a null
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
     * The element that was entered
     * 
     * @return the name of the element
     */
    public String getCurrentElement()
    {
        return currentElement;
    }


    /**
     * The containing callflow
     * 
     * @return the name of the containing callflow
     */
    public String getCurrentCallflow()
    {
        return currentCallflow;
    }


    /**
     * Returns the list shared with the DataContainer; changing it changes what both this event and
     * the container hold.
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

}
