package com.lanrenor.server.session;

import com.lanrenor.server.xml.ActionElementConfig;

/**
 * ActionElementData is the API handed to action elements.
 */
public class ActionElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    protected ActionElementData(ControllerData aData) {
        mData = aData;
    }

    /**
     * Return the configuration of the currently executing action element.
     * 
     * @return the ActionElementConfig of the current element.
     */
    public ActionElementConfig getActionElementConfig() {
        // Null until the controller has stored a config under the current element's name.
        return mData.getActionElementConfig();
    }

    /**
     * Record the action flag of the current element.
     */
    public void setFlag() {
        // Keyed by element name, so running the element again replaces its earlier flag.
        mData.setActionFlag();
    }

    /**
     * End the call after this element.
     * 
     * @param ivrToContinue true if the call should return to the calling application
     *        or IVR.
     */
    public void invalidateSession(boolean ivrToContinue) {
        // Only marks the call; ending it happens later, when the invalidation is checked.
        mData.invalidateSession(ivrToContinue);
    }

    /**
     * GETTER
     * 
     * @return the control data for this object
     */
    public ControllerData getControllerData() {
        return mData;
    }
}
