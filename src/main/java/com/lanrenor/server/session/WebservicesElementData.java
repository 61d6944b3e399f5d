package com.lanrenor.server.session;

/**
 * WebservicesElementData is the API handed to web services elements.
 */
public class WebservicesElementData extends ElementAPI {

    private static final long serialVersionUID = 1L;

    /**
     * Protected, so only this package or a subclass can build one.
     */
    protected WebservicesElementData(ControllerData aData) {
        mData = aData;
    }
}
