/*
 * Holds one named variable with its value, data type, action type and item type, plus whether it
 * came from ICM, as collected and later flattened for the datafeed.
 */
package com.cisco.cvp.vxml.datafeed;

import java.io.Serializable;

public class DatafeedDataItem implements Serializable {
    private static final long serialVersionUID = -1093743293027985384L;

    protected int _itemType = 1;

    protected int _actionType = 1;

    protected int _varDataType = -1;

    protected String _varName = null;

    protected String _varValue = null;

    protected boolean _isFromICM = false;

    protected boolean _justUpdated = false;

    /**
     * The argument order puts the variable data type before the action type, unlike the field
     * order. The declared defaults of 1 and -1 are always overwritten here. Every new item starts
     * with the just-updated flag set, and only setJustUpdated clears it.
     */
    public DatafeedDataItem(int itemType, int varDataType, int actionType, String varName, String varValue, boolean fromICM) {
        _itemType = itemType;
        _varDataType = varDataType;
        _varName = varName;
        _varValue = varValue;
        _actionType = actionType;
        _isFromICM = fromICM;
        _justUpdated = true;
    }

    public int getItemType() {
        return _itemType;
    }

    public int getVarDataType() {
        return _varDataType;
    }

    public String getVarName() {
        return _varName;
    }

    public String getVarValue() {
        return _varValue;
    }

    public int getActionType() {
        return _actionType;
    }

    public boolean isJustUpdated() {
        return _justUpdated;
    }

    public void setVarValue(String newValue) {
        _varValue = newValue;
    }

    public void setActionType(int type) {
        _actionType = type;
    }

    public void setJustUpdated(boolean update) {
        _justUpdated = update;
    }

    public boolean isFromICM() {
        return _isFromICM;
    }

    /**
     * Packs the item into a fixed five-slot array in the order name, value, data type, action
     * type, from-ICM flag, with the int and boolean fields autoboxed.
     */
    public Object[] toObjArray() {
        Object[] objArray = new Object[5];
        objArray[0] = _varName;
        objArray[1] = _varValue;
        objArray[2] = _varDataType;
        objArray[3] = _actionType;
        objArray[4] = _isFromICM;
        return objArray;
    }
}
