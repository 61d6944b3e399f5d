/*
 * Groups the named lists of debug data (element, session, argument and return names, values and
 * types) in one map keyed by the constants below, so an event constructor can take all of them as
 * one argument. Every key starts mapped to an empty list, so get on one of these keys returns a
 * list unless put has replaced it.
 */
package com.lanrenor.server.debugger.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataContainer
{
    public static final String ELEMENT_DATA_NAMES   = "ELEMENT_DATA_NAMES";
    public static final String ELEMENT_DATA_VALUES  = "ELEMENT_DATA_VALUES";
    public static final String ELEMENT_DATA_TYPES  = "ELEMENT_DATA_TYPES";

    public static final String SESSION_DATA_NAMES   = "SESSION_DATA_NAMES";
    public static final String SESSION_DATA_VALUES  = "SESSION_DATA_VALUES";
    public static final String SESSION_DATA_TYPES  = "SESSION_DATA_TYPES";

    public static final String ARGUMENT_DATA_NAMES   = "ARGUMENT_DATA_NAMES";
    public static final String ARGUMENT_DATA_VALUES  = "ARGUMENT_DATA_VALUES";

    public static final String RETURN_DATA_NAMES   = "RETURN_DATA_NAMES";
    public static final String RETURN_DATA_VALUES  = "RETURN_DATA_VALUES";
    
    /**
     * Values are wildcard lists so each key can hold a different element type; readers cast on
     * retrieval and must agree with what was stored, since ELEMENT_DATA_TYPES holds Integer while
     * SESSION_DATA_TYPES holds String.
     */
    private Map<String, List<? extends Object>> dataContainer;

    public DataContainer()
    {
        super();
        dataContainer = new HashMap<String, List<? extends Object>>();

        // init the container with empty lists
        dataContainer.put(ELEMENT_DATA_NAMES, new ArrayList<String>());
        dataContainer.put(ELEMENT_DATA_VALUES, new ArrayList<String>());
        dataContainer.put(ELEMENT_DATA_TYPES, new ArrayList<Integer>());

        dataContainer.put(SESSION_DATA_NAMES, new ArrayList<String>());
        dataContainer.put(SESSION_DATA_VALUES, new ArrayList<String>());
        dataContainer.put(SESSION_DATA_TYPES, new ArrayList<String>());

        dataContainer.put(ARGUMENT_DATA_NAMES, new ArrayList<String>());
        dataContainer.put(ARGUMENT_DATA_VALUES, new ArrayList<String>());

        dataContainer.put(RETURN_DATA_NAMES, new ArrayList<String>());
        dataContainer.put(RETURN_DATA_VALUES, new ArrayList<String>());
    }

    /**
     * Replaces the whole list for the key rather than appending to it, and accepts any key,
     * including ones that are not among the constants.
     */
    public void put(String key, List<? extends Object> listOfValues)
    {
        dataContainer.put(key, listOfValues);

    }

    /**
     * Returns the stored list itself, not a copy, so a caller who changes it changes the
     * container's data; a key never stored gives null.
     */
    public List<? extends Object> get(String key)
    {
        return dataContainer.get(key);
    }

}
