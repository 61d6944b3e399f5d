package com.lanrenor.server.session;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.xml.DecisionElementConfig;

/**
 * DecisionElementData is the API handed to decision elements.
 */
public class DecisionElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    /**
     * The inherited mData is set only here, and every method forwards to it, so a null aData makes
     * each call fail.
     */
    protected DecisionElementData(ControllerData aData) {
        mData = aData;
    }

    /**
     * Return the configuration of the currently executing decision element.
     * 
     * @return the DecisionElementConfig of the current element.
     */
    public DecisionElementConfig getDecisionElementConfig() {
        // Read from the call data on every call, so it follows the element executing now, not the
        // one current at construction.
        return mData.getDecisionElementConfig();
    }

    /**
     * Return the API of the application the call runs in.
     * 
     * @return the ApplicationAPI of the application.
     */
    public ApplicationAPI getApplicationAPI() {
        return mData.getApplicationAPI();
    }

    /**
     * End the call after this element.
     * 
     * @param ivrToContinue true if the call should return to the calling application
     *        or IVR.
     */
    public void invalidateSession(boolean ivrToContinue) {
        // Only forwards the flag; the call data decides how the call ends.
        mData.invalidateSession(ivrToContinue);
    }
}
