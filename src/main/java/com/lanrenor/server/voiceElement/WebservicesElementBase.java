package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.WebservicesElementConfig;

import javax.servlet.http.HttpSession;

/**
 * The base class of the web services elements.  Such an element calls a web
 * service and chooses the exit state the call leaves it through; it
 * produces no VoiceXML.  Its configuration, if it has one, is static.
 */
public abstract class WebservicesElementBase extends ElementBase
{
    /**
     * Calls the web service and decides which exit state the call leaves the
     * element through.  It is called by {@link #service(HttpSession)} once
     * the configuration of the element, if it has one, is determined.
     *
     * @param elementInstanceName  the name of this element as it appears
     *      in the call flow.
     * @param webservicesData  the data of the call.
     * @return the real name of the exit state taken.
     * @throws Exception if an extraordinary condition occurs that causes
     *      the element to be unable to properly execute.
     */
    public abstract String doWebservices(String elementInstanceName,
            WebservicesElementData webservicesData) throws Exception;

    /**
     * Reads the static configuration files of the instances of this web
     * services element class in the call flow.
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

        // Looked up by the runtime class name, so each subclass gets only the configurations of
        // its own instances.
        configurations = call.getWebservicesElementConfigs(getClass().getName());
        ElementConfigSupport.read(this, call, dir, appName, errorHandler,
                doc -> new WebservicesElementConfig(doc, null));
    }

    /**
     * Runs the current element of the call: stores the data of its
     * configuration that are evaluated before the element, calls
     * doWebservices, then stores the data evaluated after the element and
     * removes the configuration.
     *
     * @param session  the user session associated with this call.
     * @return the real name of the exit state taken.
     * @throws LanrenorException if the session has timed out, the
     *          configuration cannot be determined or doWebservices failed.
     */
    public String service(HttpSession session) throws LanrenorException {

        // Checked before ControllerData.get, which needs the session; a null session is reported
        // as a timed-out session.
        if (session == null) {
            throw new LanrenorException(NULL_SESSION_ERROR);
        }
        ControllerData cd = ControllerData.get(session);
        String elementInstanceName = cd.getCurrentElement();

        // Runs before doWebservices so that data evaluated before the element are already stored
        // when the web service is called; the setter lets the helper replace the configuration
        // held in the controller data.
        ElementConfigSupport.storeBefore(this, session, cd.getWebservicesElementConfig(),
                config -> cd.setWebservicesElementConfig((WebservicesElementConfig) config));

        String exitState = null;
        try {
            exitState = doWebservices(elementInstanceName, cd.getWebservicesElementData());
            cd.isCurrentThreadOwner();
        } catch (MultipleThreadException mte) {
            // Passed on unchanged and without removing the configuration, unlike every other
            // failure below.
            throw mte;
        } catch (Throwable t) {
            // Removed on failure as well, so a failed element does not leave its configuration
            // behind in the controller data.
            cd.removeWebservicesElementConfig();

            String message = (this instanceof LanrenorElement)
                ? LANRENOR_ELEMENT_EXCEPTION : CUSTOM_ELEMENT_EXCEPTION;
            // The message tells a built-in element from a custom one and ends with the failing
            // class name, e.g. "...java.lang.NullPointerException.".
            throw new LanrenorException(message + t.getClass().getName() + '.', t, false);
        }

        // Must run before the removal below, since it reads the configuration that the removal
        // discards.
        ElementConfigSupport.storeAfter(this, cd, cd.getWebservicesElementConfig());
        cd.removeWebservicesElementConfig();

        return exitState;
    }

    /**
     * Returns a copy of the static configuration of an instance.
     *
     * @param elementInstanceName  the name of the instance in the call flow.
     * @param session  the user session associated with this call.
     * @return the configuration, or null if the instance has none.
     * @exception LanrenorException if the configuration was not loaded.
     */
    ElementConfig determineConfig(String elementInstanceName, HttpSession session)
        throws LanrenorException {
        // A copy, so that what service stores for one call never changes the static configuration
        // shared by every call.
        return ElementConfigSupport.copyStaticConfig(this, elementInstanceName);
    }
}
