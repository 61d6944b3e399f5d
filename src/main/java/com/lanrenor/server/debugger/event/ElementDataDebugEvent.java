/*
 * Records the element data of one element as three parallel lists, tagged with the element-data
 * event ID. The constructor takes snapshots of the caller's lists, and the getters read those
 * snapshots back.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.session.ManagementAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The element data of an element after it set some: names, values and types
 * (0 = string, 1 = integer, 2 = real, 3 = boolean), index by index.
 */
public class ElementDataDebugEvent extends ActivityDebugEvent
{
    private static final long serialVersionUID = 1L;

    private final String currentElement;
    /**
     * Entry i of the name, value and type lists describes the same item; nothing here checks that
     * the three sizes agree, so the caller must pass them in step.
     */
    private final List<String> elementDataNames;
    private final List<String> elementDataValues;
    private final List<Integer> elementDataTypes;

    public ElementDataDebugEvent(long eventTimestamp, String applicationName,
            ApplicationAPI applicationAPI, ManagementAPI managementAPI, String currentElement,
            List<String> elementDataNames, List<String> elementDataValues, List<Integer> elementDataTypes)
    {
        super(IEventIDs.ELEMENT_DATA_EVENT_ID, eventTimestamp, applicationName, applicationAPI, managementAPI);
        this.currentElement = currentElement;
        // Each list is copied into a new ArrayList, so later changes to the caller's lists leave
        // the event as it was; a null list makes the constructor throw NullPointerException.
        this.elementDataNames = new ArrayList<String>(elementDataNames);
        this.elementDataValues = new ArrayList<String>(elementDataValues);
        this.elementDataTypes = new ArrayList<Integer>(elementDataTypes);
    }

    public String getCurrentElement()
    {
        return currentElement;
    }

    public List<String> getElementDataNames()
    {
        return elementDataNames;
    }

    public List<String> getElementDataValues()
    {
        return elementDataValues;
    }

    public List<Integer> getElementDataTypes()
    {
        return elementDataTypes;
    }
}
