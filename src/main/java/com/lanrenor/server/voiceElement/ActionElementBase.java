package com.lanrenor.server.voiceElement;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.SerializationUtil;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpActionConfig;
import com.lanrenor.server.controller.HttpRPCActionElement;
import com.lanrenor.server.controller.RPCRequest;
import com.lanrenor.server.controller.RPCResponse;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.ActionConfigInterface;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.ActionElementConfig;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.cisco.cvp.callserver.httpclient.provider.ClientHttpResponse;
import com.cisco.cvp.ivr.WxmRestClient;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * All custom action elements must extend this class.
 *
 */
public abstract class ActionElementBase extends ElementBase
{

	private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying to connect to ";
	private static final String CONNECT_ERROR_MSG_2 = " to obtain the action element result for '";
    /**
     * Returns the name of the action element.  This base implementation
     * returns null.
     *
     * @return  the name of the action element.
     */
    public String getElementName() {
        return null;
    }

    /**
     * Returns the description of the action element.  This base
     * implementation returns null.
     *
     * @return  the description of the action element.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Returns the path to the folder that this element will be broken
     * into in the web application.  This base implementation returns
     * null.
     *
     * @return the path to the folder that this element will be broken
     *          into in the web application.
     */
    public String getDisplayFolderName() {
        return null;
    }

    /**
     * Returns an array of the various settings for the action element.
     * This base implementation returns null.
     *
     * @return  an array of the various settings for the action element.
     * @throws ElementException if you specify a <code>Setting</code>
     *          that is invalid.
     */
    public Setting[] getSettings() throws ElementException {
        return null;
    }

    /**
     * Returns an array of the various exit states for the action
     * element.  This base implementation returns a single standard
     * exit state.
     *
     * @return  an array of the various exit states for the action
     *          element.
     * @throws ElementException if you specify an <code>ExitState</code>
     *          that is invalid.
     */
    public ExitState[] getExitStates() throws ElementException {
        ExitState[] temp = new ExitState[1];

        try {
            temp[0] = new ExitState(1);
        } catch(ElementException ee) {
            // Impossible to have an error here.
        }
        return temp;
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
        return null;
    }

    /**
     * This is the primary call into the action element.  After the
     * Lanrenor server determines any dynamic action element
     * configuration and if that is successful, it just calls
     * doAction.
     *
     * @param elementInstanceName  the name of this element as it appears
     *      in the call flow.  It is obtainable from the Session API, but
     *      since it is frequently used by the action element as a
     *      key to the various maps, it is provided for convenience.
     * @param actionData  the data published to Action Element Data Objects
     * @throws Exception if an extraordinary condition occurs that causes
     * the element to be unable to properly execute.
     */
    public abstract void doAction(String elementInstanceName, ActionElementData actionData)
        throws Exception;

    /**
     * This method is the method that first initializes the
     * functionality for this class.  It gives the action element a
     * pointer to the Directory Structure so it can find any files it
     * needs throughout its work.
     *
     * @param call  the call flow that this element is found in.
     * @param dir  the <code>DirectoryStructure</code> Object for this
     *             Lanrenor server.
     * @param appName  the name of the application that this voice
     *                 element exists in.
     * @param errorHandler  the error handler that is used when parsing
     *                      the static configuration file.
     * @param originalLanguage  the original language of the application.
     * @throws LanrenorException if the static configuration file could
     *         not be found or there was a problem parsing it.
     */
    public void init(CallFlow call, DirectoryStructure dir,
                     String appName, LanrenorErrorHandler errorHandler, String originalLanguage) throws LanrenorException {
        // Save the Directory Object
        directory = dir;

        // Initialize the static config variables
        staticConfigObjects = new HashMap<String, ElementConfig>();
        staticConfigsAsStrings = new HashMap<String, String>();

        // Get the list of element configurations
        configurations = call.getActionElementConfigs(getClass().getName());

        // Prepare objects for reading each configuration file.
        Iterator iter = configurations.keySet().iterator();
        String actionElementName = null;
        String staticConfigFile = null;
        String staticConfigFilePath = null;
        Document doc = null;
        StringBuffer fileContents = null;
        String fileContentsStr = null;
        BufferedReader reader = null;
        String line = null;
        int docTypeBegin = -1;
        int docTypeEnd = -1;

        // Read all of the configuration file and parse the ones which
        // will be parsed.
        while (iter.hasNext()) {
            actionElementName = (String) iter.next();

            staticConfigFile = configurations.get(actionElementName).getStaticConfigFile();

            // If there was no path for a static configuration file then
            // continue and don't allocate space for one.
            if(staticConfigFile == null) {
                continue;
            }

            try {
				// Prefix the file with the subflow name when there is one
				if (call.getSubflowName() != null && !call.getSubflowName().isEmpty()) {
					staticConfigFile = call.getSubflowName() + File.separator + staticConfigFile;
				}
	
                staticConfigFilePath = directory.getElementConfigPath(appName, staticConfigFile);

                errorHandler.resetFilePath(staticConfigFilePath);

                // Get the XML Document
                doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), errorHandler);
                if(errorHandler.foundError()) {
                    throw new LanrenorException(errorHandler.getErrorMsg(), false);
                }

                // This StringBuffer will hold the contents of this
                // configuration file without its DOCTYPE.

                fileContents = new StringBuffer();

                // Get a reader to the file
                reader = new BufferedReader(new FileReader(staticConfigFilePath));

                // Read in the contents of the file.
                while((line = reader.readLine()) != null) {
                    fileContents.append(line);
                }

                // Close the file reader
                reader.close();

                // Remove the DOCTYPE from this file
                fileContentsStr = fileContents.toString().toLowerCase();

                // Locate the '<!DOCTYPE' tag
                docTypeBegin = fileContentsStr.indexOf("<!doctype");
                if(docTypeBegin != -1) {
                    // Locate the ending '>' of the '<!DOCTYPE' tag
                    docTypeEnd = fileContentsStr.indexOf(">",docTypeBegin);

                    // Remove the '<!DOCTYPE .... >'
                    fileContents.delete(docTypeBegin,docTypeEnd+1);
                }

                // Add this configuration to the map of static configs
                staticConfigsAsStrings.put(actionElementName, fileContents.toString());

                // Create the Config Object with this Document Object.
                ActionElementConfig configObject = new ActionElementConfig(doc, null);

                // Add this Config Object to the static configurations Map
                staticConfigObjects.put(actionElementName, configObject);

            } catch(IOException io) {
                throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + staticConfigFilePath + ".", io);
            } catch(SAXException s) {
                throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + staticConfigFilePath + ".", s);
            } catch(ParserConfigurationException p) {
                throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + staticConfigFilePath + ".", p);
            }
        }
    }

    /**
     * This is the primary call into the action element.  The Lanrenor
     * server does the proper retrieving of the servlet parameters and
     * then just calls this method.
     *
     * If no configuration was loaded before, the element configuration
     * is determined and its uid, application settings, element data,
     * session data, custom log data and warnings are stored.  If a
     * configuration was loaded before but is not present now, it is
     * determined again and only the uid is stored.  If the configuration
     * names a remote URL, the element is executed remotely instead of
     * calling doAction.  Afterwards the data evaluated after execution
     * is stored and the configuration is removed.
     *
     * @param session  the user session associated with this call.
     * @throws LanrenorException if the system cannot continue for any
     *          reason.  This could be because the session is
     *          timed-out, the static configuration file was not null
     *          and could not be accessed or properly parsed, or the
     *          doAction method returned with an error.
     */
    public void service(HttpSession session) throws LanrenorException {

        // Obtain the Controller Data from the user's session
        ControllerData cd = null;
        if (session == null) {
            throw new LanrenorException(NULL_SESSION_ERROR);
        }

        cd = ControllerData.get(session);

        // Get the name of the current element.
        String elementInstanceName = cd.getCurrentElement();

        // Determine if the element configuration is currently present
        boolean configLoadedLocally = (cd.getActionElementConfig() != null);

        // Determine if there was a previous configuration
        boolean previouslyLoadedConfig = cd.previouslyLoadedActionElementConfig();

        // If the configuration is not present but there was a previous
        // configuration, reload it.
        if(!configLoadedLocally && previouslyLoadedConfig) {
            // Reload the configuration
            ActionElementConfig config = (ActionElementConfig) determineConfig(elementInstanceName, session);

            if(config != null) {
                storeConfigUid(config, cd);
                cd.setActionElementConfig(config);
            }
        }

        ActionElementConfig config = cd.getActionElementConfig();

        // If no configuration was loaded before, determine it and store
        // the data evaluated before execution.
        if(!previouslyLoadedConfig) {

            // Call the determineConfig method of this element.  Get back
            // an Object containing all of the configuration to use for
            // this call to this element.
            config = (ActionElementConfig) determineConfig(elementInstanceName, session);

            if(config != null) {
                storeConfigUid(config, cd);
                storeConfigAppSettings(config, cd);
                storeConfigElementData(config, cd, true);
                storeConfigSessionData(config, cd, true);
                storeConfigCustomData(config, cd, true);
                storeWarnings(config, cd);

                // We also need to store this configuration object for
                // later calls to parts of this call.
                cd.setActionElementConfig(config);
            }
        }

        try {
            // Call the action element's doAction method if there is no remote URL.
            if(config != null && config.remoteurl != null) {
            	// Execute the element remotely
            	doRemoteExecution(elementInstanceName,cd.getActionElementData());
            }
            else
            doAction(elementInstanceName, cd.getActionElementData());

            cd.isCurrentThreadOwner();

        } catch(MultipleThreadException mte) {
            throw mte;
        } catch(Throwable t) {

            // Delete anything the developer may have set
            cd.removeActionElementConfig();

            String message = null;
            if(this instanceof LanrenorElement) {
                message = LANRENOR_ELEMENT_EXCEPTION;
            } else {
                message = CUSTOM_ELEMENT_EXCEPTION;
            }

            message += t.getClass().getName() + '.';

            // Rethrow the exception and let the Controller catch it
            throw new LanrenorException(message, t, false);
        }

        // Retrieve the Action Element Configuration from the Controller Data.
        config = cd.getActionElementConfig();

        if(config != null) {
            storeConfigElementData(config, cd, false);
            storeConfigSessionData(config, cd, false);
            storeConfigCustomData(config, cd, false);
        }

        // Remove the Config Object from the Controller Data
        cd.removeActionElementConfig();
    }

    protected void doRemoteExecution(String elementInstanceName,ActionElementData actionData)
    throws LanrenorException
    {
    	String mUrl = null;
    	mUrl = actionData.getActionElementConfig().remoteurl;
    	try {

    	// Extract the class URL from the remote URL.
    	Map<String,String> mp = HttpRPCActionElement.extractClassNameFromURL(new URL(mUrl));
    	SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO, new Object[]{"I am inside" + "doRemoteExecution() "});
    	String classurl = mp.get("classurl");
    	
    	ControllerData data = actionData.getControllerData();	
    	data.setParticipantIdInMap(data.getCurrentElement(),classurl);

    	RPCRequest rpcrequest = new RPCRequest();

    	rpcrequest.setSoftwareVersion("1.0");
       	rpcrequest.setApiVersion("12.6.2");
       	rpcrequest.setCallGuid(data.getCallGuid());
       	rpcrequest.setLocal(true);
       	rpcrequest.setSessionId(data.getSessionId());

       	RPCRequest req = SerializationUtil.getRPCReqeustFromHttpSession(data.getHttpSession(), rpcrequest);
       	SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO, new Object[]{"The rpc request value is" + req});
       	req = SerializationUtil.putAdditionalDataReq(rpcrequest,data.getActionElementData().getActionElementConfig(),"element_config");
       	SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO, new Object[]{"the rpc request is data" + data.getActionElementData().getActionElementConfig()});

       	String json = RPCRequest.toJson(req);
    	
       	ClientHttpResponse response = WxmRestClient.getInstance().sendHTTPRPCCall(json.getBytes(Charset.forName("UTF-8")), "application/json", mUrl);

       	SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_CALLGUID_INFO, new Object[]{"The rpc response value is" + response});
       	if(response.getResponse() != null){
       		RPCResponse rReponse = RPCResponse.fromJson((String) response.getResponse());
       		SerializationUtil.setHTTPAttributesFromResponse(rReponse,data.getHttpSession());
       		ArrayList<ControllerData.CachedLogEvent> logs =  (ArrayList<ControllerData.CachedLogEvent>) SerializationUtil.getObject(rReponse, "ELEMENT_LOGS"); 
       		data.setLoggerEventCache(logs);
       		actionData.addToLog("Element data from RemoteSession ",  (String)actionData.getSessionData("Remote"));
       		actionData.addToLog("Element data from RemoteElement ",  actionData.getElementData(actionData.getCurrentElement(), "Remote"));

       	}
    	}
       	catch (Exception e) {
       		throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + elementInstanceName + "'.", e);
   		}
    	
       
    }
    /**
     * This method is responsible for parsing the static configuration
     * file loaded in the init step.  It is responsible for evaluating
     * the dynamic configuration in whatever format that may be in.
     *
     * @param elementInstanceName  the name of this instance of this
     *        element in the call flow.
     * @param session  the user session associated with this call.
     * @exception LanrenorException if the system cannot continue for any
     *            reason.
     */
    ElementConfig determineConfig(String elementInstanceName,
                                  HttpSession session) throws LanrenorException {

        // There were no configuration file specified for this element
        if(configurations == null) {
            return null;
        }

        // Get the CallFlow.ElementConfiguration object for this element
        CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);

        // There is not an ElementConfiguration object for this element
        if(theConfig == null) {
            return null;
        }

        // Get the type of configuration for this element
        int configType = theConfig.getType();

        // Get the Server Configuration Object from this user's session
        LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);

        // Get the Controller Data from the user's session
        ControllerData cd = ControllerData.get(session);

        // Get the ActionAPI for this user's session
        ActionAPI actionAPI = cd.getActionAPI();

        // Get the static configuration for this element instance
        ActionElementConfig staticActionElementConfig =
            (ActionElementConfig) staticConfigObjects.get(elementInstanceName);

        //Get the Dynamic Config Source for this elements of the flow using the actionAPI
        String source = theConfig.getDynamicConfigSource(actionAPI);

        //Get the Remote Url for the given Element of the flow using the actionAPI
        String remoteurl = theConfig.getremoteUrl(actionAPI);
        if(remoteurl!=null && staticActionElementConfig != null)
        {
        	// A copy for this call: the static config object is shared by all callers
        	staticActionElementConfig = (ActionElementConfig) staticActionElementConfig.clone();
        	staticActionElementConfig.remoteurl=remoteurl;
        }
        // If this was a static configuration or if the source string was empty
        // there is no dynamic configuration
        if(configType == 1 ||
                "".equals(source)) {

            if(staticActionElementConfig == null) {
                if("".equals(source)) {
                    throw new LanrenorException(BAD_DYNAMIC_CONFIG_SUBSTITUTION_NO_BASE_CONFIG);
                } else {
                    throw new LanrenorException(NULL_STATIC_CONFIGURATION_EXCEPTION);
                }
            }
            return (ActionElementConfig) staticActionElementConfig.clone();
            // If this was a Java dynamic configuration
        } else if(configType == 2) {
        	
            // Get the class of the ActionConfigInterface implementation
            ActionConfigInterface aci = null;
            try {

                // Instantiate the class with the one from the application classloader
                aci = (ActionConfigInterface) serverConfig.getClassLoader().loadClass(source).newInstance();

            } catch (java.lang.ClassNotFoundException ce) {
                // Delete anything the developer may have set
                cd.removeActionElementConfig();

                throw new LanrenorException(DYNAMIC_CONFIG_CLASS_ERROR_PART1 +
                                          elementInstanceName +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART2 +
                                          source +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART3_NOT_FOUND);
            } catch (java.lang.InstantiationException ce) {
                // Delete anything the developer may have set
                cd.removeActionElementConfig();

                throw new LanrenorException(DYNAMIC_CONFIG_CLASS_ERROR_PART1 +
                                          elementInstanceName +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART2 +
                                          source +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART3_INSTANTIATION);
            } catch (java.lang.IllegalAccessException ce) {
                // Delete anything the developer may have set
                cd.removeActionElementConfig();

                throw new LanrenorException(DYNAMIC_CONFIG_CLASS_ERROR_PART1 +
                                          elementInstanceName +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART2 +
                                          source +
                                          DYNAMIC_CONFIG_CLASS_ERROR_PART3_ACCESS);
            } catch(Exception e) {
                String errorMessage = COULD_NOT_INSTANTIATE_CLASS_ERROR + source + '.';

                EventFactory.handleJavaAPIError(cd,
                                                5,
                                                elementInstanceName,
                                                errorMessage,
                                                e);
                // Rethrow the exception
                throw new LanrenorException(errorMessage, e, false);
            }

            if(staticActionElementConfig != null) {
                // Clone the static config object.  This will be used here
                // but if it is changed then it should not affect the
                // static config object across other instances of this
                // element (such as being called by different users).
                staticActionElementConfig = (ActionElementConfig) staticActionElementConfig.clone();
            }

            // Get the configuration Object from the Java class
            ActionElementConfig toReturn = null;

            try {
                toReturn = aci.getConfig(elementInstanceName,
                                         actionAPI,
                                         staticActionElementConfig);
                cd.isCurrentThreadOwner();

            } catch(MultipleThreadException mte) {
                throw mte;
            } catch(Throwable t) {
                String message = DYNAMIC_CONFIG_CLASS_ERROR_PART1 +
                                 elementInstanceName +
                                 DYNAMIC_CONFIG_CLASS_ERROR_PART2 +
                                 source + '.';

                EventFactory.handleJavaAPIError(cd,
                                                5,
                                                elementInstanceName,
                                                message,
                                                t);

                // Rethrow the exception and let the Controller catch it
                throw new LanrenorException(message, t, false);
            }

            if(toReturn == null) {
                throw new LanrenorException(NULL_DYNAMIC_CONFIGURATION_EXCEPTION);
            }
            if(remoteurl != null) {
                toReturn.remoteurl = remoteurl;
            }

            return toReturn;
            // Otherwise it was an HTTP dynamic configuration
        } else {

            HttpActionConfig httpConfig = new HttpActionConfig(source);

            return httpConfig.getConfig(elementInstanceName,
                                        actionAPI,
                                        staticConfigsAsStrings.get(elementInstanceName));
        }
    }
}
