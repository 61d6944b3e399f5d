package com.lanrenor.server.session;

/**
 * SubflowStartElementData is the API handed to subflow start elements.
 */
public class SubflowStartElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    protected SubflowStartElementData(ControllerData aData) {
        // Adds no methods; only the inherited element API is offered.
        mData = aData;
    }
}
