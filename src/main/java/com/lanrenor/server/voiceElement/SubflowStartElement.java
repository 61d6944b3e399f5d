package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementDataTypes;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.SubflowStartElementConfig;

import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The first element of a subflow.  It receives the arguments that the
 * subflow call element passed and stores each as element data of its own,
 * with the type its configuration declares for that input variable.
 */
public final class SubflowStartElement extends ElementBase implements LanrenorElement
{
    private static final String ELEMENT_NAME = "Subflow_Start";
    private static final String ELEMENT_DESCRIPTION = "Start of a subflow";
    private static final String DISPLAY_FOLDER_NAME = "Subflow";

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getDescription() {
        return ELEMENT_DESCRIPTION;
    }

    public String getDisplayFolderName() {
        return DISPLAY_FOLDER_NAME;
    }

    public Setting[] getSettings() throws ElementException {
        return new Setting[] {};
    }

    public ExitState[] getExitStates() throws ElementException {
        // DONE is the only exit of this element.
        return new ExitState[] { new ExitState(ExitState.DONE) };
    }

    public ElementData[] getElementData() throws ElementException {
        return new ElementData[] {};
    }

    /**
     * Returns the element data type code of a subflow variable type.
     *
     * @param typeName "string", "int", "float" or "boolean"; any other
     *        value, null included, is a string.
     * @return the element data type code (ElementDataTypes).
     */
    public static int getElementDataType(String typeName) {
        // Names are compared case-sensitively. For example, "Int" or "INT" gives a string.
        if ("int".equals(typeName)) {
            return ElementDataTypes.PD_INT;
        } else if ("float".equals(typeName)) {
            return ElementDataTypes.PD_FLOAT;
        } else if ("boolean".equals(typeName)) {
            return ElementDataTypes.PD_BOOLEAN;
        }
        return ElementDataTypes.PD_STRING;
    }

    /**
     * Reads the static configuration files of the subflow start elements
     * in the call flow.
     *
     * @see com.lanrenor.server.voiceElement.ElementBase#init(CallFlow, DirectoryStructure, String, LanrenorErrorHandler, String)
     */
    public void init(CallFlow callFlow, DirectoryStructure directory, String appName,
                     LanrenorErrorHandler handler, String originalLanguage)
        throws LanrenorException {

        configurations = callFlow.getSubflowStartConfigs(getClass().getName());
        ElementConfigSupport.read(this, callFlow, directory, appName, handler,
                doc -> new SubflowStartElementConfig(doc, null));
    }

    /**
     * Runs the current element of the call: stores the data of its
     * configuration that are evaluated before the element, stores the
     * arguments of the subflow as its element data, then stores the data
     * evaluated after the element and removes the configuration.
     *
     * @param session  the user session associated with this call.
     * @throws LanrenorException if the session has timed out, the
     *          configuration cannot be determined or an argument cannot
     *          be stored.
     */
    public void service(HttpSession session) throws LanrenorException {

        if (session == null) {
            throw new LanrenorException(NULL_SESSION_ERROR);
        }
        ControllerData cd = ControllerData.get(session);
        String elementInstanceName = cd.getCurrentElement();

        ElementConfigSupport.storeBefore(this, session, cd.getSubflowStartElementConfig(),
                config -> cd.setSubflowStartElementConfig((SubflowStartElementConfig) config));

        try {
            storeArguments(cd, cd.getSubflowStartElementConfig());
            // Called inside the try so a MultipleThreadException reaches the first catch. It is
            // rethrown unwrapped, and the configuration is kept.
            cd.isCurrentThreadOwner();
        } catch (MultipleThreadException mte) {
            throw mte;
        } catch (Throwable t) {
            // The configuration is removed before logging and throwing, so a failed start leaves
            // none behind for the next element.
            cd.removeSubflowStartElementConfig();

            String message = LANRENOR_ELEMENT_EXCEPTION + t.getClass().getName() + '.';
            EventFactory.handleJavaAPIError(cd, 3, elementInstanceName, message, t);
            throw new LanrenorException(message, t, false);
        }

        // After the arguments are stored, the after data are stored and the configuration is
        // removed. Nothing of it remains once the element has run.
        ElementConfigSupport.storeAfter(this, cd, cd.getSubflowStartElementConfig());
        cd.removeSubflowStartElementConfig();
    }

    /**
     * Stores each argument passed to the subflow as element data of the
     * current element, typed as the configuration declares the input
     * variable of that name (a string if it does not).
     */
    private void storeArguments(ControllerData cd, SubflowStartElementConfig config)
        throws LanrenorException {

        // The arguments are stored between the data evaluated before the element and those
        // evaluated after it.
        for (Map.Entry<String, String> argument : cd.getSubflowParameters().entrySet()) {
            // Without a configuration, or for a variable it does not declare, the type is null and
            // the value is stored as a string.
            String type = (config == null) ? null : config.getInputVariableType(argument.getKey());
            // A null argument is stored as the empty string.
            String value = (argument.getValue() == null) ? "" : argument.getValue();
            cd.setElementData(argument.getKey(), value, getElementDataType(type), false);
        }
    }

    /**
     * Returns a copy of the static configuration of an instance; a subflow
     * start element takes no dynamic configuration.
     */
    ElementConfig determineConfig(String elementInstanceName, HttpSession session)
        throws LanrenorException {
        // A copy is returned, so per-call changes never reach the shared static configuration.
        return ElementConfigSupport.copyStaticConfig(this, elementInstanceName);
    }
}
