package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;

/**
 * CallStartAPI is the API handed to the class or URI run at the start of a call. Besides
 * the session-wide actions it can change the voice browser and the root document.
 */
public class CallStartAPI extends APIBase {

    private static final long serialVersionUID = 1L;

    /**
     * Built by ControllerData.getCallStartAPI around the call's own data object.
     */
    protected CallStartAPI(ControllerData aData) {
        mData = aData;
    }

    /**
     * Set the voice browser for the rest of the call.
     * 
     * @param browser the name of the voice browser.
     * @throws LanrenorException if the voice browser is not supported.
     */
    public void setVoiceBrowser(String browser) throws LanrenorException {
        // The first change copies the application's settings for this call, so other calls keep
        // their voice browser; the VoiceXML preference is rebuilt for the new browser.
        mData.setVoiceBrowser(browser);
    }

    /**
     * Add a variable to the root document.
     * 
     * @param name the variable name.
     * @param value the variable value.
     */
    public void addRootDocumentVariable(String name, String value) {
        // Edits this call's settings copy only; the application's shared root document settings
        // stay unchanged.
        mData.addRootDocumentVariable(name, value);
    }

    /**
     * Remove a variable from the root document.
     * 
     * @param name the variable name.
     */
    public void deleteRootDocumentVariable(String name) {
        mData.deleteRootDocumentVariable(name);
    }

    /**
     * Add a property to the root document.
     * 
     * @param name the property name.
     * @param value the property value.
     */
    public void addRootDocumentProperty(String name, String value) {
        mData.addRootDocumentProperty(name, value);
    }

    /**
     * Remove a property from the root document.
     * 
     * @param name the property name.
     */
    public void deleteRootDocumentProperty(String name) {
        mData.deleteRootDocumentProperty(name);
    }
}
