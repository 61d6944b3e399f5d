package com.lanrenor.server.session;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.voiceelement.VoiceElementDataInterface;
import com.lanrenor.server.wxm.Questionnaire;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.HashMap;

/**
 * VoiceElementData houses the voice element data stuff for VSession.
 */
public class VoiceElementData extends ElementAPI implements ElementDataTypes,
        VoiceElementDataInterface {

    /**
     * ElementAPI's no-argument constructor runs first and leaves mData unset, so it is always
     * bound here.
     */
    protected VoiceElementData(ControllerData aData) {
        mData = aData;
    }
    
    /**
     * Return the name of the currently executing Lanrenor element.
     * 
     * @return the name of the currently executing Lanrenor element.
     */
    public String getCurrentVoiceElement() {
        return getCurrentElement();
    }

    /**
     * Return the VPreference object.
     * 
     * @return the VPreference object.
     */
    public VPreference getPreference() {
        return mData.getPreference();
    }

    /**
     * The xml for all the elements
     * 
     * @return A string that is the xml for all the elements
     */
    public String getVoiceXMLHistory() {
        String toReturn = mData.getVoiceXMLHistory();

        if (toReturn == null) {
            return null;
        } else {
            // Returns a new String with the same characters, or null when no history is stored.
            return new String(toReturn);
        }

    }

    public VoiceElementConfig getVoiceElementConfig() {
        return mData.getVoiceElementConfig();
    }

    public void setVoiceElementConfig(VoiceElementConfig aVoiceElementConfig) {
        mData.setVoiceElementConfig(aVoiceElementConfig);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // SCRATCH DATA MANIPULATION
    //
    /////////////////////////////////////////////////////////////////////////////////
    public HashMap getAllScratchData() {
        return mData.getAllScratchData();
    }

    public Object getScratchData(String variableName) {
        return mData.getScratchData(variableName);
    }

    public void setScratchData(String variableName, Object variableValue) {
        mData.setScratchData(variableName, variableValue);
    }

    public void removeScratchData(String variableName) {
        mData.removeScratchData(variableName);
    }

    public void removeScratchData() {
        mData.removeScratchData();
    }

    public void removeAllScratchData() {
        // Same as removeScratchData()
        mData.removeScratchData();
    }

    /**
     * Same as invalidateSession(false).
     */
    public void invalidateSession() {
        mData.invalidateSession(false);
    }

    public void invalidateSession(boolean ivrToContinue) {
        mData.invalidateSession(ivrToContinue);
    }

    /**
     * GETTER
     * 
     * @return the control data for this object
     */
    public ControllerData getControllerData() {
        // Returns the shared ControllerData itself, not a copy, so changes made through it affect
        // every API object bound to it.
        return this.mData;
    }

    /**
     * Get questionnaire
     */
	public Questionnaire getQuestionnare(String surveyName, String authToken, String language) throws Exception {
		// Any exception from the controller data propagates unchanged.
		return mData.getQuestionnare(surveyName, authToken, language);
	}

	public void setQuestionnare(Questionnaire questionnare, boolean log) {
		mData.setQuestionnare(questionnare, log);
	}
}
