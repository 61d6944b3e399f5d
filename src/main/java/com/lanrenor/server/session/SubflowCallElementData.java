package com.lanrenor.server.session;

/**
 * SubflowCallElementData is the API handed to subflow call elements.
 */
public class SubflowCallElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no methods; only the inherited element API is offered.
     */
    protected SubflowCallElementData(ControllerData aData) {
        mData = aData;
    }
}
