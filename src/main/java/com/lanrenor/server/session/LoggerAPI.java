package com.lanrenor.server.session;

/**
 * LoggerAPI gives a logger read access to the call an event belongs to, and a scratch
 * area of its own in that call.
 */
public class LoggerAPI extends ComponentAPI {

    private static final long serialVersionUID = 1L;

    private final String mLoggerInstanceName;

    /**
     * The instance name is fixed for the life of this object and keys every scratch access.
     */
    protected LoggerAPI(ControllerData aData, String loggerInstanceName) {
        mData = aData;
        mLoggerInstanceName = loggerInstanceName;
    }

    /**
     * Return a piece of this logger's scratch data.
     * 
     * @param variableName the name of the scratch data.
     * @return the value, or null if there is none.
     */
    public Object getLoggerScratchData(String variableName) {
        // Nothing is cached here; each read goes through to the call data under this logger's
        // name, so two loggers with the same variable name do not share a value.
        return mData.getLoggerScratchData(mLoggerInstanceName, variableName);
    }

    /**
     * Set a piece of this logger's scratch data. A null value removes it.
     * 
     * @param variableName the name of the scratch data.
     * @param variableValue the value.
     */
    public void setLoggerScratchData(String variableName, Object variableValue) {
        mData.setLoggerScratchData(mLoggerInstanceName, variableName, variableValue);
    }

    /**
     * Remove a piece of this logger's scratch data.
     * 
     * @param variableName the name of the scratch data.
     */
    public void removeLoggerScratchData(String variableName) {
        mData.removeLoggerScratchData(mLoggerInstanceName, variableName);
    }
}
