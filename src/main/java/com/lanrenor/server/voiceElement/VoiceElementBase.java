package com.lanrenor.server.voiceElement;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpVoiceElementConfig;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.VoiceElementInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ExtraData;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.util.ParameterMap;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * VoiceElementBase is the abstract base class for voice elements. It loads
 * the static element configurations, determines the configuration used for
 * each visit of an element and produces the VoiceXML page for the element.
 * Subclasses add their own VoiceXML content through
 * {@link #addXmlBody(VMain, Hashtable, VoiceElementData)}.
 */
public abstract class VoiceElementBase extends ElementBase
{
    /* Name of the session attribute for the start time of the element. */
    public static final String ELEMENT_START_TIME_MILLISECS = 
        "lanrenor_element_start_time_millisecs";

    /* Name of the VoiceXML variable holding the VoiceXML log. */
    public static final String VXML_LOG_VARIABLE_NAME = "lanrenor_vxmlLog";
    
    // error messages used by the VoiceElementBase
    private static final String BAD_VOICE_BROWSER_ERROR = "The value given "
    + "in the settings.xml file specifies a voice browser "
        + "that is not supported.";
    
    private static final String VOICE_ELEMENT_VEXCEPTION = 
        "A voice element encountered an error in its produced voice xml. ";

    private static final String OUTPUT_ERROR = 
        "There was an error outputting to the servlet request.";
    
    private static final boolean VXML_TO_PRINT = true;
    private static final boolean NO_VXML_TO_PRINT = false;
    
    // name of the start form created for every element page
    private static final String LANRENOR_START_FORM_NAME = "lanrenor_start_form";

    

    // implemented by the subclasses to return the audio groups
    // of this element.
    public abstract HashMap getAudioGroups() throws ElementException;

    // implemented by the subclasses to return the order that the audio groups
    // should be displayed in
    public abstract String[] getAudioGroupDisplayOrder();

    /**
     * Implemented by subclasses to add the element's VoiceXML content to the
     * page being built for this element.
     * 
     * @param vmain the Java data structure representing all of the VXML that
     *            has been generated for the output page at this point.
     * @param params the request parameters posted back to the element; empty
     *            on the first visit of the element.
     * @param evd the data of the element, including its configuration.
     * @return the element's exit state, or null if the element has not
     *         finished yet.
     * @throws VException when an error occurs while creating the VXML.
     * @throws ElementException when the element encounters an error.
     */
    protected abstract String addXmlBody(VMain vmain,
                                         Hashtable params,
                                         VoiceElementData evd)
            throws VException, ElementException;



    /**
     * Implemented by subclasses of this class to return an array of
     * ElementData objects describing the element data that the subclass sets.
     * 
     * @return an array of ElementData objects, null by default.
     * @throws ElementException an exception of this type may be thrown by the
     *             method if the element encounters an error.
     */
    @Override
    public ElementData[] getElementData() throws ElementException
    {
        // Overridden by the subclasses
        return null;
    }

    /**
     * Implemented by subclasses to indicate the request encoding to be used when
     * converting between the request bytes and unicode. A null value
     * means the default encoding should be used.
     * 
     * @return A String representing the request encoding to use for this
     *         element.
     */
    public String getRequestEncoding()
    {
        // Overridden by the subclasses
        return null;
    }

    /**
     * This method is used to determine whether local hotlinks are supported 
     * for this element or not.
     * 
     * @return true if local hotlinks should be possible, false otherwise.
     */
    public boolean areLocalHotlinksSupported()
    {
        return true;
    }

    /**
     * Reads the static configuration files of all voice elements of this class
     * in the given call flow and keeps both their parsed form and their
     * contents as strings.
     * 
     * @param callFlow the call flow containing the voice elements.
     * @param dirObj a directory structure object that contains file paths to
     *            the support directories.
     * @param applicationName the name of the application for which the
     *            configuration files are being read.
     * @param handler the error handler that is responsible for governing the
     *            processing of XML errors in the file being parsed.
     * @param originalLanguage the language of the configurations.
     */
    @Override
    public void init(CallFlow callFlow,
                     DirectoryStructure dirObj,
                     String applicationName,
                     LanrenorErrorHandler handler,
                     String originalLanguage) throws LanrenorException
    {
        // The field is static, so the directory set here is shared by every voice element.
        VoiceElementBase.directory = dirObj;    	
        // Both maps are replaced on every init, so configurations read earlier are dropped.
        staticConfigObjects = new HashMap();
        staticConfigsAsStrings = new HashMap();
        configurations = callFlow
                .getVoiceElementConfigs(this.getClass().getName());
        Iterator iter = configurations.keySet().iterator();
        String voiceElementName = null;
        String staticConfigFile = null;
        String staticConfigFilePath = null;
        Document doc = null;
        String fileContentsStr = null;
        
        while (iter.hasNext())
        {
            voiceElementName = (String) iter.next();
            staticConfigFile = 
            	configurations.get(voiceElementName).getStaticConfigFile();
            // Elements without a static configuration file get no entry in either map.
            // determineConfig then finds no static configuration for them.
            if(staticConfigFile != null)
            {
                try
                {
                    // Configuration files of a subflow are looked up under the subflow's name. For
                    // example, "sub1" and "a.xml" give "sub1" + File.separator + "a.xml".
                    if(callFlow.getSubflowName() != null && 
                        !callFlow.getSubflowName().isEmpty())
                    {
                        staticConfigFile = callFlow.getSubflowName() + 
                            File.separator + staticConfigFile;
                    }
                    
                    staticConfigFilePath = dirObj.getElementConfigPath(
                        applicationName, staticConfigFile);
                    
                    // The handler is pointed at this file before parsing so its errors refer to
                    // it. Parse errors are reported through the handler, which is checked right
                    // after the parse.
                    handler.resetFilePath(staticConfigFilePath);
                    doc = XmlAccessUtil.getDocument(
                            new File(staticConfigFilePath), handler);
                    if(handler.foundError())
                    {
                        throw new LanrenorException(handler.getErrorMsg());
                    }
                    
                    fileContentsStr = 
                        readConfigurationFile(staticConfigFilePath);
                    
                    staticConfigsAsStrings.put(voiceElementName,
                            fileContentsStr);
                    VoiceElementConfig configObject = 
                        new VoiceElementConfig(doc, originalLanguage);
                    staticConfigObjects.put(voiceElementName, configObject);                
                }
                catch (IOException io)
                {
                    throw new LanrenorException(
                            "There was a problem finding or opening " +
                            "the element configuration file " +
                            staticConfigFilePath + ".", io);
                }
                catch (SAXException s)
                {
                    throw new LanrenorException(
                            "There was a problem finding or opening " +
                            "the element configuration file " +
                            staticConfigFilePath + ".", s);
                }  
                catch (ParserConfigurationException p)
                {
                    throw new LanrenorException(
                            "There was a problem parsing " +
                            "the element configuration file " +
                            staticConfigFilePath + ".", p);
                }
            }
        }
    }
    
    /**
     * Reads a configuration file into a single string, without line breaks
     * and without its DOCTYPE declaration.
     * @param staticConfigFilePath path to config file to read
     * @return contents of the element configuration file
     * @throws IOException If there was a problem
     *         reading the file at the passed in path
     */
    private String readConfigurationFile(String staticConfigFilePath)    
        throws IOException  
    {
        BufferedReader reader = null;
        String fileContentsStr = null;
        String line = null;
        int docTypeBegin = -1;
        int docTypeEnd = -1;
        StringBuffer fileContents = null;
              
        try
        {
            fileContents = new StringBuffer();
            reader = new BufferedReader(new FileReader(staticConfigFilePath));
            while((line = reader.readLine()) != null)
            {          
                // readLine drops line breaks, so the lines are joined directly. For example, "<a>"
                // and "</a>" on two lines become "<a></a>".
                fileContents.append(line);
            }            
        }
        finally
        {            
            // The reader is closed even when reading fails.
            if(reader != null)
                reader.close();
        }
              
        // Find and cut the doctype declaration out
        fileContentsStr = fileContents.toString().toLowerCase(Locale.ENGLISH);
        docTypeBegin = fileContentsStr.indexOf("<!doctype");
        if(docTypeBegin != -1)
        {
            docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
            // Everything from "<!doctype" through the first '>' after it is removed.
            fileContents.delete(docTypeBegin, docTypeEnd + 1);
        }
                     
        return fileContents.toString(); 
    }
    
    /**
     * Handles a request for this element: determines and stores the element's
     * configuration on the first visit, builds the VoiceXML page and either
     * writes it to the response or returns the element's exit state.
     * 
     * @param req
     *            the request sent by the voice browser.
     * @param resp
     *            the response sent back to the voice browser.
     * @return the result of this visit of the element.
     * @throws LanrenorException if the session has timed out or the element
     *             encounters an error.
     */
    public VoiceElementResult service(HttpServletRequest req,
                                      HttpServletResponse resp)
            throws LanrenorException
    {
        HttpSession session = req.getSession(false);

        if (session == null)
        {
            throw new LanrenorException("The system cannot continue because " +
                "the session has timed out.");
        }
        ControllerData cd = ControllerData.get(session);

        // set the response headers required by the voice browser
        VPreference pref = cd.getPreference();
        String browser = pref.getBrowserType();
        PluginManager.getInstance().getPlugin(browser)
                        .getSpecialCaseHandler().setMainDocResponseHeaders(
                        resp, browser);

        // If this is not a previously loaded config, then there will not be a
        // VoiceElementConfig in the call data
        boolean configLoadedLocally = (cd.getVoiceElementConfig() != null);
        boolean previouslyLoadedConfig = cd.previouslyLoadedVoiceElementConfig();

        // The VoiceXML log posted back by the last page is recorded before the stashed exit state
        // is checked. That way the log of the final page is kept even when the element exits on
        // this request.
        if (previouslyLoadedConfig)
        {
            String logVar = ParameterMap.getParameter(req, 
            		VoiceElementBase.VXML_LOG_VARIABLE_NAME);
            if (logVar != null) {
                cd.addToVoiceXMLHistory(logVar);
            }
        }

        String appName = cd.getApplicationName();

        // A non-null exit state here was stashed when the previous page was printed with an exit
        // state already known. This request only answers that page, so the call data are cleared
        // and the stashed state is returned without printing anything.
        String exitState = (String) cd
                .getScratchData("ElementBase Exit State");
        if (exitState != null)
        {
            cd.removeVoiceElementConfig();
            cd.removeScratchData();

            return new VoiceElementResult(exitState, NO_VXML_TO_PRINT);
        }

        String voiceElementInstanceName = cd.getCurrentElement();

        // The call has visited the element before, but the configuration is no longer held
        // locally. It is determined again and only its uid is stored, because its data were
        // already stored on the first visit.
        if (!configLoadedLocally && previouslyLoadedConfig)
        {
           VoiceElementConfig config = (VoiceElementConfig) determineConfig(
                   voiceElementInstanceName, session);
           storeConfigUid(config, cd);
           cd.setVoiceElementConfig(config);
        }

        // Application settings and the data evaluated before the element are stored only here, on
        // the first visit. Later pages of the same element never store them again.
        if (!previouslyLoadedConfig) // first visit of the element
        {
            VoiceElementConfig config = (VoiceElementConfig) 
            	determineConfig(voiceElementInstanceName, session);
           
            storeConfigUid(config, cd);
            storeConfigAppSettings(config, cd);
            storeConfigElementData(config, cd, true);
            storeConfigSessionData(config, cd, true);
            storeConfigCustomData(config, cd, true);  
            storeWarnings(config, cd);
            cd.setVoiceElementConfig(config);
        }

        //create start vxml
        boolean firstPage = !configLoadedLocally;
        VMain vxml = null;
        try
        {
            vxml = createVXML(req, resp, appName, cd, firstPage);
        }
        catch (VException e)
        {
            cd.removeScratchData();
            cd.removeVoiceElementConfig();
            throw new LanrenorException(BAD_VOICE_BROWSER_ERROR, e);
        }

        if (cd.getDocumentEncoding() != null)
        {
            vxml.setEncoding(cd.getDocumentEncoding());
        }

        if (cd.getDocumentLanguage() != null)
        {
            vxml.setLanguage(cd.getDocumentLanguage());
        }

        // get parameters
        Hashtable<String, String> reqParameters = new Hashtable<String, String>();

        // Request parameters are collected only on revisits, so addXmlBody gets an empty table on
        // the first visit.
        if (previouslyLoadedConfig)
        {
            Enumeration<String> e = ParameterMap.get(req).getParameterNames();
            String name = null;

            while (e.hasMoreElements())
            {
                name = (String) e.nextElement();    
                reqParameters.put(name, ParameterMap.getParameter(req, name));
            }
        }

        return getVoiceElementResult(vxml, reqParameters, req, resp);
    }

    /**
     * Returns the URL of the application controller that an element
     * should use as the URL for any submitted information.
     * 
     * @return the URL of the application controller.
     */
    protected String getSubmitURL()
    {
        return directory.getControllerURL();
    }

    /**
     * Returns a new VAction object that submits to the application controller.
     * 
     * @param namelist
     *            the names of any other variables to be submitted; null if
     *            none. VoiceElementBase.VXML_LOG_VARIABLE_NAME is always
     *            included and must not be included again in this String.
     * @param pref
     *            the VPreference object for the voice browser that is
     *            processing this element.
     * @return a VAction object configured to submit to the application
     *         controller and include the VXML log variable, or null if it
     *         could not be created.
     */
    protected VAction getSubmitVAction(String namelist, VPreference pref)
    {
        VAction toReturn = null;
        // The log variable always comes first. For example, "a b" becomes "lanrenor_vxmlLog a b",
        // and null becomes "lanrenor_vxmlLog" alone.
        if (namelist == null)
        {
            namelist = VoiceElementBase.VXML_LOG_VARIABLE_NAME;
        }
        else
        {
            namelist = VoiceElementBase.VXML_LOG_VARIABLE_NAME + " " 
                + namelist;
        }

        try
        {
            // A VException is swallowed, so callers must handle a null action.
            toReturn = VAction.getNew(pref, getSubmitURL(), namelist);
        }
        catch (VException vex)
        {
            // ignored; null is returned
        }
        return toReturn;

    }

    /**
     * Adds a submit to the application controller to an existing VAction
     * object.
     * 
     * @param existingAction
     *            the VAction object to add the submit to.
     * @param namelist
     *            the names of any other variables to be submitted; null if
     *            none. VoiceElementBase.VXML_LOG_VARIABLE_NAME is always
     *            included and must not be included again in this String.
     * @return the given VAction object, or null if it was null.
     */
    protected VAction getSubmitVAction(VAction existingAction, String namelist)
    {
        // A null action is returned as null without building the namelist.
        if (existingAction == null)
            return null;
        if (namelist == null)
        {
            namelist = VoiceElementBase.VXML_LOG_VARIABLE_NAME;
        }
        else
        {
            namelist = VoiceElementBase.VXML_LOG_VARIABLE_NAME + " " 
                + namelist;
        }

        try
        {
            // If adding fails, the VException is swallowed and the action comes back without the
            // submit.
            existingAction.add(getSubmitURL(), namelist);
        }
        catch (VException vex)
        {
            // ignored; the action is returned unchanged
        }
        return existingAction;
    }

    /**
     * Lets this element add its VoiceXML content to the page of another
     * voice element.
     * 
     * @param mainVoiceElement the voice element whose page is being built
     * @param vxml the VMain object of the page being built
     * @param ht the Hashtable containing the request parameters
     * @param data the data of the element
     * @return the exit state of this element and whether the page contains
     *          VoiceXML to be printed
     * @throws VException if there is a problem creating the VXML
     * @throws ElementException if the element encounters an error
     */
    public VoiceElementResult createSubVoiceElement(
       VoiceElementBase mainVoiceElement, VMain vxml, Hashtable ht, 
       VoiceElementData data)
       throws VException, ElementException
    {
        // This writes the shared static directory field, for every voice element, to the value
        // held by the main element.
        directory = mainVoiceElement.getDirectoryStructureObj();
        String theExitState = addXmlBody(vxml, ht, data);        
        boolean stuffInVMain = true;

        ArrayList forms = vxml.getForms();
        int size = forms.size();

        // Same rule as for a full page: no forms, or only the start form, means nothing to print.
        // Unlike a full page, nothing is printed here and addVXML(null) is not called.
        if (size <= 1)
        {
            if (size == 0)
            {
                stuffInVMain = false;
            }
            else
            {
                VForm startForm = (VForm) forms.get(0);
                if ((startForm != null) && 
                    (LANRENOR_START_FORM_NAME.equals(startForm.getName())))
                {
                    stuffInVMain = false;
                }
            }
        }
        return new VoiceElementResult(theExitState, stuffInVMain);        
    }

    /**
     * Lets the element add its VoiceXML content and either writes the page
     * to the response or returns the element's exit state.
     * 
     * @param vxml
     *            The existing VXML document into which the body contents needs
     *            to be placed.
     * @param params
     *            A Hashtable containing the parameters passed into the service
     *            method.
     * @param req
     *            The request to get the session from.
     * @param resp
     *            The response to write the page to.
     * @return the result of this visit of the element.
     * @throws LanrenorException if the element encounters an error or the page
     *             cannot be written.
     */
    private VoiceElementResult getVoiceElementResult(VMain vxml,
            Hashtable params, HttpServletRequest req, HttpServletResponse resp)
            throws LanrenorException
    {
        HttpSession session = req.getSession(false);
        ControllerData cd = ControllerData.get(session);

        // Get the exit state.
        String theExitState = null;

        try
        {
            // A posted local hotlink ends the element without calling addXmlBody. For example, a
            // hotlink named "help" gives the exit state "Local Hotlink-help".
            String localHotlink = ((String) params.get("localHotlink"));
            if (localHotlink != null) {
                theExitState = "Local Hotlink-"
                        + localHotlink;
            } else {
                //regular interaction
                theExitState = addXmlBody(vxml, params, cd.getVoiceElementData());
                // Called inside the try so a MultipleThreadException reaches the first catch. It
                // is rethrown unwrapped, and the scratch data and configuration are left in place.
                cd.isCurrentThreadOwner();
            }
        }
        catch (MultipleThreadException mte)
        {
            throw mte;
        }
        catch (Throwable vex)
        {
            // The scratch data and configuration are cleared so that a failed visit leaves no
            // state for the next element.
            cd.removeScratchData();
            cd.removeVoiceElementConfig();

            String message = null;
           
            // The message tells built-in elements, which implement LanrenorElement, apart from
            // other voice elements.
            if (this instanceof LanrenorElement)
            {
                message = "A built-in element encountered an exception of "
                        + "type " + vex.getClass().getName() + ".";
            }
            else
            {
                message = "The element encountered an exception " +
                "of type " + vex.getClass().getName() + '.';
            }

            //wrap it up and throw it
            throw new LanrenorException(message, vex);
        }

        try
        {
            // This is to clean up the VXML that the subclasses made.
            vxml.addVXML(null);
        }
        catch (VException v)
        {
            throw new LanrenorException(VOICE_ELEMENT_VEXCEPTION , v);
        }

        // A page holding nothing but the start form has nothing to print. For example, [start
        // form] prints nothing, while [start form, other] or a single form with another name is
        // printed.
        boolean stuffInVMain = false;

        // a page holding only the start form has nothing to print
        ArrayList forms = vxml.getForms();
        int size = forms.size();

        if (size <= 0)
            stuffInVMain = false;
        else if (size == 1)
        {
            VForm startForm = (VForm) forms.get(0);
            if ((startForm == null)
                    || (!LANRENOR_START_FORM_NAME.equals(startForm.getName())))
                stuffInVMain = true;
        }
        else
            stuffInVMain = true;

        if (stuffInVMain == true)
        {
            // Need to store the elementData in 
            // the session for action elements to get at
            if (theExitState != null)
            {
                VoiceElementConfig config = cd.getVoiceElementConfig();
                storeConfigElementData(config, cd, false);
                storeConfigSessionData(config, cd, false);
                storeConfigCustomData(config, cd, false);
                cd.setScratchData("ElementBase Exit State", theExitState);
            }

            resetCookie(req, resp);
            PluginManager.getInstance()
            	.getPlugin(cd.getPreference().getBrowserType())
            	    .getSpecialCaseHandler().changeStarterVXMLGotoLocation(vxml);

            PrintWriter out = null;

            try
            {
                // Without a document encoding, the page is declared as UTF-8.
                String encoding = cd.getDocumentEncoding();
                if (encoding != null)
                {
                    resp.setContentType("text/xml; charset=" + encoding);
                }
                else
                {
                    resp.setContentType("text/xml; charset=UTF-8");
                }

                out = resp.getWriter();

                //handle response event, if need be.
                EventFactory.handleHttpResponse(cd, resp, vxml);

                Object cookie = PluginManager.getInstance()
                    .getPlugin(cd.getPreference().getBrowserType())
                    .getSettingValue("cookie");

                // The cookie setting of the browser plugin picks the print overload. Only the
                // value "no" passes the response to print.
                if (cookie != null && ((String) cookie).equals("no"))
                    vxml.print(out, resp);
                else
                    vxml.print(out);
            }
            catch (IOException | VException e)
            {
                cd.removeScratchData();
                cd.removeVoiceElementConfig();

                throw new LanrenorException(OUTPUT_ERROR , e);
            }

            out.close();
            
            return new VoiceElementResult(null, VXML_TO_PRINT);
        }
        else
        {
            // Need to store the elementData in 
            // the session for action elements to get at
            VoiceElementConfig config = cd.getVoiceElementConfig();
            storeConfigElementData(config, cd, false);
            storeConfigSessionData(config, cd, false);
            storeConfigCustomData(config, cd, false);
            cd.removeScratchData();
            cd.removeVoiceElementConfig();
            VoiceElementResult voiceElementResult =  new VoiceElementResult(
                theExitState, false);
            
            return voiceElementResult;
        }
    }

    
    /**
     * Resets the session id cookie if the session has been invalidated.
     * @param req the current request
     * @param resp the current response
     * @throws LanrenorException if the session id cannot be reset
     */
    protected void resetCookie(HttpServletRequest req, HttpServletResponse resp)
        throws LanrenorException
    {
        HttpSession session = req.getSession(false);
        ControllerData cd = ControllerData.get(session);

        // The session id cookie is reset only when the session was invalidated.
        if (cd.sessionInvalidated())
        {
            Controller.resetJSessionID(req, resp);
        }
    }

    /**
     * Creates the outermost layer of VXML for the VXML document to be built
     * by the element, including the VoiceXML properties and local hotlinks
     * of the element's configuration.
     * 
     * @param req the current request
     * @param resp the current response
     * @param appName the name of the application
     * @param contData the data of the call
     * @param firstPage whether this is the first page of the element
     * @return a VMain object containing only the most external level of VXML.
     */
    private VMain createVXML(HttpServletRequest req, HttpServletResponse resp,
        String appName, ControllerData contData, boolean firstPage)
      throws VException, ElementConfigException
    {
        VPreference pref = contData.getPreference();
        VoiceElementData veData = contData.getVoiceElementData();
        
        VoiceElementConfig aConfig = veData.getVoiceElementConfig();
        // Property values are evaluated against the element data into an array parallel to
        // propNames.
        String[] propNames = aConfig.getVxmlPropertyNames();
        String[] propValues = new String[propNames.length];
        for (int i = 0; i < propNames.length; i++)
        {
            propValues[i] = aConfig.getVxmlPropertyValue(propNames[i], veData);
        }

        String browserType = pref.getBrowserType();
        
        SpecialCaseHandler handler = PluginManager.getInstance()
        	.getPlugin(browserType).getSpecialCaseHandler();

        // The response headers are set again here, as well as at the start of service.
        handler.setMainDocResponseHeaders(resp, browserType);

        // Get the local hotlinks for this element
        boolean localHotlinksPresent = aConfig.getLocalHotlinkCount() > 0;
        ArrayList<HashMap<String, Object>> localHotlinks = null;
        // With no local hotlinks, null rather than an empty list is passed to the starter VXML.
        if (localHotlinksPresent)
        {
            localHotlinks = new ArrayList<HashMap<String, Object>>(0);
            HashMap<String, Object> localHotlinkMap = null;
            Iterator it = aConfig.getAllLocalHotlinks().iterator();
            
            while (it.hasNext())
            {         
                VoiceElementConfig.LocalHotlink localHotlink = 
                    (VoiceElementConfig.LocalHotlink) it.next();
                localHotlinkMap = new HashMap<String, Object>(6);
                localHotlinkMap.put("name", localHotlink.getName());
                localHotlinkMap.put("event", 
                  localHotlink.getEventThrown(veData));
                ArrayList<String> speechInline =
                  localHotlink.getSpeechInlineGrammar(veData);
                
                // A grammar key is put in the map only when that grammar is non-null.
                if (speechInline != null)
                    localHotlinkMap.put("speechInlineGrammar", 
                        speechInline.toArray(new String[speechInline.size()]));
                
                ArrayList<String> dtmfInline = 
                    localHotlink.getDTMFInlineGrammar(veData);

                if (dtmfInline != null)
                    localHotlinkMap.put("dtmfInlineGrammar", 
                        dtmfInline.toArray(new String[dtmfInline.size()]));

                if (localHotlink.getSpeechExternalGrammar(veData)!= null)
                    localHotlinkMap.put("speechExternalGrammar", 
                        localHotlink.getSpeechExternalGrammar(veData));

                if (localHotlink.getDTMFExternalGrammar(veData)!= null)
                    localHotlinkMap.put("dtmfExternalGrammar", 
                        localHotlink.getDTMFExternalGrammar(veData));
                
                localHotlinks.add(localHotlinkMap);         
            }
        }

        return handler.getVoiceElementStarterVXML(pref, 
            DirectoryStructure.getInstance().
                getRootDocURL(appName, contData.getSessionId(), browserType),
            contData.getDocumentEncoding(), contData.getDocumentLanguage(),
            contData.getDocumentVoiceName(), contData.getMaintainer(),
            localHotlinks, propNames, propValues, firstPage,
            new ExtraData(req, resp, contData));
    }

    /**
     * Returns the configuration of an element: the static configuration, or
     * a dynamic configuration obtained from a Java class or a URI.
     * 
     * @param elementInstanceName the id of the element for which the 
     *                            configuration is being determined.
     * @param session the current session
     * @throws LanrenorException if an error occurs retrieving the config
     */
    @Override
    ElementConfig determineConfig(
            String elementInstanceName,
            HttpSession session)
            throws LanrenorException
    {
        LanrenorServerConfiguration serverConfig = 
        	LanrenorServerConfiguration.get(session);
        ControllerData cd = ControllerData.get(session);
        ElementAPI elementAPI = cd.getElementAPI();
        VoiceElementConfig staticVoiceElementConfig = 
            (VoiceElementConfig)staticConfigObjects.get(elementInstanceName);
        CallFlow.ElementConfiguration theConfig = 
        	configurations.get(elementInstanceName);
        int configType = theConfig.getType();
        String source = theConfig.getDynamicConfigSource(elementAPI);

        // A dynamic configuration is used only when the type is not 1 and the source is non-empty.
        // Otherwise a copy of the static configuration is returned below.
        if ((configType != 1) && (!"".equals(source)))
        {
            // type 2 takes the configuration from a Java class,
            // any other dynamic type from a URI
            if (configType == 2)
            {
                VoiceElementInterface vei = null;
                try
                {
                    // ClassCastException and other failures not caught by the three handlers below
                    // reach the generic handler. That handler logs a Java API error and throws
                    // without clearing the call data.
                    vei = (VoiceElementInterface) serverConfig.getClassLoader()
                            .loadClass(source).newInstance();
                }
                catch (ClassNotFoundException ce)
                {
                    cd.removeScratchData();
                    cd.removeVoiceElementConfig();
                    throw new LanrenorException("There was an error trying to "
                      + "obtain the dynamic configuration for the element " 
                      + elementInstanceName + " from the Java class " + source 
                      + " because this class could not be found.");
                }
                catch (InstantiationException ce)
                {
                    cd.removeScratchData();
                    cd.removeVoiceElementConfig();
                    throw new LanrenorException("There was an error trying to "
                      + "obtain the dynamic configuration for the element " 
                      + elementInstanceName + " from the Java class " + source 
                      + " because there was a problem instantiating it.");
                }
                catch (IllegalAccessException ce)
                {
                    cd.removeScratchData();
                    cd.removeVoiceElementConfig();
                    throw new LanrenorException("There was an error trying to "
                      + "obtain the dynamic configuration for the element " 
                      + elementInstanceName + " from the Java class " + source 
                      + "because there was an problem accessing it.");
                }
                catch (Exception e)
                {
                    String errorMessage = "There was a problem " 
                      + "instantiating the dynamic configuration class " 
                      + source + '.';
                           
                    //log it
                    EventFactory.handleJavaAPIError(
                        cd, 5, elementInstanceName,
                        errorMessage, e);
                    throw new LanrenorException(errorMessage, e);
                }
                
                //protect the static voice element config from modification by
                //the java code
                if (staticVoiceElementConfig!= null)
                {
                    // The Java class gets a clone, so changes it makes never reach the static
                    // configuration shared by every call.
                    staticVoiceElementConfig = 
                        (VoiceElementConfig)staticVoiceElementConfig.clone();
                }

                VoiceElementConfig toReturn = null;

                try
                {
                    // The configuration returned here is used as given; no language switch is
                    // applied to it.
                    toReturn = vei.getConfig(elementInstanceName,
                        elementAPI,	staticVoiceElementConfig);
                    // Called inside the try so a MultipleThreadException is rethrown as is rather
                    // than logged and wrapped.
                    cd.isCurrentThreadOwner();
                }
                catch (MultipleThreadException mte)
                {
                    throw mte;
                }
                catch (Throwable t)
                {
                    String message = "There was an error trying to " + 
                       "obtain the dynamic configuration for the element "
                       + elementInstanceName + " from the Java class " 
                       + source + ".";
                    
                    //log it                
                    EventFactory.handleJavaAPIError(
                        cd, 5, elementInstanceName, 
                        message, t);
                    throw new LanrenorException(message, t);
                }

                if (toReturn == null)
                {
                    //the dynamic configuration returned null
                    throw new LanrenorException("The dynamic configuration " +
                        "cannot return a null element configuration.");
                    
                }
                
                return toReturn;
            }

            HttpVoiceElementConfig httpConfig = 
                new HttpVoiceElementConfig(source);           
            // The URI source receives the static configuration as the text read by
            // readConfigurationFile, meaning with no line breaks and no DOCTYPE. It gets null if
            // the element has no static file.
            return httpConfig.getConfig(elementInstanceName,
                elementAPI, staticConfigsAsStrings.get(elementInstanceName));
        }

        if (staticVoiceElementConfig == null)
        {
            // An empty source with no static configuration gets its own message, since the path
            // substitution evaluated to nothing.
            if ("".equals(source))
            {
                throw new LanrenorException("The element was given " +
                    "no configuration because the path for the " +
                    "dynamic configuration class or " +
                    "URI contained a substitution value that " +
                    "evaluated to '' and no base configuration was set.");
            }

            throw new LanrenorException("The static element configuration " +
                "cannot be null.");
        }
        else
        {
            // The clone keeps the per-call language switch from changing the shared static
            // configuration.
            VoiceElementConfig toReturn = 
                (VoiceElementConfig)staticVoiceElementConfig.clone();
            toReturn.switchToLanguage(cd.getDocumentLanguage(), 
                cd.useDefaultLanguageForNull());
            return toReturn;
        }
    }

    /**
     * Returns the directory structure object.
     * 
     * @return the directory structure object.
     */
    private DirectoryStructure getDirectoryStructureObj()
    {
        return directory;
    }
    
    /**
     * Trims a string and returns null for a blank value, that is null, an
     * empty string, spaces only, or "null" in any case.
     * 
     * @param value the string to trim
     * @return the trimmed string, or null for a blank value
     */
    protected String trim(String value)
    {
        String result = null;

        if (value == null)
            return result;

        // For example, " a " gives "a", while "  ", "" and " Null " give null.
        result = value.trim();
        if (result.length() == 0)
            result = null;
        // When deal with GUI text tags that can have "null" value, this check
        // is necessary
        else if ("null".equalsIgnoreCase(result))
            result = null;

        return result;
    }

    /**
     * Compares the document language of vxml with a given locale string
     * 
     * @param vxml
     *            The VMain object to compare the language on.
     * @param locale1
     *            The locale string to compare documentLang against, as defined
     *            in the java.util.Locale class.
     * @return true If the locales are the same regardless of case, or if
     *         locale1 is null; false Otherwise
     */
    protected boolean hasSameLanguage(VMain vxml, String locale1)
    {
        boolean result = false;
        
        String documentLang = vxml.getLanguage(); 

        // a null locale matches any document language
        if (documentLang == null
                 && locale1 == null)
        {
             // A null document language matches only a null locale; any non-null locale1 then
             // gives false.
             result = true;
        }
        else if (documentLang != null && locale1 == null)                        
        {
             result = true;
        }
        else if (documentLang != null
                    && locale1 != null
                    && documentLang.equalsIgnoreCase(locale1))
        {
              result = true;
        }
        
        return result;
    }    
      
    /*
     * Private helper functions
     */
  
    /**
     * Returns the name of the element currently being visited.
     *
     * @param req the current request
     * @return the name of the current element
     */
    private String getCurrentElementName(HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        ControllerData cd = ControllerData.get(session);
        return cd.getCurrentElement();
    }

    /**
     * Returns the call flow of the subflow currently running in the call.
     * 
     * @param req the current HTTPServletRequest
     * @return the current call flow
     */
    private CallFlow getCurrentCallFlow(HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        LanrenorServerConfiguration serverConfig = 
            LanrenorServerConfiguration.get(session);
        ControllerData contData = ControllerData.get(session);
        
        return serverConfig.getCallFlow(contData.getCurrentSubflow());
    }

    /**
     * Returns true if the current call flow has a handler for the given
     * event at the current element.
     *
     * @param req the current HTTPServletRequest
     * @param eventName the event name for which the element needs to make a 
     *          check
     * @param exception an exception that might have been generated during the
     *          event
     * @return true if a handler exists, false otherwise
     */
    public boolean hasEventHandler(HttpServletRequest req, String eventName, 
            Throwable exception)
    {
        CallFlow callFlow = getCurrentCallFlow(req);
        String elementName = getCurrentElementName(req);    
        return callFlow.hasEventHandler("", elementName, eventName, exception);   
    }
}
