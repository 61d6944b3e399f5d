package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * ElementAPI holds the element data functionality. This allows POs and VEs to access
 * and modify element data.
 */
public class ElementAPI extends APIBase {
	
	private static final long serialVersionUID = 1L;

    /**
     * Constructors - protected so that only subclasses and this package create
     * instances.
     */
    protected ElementAPI() {
    }

    /**
     * Binds the controller data that every method delegates to. The no-argument constructor leaves
     * mData unset, so such an instance cannot be used until it is assigned.
     */
    protected ElementAPI(ControllerData aData) {
        mData = aData;
    }

    /**
     * Return the datatype for a piece of element data registered with an Lanrenor element
     * name and the variable name.
     * 
     * @param elementName the name of a particular Lanrenor element
     * @param variableName the variable name that is used to access the piece of element
     *        data
     * 
     * @return the datatype for the piece of element data registered with the Lanrenor
     *         element name and variable name.
     * 
     * @throws ElementException if the datatype can't be determined.
     */
    @Override
    public int getElementDataType(String elementName, String variableName) throws ElementException {

        // An override may only declare a narrower checked exception, so ElementException is a
        // LanrenorException subtype. Only the message is carried over, not the cause.
        try {
            int toReturn = mData.getElementDataType(elementName, variableName);
            return toReturn;
        } catch (LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }

    /**
     * Put a piece of element data into the session under the variable name
     * "variableName."
     * 
     * @param variableName The variable name
     * @param value The value for the element data.
     */
    public void setElementData(String variableName, String value) throws ElementException {

        // Only the name is checked here. A null value is passed on to the controller data
        // unchanged.
        if (variableName == null) {
            throw new ElementException(
                    "The variableName parameter cannot be null when setting element data.");
        }

        try {
            mData.setElementData(variableName, value);
        } catch (LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }

    /**
     * Put a piece of element data into the session under the variable name
     * "variableName."
     * 
     * @param variableName The variable name
     * @param value The value for the element data.
     * @param type the data type of the value
     * @param log whether the value is to be logged
     */
    public void setElementData(String variableName, String value, int type, boolean log)
            throws ElementException {

        // Same null-name rule as the two-argument form. type and log are handed through without
        // validation.
        if (variableName == null) {
            throw new ElementException(
                    "The variableName parameter cannot be null when setting element data.");
        }

        try {
            mData.setElementData(variableName, value, type, log);
        } catch (LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }


    /**
     * Remove all element data
     */
    public void removeAllElementData() {
        mData.removeAllElementData();
    }

    /**
     * Set piece of element data with a new key value
     * 
     * @param variableName The current key that holds the element data
     * @param newVariableName The new key that will now hold the piece of element data
     */
    public void renameElementData(String variableName, String newVariableName)
            throws ElementException {
        // Neither name is checked here. Any rejection comes from the controller data as a
        // LanrenorException and is rewrapped with its message.
        try {
            mData.renameElementData(variableName, newVariableName);
        } catch (LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }
}
