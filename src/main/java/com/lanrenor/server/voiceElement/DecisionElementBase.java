package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpDecisionConfig;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.DecisionElementConfig;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import javax.servlet.http.HttpSession;

/**
 * All custom decision elements must extend this class.  A decision element
 * chooses the exit state the call leaves it through; it produces no
 * VoiceXML.
 */
public abstract class DecisionElementBase extends ElementBase
{
    /**
     * Error message for a dynamic configuration from a Java class, which
     * decision elements do not take.
     */
    private static final String DYNAMIC_CONFIG_CLASS_NOT_SUPPORTED =
        "A decision element takes its dynamic configuration from a URI, not from the Java class ";

    /**
     * Returns an array of the various settings for the decision element.
     * This base implementation returns null.
     *
     * @return  an array of the various settings for the decision element.
     * @throws ElementException if you specify a <code>Setting</code>
     *          that is invalid.
     */
    public Setting[] getSettings() throws ElementException {
        // A subclass overrides this to declare its settings. Null, not an empty array, means there
        // are none.
        return null;
    }

    /**
     * Returns an array of the variables that this element sets to the
     * Element API.  This base implementation returns null.
     *
     * @return  an array of the variables that this element sets to the
     *          Element API.
     * @throws ElementException if you specify an <code>ElementData</code>
     *          that is invalid.
     */
    public ElementData[] getElementData() throws ElementException {
        // A subclass overrides this to declare its element data. Null means there is none.
        return null;
    }

    /**
     * Decides which exit state the call leaves the element through.  It is
     * called by {@link #service(HttpSession)} once the configuration of the
     * element, if it has one, is determined.
     *
     * @param elementInstanceName  the name of this element as it appears
     *      in the call flow.
     * @param decisionData  the data of the call and the element's configuration.
     * @return the real name of the exit state taken.
     * @throws Exception if an extraordinary condition occurs that causes
     *      the element to be unable to properly execute.
     */
    public abstract String doDecision(String elementInstanceName, DecisionElementData decisionData)
        throws Exception;

    /**
     * Reads the static configuration files of the instances of this
     * decision element class in the call flow.
     *
     * @param call  the call flow that this element is found in.
     * @param dir  the <code>DirectoryStructure</code> Object for this
     *             Lanrenor server.
     * @param appName  the name of the application.
     * @param errorHandler  the error handler that is used when parsing
     *                      the static configuration files.
     * @param originalLanguage  the original language of the application.
     * @throws LanrenorException if a static configuration file could
     *         not be found or there was a problem parsing it.
     */
    public void init(CallFlow call, DirectoryStructure dir, String appName,
                     LanrenorErrorHandler errorHandler, String originalLanguage)
        throws LanrenorException {

        // This must be set before read, which loads the static file of each instance listed here
        // for this class name.
        configurations = call.getDecisionElementConfigs(getClass().getName());
        ElementConfigSupport.read(this, call, dir, appName, errorHandler,
                doc -> new DecisionElementConfig(doc, null));
    }

    /**
     * Runs the current element of the call: determines its configuration and
     * stores the data evaluated before the element, calls doDecision, then
     * stores the data evaluated after the element and removes the
     * configuration.
     *
     * @param session  the user session associated with this call.
     * @return the real name of the exit state taken.
     * @throws LanrenorException if the session has timed out, the
     *          configuration cannot be determined or doDecision failed.
     */
    public String service(HttpSession session) throws LanrenorException {

        // This is checked before ControllerData.get uses the session.
        if (session == null) {
            throw new LanrenorException(NULL_SESSION_ERROR);
        }
        ControllerData cd = ControllerData.get(session);
        String elementInstanceName = cd.getCurrentElement();

        // The configuration determined here is kept in the call so that storeAfter and doDecision
        // can reach it.
        ElementConfigSupport.storeBefore(this, session, cd.getDecisionElementConfig(),
                config -> cd.setDecisionElementConfig((DecisionElementConfig) config));

        String exitState = null;
        try {
            exitState = doDecision(elementInstanceName, cd.getDecisionElementData());
            // This is called after doDecision and its result is not used. A
            // MultipleThreadException from here or from doDecision is rethrown unchanged, and the
            // configuration stays in the call.
            cd.isCurrentThreadOwner();
        } catch (MultipleThreadException mte) {
            throw mte;
        } catch (Throwable t) {
            // On any other failure the configuration is removed from the call and the data meant
            // for after the element is never stored.
            cd.removeDecisionElementConfig();

            // Built-in elements get a different prefix from custom ones. The class of the failure
            // follows, for example "...java.lang.NullPointerException."
            String message = (this instanceof LanrenorElement)
                ? LANRENOR_ELEMENT_EXCEPTION : CUSTOM_ELEMENT_EXCEPTION;
            throw new LanrenorException(message + t.getClass().getName() + '.', t, false);
        }

        // The after data is stored only when doDecision succeeded. The configuration is removed
        // afterwards, so the next visit determines it again.
        ElementConfigSupport.storeAfter(this, cd, cd.getDecisionElementConfig());
        cd.removeDecisionElementConfig();

        return exitState;
    }

    /**
     * Returns the configuration of an instance for this visit: a copy of its
     * static configuration, or the configuration returned by its dynamic
     * configuration URI (sent the static configuration as defaults).
     *
     * @param elementInstanceName  the name of the instance in the call flow.
     * @param session  the user session associated with this call.
     * @return the configuration, or null if the instance has none.
     * @exception LanrenorException if the configuration cannot be determined.
     */
    ElementConfig determineConfig(String elementInstanceName, HttpSession session)
        throws LanrenorException {

        // An element class with no instances configured, or an instance without a configuration,
        // runs with none.
        if (configurations == null) {
            return null;
        }
        CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);
        if (theConfig == null) {
            return null;
        }

        ControllerData cd = ControllerData.get(session);
        int configType = theConfig.getType();
        String source = theConfig.getDynamicConfigSource(cd.getElementAPI());
        DecisionElementConfig staticConfig =
            (DecisionElementConfig) staticConfigObjects.get(elementInstanceName);

        // A dynamic source that evaluates to "" falls back to the static configuration. Without a
        // static one, the message says which of the two cases failed.
        if (configType == CallFlow.ElementConfiguration.STATIC || "".equals(source)) {
            if (staticConfig == null) {
                throw new LanrenorException("".equals(source)
                        ? BAD_DYNAMIC_CONFIG_SUBSTITUTION_NO_BASE_CONFIG
                        : NULL_STATIC_CONFIGURATION_EXCEPTION);
            }
            // A clone is handed out, never the object held for every call.
            return (DecisionElementConfig) staticConfig.clone();
        }

        // A decision element never takes its configuration from a class.
        if (configType == CallFlow.ElementConfiguration.CLASS) {
            throw new LanrenorException(DYNAMIC_CONFIG_CLASS_NOT_SUPPORTED + source
                    + " named for the element " + elementInstanceName + '.');
        }

        // Any other type fetches the configuration from the URI, with the static text as defaults.
        // That text is null when the instance has no static file.
        HttpDecisionConfig httpConfig = new HttpDecisionConfig(source);
        return httpConfig.getConfig(elementInstanceName, cd.getElementAPI(),
                staticConfigsAsStrings.get(elementInstanceName));
    }
}
