package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.UserAPI;

/**
 * APIBase is the base of the API classes handed to elements and to the classes run
 * at the start and end of a call. To the read access of ComponentAPI it adds the
 * session-wide actions these share: logging, session data, user management and the
 * per-call settings.
 */
public abstract class APIBase extends ComponentAPI {

    /**
     * A fixed ID keeps serialized instances readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Return the UserAPI used for user management.
     * 
     * @return the UserAPI, or null if the application has no user management.
     */
    public UserAPI getUserAPI() {
        // Callers must handle null. UserInfoCondition checks userManagementExists before calling
        // this and stops with an error when it is off.
        return mData.getUserAPI();
    }

    /**
     * Log custom data to the loggers.
     * 
     * @param dataName the name of the data to log.
     * @param dataValue the data to log.
     */
    public void addToLog(String dataName, String dataValue) {
        // The name and value are both handed on unchanged, so the loggers see exactly what the
        // caller gave.
        mData.addToLog(dataName, dataValue);
    }

    /**
     * Log a warning to the loggers.
     * 
     * @param warning the warning.
     */
    public void logWarning(String warning) {
        mData.logWarning(warning);
    }

    /**
     * Log an error to the loggers.
     * 
     * @param error the error.
     */
    public void logError(String error) {
        mData.logError(error);
    }

    /**
     * Put a piece of session data under the given key. A null value removes it.
     * 
     * @param key the key of the session data.
     * @param value the value of the session data.
     * @throws LanrenorException if the key is null.
     */
    public void setSessionData(String key, Object value) throws LanrenorException {
        // The key is checked here, so a null key fails with this message before anything is
        // stored. A null value is let through, and by the contract above it removes the key.
        if (key == null) {
            throw new LanrenorException("The key parameter cannot be null when setting session data.");
        }
        mData.setSessionData(key, value);
    }

    /**
     * Set the default audio path for the rest of the call.
     * 
     * @param path the new default audio path.
     */
    public void setDefaultAudioPath(String path) {
        mData.setDefaultAudioPath(path);
    }

    /**
     * Set the maintainer for the rest of the call.
     * 
     * @param maintainer the maintainer.
     */
    public void setMaintainer(String maintainer) {
        mData.setMaintainer(maintainer);
    }

    /**
     * Set the session timeout for the rest of the call.
     * 
     * @param timeout the session timeout.
     */
    public void setSessionTimeout(int timeout) {
        mData.setSessionTimeout(timeout);
    }

    /**
     * Set the encoding of the VoiceXML documents for the rest of the call.
     * 
     * @param encoding the encoding.
     */
    public void setDocumentEncoding(String encoding) {
        mData.setDocumentEncoding(encoding);
    }

    /**
     * Set the language of the VoiceXML documents for the rest of the call.
     * 
     * @param language the language code.
     */
    public void setDocumentLanguage(String language) {
        mData.setDocumentLanguage(language);
    }
}
