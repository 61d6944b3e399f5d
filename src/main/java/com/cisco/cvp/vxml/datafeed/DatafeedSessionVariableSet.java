/*
 * Tracks one application's session variables for a data feed and turns their changes into rows of
 * a message. updateSessionVariableSet first calls resetSessionVarMap, so every new legitimate name
 * gets a loggable flag from the filter manager. It then records each loggable value as a
 * DatafeedDataItem and marks new values as just updated. addSessionVarsToMessage later collects
 * the marked items, clears their marks and writes them into a TabularMessage. Both maps are
 * concurrent maps, and _sessionVarMap is shared by all of these steps.
 */
package com.cisco.cvp.vxml.datafeed;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.msg.TabularMessage;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;

public class DatafeedSessionVariableSet implements Serializable   {

    private static final long serialVersionUID = 1L;

    /**
     * Current value item per loggable variable name, keyed exactly as the name arrived. Entries
     * are added or changed by updateSessionVariableSet and never removed here.
     */
    protected ConcurrentHashMap<String,DatafeedDataItem> _sessionVars = null;

    /**
     * Reserved names that are never treated as session variables, either as a whole name or as a
     * suffix after an underscore.
     */
    protected String [] _nonSessionVarNames = {
            "callid",
            "callRouterKeys" };

    /**
     * Loggable flag per legitimate variable name. Names enter as FALSE and are passed through the
     * filter manager before their flags are read. Once a name is present, later calls never filter
     * it again.
     */
    protected Map<String, Boolean> _sessionVarMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Both collaborators are transient, so they are not serialized with the set.
     */
    protected transient ServiceabilityManager _svcMgr = null;
    protected transient DatafeedFilterMgr _filterMgr = null;
    protected String _appName = null;


    public DatafeedSessionVariableSet(String appName, ServiceabilityManager svcMgr, DatafeedFilterMgr filterMgr)
    {
        _appName = appName;
        _sessionVars = new ConcurrentHashMap<String,DatafeedDataItem>();
        _svcMgr = svcMgr;
        _filterMgr = filterMgr;

    }

    /**
     * Rejects null, empty and reserved names. The whole-name check ignores case, but the suffix
     * check does not: "abc_callid" is rejected, while "ABC_CALLID" is accepted.
     */
    public boolean isLegitSessionVarName(String varName)
    {
        if ((varName == null) || ("".equals(varName)))
            return false;

        for (int i=0; i < _nonSessionVarNames.length; i++)
        {
            if (_nonSessionVarNames[i].equalsIgnoreCase(varName))
                return false;

            // The underscore is a char, but adding it to a String gives a String, so the suffix
            // tested is "_callid" or "_callRouterKeys".
            if (varName.endsWith('_' + _nonSessionVarNames[i]))
                return false;
        }

        return true;
    }

     /**
     * Whether a session var should be loggable.
     *
     * @param varName
     * @return true if yes, session var is loggable
     */
    public boolean isLoggableSessionVar(String varName)
    {
        if ((varName == null) || ("".equals(varName)))
            return false;

        // A name absent from the map counts as not loggable, the same as a FALSE flag.
        Boolean b = (Boolean)_sessionVarMap.get(varName);
        if (b != null)
        {
            if(b.booleanValue())
            {
                if(_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "varName=" + varName + " isLoggable=true",
                            this, "isLoggableSessionVar");
                }

                return true;
            }
        }
        return false;
    }

    /**
     * The filter manager always gets _appName; the appName argument is not read here.
     */
    public void resetSessionVarMap(String appName, Map lanrenorSessionVars)
    {
        if (lanrenorSessionVars == null)
            return;

        int lanrenorSessionVarSize = lanrenorSessionVars.size();

        if(_svcMgr.willTrace(16L))
        {
            _svcMgr.trace("CLASSDUMP", "lanrenorSessionVars size=" + lanrenorSessionVarSize,
                    this, "resetSessionVarMap");
        }

        // An empty incoming map changes nothing, so any flags already set are kept.
        if (lanrenorSessionVarSize <= 0)
            return;

        // On the first call, or while no legitimate name has arrived yet, every legitimate
        // incoming name is filtered in one pass. Afterwards only names not seen before are
        // filtered.
        if (_sessionVarMap.size() == 0)
        {
            Iterator it = lanrenorSessionVars.keySet().iterator();
            // The loop runs once per entry counted above, so each key is visited exactly once.
            for (int i=0; i <lanrenorSessionVarSize; i++)
            {
                String varName = it.next().toString();
                if (isLegitSessionVarName(varName))
                {
                    _sessionVarMap.put(varName, Boolean.FALSE);
                }
            }

            // The map is filtered as a whole with wildcard arguments. The flags that
            // isLoggableSessionVar reads come from this map after the call.
            _filterMgr.filter(_appName, "*", "*", _sessionVarMap);
            if(_svcMgr.willTrace(16L))
            {
                _svcMgr.trace("CLASSDUMP", "after first filtering, _sessionVarMap size=" + _sessionVarMap.size(),
                        this, "resetSessionVarMap");
            }
        }
        else
        {
            // Only names missing from _sessionVarMap are collected here, so an existing flag is
            // never overwritten. For example, with {a=true} stored and incoming keys a and b, only
            // b is filtered and then added.
            Map<String,Boolean> partialMap = new ConcurrentHashMap<String,Boolean>();

            Iterator it = lanrenorSessionVars.keySet().iterator();
            for (int i=0; i <lanrenorSessionVarSize; i++)
            {
                String varName = it.next().toString();
                if (isLegitSessionVarName(varName))
                {
                    if (! _sessionVarMap.containsKey(varName)) {
                        partialMap.put(varName, Boolean.FALSE);
                    }
                }
            }

            int partialMapSize = partialMap.size();
            if (partialMapSize > 0) {
                _filterMgr.filter(_appName, "*", "*", partialMap);
                Iterator iter = partialMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String varName = entry.getKey().toString();
                    Boolean boolValue = (Boolean) entry.getValue();
                    if(_svcMgr.willTrace(16L))
                    {
                        _svcMgr.trace("CLASSDUMP", "after filtering, added to_sessionVarMap varName=" +
                                varName  + ", boolValue=" + boolValue ,
                                this, "resetSessionVarMap");
                    }

                    // Flags are merged only after the partial map has been filtered. This keeps a
                    // new name from being seen with an unfiltered flag.
                    _sessionVarMap.put(varName, boolValue);
                }

                if (_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "after filtering, now _sessionVarMap size=" + _sessionVarMap.size(),
                            this, "resetSessionVarMap");
                }
            }
            else {
                 if (_svcMgr.willTrace(16L))
                   {
                       _svcMgr.trace("CLASSDUMP", "no change for _sessionVarMap",
                               this, "resetSessionVarMap");
                   }
              }
        }
    }

    public ConcurrentHashMap<String, DatafeedDataItem> getSessionVars()
    {
        return _sessionVars;
    }

    /**
     * Returns true when at least one loggable variable was added or changed its value. It returns
     * false for a null or empty map, when no legitimate names exist, or when every value is
     * unchanged.
     */
    public boolean updateSessionVariableSet(String appName, Map lanrenorSessionVars)
    {
        boolean retValue = false;

        if ((lanrenorSessionVars != null) && (lanrenorSessionVars.size() > 0)) {
            // Flags must be up to date before the isLoggableSessionVar checks below; otherwise a
            // name's first value would be skipped as not loggable.
            resetSessionVarMap(appName, lanrenorSessionVars);

            if (_sessionVarMap.size() == 0)
                return false;

            Iterator it = lanrenorSessionVars.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                // Values are compared as strings, so an Integer 5 and a String "5" count as the
                // same value.
                String value = (entry.getValue() == null) ? null : entry.getValue().toString();

                if(isLoggableSessionVar(key))
                {
                    if (_sessionVars.containsKey(key)) {
                        DatafeedDataItem item = _sessionVars.get(key);
                        String itemVarValue = item.getVarValue();
                         if (value != null)
                        {
                            // For example, a stored value "a" with incoming "b" becomes "b" with
                            // action type 2 and the just-updated mark. Incoming "a" leaves the
                            // item untouched and does not affect the return value.
                            if (!value.equals(itemVarValue)) {
                                item.setVarValue(value);
                                item.setActionType(2);
                                item.setJustUpdated(true);
                                retValue = true;

                                if(_svcMgr.willTrace(16L))
                                {
                                    _svcMgr.trace("CLASSDUMP", "isLoggableSessionVar key=" +
                                            key + " value=" + value + " actionType=update",
                                            this, "updateSessionVariableSet");
                                }
                            }
                            else
                               if(_svcMgr.willTrace(16L))
                                {
                                    _svcMgr.trace("CLASSDUMP", "isLoggableSessionVar key=" +
                                            key + " value=" + value + " no action, same value",
                                            this, "updateSessionVariableSet");
                                }
                        }
                        else
                        {
                            // A null incoming value is a change only when the stored value is
                            // non-null. Two nulls count as the same value.
                            if (itemVarValue != null)
                            {
                                item.setVarValue(value);
                                item.setActionType(2);
                                item.setJustUpdated(true);
                                retValue = true;

                                if(_svcMgr.willTrace(16L))
                                     {
                                         _svcMgr.trace("CLASSDUMP", "isLoggableSessionVar key=" +
                                                 key + " value=null actionType=update, oriValue=" + itemVarValue,
                                                 this, "updateSessionVariableSet");
                                     }
                            }
                            else
                               if(_svcMgr.willTrace(16L))
                                {
                                    _svcMgr.trace("CLASSDUMP", "isLoggableSessionVar key=" +
                                            key + " value=null, no action, same value",
                                            this, "updateSessionVariableSet");
                                }
                        }
                    }
                    else
                    {
                        // A name seen for the first time gets a new item with these fixed
                        // arguments. It counts as a change even when its value is null.
                        DatafeedDataItem newItem = new DatafeedDataItem(
                                2,
                                0,
                                1,
                                key,
                                value,
                                false
                                );
                        _sessionVars.put(key, newItem);
                        retValue = true;

                        if(_svcMgr.willTrace(16L))
                        {
                            _svcMgr.trace("CLASSDUMP", "isLoggableSessionVar key=" +
                                    key + " value=" + value + " actionType=initialize",
                                    this, "updateSessionVariableSet");
                        }

                    }
                }
                else
                {
                    if(_svcMgr.willTrace(16L))
                    {
                        _svcMgr.trace("CLASSDUMP", " notLoggableSessionVar key=" +
                            key + " value=" + value + " no action",
                            this, "updateSessionVariableSet");
                    }
                }
            }
        }


        return retValue;
    }

    /**
     * Sends only the items marked as just updated. When no item is marked, the message is left
     * unchanged.
     */
    public void addSessionVarsToMessage(TabularMessage msg)
    {
        String methodName = "addSessionVarsToMessage";

        Vector<DatafeedDataItem> updatedItems = new Vector<DatafeedDataItem>(10);

        Iterator it = _sessionVars.entrySet().iterator();
        while ( it.hasNext() ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = entry.getKey().toString();
            DatafeedDataItem item = (DatafeedDataItem) entry.getValue();
            boolean justUpdated = item.isJustUpdated();

            if (justUpdated)
            {
                if(_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "from sessionVars, get a session var=" +
                       key + ", which is just updated",
                       this, methodName);
                }

                updatedItems.add(item);
                // The mark is cleared while collecting, so each change goes into a message at most
                // once. If setObject then fails, the error is logged and these changes are not
                // sent again.
                item.setJustUpdated(false);
            }
        }

        int updatedItemNumber = updatedItems.size();

        if (updatedItemNumber > 0)
        {
            // Each row holds exactly the first five elements of the item's toObjArray result, in
            // the same order. For example, three updated items give a 3 by 5 array.
            Object [][] sesDataArray = new Object [updatedItemNumber] [5];
            for (int k=0; k < updatedItemNumber; k++)
            {
                DatafeedDataItem item = (DatafeedDataItem) updatedItems.elementAt(k);
                Object [] itemArray = item.toObjArray();
                for (int l=0; l < 5; l++)
                {
                    sesDataArray[k][l] = itemArray[l];
                }
            }

            try
            {
                // The rows are stored under the key "sessionvars".
                msg.setObject("sessionvars", sesDataArray);
                if(_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "sesDataArray is added to msg with key MSGBUS_PARAM_VXML_SESSIONVARS",
                        this, methodName);
                }
            }
            catch (JMSException e)
            {
                if (_svcMgr.isEnabled(CCBULevel.ERROR))
                {
                    _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
                                new Object[] { "DatafeedMgr." + methodName + "() e=" + e });
                }
            }
        }
    }

}
