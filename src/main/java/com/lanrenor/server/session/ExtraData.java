package com.lanrenor.server.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ExtraData carries the request and the call data to the voice browser plug-in, so that
 * the pages it builds can depend on them.
 */
public class ExtraData {

    private final HttpServletRequest mRequest;

    private final ControllerData mData;

    /**
     * @param request the current request.
     * @param response the current response (no page needs it yet).
     * @param data the data of the call, or null if there is no call.
     */
    public ExtraData(HttpServletRequest request, HttpServletResponse response, ControllerData data) {
        // The response is not kept, so nothing in this class can write to it.
        mRequest = request;
        mData = data;
    }

    /**
     * Return the value of a parameter of the current request.
     * 
     * @param name the parameter name.
     * @return the value, or null if the request does not have it.
     */
    public String getRequestParameterValue(String name) {
        // With no request the parameter reads as null instead of failing.
        if (mRequest == null) {
            return null;
        }
        return mRequest.getParameter(name);
    }

    /**
     * Return a piece of session data of the call.
     * 
     * @param key the key of the session data.
     * @return the value, or null if there is none or no call.
     */
    public Object getSessionData(String key) {
        // The data is null when there is no call, so every call-data accessor checks it before
        // forwarding.
        if (mData == null) {
            return null;
        }
        return mData.getSessionData(key);
    }

    /**
     * Return the language of the application's VoiceXML documents.
     * 
     * @return the document language, or null if there is none or no call.
     */
    public String getApplicationLanguage() {
        if (mData == null) {
            return null;
        }
        return mData.getDocumentLanguage();
    }

    /**
     * Return whether the application was called as a subdialog.
     * 
     * @return true if the application was called as a subdialog.
     */
    public boolean isSubdialog() {
        // This short-circuits: with no call the answer is false, and the call data is never asked.
        return mData != null && mData.isAppCalledAsSubdialog();
    }
}
