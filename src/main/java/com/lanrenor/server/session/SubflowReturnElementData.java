package com.lanrenor.server.session;

import com.lanrenor.server.xml.SubflowReturnElementConfig;

/**
 * SubflowReturnElementData is the API handed to subflow return elements.
 */
public class SubflowReturnElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    protected SubflowReturnElementData(ControllerData aData) {
        mData = aData;
    }

    /**
     * Return the configuration of the currently executing subflow return element.
     * 
     * @return the SubflowReturnElementConfig of the current element.
     */
    public SubflowReturnElementConfig getSubflowReturnElementConfig() {
        // Read from the call data on every call, so it always gives the config of the element now
        // executing.
        return mData.getSubflowReturnElementConfig();
    }
}
