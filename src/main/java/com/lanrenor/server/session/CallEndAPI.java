package com.lanrenor.server.session;

/**
 * CallEndAPI is the API handed to the class or URI run at the end of a call.
 */
public class CallEndAPI extends APIBase {

    private static final long serialVersionUID = 1L;

    protected CallEndAPI(ControllerData aData) {
        // Built by ControllerData.getCallEndAPI around the call's own data object, not a copy.
        mData = aData;
    }
}
