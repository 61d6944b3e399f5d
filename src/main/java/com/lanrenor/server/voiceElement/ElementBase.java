package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * This class is common to both <code>Element</code> and
 * <code>ActionElement</code>.
 *
 */
public abstract class ElementBase {

    /**
     * New line.
     */
    public static final String NEW_LINE = System.getProperty( "line.separator" );

    /**
     * The key on which the exit state is set in the Action API.
     */
    public static final String EXIT_STATE_KEY = "ElementBase Exit State";

    ///////////////////////////////////////////////////////////////////////////
    //  Error Messages
    ///////////////////////////////////////////////////////////////////////////

    static final String CONSOLE_SEE_LOG_MSG_1   =
        "Please see the error log for application '";
    /**
     * Part 1 and part 2 surround the application name in the console message.
     */
    static final String CONSOLE_SEE_LOG_MSG_2   =
        "' for more details about this error.";

    /**
     * Error Messages.
     */
    static final String MORE_DETAILS_MSG = "This error was caused by: ";

    /**
     * Error Messages.
     */
    static final String COULD_NOT_OPEN_XML_FILE_ERROR =
        "There was a problem finding or opening the element configuration file ";

    /**
     * Error Messages.
     */
    static final String COULD_NOT_PARSE_XML_FILE_ERROR =
        "There was a problem parsing the element configuration file ";

    /**
     * Error Messages.
     */
    static final String NULL_SESSION_ERROR =
        "The system cannot continue because the session has timed out.";

    /**
     * Error Messages.
     */
    static final String XML_DECISION_ELEMENT_EXCEPTION =
        "There was an error evaluating the XML decision '";

    /**
     * Error Messages.
     */
    static final String LANRENOR_ELEMENT_EXCEPTION =
        "A built-in element encountered an exception of type ";

    /**
     * Error Messages.
     */
    static final String CUSTOM_ELEMENT_EXCEPTION =
        "The element encountered an exception of type ";

    /**
     * Error message part for dynamic configuration class errors.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART1 =
        "There was an error trying to obtain the dynamic " +
        "configuration for the element ";

    /**
     * Error message part for dynamic configuration class errors.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART2 =
        " from the Java class ";

    /**
     * Error message part for dynamic configuration class errors.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_NOT_FOUND =
        " because this class could not be found.";

    /**
     * Error message part for dynamic configuration class errors.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_INSTANTIATION =
        " because there was a problem instantiating it.";

    /**
     * Error message part for dynamic configuration class errors.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_ACCESS =
        "because there was an problem accessing it.";

    /**
     * Error message for a dynamic configuration class that could not
     * be instantiated.
     */
    static final String COULD_NOT_INSTANTIATE_CLASS_ERROR =
        "There was a problem instantiating the dynamic configuration class ";

    /**
     * Error Messages.
     */
    static final String NULL_DYNAMIC_CONFIGURATION_EXCEPTION =
        "The dynamic configuration cannot return a null element configuration.";

    /**
     * Error Messages.
     */
    static final String BAD_DYNAMIC_CONFIG_SUBSTITUTION_NO_BASE_CONFIG =
        "The element was given no configuration because the path for " +
        "the dynamic configuration class or URI contained a substitution " +
        "value that evaluated to '' and no base configuration was set.";

    /**
     * Error Messages.
     */
    static final String NULL_STATIC_CONFIGURATION_EXCEPTION =
        "The static element configuration cannot be null.";

    ///////////////////////////////////////////////////////////////////////////
    //  Container Variables
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Contains all configurations for all instances of *this* element type.
     * (element instance name, element configuration)
     */
    HashMap<String, CallFlow.ElementConfiguration> configurations;

    /**
     * Contains ElementConfig objects for all instances of *this* element type.
     * (element instance name, static config)
     */
    HashMap<String, ElementConfig> staticConfigObjects;

    /**
     * Contains the static configuration file contents for all instances
     * of *this* element type.
     * (element instance name, static config file contents)
     */
    HashMap<String, String> staticConfigsAsStrings;

    /**
     * DirectoryStructure used to locate element configuration files.
     */
    protected static DirectoryStructure directory =
            DirectoryStructure.getInstance();

    ///////////////////////////////////////////////////////////////////////////
    //  Abstract Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the name of the element.  This can not be null.
     *
     * @return  the name of the element.
     */
    public abstract String getElementName();
    
    /**
     * Returns the icon of the element.  This base implementation
     * returns null.
     *
     * @return  the icon of the element.
     */
    public String getIcon(){
    	return null;
    }

    /**
     * Returns the description of the element.  This can not be null.
     *
     * @return  the description of the element.
     */
    public abstract String getDescription();

    /**
     * Returns the path to the folder that this element will be broken
     * into in the web application.
     *
     * @return the path to the folder that this element will be broken
     *          into in the web application.
     */
    public abstract String getDisplayFolderName();

    /**
     * Returns an array of the various settings for the element.
     * A null value will be returned if this element has no settings.
     *
     * @return  an array of the various settings for the element.
     * @throws ElementException if you specify a <code>Setting</code>
     *          that is invalid or two settings in the array have the
     *          same datum name.
     */
    public abstract Setting[] getSettings() throws ElementException;

    /**
     * Returns an array of the various exit states for the element.
     *
     * @return  an array of the various exit states for the element.
     * @throws ElementException if you specify an <code>ExitState</code>
     *          that is invalid or two exit states have the same real
     *          name.
     */
    public abstract ExitState[] getExitStates() throws ElementException;

    /**
     * Returns an array of the variables that this element sets to the
     * Element API.
     *
     * @return  an array of the variables that this element sets to the
     *          Element API.
     * @throws ElementException if you specify an <code>ElementData</code>
     *          that is invalid or two elements have the same name.
     */
    public abstract ElementData[] getElementData() throws ElementException;

    /**
     * This method is the method that first initializes the
     * functionality for this class.  It gives the element a pointer to
     * the Directory Structure so it can find any files it needs
     * throughout its work.
     *
     * @param call  the call flow that this element is found in.
     * @param dir  the <code>DirectoryStructure</code> Object for this
     *             Lanrenor server.
     * @param appName  the name of the application that this voice
     *                 element exists in.
     * @param errorHandler  the error handler that is used when parsing
     *                      the static configuration file.
     * @param originalLanguage the original language of the application.
     * @throws LanrenorException if the static configuration file could
     *         not be found or there was a problem parsing it.
     */
    public abstract void init(CallFlow call, DirectoryStructure dir,
                String appName, LanrenorErrorHandler errorHandler, String originalLanguage)
    throws LanrenorException;

    ///////////////////////////////////////////////////////////////////////////
    //  Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This method is responsible for parsing the static configuration
     * file loaded in the init step.  It is responsible for evaluating
     * the dynamic configuration in whatever format that may be in.
     *
     * @param elementInstanceName  the name of this instance of this
     *        element in the call flow.
     * @param session  the user session associated with this call.
     * @return <code>ElementConfig</code> Object that represents this
     *         configuration.
     * @exception LanrenorException if the system cannot continue for any
     *            reason.
     */
    abstract ElementConfig determineConfig( String elementInstanceName,
            HttpSession session ) throws LanrenorException;

    ///////////////////////////////////////////////////////////////////////////
    //  Configuration Storage Methods
    ///////////////////////////////////////////////////////////////////////////

    void storeConfigElementData(ElementConfig config, ControllerData cd, boolean whenToExecute) throws LanrenorException {
        // whenToExecute selects the pass: service calls with true before the element runs and with
        // false after it. Each item is stored only in the pass matching its own evaluation time,
        // so it is set once per call.
        String[] elementVarNames = config.getElementDataNames();

        for(int i=0; i<elementVarNames.length; i++) {
            String aName = elementVarNames[i];

            if( config.whenIsElementDataEvaluated(aName) == whenToExecute) {
                boolean log;
                if(config.getElementDataLog(aName)) {
                    log = true;
                } else {
                    log = false;
                }
                // The value is evaluated now through the ElementAPI, so it reflects the session
                // state of this pass.
                cd.setElementData(aName,
                                  config.getElementDataValue(aName,cd.getElementAPI()),
                                  config.getElementDataType(aName),
                                  log);
            }
        }
    }

    /**
     * This uses the same pass selection as element data, and each value is evaluated through the
     * ElementAPI at store time.
     */
    void storeConfigSessionData(ElementConfig config, ControllerData cd, boolean whenToExecute)
    throws ElementConfigException {
        String[] sessionVarNames = config.getSessionDataNames();

        for(int i=0; i<sessionVarNames.length; i++) {
            String aName = sessionVarNames[i];

            if( config.whenIsSessionDataEvaluated(aName) == whenToExecute) {
                cd.setSessionData(aName
                                  ,config.getSessionDataValue(aName,cd.getElementAPI()));
            }
        }
    }

    /**
     * This uses the same pass selection, but each value is added to the log and not stored as
     * data.
     */
    void storeConfigCustomData(ElementConfig config, ControllerData cd, boolean whenToExecute)
    throws ElementConfigException {
        String[] customDataNames = config.getCustomLogDataNames();

        for(int i=0; i<customDataNames.length; i++) {
            String aName = customDataNames[i];

            if( config.whenIsCustomLogDataEvaluated(aName) == whenToExecute) {
                cd.addToLog(aName,
                                  config.getCustomLogDataValue(aName,cd.getElementAPI()));
            }
        }
    }

    /**
     * A null uid does nothing. A uid with no UserAPI throws UserException. If building that
     * exception fails, the method returns without setting a uid.
     */
    void storeConfigUid(ElementConfig config, ControllerData cd) throws UserException,
    ElementConfigException {

        Integer configUID = config.getUID(cd.getElementAPI());

        if(configUID != null) {
            UserAPI userAPI = cd.getUserAPI();

            if(userAPI == null) {
                UserException u = null;
                try {
                    u = new UserException( "Could not set the uid because " +
                                "" + cd.getApplicationName() + " does not " +
                                "use a user management database.",
                                14 );
                } catch(LanrenorException ae) {
                }
                if( u != null ) {
                    throw u;
                }
            }

            if(userAPI != null) {
                userAPI.setUid(configUID);
            }
        }
    }

    void storeConfigAppSettings(ElementConfig config, ControllerData cd)
    throws ElementConfigException {
        // Invalidation is requested before the other settings are applied.
        if( config.isSessionInvalidated() == true ) {
            cd.invalidateSession();
        }

        // Use one ElementAPI so we don't have to create 5 of them.
        ElementAPI elementAPI = cd.getElementAPI();

        // Default audio path
        String value = config.getDefaultAudioPath(elementAPI);

        // A null value keeps the current setting; the same holds for each setting below.
        if( value != null ) {
            cd.setDefaultAudioPath(value);
        }

        // Encoding setting
        value = config.getDocumentEncoding(elementAPI);

        if( value != null ) {
            cd.setDocumentEncoding(value);
        }

        // Document Language setting
        value = config.getDocumentLanguage(elementAPI);

        if( value != null ) {
            cd.setDocumentLanguage(value);
        }

        // Maintainer
        value = config.getMaintainer(elementAPI);

        if( value != null ) {
            cd.setMaintainer(value);
        }

        // Timeout
        String timeoutAsString = config.getSessionTimeout(elementAPI);

        if( timeoutAsString != null ) {
            int timeout = -1;
            try {
                // For example, "300" sets 300, while "300s" or an empty string throws
                // ElementConfigException. No range check is made here, so any int is passed on.
                timeout = Integer.parseInt(timeoutAsString);
            } catch(NumberFormatException n) {
                throw new ElementConfigException("Could not set the timeout " +
                        "because the value did not evaluate to an integer. " +
                        "The value passed was \"" + timeoutAsString + "\".");
            }

            cd.setSessionTimeout(timeout);
        }
    }

    void storeWarnings( ElementConfig config, ControllerData cd )
    throws ElementConfigException {
        // Warnings
        String[] warnings = config.getWarningsToLog(cd.getElementAPI());

        // A null warnings array logs nothing.
        if( warnings != null ) {
            for( int i=0; i<warnings.length; i++ ) {
                cd.logWarning( warnings[i] );
            }
        }
    }
}
