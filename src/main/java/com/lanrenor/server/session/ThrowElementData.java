package com.lanrenor.server.session;

/**
 * ThrowElementData is the API handed to throw elements.
 */
public class ThrowElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    protected ThrowElementData(ControllerData aData) {
        // Adds no methods; only the inherited element API is offered.
        mData = aData;
    }
}
