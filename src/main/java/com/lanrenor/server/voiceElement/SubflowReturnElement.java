/*
 * Loads each instance's static XML configuration when the call flow is initialised, then at call
 * time copies it into the caller's session data, confirms a return configuration is present,
 * stores its values and hands the subflow's return variables to the calling flow as element data.
 * init fills configurations, staticConfigObjects and staticConfigsAsStrings, keyed by element
 * instance name, and service and determineConfig read them afterwards. service runs a
 * before-store, returnSubflow, an after-store, removal of the config from ControllerData and
 * finally the return-value copy, in that order.
 */
package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.SubflowReturnElementData;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowReturnElementConfig;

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

public final class SubflowReturnElement extends
		ElementBase implements LanrenorElement {

	private static final String ELEMENT_NAME = "Subflow_Return";
	private static final String ELEMENT_DESCRIPTION = "Return from a subflow";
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

	/**
	 * The element declares no settings, exit states or element data, so each of these three
	 * getters returns an empty array.
	 */
	public Setting[] getSettings() throws ElementException {
		return new Setting[] {};
	}

	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[] {};
	}

	public ElementData[] getElementData() throws ElementException {
		return new ElementData[] {};
	}

	/**
	 * Only checks that a configuration is present: an API that is not a SubflowReturnElementData
	 * leaves config null and always ends in the exception.
	 */
	public void returnSubflow(String name, ElementAPI elementAPI) throws Exception {

		SubflowReturnElementConfig config = null;

		if (elementAPI instanceof SubflowReturnElementData) {
			SubflowReturnElementData elementData = (SubflowReturnElementData) elementAPI;
			config = elementData.getSubflowReturnElementConfig();
		}

		if (config == null) {
			throw new LanrenorException("Configuration not found for SubflowReturn element "
					+ name);
		}
	}

	public void init(CallFlow callFlow, DirectoryStructure directory,
			String appName, LanrenorErrorHandler handler, String originalLanguage) throws LanrenorException {
		staticConfigObjects = new HashMap();
		staticConfigsAsStrings = new HashMap();
		// Maps are rebuilt from scratch, so calling init again drops configurations loaded by an
		// earlier call.
		this.configurations = callFlow.getSubflowReturnConfigs(getClass().getName());
		Iterator iter = this.configurations.keySet().iterator();
		String subflowReturnName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		Document doc = null;
		String fileContentsStr = null;
		while (iter.hasNext()) {
			subflowReturnName = (String) iter.next();
			staticConfigFile = configurations
					.get(subflowReturnName).getStaticConfigFile();
			if (staticConfigFile != null) {
				try {
					// A subflow's files are looked up under a directory named after it, e.g.
					// subflow "billing" with file "ret.xml" becomes "billing/ret.xml" on a system
					// whose separator is "/".
					if (callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()){
						staticConfigFile = callFlow.getSubflowName() +  File.separator + staticConfigFile ;
					}
					staticConfigFilePath = directory.getElementConfigPath(appName, staticConfigFile);
					// The handler is reset before each parse, so foundError reflects only this
					// file and a parse error stops loading at the first bad file.
					handler.resetFilePath(staticConfigFilePath);
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), handler);
					if (handler.foundError()) {
						throw new LanrenorException(handler.getErrorMsg(), false);
					}
					// The file is read a second time as raw text and kept alongside the parsed
					// DOM, which is what the config object is built from.
					fileContentsStr = readConfigurationFile(staticConfigFilePath);
					this.staticConfigsAsStrings.put(subflowReturnName, fileContentsStr);
					SubflowReturnElementConfig configObject =  new SubflowReturnElementConfig(doc, null);
					this.staticConfigObjects.put(subflowReturnName, configObject);
				}
				catch (IOException io) {
					throw new LanrenorException("There was a problem finding or opening the element configuration file "
							+ staticConfigFilePath + ".", io);
				}
				catch (SAXException s) {
					throw new LanrenorException("There was a problem finding or opening the element configuration file "
							+ staticConfigFilePath + ".", s);
				}
				catch (ParserConfigurationException p) {
					throw new LanrenorException("There was a problem parsing the element configuration file "
							 + staticConfigFilePath + ".", p);
				}
			}
		}
	}

	/**
	 * Reads the configuration file into a String.
	 *
	 * @throws IOException There was a problem reading the file.
	 */
	private String readConfigurationFile(String staticConfigFilePath) throws IOException {
		BufferedReader reader = null;
		String fileContentsStr = null;
		String line = null;
		int docTypeBegin = -1;
		int docTypeEnd = -1;
		StringBuffer fileContents = null;

		try {
			fileContents = new StringBuffer();
			reader = new BufferedReader(new FileReader(staticConfigFilePath));
			// readLine strips line terminators, so lines are concatenated with nothing between
			// them.
			while ((line = reader.readLine()) != null) {
				fileContents.append(line);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		// Remove any DOCTYPE tags
		fileContentsStr = fileContents.toString().toLowerCase(Locale.ENGLISH);
		// Offsets found in the lowercased copy are applied to the original buffer, and only the
		// first DOCTYPE, up to its first '>', is removed.
		docTypeBegin = fileContentsStr.indexOf("<!doctype");
		if (docTypeBegin != -1) {
			docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
			fileContents.delete(docTypeBegin, docTypeEnd + 1);
		}

		return fileContents.toString();
	}

	/**
	 * Both a null session and a missing ControllerData are reported as a timeout.
	 */
	public void service(HttpSession session) throws LanrenorException {
		ControllerData cd = null;
		if (session == null) {
			throw new LanrenorException("The system cannot continue because the session has timed out.");
		}

		cd = ControllerData.get(session);

		if (cd == null) {
			throw new LanrenorException("The system cannot continue because the session has timed out.");
		}

		String elementInstanceName = cd.getCurrentElement();
		// Two cases are distinguished: a config still held in ControllerData, and a flag saying
		// one was loaded earlier in this session.
		boolean configLoadedLocally = (cd.getSubflowReturnElementConfig() != null);
		boolean previouslyLoadedConfig = cd
				.previouslyLoadedSubflowReturnElementConfig();

			 // Loaded before but no longer held: a fresh clone is made and only its uid is stored
			 // again, without repeating the other before-stores.
			 if (!configLoadedLocally && previouslyLoadedConfig) {
				// Reconstruct the config
				SubflowReturnElementConfig tmpConfig = (SubflowReturnElementConfig) determineConfig(
						elementInstanceName, session);
			 	if (tmpConfig != null) {
					storeConfigUid(tmpConfig, cd);
					cd.setSubflowReturnElementConfig(tmpConfig);
			 	}
			 }

		SubflowReturnElementConfig config = null;

		// First visit: the config is cloned and its before-data stored, and it is kept in
		// ControllerData so returnSubflow can reach it through the element data.
		if (!previouslyLoadedConfig) {
			config = (SubflowReturnElementConfig) determineConfig(
					elementInstanceName, session);
			storeConfigInSessionBefore(cd, config);
		}

		try {
			// A MultipleThreadException passes through unchanged; any other failure first removes
			// the session config, then is reported through EventFactory and wrapped.
			returnSubflow(elementInstanceName, cd.getSubflowReturnElementData());
			cd.isCurrentThreadOwner();
		}
		catch (MultipleThreadException mte) {
			throw mte;
		}
		catch (Throwable t) {
			cd.removeSubflowReturnElementConfig();

			String message = "A built-in element encountered an exception of type "
					+ t.getClass().getName() + ".";
			EventFactory.handleJavaAPIError(cd, 3,
					elementInstanceName, message, t);
			throw new LanrenorException(message, t, false);
		}

		// Get the config from the session.
		config = cd.getSubflowReturnElementConfig();

		// Store the config data in the session.
		storeConfigInSessionAfter(cd, config);

		// All done with it in the session so remove it.
		cd.removeSubflowReturnElementConfig();

		// Set the return values in the session context
		if(config != null){
			setSubfloReturnValues(cd, config);
		}

	}

	/**
	 * Repeats the element, session and custom data stores of the before pass, with false instead
	 * of true; a null config is skipped.
	 */
	private void storeConfigInSessionAfter(ControllerData cd,
			SubflowReturnElementConfig config) throws LanrenorException,
			ElementConfigException {
		if (config == null) {
			return;
		}
		storeConfigElementData(config, cd, false);
		storeConfigSessionData(config, cd, false);
		storeConfigCustomData(config, cd, false);
	}

	/**
	 * Stores uid and app settings first, then the three data kinds and warnings, and only then
	 * attaches the config to ControllerData.
	 */
	private void storeConfigInSessionBefore(ControllerData cd,
			SubflowReturnElementConfig config) throws UserException,
			ElementConfigException, LanrenorException {

		if (config == null) {
			return;
		}

		storeConfigUid(config, cd);
		storeConfigAppSettings(config, cd);
		storeConfigElementData(config, cd, true);
		storeConfigSessionData(config, cd, true);
		storeConfigCustomData(config, cd, true);
		storeWarnings(config, cd);
		cd.setSubflowReturnElementConfig(config);
	}

	private void setSubfloReturnValues(ControllerData cd, SubflowReturnElementConfig config)
			throws ElementConfigException {
		// The map is cast to LinkedHashMap, so insertion order of return values is kept in the
		// copy placed in the session.
		Map<String, SubflowReturnElementConfig.ReturnVariable> parameters = config
				.getAllReturnValues(cd.getSubflowReturnElementData());

		// Set it in the CVA Session context
		cd.setSubflowReturnValues((LinkedHashMap) ((LinkedHashMap) parameters).clone());

		Iterator<SubflowReturnElementConfig.ReturnVariable> it = parameters.values().iterator();

		try{
			while (it.hasNext()) {
				SubflowReturnElementConfig.ReturnVariable ret = it.next();
				String name = ret.getName();
				String value = ret.getValue();
				// A null value still creates the element data entry, as an empty string, so every
				// return variable name exists afterwards.
				if (value != null) {
					cd.setElementData(name, value, SubflowStartElement.getElementDataType(ret.getType()),
							false);
				} else {
					cd.setElementData(name, "");
				}
			}
			// The subflow's session context is removed only after every value is copied; a
			// LanrenorException on the way is rethrown as ElementConfigException carrying only its
			// message.
			cd.removeSubFlowCVASessionContext(config.getSubflowName());
		}
		catch (LanrenorException ae){
			throw new ElementConfigException(ae.getMessage());
		}
	}

	/**
	 * Returns null when nothing is configured or the instance name is unknown; type 1 needs a
	 * loaded static config and returns a clone, so per-call changes never touch the shared one,
	 * and any other type throws.
	 */
	ElementConfig determineConfig(String elementInstanceName, HttpSession session)
			throws LanrenorException {

		if (this.configurations == null) {
			return null;
		}
		CallFlow.ElementConfiguration theConfig = this.configurations
				.get(elementInstanceName);
		if (theConfig == null) {
			return null;
		}

		int configType = theConfig.getType();
		SubflowReturnElementConfig staticConfig = (SubflowReturnElementConfig) this.staticConfigObjects
				.get(elementInstanceName);

		// Only static configurations are supported
		if (configType == 1) {
			if (staticConfig == null) {
				throw new LanrenorException("The static element configuration cannot be null.");
			}
			return (SubflowReturnElementConfig)staticConfig.clone();
		} else {
			throw new LanrenorException("The static element configuration cannot be null.");
		}
	}

	/**
	 * Public entry point returning the same per-call clone as determineConfig.
	 */
	public SubflowReturnElementConfig getElementConfig(
			String elementInstanceName,
			HttpSession session) throws LanrenorException{

		return (SubflowReturnElementConfig)determineConfig(elementInstanceName, session);
	}
}
