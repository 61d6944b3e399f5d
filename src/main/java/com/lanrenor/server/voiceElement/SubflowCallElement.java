package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.SubflowFrame;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.SubflowCallElementData;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.lanrenor.server.xml.SubstitutionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class holds logic that initializes SubflowCallElement<br>
 * and provides the service() method that accesses the voice element functionality.
 */
public final class SubflowCallElement extends ElementBase implements LanrenorElement
{
	/**
	 * The name of this element.
	 */
	private static final String ELEMENT_NAME = "Call Subflow";

	/**
	 * The description of this element.
	 */
	private static final String ELEMENT_DESCRIPTION = "Call Subflow";

	/**
	 * The name of the folder used to
	 * separate this element in the GUI.
	 */
	private static final String DISPLAY_FOLDER_NAME = "Subflow";

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getElementName()
	 */
	public String getElementName()
	{
		return ELEMENT_NAME;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getDescription()
	 */
	public String getDescription()
	{
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * Gets the display name of the folder in which the element appears.
	 * 
	 * @return the display name of the folder in which the element appears.
	 */
	public String getDisplayFolderName()
	{
		return DISPLAY_FOLDER_NAME;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getSettings()
	 */
	public Setting[] getSettings() throws ElementException
	{
		// This element declares no settings. Its configuration comes from the static XML file
		// loaded in init.
		Setting[] settings = new Setting[0];

		return settings;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getExitStates()
	 */
	public ExitState[] getExitStates() throws ElementException
	{
		// Exactly one exit state is declared.
		ExitState[] exitStates = new ExitState[1];

		try
		{
			exitStates[0] = new ExitState(1);
		}
		catch (ElementException e) {}

		return exitStates;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getElementData()
	 */
	public ElementData[] getElementData() throws ElementException
	{
		ElementData[] elementData = new ElementData[0];

		return elementData;
	}

	/**
	 * @param subflowName
	 * 				the subflow name
	 * @param sfInvokeData
	 * 				the element data for the invoked subflow instance
	 */
	public void invokeSubflow(String subflowName, SubflowCallElementData sfInvokeData) throws Exception
	{
		// Empty body.  All work happens in the service method.
	}

	/**
	 * @see com.lanrenor.server.voiceElement.ElementBase#init(com.lanrenor.server.xml.CallFlow, com.lanrenor.server.controller.DirectoryStructure, java.lang.String, com.lanrenor.server.xml.LanrenorErrorHandler, java.lang.String)
	 */
	public void init(CallFlow callFlow, DirectoryStructure directory,
			String appName, LanrenorErrorHandler handler,
			String originalLanguage) throws LanrenorException
	{
		// Both caches are replaced on every init call, so entries from an earlier init are
		// discarded.
		super.staticConfigObjects = new HashMap<>();
		super.staticConfigsAsStrings = new HashMap<>();
		// Keyed by element instance name. The same key is used for both caches and by
		// determineConfig.
		super.configurations = callFlow.getSubflowCallConfigs(this.getClass().getName());

		Iterator iter = configurations.keySet().iterator();

		String subflowCallName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		Document doc = null;

		while (iter.hasNext())
		{
			subflowCallName = (String)iter.next();

			staticConfigFile = configurations.get(subflowCallName).getStaticConfigFile();

			// Instances without a static file get no cache entry. determineConfig later throws for
			// them when they are static.
			if (staticConfigFile != null)
			{
				try
				{
					//Prepend the subflow name onto the relative path if this is a subflow
					if (callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()) {
						// Inside a subflow the file path is relative to the subflow's folder. For
						// example, subflow "Billing" with file "Call1.xml" becomes "Billing" +
						// separator + "Call1.xml".
						staticConfigFile = callFlow.getSubflowName() + File.separator + staticConfigFile;
					}
					
					staticConfigFilePath = directory.getElementConfigPath(appName, staticConfigFile);

					// Reset the handler for this call flow and load the element XML file.
					handler.resetFilePath(staticConfigFilePath);

					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), handler);

					// Check for an error
					if (handler.foundError())
					{
						// Any error the handler recorded while parsing stops init with the
						// handler's message.
						throw new LanrenorException(handler.getErrorMsg(), false);
					}

					// Read the configuration file so its contents can be stored
					String fileContentsStr = readConfigurationFile(staticConfigFilePath);

					// The raw text is cached before the config object is built. A failure in the
					// constructor below leaves only the string entry.
					super.staticConfigsAsStrings.put(subflowCallName, fileContentsStr);

					SubflowCallElementConfig configObject = new SubflowCallElementConfig(doc, null);

					super.staticConfigObjects.put(subflowCallName, configObject);
				}
				catch (IOException io)
				{
					// IO and SAX failures carry the same message. The cause tells them apart.
					throw new LanrenorException(
						"There was a problem finding or opening the element configuration file " +
						staticConfigFilePath + ".", io);
				}
				catch (SAXException s)
				{
					throw new LanrenorException(
						"There was a problem finding or opening the element configuration file " +
						staticConfigFilePath + ".", s);
				}
				catch (ParserConfigurationException p)
				{
					throw new LanrenorException(
						"There was a problem parsing the element configuration file " +
						staticConfigFilePath + ".", p);
				}
			}
		}
	}

	/**
	 * Reads the configuration file into a single string without line breaks
	 * and without any DOCTYPE declaration.
	 *
	 * @param staticConfigFilePath
	 * @return the file contents
	 */
	private String readConfigurationFile(String staticConfigFilePath)
					throws IOException
	{
		// Lines are joined with no separator. Text split across lines is fused, e.g. "a" and "b"
		// become "ab".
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

			// Load each line into a string
			while ((line = reader.readLine()) != null)
			{
				fileContents.append(line);
			}
		}
		finally
		{
			if (reader != null)
			{
				// Closed in finally, so the file is released even when reading throws.
				reader.close();
			}
		}

		// Remove any DOCTYPE string
		fileContentsStr = fileContents.toString().toLowerCase(Locale.ENGLISH);
		// The search runs on a lowercase copy so any case of DOCTYPE matches. Locale.ENGLISH keeps
		// the result independent of the default locale. Deletion is made on the original buffer.
		docTypeBegin = fileContentsStr.indexOf("<!doctype");

		if (docTypeBegin != -1)
		{
			docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
			// Only the first DOCTYPE is removed. For example, "<!DOCTYPE c SYSTEM \"c.dtd\"><c/>"
			// becomes "<c/>".
			fileContents.delete(docTypeBegin, docTypeEnd + 1);
		}

		return fileContents.toString();
	} // end readConfigurationFile()

	
	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#service(javax.servlet.http.HttpSession)
	 */
	public void service(HttpSession session) throws LanrenorException
	{
		ControllerData cd = null;

		// Get the ControllerData from the session.
		if (session == null)
			throw new LanrenorException( "The system cannot continue "
					+ "because the session has timed out.");

		cd = ControllerData.get(session);

		if (cd == null)
			throw new LanrenorException( "The system cannot continue "
					+ "because the session has timed out.");

		// Get the current element instance name
		String elementInstanceName = cd.getCurrentElement();

		// True when the ControllerData already holds a subflow call config for this visit.
		boolean configLoadedLocally = cd.getSubflowCallElementConfig() != null;
		boolean previouslyLoadedConfig = cd.previouslyLoadedSubflowCallElementConfig();

		// When a config was loaded before but is no longer held, it is reloaded here and only its
		// uid is restored before the frame is pushed.
		storeConfigInSession(session, cd, elementInstanceName, configLoadedLocally, previouslyLoadedConfig);

		SubflowCallElementConfig config = null;

		// On a first visit the full config is stored before the call.
		// storeConfigParametersInSessionBefore hands it to ControllerData last.
		if (!previouslyLoadedConfig) {
			config = (SubflowCallElementConfig)determineConfig(elementInstanceName, session);
			storeConfigParametersInSessionBefore(cd, config);
		}

		try {
			//Add the next frame to the subflow stack
			LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
			// The return element is taken from the "next" exit in the caller's subflow. This must
			// happen before saveSubflowData changes the current subflow.
			String nextElement = serverConfig.getCallFlow(cd.getCurrentSubflow()).getNextElement(cd.getCurrentElement(), "next");
			cd.addElementToStack(elementInstanceName, this);
			// The frame records the caller's subflow, this element and where to continue after the
			// subflow returns.
			SubflowFrame subflowFrame = new SubflowFrame(cd.getCurrentSubflow(), cd.getCurrentElement(), nextElement);
			cd.pushSubflowFrame(subflowFrame);

			cd.isCurrentThreadOwner();
		}
		catch (MultipleThreadException mte)
		{
			// Rethrown as is, without wrapping
			throw mte;
		}
		catch (Throwable t)
		{
			// Remove the subflow call element configuration
			cd.removeSubflowCallElementConfig();

			// Every other failure removes the held config, is reported with code 3 and is wrapped.
			// A MultipleThreadException skips this cleanup.
			String message = "A built-in element encountered an exception of type " +
					t.getClass().getName() + ".";

			EventFactory.handleJavaAPIError(cd, 3,
				elementInstanceName, message, t);

			throw new LanrenorException(message, t, false);
		}

		// Read back from ControllerData, not the local variable. It is null when neither path
		// above stored a config, and then no subflow jump happens.
		config = cd.getSubflowCallElementConfig();

		storeConfigParametersInSesionAfter(cd, config);

		// Must remove the ones just created
		cd.removeSubflowCallElementConfig();

		if (config != null) {
			saveSubflowData(session, cd, config);
		}
	} // end service()


	/**
	 * @param config
	 */
	private void storeConfigParametersInSesionAfter(ControllerData cd,
			SubflowCallElementConfig config) throws LanrenorException, ElementConfigException
	{
		// The after-call stores pass false, while the before-call stores pass true.
		if (config == null) {
			return;
		}

		this.storeConfigElementData(config, cd, false);
		this.storeConfigSessionData(config, cd, false);
		this.storeConfigCustomData(config, cd, false);
	}

	private void storeConfigParametersInSessionBefore (
			ControllerData cd, SubflowCallElementConfig config) throws UserException,
			ElementConfigException, LanrenorException
	{
		if (config == null) {
			return;
		}

		// Uid and app settings come first. The config is handed to ControllerData only after every
		// store has succeeded.
		this.storeConfigUid(config, cd);
		this.storeConfigAppSettings(config, cd);
		this.storeConfigElementData(config, cd, true);
		this.storeConfigSessionData(config, cd, true);
		this.storeConfigCustomData(config, cd, true);
		this.storeWarnings(config, cd);
		cd.setSubflowCallElementConfig(config);
	}

	/**
	 * Stores the config of this element instance in the session when it was
	 * loaded previously but not locally.
	 */
	private void storeConfigInSession (HttpSession session, ControllerData cd, String elementInstanceName,
											boolean configLoadedLocally, boolean previouslyLoadedConfig)
											throws LanrenorException, UserException, ElementConfigException
	{
		if (!configLoadedLocally && previouslyLoadedConfig) {
			SubflowCallElementConfig config =
				(SubflowCallElementConfig)determineConfig(elementInstanceName, session);

			if (config != null) {
				this.storeConfigUid(config, cd);
				cd.setSubflowCallElementConfig(config);
			}
		}
	}


	/**
	 * @param session
	 * @param cd
	 * @param config
	 */
	private void saveSubflowData(HttpSession session, ControllerData cd,
			SubflowCallElementConfig config) throws LanrenorException
	{
		if (config == null) {
			return;
		}

		// Get the subflow referenced by this element. Set the element to the very first element.
		String subflowName = config.getSubflowName();
		CallFlow subflow = getSubFlow(session, subflowName);
		
		try {
			// The current subflow and element are switched only after the arguments are saved. A
			// failure leaves ControllerData pointing at this element.
			saveArgumentsForSubflowCall(cd, config);
		} catch (SubstitutionException | ElementConfigException e) {
			throw new LanrenorException(e);
		}
		cd.setCurrentSubflow(subflowName);
		cd.setCurrentElement(subflow.getFirstElement());
	}


	private void saveArgumentsForSubflowCall(ControllerData cd, SubflowCallElementConfig config)
			throws SubstitutionException, ElementConfigException
	{
		Map<String, String> parameters = config.getAllParameters(cd.getSubflowCallElementData());
		// The cast requires getAllParameters to return a LinkedHashMap. The shallow clone keeps
		// parameter order and is separate from the map iterated below.
		cd.setSubflowParameters((LinkedHashMap)((LinkedHashMap)parameters).clone());

		Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
		try {
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String name = entry.getKey();
				String value = entry.getValue();

				// Null parameter values are stored as an empty string through the shorter
				// overload. Non-null values are stored with the "string" data type.
				if (value != null) {
					cd.setElementData(name, value, SubflowStartElement.getElementDataType("string"), false);
				} else {
					cd.setElementData(name, "");
				}
			}
		} catch (LanrenorException ae) {
			// Only the message is carried over. saveSubflowData then wraps this into a
			// LanrenorException again.
			throw new ElementConfigException(ae.getMessage());
		}
	}


	private CallFlow getSubFlow(HttpSession session, String subflowName) {
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
		// Subflows are resolved from the root call flow, whichever subflow is currently running.
		return serverConfig.getCallFlow(null).getSubflow(subflowName);
	}
	
	
	/**
	 * @see com.lanrenor.server.voiceElement.ElementBase#determineConfig(java.lang.String, javax.servlet.http.HttpSession)
	 */
	ElementConfig determineConfig(String elementInstanceName, HttpSession session)
									throws LanrenorException
	{
		// Null means no config applies. service then skips parameter storage and the subflow jump.
		if (configurations == null)
		{
			return null;
		}

		CallFlow.ElementConfiguration theConfig =
			configurations.get(elementInstanceName);

		if (theConfig == null)
		{
			return null;
		}

		int configType = theConfig.getType();

		SubflowCallElementConfig staticCallSubflowElementConfig =
			(SubflowCallElementConfig)staticConfigObjects.get(elementInstanceName);

		// 1 = static configuration
		if (configType == 1)
		{
			if (staticCallSubflowElementConfig == null)
			{
				throw new LanrenorException(
					"The static element configuration cannot be null.");
			}

			// Each call gets a clone, so changes made during one call are not applied to the
			// cached object that init shares.
			return (SubflowCallElementConfig)staticCallSubflowElementConfig.clone();
		}
		else
		{
			throw new LanrenorException(
				"The static element configuration cannot be null.");
		}
	}


	/**
	 * Set up the effective config for this instance of the element. This applies to the
	 * current element that is executing.
	 *
	 * @param elementInstanceName
	 *            the unique name of this element instance in the current subflow. For the main
	 *            flow this is simply the element name.
	 * @param session
	 */
	public SubflowCallElementConfig getElementConfig (String elementInstanceName, HttpSession session)
			throws LanrenorException
	{
		// Delegates to determineConfig, so every call returns a fresh clone or null.
		SubflowCallElementConfig callConfig = (SubflowCallElementConfig)determineConfig(elementInstanceName, session);
		return callConfig;
	}
	
	
} // end class SubflowCallElement
