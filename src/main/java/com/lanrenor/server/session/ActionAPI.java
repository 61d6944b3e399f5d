package com.lanrenor.server.session;

/**
 * ActionAPI is the API handed to the classes and URIs that build the dynamic
 * configuration of an action element.
 */
public class ActionAPI extends APIBase {

    private static final long serialVersionUID = 1L;

    /**
     * Built by ControllerData.getActionAPI; it holds that call's own ControllerData, not a copy.
     */
    protected ActionAPI(ControllerData aData) {
        mData = aData;
    }
}
