/*
 * Records one element visit within a call session for the datafeed: its identity, application,
 * timing, and the data items, interaction items and messages gathered while it runs. The
 * constructor fills the identity fields, creates four empty vectors and looks up a display type
 * name. Callers then append through addDataItem, addInterationItem and addAssociatedMessage, or
 * replace whole lists through the setters. Data items are routed by item type into either the
 * element-data set or the ECC set, keeping one entry per variable name. The published,
 * exit-processed and transfer flags are plain state for callers to set and read.
 */
package com.cisco.cvp.vxml.datafeed;

import com.cisco.cvp.vxml.VXMLSubsystem;
import com.cisco.msg.TabularMessage;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

public class DatafeedElement implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int _elemTypeId = -1;

    protected String _elemTypeString = null;

    protected Long _elemId = null;

    protected Long _sessionId = null;

    protected String _sessionName = null;

    protected String _appName = null;

    protected String _elemName = null;

    protected String _elemHandle = null;

    protected Calendar _startTime = null;

    protected Calendar _exitTime = null;

    protected Calendar _eventTime = null;

    protected String _callGuid = null;

    protected Vector<DatafeedDataItem> _elemDataSet = null;

    protected Vector<DatafeedInteractionItem> _interactionSet = null;

    protected Vector<TabularMessage> _associatedMessages = null;

    protected boolean _elemAlreadyPublished = false;

    protected Vector<DatafeedDataItem> _eccDataSet = null;

    protected int _interactionSize = 0;

    protected boolean _isTransferElement = false;

    protected boolean _isExitProcessed = false;

    public DatafeedElement(Long elemId, String elemName, int elemTypeId, String appName, String elemHandle, Calendar startTime, String sessionName, Long sessionId) {
        _elemId = elemId;
        _elemName = elemName;
        _elemTypeId = elemTypeId;
        _appName = appName;
        _elemHandle = elemHandle;
        _startTime = startTime;
        _sessionName = sessionName;
        _sessionId = sessionId;
        // Each vector starts empty with room for 10 entries. The exit and event times stay null
        // until their setters run.
        _elemDataSet = new Vector<>(10);
        _interactionSet = new Vector<>(10);
        _associatedMessages = new Vector<>(10);
        _eccDataSet = new Vector<>(10);

        // Get the element display name by its type id, falling back to "General"
        _elemTypeString = "General";
        // The assignment inside the condition replaces the default with the map lookup. A missing
        // key puts "General" back, and when the map itself is null the default stays untouched.
        // For example, a type id absent from the map yields "General".
        if (VXMLSubsystem._elemReverseTypeMap != null && (_elemTypeString = VXMLSubsystem._elemReverseTypeMap.get(_elemTypeId)) == null) {
            _elemTypeString = "General";
        }

    }

    /**
     * Leaves every field at its declared default, including null vectors, and can be called only
     * from inside this class.
     */
    private DatafeedElement() {
    }

    public String getAppName() {
        return _appName;
    }

    public String getElemName() {
        return _elemName;
    }

    public int getElemTypeId() {
        return _elemTypeId;
    }

    public String getElemTypeString() {
        return _elemTypeString;
    }

    public Calendar getStartTime() {
        return _startTime;
    }

    public Calendar getExitTime() {
        return _exitTime;
    }

    public boolean isTransferElement() {
        return _isTransferElement;
    }

    public void setTransferElement(boolean b) {
        _isTransferElement = b;
    }

    public boolean isExitProcessed() {
        return _isExitProcessed;
    }

    public void setExitProcessed(boolean b) {
        _isExitProcessed = b;
    }

    public Calendar getEventime() {
        return _eventTime;
    }

    public Long getElemId() {
        return _elemId;
    }

    public Long getSessionId() {
        return _sessionId;
    }

    public Vector<TabularMessage> getAssociatedMessages() {
        return _associatedMessages;
    }

    public boolean isElemAlreadyPublished() {
        return _elemAlreadyPublished;
    }

    public void setElemAlreadyPublished(boolean b) {
        _elemAlreadyPublished = b;
    }

    /**
     * Unboxes the id, or returns -1 when none is set, so callers get a primitive without a null
     * check. getSessionIdValue follows the same rule.
     */
    public long getElemIdValue() {
        if (_elemId != null)
            return _elemId.longValue();
        return -1L;
    }

    public long getSessionIdValue() {
        if (_sessionId != null)
            return _sessionId.longValue();
        return -1L;
    }

    /**
     * Returns the live vector, not a copy, so any change the caller makes alters this element's
     * data.
     */
    public Vector<DatafeedDataItem> getElemDataSet() {
        return _elemDataSet;
    }

    public Vector<DatafeedInteractionItem> getInteractionSet() {
        return _interactionSet;
    }

    public Vector<DatafeedDataItem> getEccDataSet() {
        return _eccDataSet;
    }

    /**
     * Empties the old vector before storing the caller's, so anyone still holding the old
     * reference sees it cleared. The new vector is stored as given, and null is accepted.
     */
    public void setElemDataSet(Vector<DatafeedDataItem> elemDataSet) {
        if (_elemDataSet != null) {
            _elemDataSet.clear();
            _elemDataSet = null;
        }
        _elemDataSet = elemDataSet;
    }

    /**
     * Uses the same clear-then-replace as setElemDataSet, applied to the interaction list.
     */
    public void setInteractionSet(Vector<DatafeedInteractionItem> interactionSet) {
        if (_interactionSet != null) {
            _interactionSet.clear();
            _interactionSet = null;
        }
        _interactionSet = interactionSet;
    }

    /**
     * Uses the same clear-then-replace as setElemDataSet, applied to the ECC list.
     */
    public void setEccDataSet(Vector<DatafeedDataItem> eccDataSet) {
        if (_eccDataSet != null) {
            _eccDataSet.clear();
            _eccDataSet = null;
        }
        _eccDataSet = eccDataSet;
    }

    public void addDataItem(DatafeedDataItem item) {

        if (item == null)
            return;

        // items whose name is already present in the set are ignored
        if (1 == item.getItemType()) {
            if (_elemDataSet.size() == 0) {
                _elemDataSet.add(item);
            } else {
                for (DatafeedDataItem curItem : _elemDataSet) {
                    if (curItem.getVarName().equals(item.getVarName())) {
                        return;
                    }
                }
                _elemDataSet.add(item);
            }
        } else if (4 == item.getItemType()) {
            if (_eccDataSet.size() == 0) {
                _eccDataSet.add(item);
            } else {
                for (DatafeedDataItem curItem : _eccDataSet) {
                    if (curItem.getVarName().equals(item.getVarName())) {
                        return;
                    }
                }
                _eccDataSet.add(item);
            }
        }
    }

    /**
     * Appends without the name check that addDataItem applies, so repeated items are all kept in
     * arrival order.
     */
    public void addInterationItem(DatafeedInteractionItem item) {
        _interactionSet.add(item);
    }

    public void addAssociatedMessage(TabularMessage msg) {
        _associatedMessages.add(msg);
    }

    public void setElemId(Long id) {
        _elemId = id;
    }

    public void setSessionId(Long id) {
        _sessionId = id;
    }

    public void setExitTime(Calendar cal) {
        _exitTime = cal;
    }

    public void setEventTime(Calendar cal) {
        _eventTime = cal;
    }

    /**
     * The stored size is set on its own and is not derived from, or kept in step with, the
     * interaction set's length.
     */
    public void setInteractionSize(int size) {
        _interactionSize = size;
    }

    public int getInteractionSize() {
        return _interactionSize;
    }

    /**
     * Always returns true, whatever the element holds.
     */
    public boolean isAllExculded() {
        return true;
    }
}
