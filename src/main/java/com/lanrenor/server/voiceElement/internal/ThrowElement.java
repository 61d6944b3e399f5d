package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.FlowRoot;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.ThrowElementConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The throw element of the call flow (&lt;throw&gt;). It raises the custom
 * exception named in its static configuration: a ThrowableException of type
 * "Custom Exception", which the server hands, like any exception of an
 * element, to the exit state of the element or of the flow root whose event
 * list matches the exception's name. The element itself has no exit state.
 */
public final class ThrowElement extends ActionElementBase implements LanrenorElement, InternalElement {

	private static final String ELEMENT_NAME = "Throw";
	private static final String ELEMENT_DESCRIPTION = "Throws a custom exception";
	private static final String DISPLAY_FOLDER_NAME = "Subflow";

	/** The setting naming the exception to throw. */
	private static final String EXCEPTION_NAME = "exception_name";

	/** The setting giving the message of the exception. */
	private static final String EXCEPTION_MESSAGE = "exception_message";

	private static final String NO_CONFIGURATION_ERROR = "There is no configuration for the throw element '";
	private static final String NO_EXCEPTION_NAME_ERROR = "No exception name is configured for the throw element '";

	/** The static configuration of each throw element of the call flow. */
	private final Map<String, ThrowElementConfig> throwConfigs = new HashMap<String, ThrowElementConfig>();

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
		return new Setting[] {
			new Setting(EXCEPTION_NAME, "Exception Name",
				"The name of the custom exception, matched against the event lists of the exception handlers.",
				Setting.REQUIRED, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING),
			new Setting(EXCEPTION_MESSAGE, "Exception Message", "The message of the custom exception.",
				Setting.OPTIONAL, Setting.SINGLE, Setting.SUBSTITUTION_ALLOWED, Setting.STRING)
		};
	}

	/**
	 * The element leaves through the handler of its exception.
	 */
	public ExitState[] getExitStates() throws ElementException {
		// doAction never returns normally, so the flow leaves through the handler whose event list
		// matches the exception name.
		return new ExitState[] {};
	}

	/**
	 * Reads the static configuration files of the throw elements of the
	 * call flow.
	 */
	@Override
	public void init(CallFlow call, DirectoryStructure dir, String appName,
			LanrenorErrorHandler errorHandler, String originalLanguage) throws LanrenorException {
		super.init(call, dir, appName, errorHandler, originalLanguage);

		// Keyed by the name of each throw element in the call flow. doAction looks configurations
		// up by the same name.
		Map<String, CallFlow.ElementConfiguration> configurations =
			call.getThrowElementConfigs(getClass().getName());
		Iterator<Map.Entry<String, CallFlow.ElementConfiguration>> it = configurations.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, CallFlow.ElementConfiguration> entry = it.next();
			String staticConfigFile = entry.getValue().getStaticConfigFile();
			// An element without a static configuration file gets no entry, so doAction fails for
			// it with NO_CONFIGURATION_ERROR.
			if (staticConfigFile == null) {
				continue;
			}
			if (call.getSubflowName() != null && !call.getSubflowName().isEmpty()) {
				// Inside a subflow, the file name is taken relative to the subflow's folder.
				staticConfigFile = call.getSubflowName() + File.separator + staticConfigFile;
			}
			String staticConfigFilePath = dir.getElementConfigPath(appName, staticConfigFile);

			try {
				// Points the handler's messages at this file before it is parsed.
				errorHandler.resetFilePath(staticConfigFilePath);
				Document doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), errorHandler);
				// The handler may hold parse errors after getDocument returns. Any one of them
				// fails the whole init.
				if (errorHandler.foundError()) {
					throw new LanrenorException(errorHandler.getErrorMsg(), false);
				}
				throwConfigs.put(entry.getKey(), new ThrowElementConfig(doc, null));
			} catch (IOException io) {
				throw new LanrenorException("There was a problem finding or opening the element configuration file "
						+ staticConfigFilePath + ".", io);
			} catch (SAXException s) {
				throw new LanrenorException("There was a problem finding or opening the element configuration file "
						+ staticConfigFilePath + ".", s);
			} catch (ParserConfigurationException p) {
				throw new LanrenorException("There was a problem parsing the element configuration file "
						+ staticConfigFilePath + ".", p);
			}
		}
	}

	/**
	 * Throws the configured custom exception.
	 *
	 * @param name the name of the throw element in the call flow.
	 * @param actionData the data of the call.
	 * @throws ThrowableException the custom exception, of type "Custom Exception".
	 * @throws ElementException if the element has no configuration or no exception name.
	 */
	public void doAction(String name, ActionElementData actionData) throws Exception {
		ThrowElementConfig config = throwConfigs.get(name);
		// Reached for any name init stored no configuration for.
		if (config == null) {
			throw new ElementException(NO_CONFIGURATION_ERROR + name + "'.");
		}

		String exceptionName = config.getSettingValue(EXCEPTION_NAME, actionData);
		if (exceptionName == null || exceptionName.trim().isEmpty()) {
			throw new ElementException(NO_EXCEPTION_NAME_ERROR + name + "'.");
		}
		// The message is optional and may be null.
		String message = config.getSettingValue(EXCEPTION_MESSAGE, actionData);

		// The exception name is passed trimmed, so surrounding whitespace from substitution is
		// dropped.
		throw new ThrowableException(FlowRoot.CUSTOM_EVENT, exceptionName.trim(), message, null);
	}
}
