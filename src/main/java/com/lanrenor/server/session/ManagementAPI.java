package com.lanrenor.server.session;

/**
 * ManagementAPI gives the management and debugger events read access to the call
 * they report on.
 */
public class ManagementAPI extends ComponentAPI {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor is public here, while the element APIs use protected ones.
     */
    public ManagementAPI(ControllerData aData) {
        mData = aData;
    }
}
