package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.Assert;
import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;
import com.lanrenor.server.global.ApplicationStartAPI;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.GlobalLoggerBase;
import com.lanrenor.server.proxy.EndApplicationInterface;
import com.lanrenor.server.proxy.StartApplicationInterface;
import com.lanrenor.server.rules.Rule;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.userManagement.UserManagementLoggerFactory;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ElementInterface;
import com.lanrenor.server.voiceElement.internal.InternalElement;
import com.lanrenor.server.webservices.ServicesConfiguration;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.Settings;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import com.cisco.ccbu.infra.util.LogUtil;
import com.cisco.cvp.ivr.IVRMessageProcessor;
import com.cisco.cvp.ivr.IVRPropManager;
import com.cisco.cvp.ivr.IVRSocketClient;
import com.cisco.cvp.ivr.VXMLManager;
import com.cisco.cvp.ivr.WxmRestClient;
import com.cisco.cvp.ivr.microapp.MicroAppMgr;
import com.cisco.cvp.ivr.microapp.grammar.GrammarFormatException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Holds the configuration of a deployed application (call flow, settings,
 * element objects, class loaders and loggers) together with the global data
 * and global loggers shared by all applications.
 * 
 */
public final class LanrenorServerConfiguration {
	
	/** Name of Class. */
	private static final String CLASS_NAME = "LanrenorServerConfiguration.";

	/** To console message 1 string to print with a console message. */
	private static final String CONSOLE_SEE_LOG_MSG_1 = " Please see the error log for application '";

	/** To console message 2 string to print with a console message. */
	private static final String CONSOLE_SEE_LOG_MSG_2 = "' for more details about this error.";

	/** To console global log message string to print with a console message. */
	private static final String CONSOLE_SEE_LOG_GLOBAL_MSG = " Please see the global error log in CVP_HOME\\VXMLServer/logs for more details about this error.";

	/**
	 * To console application unavailable message string to print with a console
	 * message.
	 */
	public static final String CONSOLE_APP_UNAVAILABLE_MSG = " This application will be unavailable until the problem is fixed. ";

	/** Affect local message to print with a console message. */
	public static final String AFFECT_LOCAL_MSG = " Note that this does not affect any other voice applications.";

	/** Affect all message to print with a console message. */
	public static final String AFFECT_ALL_MSG = " Note that all voice applications should experience the same error.";

	/** Could not open XML file error string. */
	private static final String COULD_NOT_OPEN_XML_FILE_ERROR = "There was a problem finding or opening the XML file ";

	/** Could not parse XML file error string. */
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR = "There was a problem parsing the XML file ";

	/**
	 * Could not create Database tables error string.
	 * 
	 */
	private static final String COULD_NOT_CREATE_DB_TABLES_ERROR = "There was a problem creating the database tables for the user management system.";

	/**
	 * Could not instantiate element class error string.
	 * 
	 */
	private static final String COULD_NOT_INSTANTIATE_ELEMENT_CLASS_ERROR = "There was a problem instantiating the element class ";

	/**
	 * Could not access element class error string.
	 * 
	 */
	private static final String COULD_NOT_ACCESS_ELEMENT_CLASS_ERROR = "There was a problem accessing the element class ";

	/** from common string to print with an error message. */
	private static final String FROM_COMMON = " located in the CVP_HOME\\VXMLServer/common directory.";

	/** from local string to print with an error message. */
	private static final String FROM_LOCAL = " located in the application's java directory.";

	/**
	 * Could not find logger class error string.
	 * 
	 */
	private static final String COULD_NOT_FIND_LOGGER_CLASS_ERROR = "There was a problem locating the logger class ";

	/**
	 * Could not instantiate logger class error string.
	 * 
	 */
	private static final String COULD_NOT_INSTANTIATE_LOGGER_CLASS_ERROR = "There was a problem instantiating the logger class ";

	/**
	 * Could not access logger class error string.
	 * 
	 */
	private static final String COULD_NOT_ACCESS_LOGGER_CLASS_ERROR = "There was a problem accessing the logger class ";

	/**
	 * Could not create log directory error string.
	 * 
	 */
	private static final String COULD_NOT_CREATE_LOG_DIRECTORY = "There was a problem creating the log directory for the logger ";

	/**
	 * Logger error not affect update string.
	 * 
	 */
	private static final String LOGGER_ERROR_NOT_AFFECT_UPDATE = "There were no problems updating the application. This error only prevented this logger from loading. ";

	/**
	 * Logger error not affect deploy string.
	 * 
	 */
	private static final String LOGGER_ERROR_NOT_AFFECT_DEPLOY = "There were no problems deploying the application. This error only prevented this logger from loading. ";

	/**
	 * Could not find OnStart app class error string.
	 * 
	 */
	private static final String COULD_NOT_FIND_START_APP_CLASS_ERROR = "Could not find the on start application class ";

	/**
	 * Could not instantiate OnStart app class error string.
	 * 
	 */
	private static final String COULD_NOT_INSTANTIATE_START_APP_CLASS_ERROR = "Could not create an instance of on start application class ";

	/**
	 * Could not access OnStartApp class error string.
	 * 
	 */
	private static final String COULD_NOT_ACCESS_START_APP_CLASS_ERROR = "Could not access the start application class ";

	/**
	 * Could not find OnEnd App class error string.
	 * 
	 */
	private static final String COULD_NOT_FIND_END_APP_CLASS_ERROR = "Could not find the on end application class ";

	/**
	 * Could not instantiate OnEndApp class error string.
	 * 
	 */
	private static final String COULD_NOT_INSTANTIATE_END_APP_CLASS_ERROR = "Could not create an instance of on end application class ";

	/**
	 * Could not access OnEndApp class error string.
	 * 
	 */
	private static final String COULD_NOT_ACCESS_END_APP_CLASS_ERROR = "Could not access the start application class ";

	/**
	 * StartApp cancel deploy string.
	 * 
	 */
	private static final String START_APP_CANCEL_DEPLOY = " This error has canceled the deploy or update of the application.";

	/**
	 * StartApp not cancel deploy string.
	 * 
	 */
	private static final String START_APP_NOT_CANCEL_DEPLOY = " This error has not affected the deployment or update of the application.";

	/**
	 * Session cannot be null error string.
	 * 
	 */
	private static final String NULL_SESSION_ERROR = "Server Configuration: The session is null.";

	/**
	 * Session without configuration error string.
	 * 
	 */
	private static final String SESSION_WITHOUT_CONFIGURATION_ERROR = "The session is not associated with an Server Configuration.";

	/**
	 * End of application classes error string.
	 * 
	 */
	private static final String END_APP_CLASS_GLOBAL_ERROR = "An error was encountered while running end of application classes for the application '";

	/**
	 * Destroy loggers error string.
	 * 
	 */
	private static final String LOGGER_DESROY_GLOBAL_ERROR = "An error was encountered while attempting to destroy the loggers for the application '";

	/**
	 * XML decision parsing error string.
	 * 
	 */
	private static final String XML_DECISION_PARSE_ERROR = "An error was encountered attempting to parse the XML decision with the name '";

	/**
	 * XML decision IO error string.
	 * 
	 */
	private static final String XML_DECISION_IO_ERROR = "An error was encountered attempting to find or read the XML decision with the name '";

	/**
	 * XML decision no rule error string (1 of 2).
	 * 
	 */
	private static final String XML_DECISION_NO_RULE_ERROR_PART1 = "The XML decision with the name '";

	/**
	 * XML decision no rule error string (2 of 2).
	 * 
	 */
	private static final String XML_DECISION_NO_RULE_ERROR_PART2 = "' does not have a <rule> tag defined within it and hence no rule definition.";

	/**
	 * Static final value for updating an application.
	 */
	public static final int APP_UPDATE = 0;

	/**
	 * Static final value for deploying an application.
	 */
	public static final int APP_DEPLOY = 1;

	/*
	 * Static final value for Service start up.
	 */
	public static final int SERVICE_STARTUP = 2;

	/**
	 * String to print to client when an operation is successful.
	 */
	private static final String SUCCESS = "success";

	/**
	 * The map holding all the LanrenorServerConfiguration instances.
	 * 
	 */
	private static Map<String, LanrenorServerConfiguration> configs;

	/**
	 * The callFlow object for this instance of LanrenorServerConfiguration.
	 * 
	 */
	private CallFlow callFlow;

	/**
	 * The settings object for this instance of LanrenorServerConfiguration.
	 * 
	 */
	private Settings settings;

	/**
	 * The element classes common to all applications.
	 * 
	 */
	private static HashMap<String, Class<?>> commonElements;

	/**
	 * The element objects for this instance of LanrenorServerConfiguration.
	 * 
	 */
	private HashMap<String, ElementBase> commonElementObjects;

	/**
	 * The element object generic substitutions of the actual element objects.
	 * for use where the actual object will not work.
	 * 
	 */
	private HashMap<String, ElementBase> commonGenericSubstitutionObjects;

	/**
	 * The element classes local to this application.
	 * 
	 */
	private HashMap<String, Class<?>> localElements;

	/**
	 * The element objects local to this application.
	 * 
	 */
	private HashMap<String, ElementBase> localElementObjects;

	/**
	 * The element object local generic substitutions of the actual element
	 * objects. for use where the actual object will not work.
	 * 
	 */
	private HashMap<String, ElementBase> localGenericSubstitutionObjects;

	/**
	 * The handler to retrieve all errors during XML parsing.
	 * 
	 */
	private LanrenorErrorHandler handler = null;

	/**
	 * The classloader to load all Java classes for this application.
	 * 
	 */
	private transient URLClassLoader allClassLoader = null;

	/**
	 * The classloader to use to load local classes for this application.
	 * 
	 */
	private transient URLClassLoader localClassLoader = null;

	/**
	 * The classloader to load all Java classes for all applications.
	 * 
	 */
	private static URLClassLoader commonClassLoader = null;

	/**
	 * The name of the application this instance of LanrenorServerConfiguration is
	 * tied to.
	 * 
	 */
	private String mAppName = null;

	/**
	 * Application id for application for which this instance of
	 * LanrenorServerConfiguration is tied to
	 * 
	 */
	private Integer mAppId = null;

	/**
	 * Whether or not this copy of LanrenorServerConfiguration is active (i.e.,
	 * There isn't already a copy being used for new callers).
	 * 
	 */
	private boolean active = true;

	/**
	 * Whether or not this copy of LanrenorServerConfiguration has been removed
	 * from the global list.
	 * 
	 */
	private boolean deleted = false;

	/**
	 * A single-threaded scheduled executor service.
	 * 
	 */
	private static ScheduledExecutorService executorService;

	/**
	 * Whether or not the common classLoader has been instantiated.
	 * 
	 */
	private static boolean commonClassLoaderExists = false;

	/**
	 * Map of all active LanrenorServerConfiguration instances.
	 * 
	 */
	private static ConcurrentHashMap<String, LanrenorServerConfiguration> instanceASCMap;

	/** The shared JsEnginePool. */
	private static JsEnginePool jsEnginePool;

	/**
	 * Registered application instance counter.
	 * 
	 */
	private InstanceCounter instanceCounter = null;

	/**
	 * The number of active callers running this application.
	 * 
	 */
	private ActiveSessionCounter sessionCounter = null;

	/** Global map of runtime objects. */
	private static Map<String, Object> globalData;

	/**
	 * The HashMap of all application-specific runtime variables is contained in
	 * the Map.
	 * 
	 */
	private Map<String, Object> applicationData;

	/**
	 * The HashMap of all application loggers. Name String is the instance name.
	 */
	private HashMap<String, ApplicationLoggerBase> loggers;

	/**
	 * The Map of all global loggers. Name String is the name of the logger
	 * instance.
	 */
	private static final Map<String, GlobalLoggerBase> globalLoggers;

	/*
	 * Delay in processing sessionCleaner thread
	 */
	private static final long SESSIONCLEANP_DELAY = 20;

	/**
	 * The number of logger events currently using this
	 * LanrenorServerConfiguration.
	 * 
	 */
	private long loggerEventsUsingThis;

	/**
	 * The lock for incrementing or decrementing the number of logger events.
	 */
	private Object loggerEventsLock;



	static {
		// Single calls on this map are atomic. Iterating over it needs a lock on the map itself,
		// as destroyAllApps and getAllAppHandles do.
		configs = Collections.synchronizedMap(new HashMap<String, LanrenorServerConfiguration>());

		executorService = Executors.newSingleThreadScheduledExecutor();

		// Maps an HTTP session id to the revision that session started with. This lets a session
		// keep using the same revision after an update registers a newer one under the same name.
		instanceASCMap = new ConcurrentHashMap<String, LanrenorServerConfiguration>();

		jsEnginePool = new JsEnginePool();

		globalData = Collections.synchronizedMap(new HashMap<String, Object>());

		// A plain HashMap. In this class it is written only by instantiateGlobalLoggers during
		// initializeAll, and it is read afterwards without locking.
		globalLoggers = new HashMap<String, GlobalLoggerBase>(3);

	}

	/**
	 * Constructor for this class.
	 * 
	 * @param appName
	 *            The name of the application this instance of this class is tied
	 *            to.
	 * @param commonElementHash
	 *            The HashMap of the common elements. If this is null, then we
	 *            will have to create the common classLoader and add it to the
	 *            HashMap.
	 * 
	 * @throws LanrenorException
	 *             Thrown if any problem is encountered.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
	public LanrenorServerConfiguration(String appName,
			HashMap<String, Class<?>> commonElementHash) throws LanrenorException {
		// A null map means the common loader and commonElements are built here, at most once until
		// resetCommonClassLoaderFlag clears the flag. An update passes the current map and reuses
		// it.
		if (commonElementHash == null) {
			if (!commonClassLoaderExists) {
				createCommonClassLoader();
				commonClassLoaderExists = true;
			}
		} else
			commonElements = commonElementHash;

		// Must be set before loadXmlFiles, because every directory lookup below is keyed by the
		// application name.
		mAppName = appName;

		// The order matters. The XML is loaded first, because parseRules and parseWSDLs walk the
		// call flow and its subflows. Element instantiation needs the settings document language
		// and the instance names from the call flow.
		loadXmlFiles();

		parseRules();

		DirectoryStructure dirStruct = DirectoryStructure.getInstance();

		// The local path list is the application's util directory followed by its java app
		// directory.
		List<URL> localList = ClassLoadUtil
				.getClassPaths(dirStruct.getApplicationJavaUtilDirectory(mAppName));
		localList.addAll(ClassLoadUtil.getClassPaths(dirStruct
				.getApplicationJavaAppDirectory(mAppName)));
		// The all-classes path list is the common directory followed by the local entries. A
		// URLClassLoader searches its own URLs in this order, and only after its parent has
		// failed.
		List<URL> allList = ClassLoadUtil.getClassPaths(dirStruct
				.getCommonDirectory());
		allList.addAll(localList);

		URL[] allArray = allList.toArray(new URL[allList.size()]);

		URL[] localArray = localList.toArray(new URL[localList.size()]);

		// Both loaders delegate to commonClassLoader first. A class present in the common tree
		// therefore wins over a local class with the same name.
		allClassLoader = new URLClassLoader(allArray, commonClassLoader);

		// This loader sees only the application's own directories beyond its parent.
		// loadLocalClasses uses it to load the listed application classes.
		localClassLoader = new URLClassLoader(localArray, commonClassLoader);

		// Must follow the creation of the loaders. loadLocalClasses asserts that allClassLoader is
		// set and loads through localClassLoader.
		loadLocalClasses();

		instantiateCommonElements();

		instantiateLocalElements();

		parseWSDLs();

		// If any earlier step throws, the constructor never returns. initialize registers a
		// configuration only after construction succeeds, so a half-built object is never stored
		// in configs.
		applicationData = Collections
				.synchronizedMap(new HashMap<String, Object>());

		// Every revision gets its own counters. When a revision is deactivated, only the sessions
		// bound to that revision decide whether it can be cleaned up.
		instanceCounter = new InstanceCounter();
		sessionCounter = new ActiveSessionCounter();

		loggers = new HashMap<String, ApplicationLoggerBase>();

		// Changed only while holding loggerEventsLock. cleanUpApp waits on that lock until this
		// count reaches zero.
		loggerEventsUsingThis = 0;

		loggerEventsLock = new Object();

	}

	/**
	 * Method loads the call flow and settings XML files and the subflow files
	 * found under the root CallFlow directory.
	 * 
	 * @throws LanrenorException
	 */
	private void loadXmlFiles() throws LanrenorException {

		// Holds the file currently being read, so that the catch blocks below can name it in their
		// error messages.
		String xmlFile = null;
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();

		// One handler is reused for the call flow and settings files, with its path reset before
		// each file. It is also kept and passed to every element's init.
		handler = new LanrenorErrorHandler(mAppName);

		try {
			xmlFile = dirStruct.getCallFlowPath(mAppName);

			handler.resetFilePath(xmlFile);

			Document callFlowDoc = XmlAccessUtil.getDocument(new File(xmlFile),
					handler);

			// Parse problems that the handler collected, rather than threw, still abort the load
			// with the handler's message.
			if (handler.foundError())
				throw new LanrenorException(handler.getErrorMsg());

			callFlow = new CallFlow(mAppName, callFlowDoc);

			xmlFile = dirStruct.getSettingsPath(mAppName);

			handler.resetFilePath(xmlFile);

			Document settingsDoc = XmlAccessUtil.getDocument(new File(xmlFile),
					handler);

			if (handler.foundError())
				throw new LanrenorException(handler.getErrorMsg());

			settings = new Settings(settingsDoc);

			// Subflow files are read with their own paths and handler. An exception from that step
			// is therefore reported under this generic label.
			xmlFile = "subflow xml file";

			loadSubFlowXmlFiles();

		} catch (IOException io) {
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + xmlFile
					+ '.', io);
		} catch (SAXException s) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile
					+ '.', s);
		} catch (ParserConfigurationException p) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile
					+ '.', p);
		} catch (TransformerException t) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile
					+ '.', t);
		} catch (XPathExpressionException xpathEE) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile
					+ '.', xpathEE);
		}

	} // end loadXmlFiles

	private void loadSubFlowXmlFiles() throws SAXException, IOException,
			ParserConfigurationException, LanrenorException,
			XPathExpressionException, TransformerException {

		String xmlFile = null;
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();

		// A separate handler is used so that subflow errors do not reach the handler kept for the
		// main flow.
		LanrenorErrorHandler handler = new LanrenorErrorHandler(mAppName);

		String flowRoot = dirStruct.getCallFlowRoot(mAppName);
		// flowRoot must be an existing, readable directory. Otherwise listFiles returns null.
		File[] files = new File(flowRoot).listFiles();

		for (int indx = 0; indx < files.length; indx++) {
			String subflowFileName = files[indx].getName();

			// Only files named "<name>.subflow.xml" are taken. For example, "billing.subflow.xml"
			// becomes the subflow "billing".
			if ((subflowFileName.endsWith(".subflow.xml"))
					&& !subflowFileName.equals("callflow.xml")) {
				xmlFile = dirStruct.getSubflowPath(mAppName, subflowFileName);
				handler.resetFilePath(xmlFile);
				Document subflowDoc = XmlAccessUtil.getDocument(new File(
						xmlFile), handler);
				// A subflow file with parse errors, or one that is not a valid call_flow document,
				// is skipped without raising an error.
				if (!handler.foundError()) {
					if (isCallFlowDocument(subflowDoc)) {
						CallFlow subFlow = new CallFlow(mAppName, subflowDoc);

						int endPos = subflowFileName.lastIndexOf(".subflow.xml");
						String subflowName = subflowFileName
								.substring(0, endPos);

						subFlow.setSubflowName(subflowName);

						// Subflows are keyed by name. The order in which they are added follows
						// listFiles, which guarantees no order.
						callFlow.addSubflow(subflowName, subFlow);
					}
				}
			}
		}
	}

	/**
	 * Accepts only a document whose root is call_flow and has a non-empty first_element attribute.
	 * DOM getAttribute returns an empty string when the attribute is absent, so the isEmpty test
	 * is what rejects a missing attribute.
	 */
	private boolean isCallFlowDocument(Document doc) {
		
			Element root = doc.getDocumentElement();
			Node callFlowNode = root;
			String nodeName = callFlowNode.getNodeName();
			
						
			if (!nodeName.equals("call_flow"))
				return false;
			
			String firstElement = root.getAttribute("first_element");
			if ((firstElement != null) && !firstElement.isEmpty())
				return true;
		
		return false;
	}

	/**
	 * Runs the main flow first and then each subflow. The first decision file that fails aborts
	 * construction of the whole configuration.
	 */
	private void parseRules() throws ElementException {
		parseRules(callFlow);
		List<CallFlow> subflows = callFlow.getSubflows();
		Iterator<CallFlow> it = subflows.iterator();
		while (it.hasNext()) {
			CallFlow subflow = it.next();
			parseRules(subflow);
		}
		
	}

	/**
	 * Decision files are read from the data misc directory, or from a subdirectory named after the
	 * subflow. Paths are joined by plain concatenation, so the misc directory string is expected
	 * to end with a separator. For example, subflow "billing" and decision "route.xml" give
	 * "<misc>billing/route.xml".
	 */
	private void parseRules(CallFlow subflow) throws ElementException {
		
			DirectoryStructure dirStruct = DirectoryStructure.getInstance();
			SAXBuilder builder = new SAXBuilder();
			ArrayList<String> names = subflow.getXMLDecisionNames();
			String subflowName = subflow.getSubflowName();
			String name = null;
			org.jdom.Document doc = null;
			int size = names.size();
	
			String directory = dirStruct.getDataMiscDirectory(mAppName);
			if ((subflowName != null) && !subflowName.isEmpty())
				directory = directory + subflowName + File.separator;
	
			for (int i = 0; i < size; i++) {
				name = names.get(i);
				try {
					doc = builder.build(new File(directory + name));
				} catch (IOException io) {
					throw new ElementException(XML_DECISION_IO_ERROR + name + "'.", io);
				} catch (JDOMException e) {
					throw new ElementException(XML_DECISION_PARSE_ERROR + name + "'.", e);
				}
	
				org.jdom.Element knowledgebaseElement = doc.getRootElement();
				// Only the first <rule> child of the root element is used. A file without one
				// aborts the load.
				org.jdom.Element ruleElement = knowledgebaseElement.getChild("rule");
	
				if (ruleElement == null)
					throw new ElementException(XML_DECISION_NO_RULE_ERROR_PART1
							+ name + XML_DECISION_NO_RULE_ERROR_PART2);
	
				subflow.addDecisionRule(name, new Rule(ruleElement));
			}
		
	}
	
	private void parseWSDLs() throws LanrenorException, ElementException {
		parseWSDLs(callFlow);
		List<CallFlow> subflows = callFlow.getSubflows();
		Iterator<CallFlow> it = subflows.iterator();
		while (it.hasNext()) {
			CallFlow subflow = it.next();
			parseWSDLs(subflow);
		}
		
	}

	/**
	 * Web service configurations for a subflow come from a subdirectory named after that subflow,
	 * one level under the element config directory. The main flow uses that directory itself.
	 */
	private void parseWSDLs(CallFlow callFlow) throws LanrenorException, ElementException {
		List<String> names = callFlow.getWebServicesNames();
		String elementName = null;
		String elementConfigDir = DirectoryStructure.getInstance()
				.getElementConfigDirectory(mAppName);

		String subflowName = callFlow.getSubflowName();
		if ((subflowName != null) && !subflowName.isEmpty())
			elementConfigDir = elementConfigDir + File.separator + subflowName + File.separator;

		int size = names.size();
		for (int i = 0; i < size; i++) {
			elementName = (String) names.get(i);
			callFlow.addWebServicesConfig(elementName, new ServicesConfiguration(
					elementConfigDir, elementName));
		}
		
	}
	
	/**
	 * Method instantiates all local element classes.
	 * 
	 * @throws LanrenorException
	 */
	private void instantiateLocalElements() throws LanrenorException {
		// Results go into temporary maps and are assigned to the fields only at the end. An
		// exception therefore leaves the previously assigned maps untouched.
		HashMap<String, ElementBase> temp = new HashMap<String, ElementBase>();
		HashMap<String, ElementBase> substitutionTemp = new HashMap<String, ElementBase>();
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		Iterator<Map.Entry<String, Class<?>>> iter = localElements.entrySet()
				.iterator();
		Map.Entry<String, Class<?>> localClassEntry = null;
		String fullClassName = null;

		Class<?> classObject = null;
		ElementBase elementObject = null;
		ArrayList<String> instanceNames = null;

		while (iter.hasNext()) {
			localClassEntry = iter.next();
			fullClassName = localClassEntry.getKey();
			classObject = localClassEntry.getValue();

			// Instantiate the class.
			try {
				// One object per class is shared by every instance name of that class in the main
				// flow. newInstance needs an accessible no-argument constructor.
				elementObject = (ElementBase) classObject.newInstance();
			} catch (InstantiationException ce) {
				throw new LanrenorException(COULD_NOT_INSTANTIATE_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_LOCAL);
			} catch (IllegalAccessException ce) {
				throw new LanrenorException(COULD_NOT_ACCESS_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_LOCAL);
			}

			// Initialize the class with global config.
			elementObject.init(callFlow, dirStruct, mAppName, handler, settings
					.getDocLanguage());

			// Get the instance names for this class and add it to the final
			// HashMap for each of these instances.
			instanceNames = callFlow.getInstancesOfElement(fullClassName);

			int size = instanceNames.size();
			for (int j = 0; j < size; j++) {
				temp.put(instanceNames.get(j), elementObject);
			}

			// If this element did not have any elements of it in the flow and
			// we were to try to access this element, there would be no
			// instance name for this class in the HashMap. Therefore, I will
			// add to a separate HashMap, of a generic class-name substitution
			// element for accessing this element. This does not apply to
			// interface elements or individually tailored element classes.
			// Such as the internal elements.

			if (size == 0
					&& !((elementObject instanceof ElementInterface) || (elementObject instanceof InternalElement))) {
				substitutionTemp.put(fullClassName, elementObject);
			}

			// In the case of subflows add entries
			// using the subflowname with the element objects
			elementObject = addSubflowElementsToLocal(temp, substitutionTemp, dirStruct, fullClassName, classObject, elementObject);
		}

		localElementObjects = temp;
		localGenericSubstitutionObjects = substitutionTemp;

	} // end instantiateLocalElements

	/**
	 * Keys take the form "subflow.instance", for example "billing.GetAccount". This matches the
	 * key that getElementObject builds.
	 */
	private ElementBase addSubflowElementsToLocal(HashMap<String, ElementBase> temp,
			HashMap<String, ElementBase> substitutionTemp,
			DirectoryStructure dirStruct, String fullClassName, Class<?> classObject,
			ElementBase elementObject) throws LanrenorException {

		// In the case of subflows add entries
		// using the subflowname with the element objects so
		// that an element in one flow can be told apart from
		// the element with the same name in another flow.
		Set<String> subflowNames = callFlow.getSubflowNames();
		Iterator<String> it = subflowNames.iterator();
		while (it.hasNext()) {
			ArrayList<String> instanceNames;
			String subflowName = it.next();
			CallFlow subFlow = callFlow.getSubflow(subflowName);
			try {
				// The object is created and initialised with the subflow's call flow, so per-flow
				// configuration stays separate.
				elementObject = (ElementBase) classObject.newInstance();
				elementObject.init(subFlow, dirStruct, mAppName, handler, settings.getDocLanguage());
			} catch (InstantiationException e) {
				throw new LanrenorException(COULD_NOT_INSTANTIATE_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_LOCAL, e);
			} catch (IllegalAccessException e) {
				throw new LanrenorException(COULD_NOT_ACCESS_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_LOCAL, e);
			}
			instanceNames = subFlow.getInstancesOfElement(fullClassName);
			int s = instanceNames.size();
			for (int j = 0; j < s; j++) {
				String instanceName = (String) instanceNames.get(j);
				temp.put(subflowName + "." + instanceName, elementObject);
			}
			// The substitution map is keyed by class name only. The object that remains is the one
			// from the last subflow in iteration order with no instances of this class. If there
			// is none, it is the main flow's object.
			if ((s == 0)
					&& !((elementObject instanceof ElementInterface) || (elementObject instanceof InternalElement))) {
				substitutionTemp.put(fullClassName, elementObject);
			}
		}
		return elementObject;
	}

	/**
	 * Method instantiates all common element classes.
	 * 
	 * @throws LanrenorException
	 */
	private void instantiateCommonElements() throws LanrenorException {

		// Built into temporary maps and swapped in at the end. updateCommonClasses relies on this,
		// because a failed rebuild keeps the old objects.
		HashMap<String, ElementBase> temp = new HashMap<String, ElementBase>();
		HashMap<String, ElementBase> substitutionTemp = new HashMap<String, ElementBase>();
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		Iterator<Map.Entry<String, Class<?>>> iter = commonElements.entrySet()
				.iterator();
		Map.Entry<String, Class<?>> commonClassEntry = null;

		String fullClassName = null;

		Class<?> classObject = null;

		ElementBase elementObject = null;
		ArrayList<String> instanceNames = null;
		
		while (iter.hasNext()) {
			commonClassEntry = iter.next();
			fullClassName = commonClassEntry.getKey();
			classObject = commonClassEntry.getValue();

			// Instantiate the class.
			try {
				// The same sharing rule as for local elements applies. One object serves all
				// main-flow instance names of the class.
				elementObject = (ElementBase) classObject.newInstance();
			} catch (InstantiationException e) {
				throw new LanrenorException(COULD_NOT_INSTANTIATE_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_COMMON, e);
			} catch (IllegalAccessException e) {
				throw new LanrenorException(COULD_NOT_ACCESS_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_COMMON, e);
			}

			// Initialize the class with global config.
			elementObject.init(callFlow, dirStruct, mAppName, handler, settings
					.getDocLanguage());

			// Get the instance names for this class and add it to the final
			// HashMap for each of these instances.
			instanceNames = callFlow.getInstancesOfElement(fullClassName);

			int size = instanceNames.size();
			for (int j = 0; j < size; j++) {
				temp.put(instanceNames.get(j), elementObject);
			}

			// If this element did not have any elements of it in the flow and
			// we were to try to access this element, there would be no
			// instance name for this class in the HashMap. Therefore, I will
			// add to a separate HashMap, of a generic class-name substitution
			// element for accessing this element. This does not apply to
			// interface elements or individually tailored element classes.
			// Such as the internal elements.

			if (size == 0
					&& !((elementObject instanceof ElementInterface) || (elementObject instanceof InternalElement))) {
				substitutionTemp.put(fullClassName, elementObject);
			}

			// Adds a separate object per subflow, keyed "subflow.instance", as for local elements.
			elementObject = addSubflowElements(temp, substitutionTemp,
					dirStruct, fullClassName, classObject, elementObject);
		}

		// Both fields are replaced together, so lookups never mix objects from two rebuilds.
		commonElementObjects = temp;
		commonGenericSubstitutionObjects = substitutionTemp;

	} // end instantiateCommonElements

	/**
	 * Mirrors addSubflowElementsToLocal but reports failures as coming from the common directory.
	 * The substitution entry that remains is decided the same way.
	 */
	private ElementBase addSubflowElements(HashMap<String, ElementBase> temp,
			HashMap<String, ElementBase> substitutionTemp,
			DirectoryStructure dirStruct, String fullClassName,
			Class<?> classObject, ElementBase elementObject)
			throws LanrenorException {
		// In the case of subflows add entries
		// using the subflowname with the element objects so
		// that an element in one flow can be told apart from
		// the element with the same name in another flow.
		Set<String> subflowNames = callFlow.getSubflowNames();
		Iterator<String> it = subflowNames.iterator();
		while (it.hasNext()) {
			ArrayList<String> instanceNames;
			String subflowName = it.next();
			CallFlow subFlow = callFlow.getSubflow(subflowName);
			try {
				elementObject = (ElementBase) classObject.newInstance();
				elementObject.init(subFlow, dirStruct, mAppName, handler, settings.getDocLanguage());
			} catch (InstantiationException e) {
				throw new LanrenorException(COULD_NOT_INSTANTIATE_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_COMMON, e);
			} catch (IllegalAccessException e) {
				throw new LanrenorException(COULD_NOT_ACCESS_ELEMENT_CLASS_ERROR
				+ fullClassName + FROM_COMMON, e);
			}
			instanceNames = subFlow.getInstancesOfElement(fullClassName);
			int s = instanceNames.size();
			for (int j = 0; j < s; j++) {
				String instanceName = (String) instanceNames.get(j);
				temp.put(subflowName + "." + instanceName, elementObject);
			}
			if ((s == 0)
					&& !((elementObject instanceof ElementInterface) || (elementObject instanceof InternalElement))) {
				substitutionTemp.put(fullClassName, elementObject);
			}
		}
		return elementObject;
	}

	/**
	 * Method instantiates all loggers for this application and performs all
	 * necessary initialization.
	 * 
	 * @param situation
	 *            Is the service starting up, being updated or deployed for the
	 *            first time.
	 * 
	 * @return boolean True if there were errors instantiating any loggers and
	 *         false if not.
	 * 
	 * @throws LanrenorException
	 */
	private boolean instantiateLoggers(int situation) throws LanrenorException {
		// Each logger is set up independently. A failure is collected in errors and never stops
		// the loop.
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		ArrayList<String> loggerInstanceNames = settings
				.getLoggerInstanceNames();
		Map<String, String> loggerClasses = settings.getLoggerClasses();
		Map<String, String> loggerConfigurations = settings
				.getLoggerConfigurations();
		Map<String, Boolean> enforceOrders = settings
				.getLoggerEnforceOrder();
		
		String loggerInstanceName = null;
		String loggerClassName = null;
		String configurationFile = null;
		
		boolean loggerEnforceOrder;
		
		int size = loggerInstanceNames.size();
		// Keyed by error message. Two failures with the same message, such as the same class used
		// twice, keep only the last throwable.
		HashMap<String, Throwable> errors = new HashMap<String, Throwable>();

		File file = null;
		File configurationLocation = null;

		// Instantiate loggers, providing configuration information if necessary
		// and indicating whether or not the events should be sent to the logger
		// in order.
		for (int i = 0; i < size; i++) {
			loggerInstanceName = loggerInstanceNames.get(i);

			// Create the logs directory for this logger if it doesn't exist.
			file = new File(dirStruct.getApplicationLoggerFileDirectory(mAppName,
					loggerInstanceName));
			// A directory that cannot be created is logged at startup, but the logger is still
			// instantiated.
			if (!file.exists() && !file.mkdirs()) {
				StartUpErrorLog.logStartUpError(COULD_NOT_CREATE_LOG_DIRECTORY
						+ loggerInstanceName);
			}

			// A configuration file name is resolved under the application's data app directory.
			// Without one, the logger is given null.
			configurationFile = loggerConfigurations.get(loggerInstanceName);
			if (configurationFile != null)
				configurationLocation = new File(dirStruct
						.getApplicationDataAppDirectory(mAppName)
						+ File.separator + configurationFile);
			else
				configurationLocation = null;

			loggerClassName = loggerClasses.get(loggerInstanceName);

			// Auto-unboxing means every instance name needs an entry in enforceOrders. A missing
			// entry throws NullPointerException out of this method instead of being collected.
			loggerEnforceOrder = enforceOrders.get(loggerInstanceName);

			initializeLogger(errors, loggerInstanceName, configurationLocation,
					loggerClassName, loggerEnforceOrder);
		}
		// Returns true when at least one logger failed. The application itself stays usable.
		boolean toReturn = false;
		if (errors.size() > 0) {
			toReturn = true;
			logAdminErrors(situation, errors);
		}			

		return toReturn;
	} // end instantiateLoggers

	/**
	 * Method calls the global event log for each error encountered when
	 * initializing the loggers for an application or service level.
	 * 
	 * @param situation
	 *            The event situation (service startup, app update or app
	 *            deploy).
	 * @param errors
	 *            The HashMap of all errors (String is the error message and
	 *            Throwable is the exception that occured if any occurred)
	 *            encountered when attempting to instantiate the loggers.
	 */
	private void logAdminErrors(int situation, HashMap<String, Throwable> errors) {
		String qualificationMessage = null;
		int errorType;

		// The situation selects the error type and the note that is appended. SERVICE_STARTUP, and
		// any value other than update or deploy, use the deploy note.
		if (situation == LanrenorServerConfiguration.APP_UPDATE) {
			errorType = 2;
			qualificationMessage = LOGGER_ERROR_NOT_AFFECT_UPDATE;
		} else if (situation == LanrenorServerConfiguration.APP_DEPLOY) {
			errorType = 1;
			qualificationMessage = LOGGER_ERROR_NOT_AFFECT_DEPLOY;
		} else {
			errorType = 6;
			qualificationMessage = LOGGER_ERROR_NOT_AFFECT_DEPLOY;
		}

		Iterator<Map.Entry<String, Throwable>> errorIter = errors.entrySet()
				.iterator();
		Map.Entry<String, Throwable> errorEntry = null;
		String errorMessage = null;
		Throwable error = null;

		while (errorIter.hasNext()) {
			errorEntry = errorIter.next();
			errorMessage = errorEntry.getKey();
			error = errorEntry.getValue();

			// If the application-level event cannot be raised, the same text goes to the global
			// system error log. Each error is therefore reported once.
			if (!EventFactory.handleAdminError(mAppName, errorType, "success_with_error",
					errorMessage + ". " + qualificationMessage, error)) {
				EventFactory.handleGlobalSystemError(errorMessage + ". "
						+ qualificationMessage, error);
			}
		}

	} // logAdminErrors

	/**
	 * Method initializes a specific application logger.
	 * 
	 * @param errors
	 *            The HashMap the errors encountered when attempting to create
	 *            this logger are added to.
	 * @param loggerInstanceName
	 *            The name of the specific instance of the logger (from the
	 *            settings.xml file).
	 * 
	 * @param configurationLocation
	 *            The file to give this logger as its setup (from configuration
	 *            in the settings.xml file and the file named thereto).
	 * 
	 * @param loggerClassName
	 *            The full classname of this logger.
	 * 
	 * @param loggerEnforceOrder
	 *            A flag indicating that the logger would like all its events
	 *            sent in order, rather than allow multi-threading of the
	 *            receiving of its logger events.
	 */
	private void initializeLogger(HashMap<String, Throwable> errors,
			String loggerInstanceName, File configurationLocation,
			String loggerClassName, boolean loggerEnforceOrder) {

		Class<?> loggerClass = null;
		// Instantiate the class.
		try {
			// Loaded without initialising the class, through allClassLoader. A logger class can
			// therefore come from the common directory or from the application's own directories.
			loggerClass = Class.forName(loggerClassName, false, allClassLoader);
			ApplicationLoggerBase theLogger = (ApplicationLoggerBase) loggerClass
					.newInstance();
			
				theLogger
						.init(loggerInstanceName, loggerEnforceOrder,
								configurationLocation, mAppName,
								new LoggerApplicationAPI(mAppName,
										loggerInstanceName));
				
				// A logger is registered only after init succeeds. A logger that fails receives no
				// events and is never destroyed.
				loggers.put(loggerInstanceName, theLogger);
			
		} catch (ClassNotFoundException c) {
			errors.put(COULD_NOT_FIND_LOGGER_CLASS_ERROR + loggerClassName, c);
		} catch (InstantiationException ce) {
			errors.put(COULD_NOT_INSTANTIATE_LOGGER_CLASS_ERROR
					+ loggerClassName, ce);
		} catch (IllegalAccessException ce) {
			errors.put(COULD_NOT_ACCESS_LOGGER_CLASS_ERROR + loggerClassName,
					ce);
		} catch (Throwable e) {
			errors.put(COULD_NOT_INSTANTIATE_LOGGER_CLASS_ERROR
					+ loggerClassName, e);
		}
	} // end initializeLogger

	/**
	 * The method loads and initializes the Global Loggers of Lanrenor.
	 * 
	 */
	private static void instantiateGlobalLoggers() {
		// Reads the global logger settings directly from GlobalConfigLoader, which must be loaded
		// before initializeAll runs.
		List<String> globalLoggerInstanceNames = GlobalConfigLoader.globalLoggerInstanceNames;
		Map<String, String> globalLoggerClasses = GlobalConfigLoader.globalLoggerClasses;
		Map<String, String> globalLoggerConfigurations = GlobalConfigLoader.globalLoggerConfigurations;

		int gSize = globalLoggerInstanceNames.size();

		String globalLoggerInstanceName = null;
		String globalLoggerClassName = null;
		String globalLoggerConfigurationFileName = null;

		File file = null;
		File globalLoggerConfigurationFile = null;

		// Instantiate loggers, providing configuration information if
		// necessary.
		for (int i = 0; i < gSize; i++) {
			globalLoggerInstanceName = globalLoggerInstanceNames.get(i);

			// Create the logs directory for this logger if it doesn't exist.
			DirectoryStructure dirStruct = DirectoryStructure.getInstance();

			file = new File(dirStruct
					.getGlobalLoggerLogsDirectory(globalLoggerInstanceName));
			if (!file.exists() && !file.mkdirs()) {
				StartUpErrorLog
						.logStartUpError(COULD_NOT_CREATE_LOG_DIRECTORY
								+ globalLoggerInstanceName);
			}

			globalLoggerClassName = globalLoggerClasses
					.get(globalLoggerInstanceName);

			globalLoggerConfigurationFileName = globalLoggerConfigurations
					.get(globalLoggerInstanceName);

			if (globalLoggerConfigurationFileName != null) {
				globalLoggerConfigurationFile = new File(dirStruct
						.getGlobalConfigPath()
						+ File.separator + globalLoggerConfigurationFileName);
			} else
				globalLoggerConfigurationFile = null;

			// Instantiate the class.
			try {
				// Global loggers come only from commonClassLoader, so application classes are not
				// visible to them. This requires createCommonClassLoader to have run first.
				Class<?> globalLoggerClass = Class.forName(
						globalLoggerClassName, false, commonClassLoader);
				GlobalLoggerBase theLogger = (GlobalLoggerBase) globalLoggerClass
						.newInstance();
				theLogger
						.init(globalLoggerInstanceName,
								globalLoggerConfigurationFile,
								new LoggerGlobalAPI(globalLoggerInstanceName));
				globalLoggers.put(globalLoggerInstanceName, theLogger);
			} catch (ClassNotFoundException c) {
				StartUpErrorLog.logStartUpError(c,
						COULD_NOT_FIND_LOGGER_CLASS_ERROR + globalLoggerClassName,
						false);
			} catch (InstantiationException ce) {
				StartUpErrorLog.logStartUpError(ce,
						COULD_NOT_INSTANTIATE_LOGGER_CLASS_ERROR
								+ globalLoggerClassName, false);
			} catch (IllegalAccessException iae) {
				StartUpErrorLog.logStartUpError(iae,
						COULD_NOT_ACCESS_LOGGER_CLASS_ERROR + globalLoggerClassName,
						false);
			} catch (Throwable t) {
				StartUpErrorLog.logStartUpError(t,
						COULD_NOT_INSTANTIATE_LOGGER_CLASS_ERROR
								+ globalLoggerClassName, false);
			}
		} // end loop on global loggers
	} // end instantiateGlobalLoggers

	/**
	 * The method runs the on-start application classes defined in the
	 * settings.
	 * 
	 * @return boolean True if there were errors running any class and false if
	 *         not.
	 * 
	 * @throws LanrenorException
	 *             Is thrown if a problem occurs while trying to run an on-start
	 *             application class whose cancelDeploy setting is true.
	 */
	public boolean runOnStartAppClasses() throws LanrenorException {

		boolean errorOccurred = false;

		String[] startAppClassNames = settings.getOnStartAppClasses();

		boolean[] startAppCancelDeploys = settings
				.getOnStartAppCancelDeploys();

		Class<?> startAppClass = null;
		StartApplicationInterface startAppInterface = null;

		// A null array means no on-start classes are configured, and the method reports no error.
		if (startAppClassNames == null) {
			return errorOccurred;
		}

		// startAppCancelDeploys is indexed in parallel with the names, so entry i belongs to class
		// i.
		for (int i = 0; i < startAppClassNames.length; i++) {
			String errorMessage = null;
			Throwable exception = null;

			try {
				// Any name containing "http" is treated as a remote call target rather than a
				// class name. This includes a class name that merely contains that text.
				if ((startAppClassNames[i].contains("http"))
						|| (startAppClassNames[i].contains("https"))) {
					HttpRpcStartAppClass httpRpcStartAppClass = new HttpRpcStartAppClass(
							startAppClassNames[i]);
					httpRpcStartAppClass
							.onStartApplication(new ApplicationStartAPI(
									mAppName));
				} else {					
					// Loaded through allClassLoader, so on-start classes may come from the common
					// directory or from the application.
					startAppClass = allClassLoader
							.loadClass(startAppClassNames[i]);
					startAppInterface = (StartApplicationInterface) startAppClass
							.newInstance();
					startAppInterface.onStartApplication(new ApplicationStartAPI(
							mAppName));
				}

			} catch (ClassNotFoundException c) {
				errorMessage = COULD_NOT_FIND_START_APP_CLASS_ERROR
						+ startAppClassNames[i] + '.';
				exception = c;
			} catch (InstantiationException ce) {
				errorMessage = COULD_NOT_INSTANTIATE_START_APP_CLASS_ERROR
						+ startAppClassNames[i] + '.';
				exception = ce;
			} catch (IllegalAccessException ce) {
				errorMessage = COULD_NOT_ACCESS_START_APP_CLASS_ERROR
						+ startAppClassNames[i] + '.';
				exception = ce;
			} catch (Throwable t) {
				errorMessage = COULD_NOT_INSTANTIATE_START_APP_CLASS_ERROR
						+ startAppClassNames[i] + '.';
				exception = t;
				if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {
					SvcMgrUtil.getSvcMgr().trace(
							"HANDLED_EXCEPTION",
							LogUtil.stackTrace(t));
				}
			}

			// Problem occurred, handle the error based on the settings.
			if (exception != null) {
				// A cancelDeploy failure throws at once, and the remaining classes are not run.
				// Any other failure is reported and the loop goes on.
				if (startAppCancelDeploys[i]) {
					throw new LanrenorException(errorMessage
							+ START_APP_CANCEL_DEPLOY, exception);
				} else {
					errorOccurred = true;

					EventFactory.handleAdminError(mAppName,
							6,
							"failure", errorMessage
									+ START_APP_NOT_CANCEL_DEPLOY,
							exception);
				}
			}
		}

		return errorOccurred;
	}

	/**
	 * The method runs the on-end application classes defined in the settings.
	 * 
	 */
	public void runOnEndAppClasses() {

		String[] endAppClassNames = settings.getOnEndAppClasses();

		Class<?> endAppClass = null;

		EndApplicationInterface endAppInterface = null;

		// A null array means no on-end classes are configured.
		if (endAppClassNames == null) {
			return;
		}

		for (int i = 0; i < endAppClassNames.length; i++) {
			String errorMessage = null;
			Throwable exception = null;

			try {
				if ((endAppClassNames[i].contains("http"))
						|| (endAppClassNames[i].contains("https"))) {
					HttpRpcEndAppClass httpRpcEndAppClass = new HttpRpcEndAppClass(
							endAppClassNames[i]);
					// Unlike the on-start classes, the API object here is built from this
					// configuration rather than from the application name.
					httpRpcEndAppClass.onEndApplication(new ApplicationEndAPI(
							this));
				} else {
					endAppClass = allClassLoader.loadClass(endAppClassNames[i]);
					endAppInterface = (EndApplicationInterface) endAppClass
							.newInstance();
					endAppInterface
							.onEndApplication(new ApplicationEndAPI(this));
				}
			} catch (ClassNotFoundException c) {
				errorMessage = COULD_NOT_FIND_END_APP_CLASS_ERROR
						+ endAppClassNames[i] + '.';
				exception = c;
			} catch (InstantiationException ce) {
				errorMessage = COULD_NOT_INSTANTIATE_END_APP_CLASS_ERROR
						+ endAppClassNames[i] + '.';
				exception = ce;
			} catch (IllegalAccessException ce) {
				errorMessage = COULD_NOT_ACCESS_END_APP_CLASS_ERROR
						+ endAppClassNames[i] + '.';
				exception = ce;
			} catch (Throwable t) {
				errorMessage = COULD_NOT_INSTANTIATE_END_APP_CLASS_ERROR
						+ endAppClassNames[i] + '.';
				exception = t;
				if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {
					SvcMgrUtil.getSvcMgr().trace(
							"HANDLED_EXCEPTION",
							LogUtil.stackTrace(t));
				}
			}

			// Problem occurred, handle the error.
			if (exception != null) {
				// Failures are only reported, and every configured class is attempted.
				EventFactory.handleAdminError(this,
						6,
						"failure",
						errorMessage,
						exception);
			}
		}
	}

	/**
	 * Method to reload the common classes during runtime.
	 * 
	 * @throws LanrenorException
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DP_CREATE_CLASSLOADER_INSIDE_DO_PRIVILEGED")
	public void updateCommonClasses() throws LanrenorException {
		// Rebuilds the common loader and commonElements when resetCommonClassLoaderFlag has
		// cleared the flag.
		if (!commonClassLoaderExists) {
			createCommonClassLoader();
			commonClassLoaderExists = true;
		}

		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		List<URL> list = ClassLoadUtil.getClassPaths(dirStruct
				.getCommonDirectory());

		URL[] array = (URL[]) list.toArray(new URL[list.size()]);

		// The new loader delegates to localClassLoader first, and searches the common directory
		// URLs only for classes its parent cannot find.
		allClassLoader = new URLClassLoader(array, localClassLoader);
		// Uses the static commonElements, which may have just been rebuilt. The element maps are
		// swapped only if every class instantiates.
		instantiateCommonElements();
	}

	/**
	 * The method instantiates all items which can only be done at container
	 * startup. Specifically global loggers are loaded and then the
	 * LanrenorServerConfiguration objects of all applications are initialized.
	 * 
	 * @throws LanrenorException
	 *             Thrown only if a common class cannot be successfully loaded.
	 */
	protected static void initializeAll() throws LanrenorException {
		// Load up common class loader needed for element object starts
		createCommonClassLoader();
		// The common loader must exist before the global loggers, because they are loaded from it.
		// The global loggers are created before the start event, so they can receive it.
		commonClassLoaderExists = true;

		// Load up global logger
		instantiateGlobalLoggers();

		// Call the global event log for a started container.
		EventFactory.handleGlobalAdminAction(5,
				SUCCESS);

		// A TreeSet, so applications load in sorted name order.
		TreeSet<String> appNames = DirectoryStructure.getInstance()
				.getAllAppNames();
		Iterator<String> iter = appNames.iterator();

		String appName = null;
		boolean loggerInitializationErrors = false;
		System.out.println();
		while (iter.hasNext()) {
			appName = iter.next();
			System.out.print("Loading application '" + appName
					+ "'...");
			boolean printDone = true;
			// Any throwable for one application is reported, and loading moves on to the next
			// application.
			try {
				loggerInitializationErrors = initialize(appName,
						LanrenorServerConfiguration.SERVICE_STARTUP);
				Admin.initializeApp(appName,
						loggerInitializationErrors);
			} catch (Throwable e) {
				printDone = false;
				String errorMessage = null;
				String mainErrorMessage = "An error occurred while loading application '"
						+ appName + "'.";

				// First print out the error to the console, then after that
				// print out where to look for more information.
				String displayMessagePart1 = mainErrorMessage + " The error was: ";
				String exceptionClassName = e.getClass().getName();
				// Compares exact class names. A subclass of LanrenorException is therefore shown
				// with its class name and message.
				if (exceptionClassName
						.equals(LanrenorException.class.getName())) {
					displayMessagePart1 += e.getMessage();
				} else {
					displayMessagePart1 += exceptionClassName;

					errorMessage = e.getMessage();

					if (errorMessage != null)
						displayMessagePart1 += ": " + errorMessage;

					displayMessagePart1 += ". ";
				}

				String displayMessagePart2 = CONSOLE_SEE_LOG_GLOBAL_MSG
						+ CONSOLE_APP_UNAVAILABLE_MSG;

				String displayMessagePart3 = null;

				// If the error points towards a problem with something in the
				// common dir, then let the user know every application should
				// experience the same error. Otherwise a problem was found in
				// case-specific local code, so just this one application is
				// affected.
				if (displayMessagePart1
						.indexOf("CVP_HOME\\VXMLServer/common") == -1) {
					displayMessagePart3 = AFFECT_LOCAL_MSG;
				} else {
					displayMessagePart3 = AFFECT_ALL_MSG;
				}

				// At startup an instance is found only when initialize succeeded and
				// Admin.initializeApp then failed. When an on-start class cancels, initialize
				// removes the entry again.
				LanrenorServerConfiguration instance = LanrenorServerConfiguration
						.get(appName);

				// If the LanrenorServerConfiguration was found try to make this
				// an app-level error. If the event is triggered successfully
				// then change the second part of the console message to include
				// the fact that the user should see the application error log.
				if (instance != null) {
					if (!EventFactory.handleAdminError(appName, 
									6,
									"failure",
									mainErrorMessage,
									e)) {
						EventFactory.handleGlobalSystemError(mainErrorMessage, e);
						// Leave displayMessagePart2 as it is.
					} else {
						// Include information about the app-level log.
						displayMessagePart2 = CONSOLE_SEE_LOG_MSG_1
								+ appName + CONSOLE_SEE_LOG_MSG_2
								+ CONSOLE_APP_UNAVAILABLE_MSG;
					}
				} else {
					// Only allow the error to be a no-app level event.
					EventFactory.handleGlobalSystemError(mainErrorMessage, e);
				}

				// Finally write this error message to the system out.
				System.out.println("\n\n*** " + displayMessagePart1
						+ displayMessagePart2 + displayMessagePart3
						+ " ***\n");
			}

			// "Done" and the logger warning appear only when no exception occurred for this
			// application.
			if (printDone) {
				// No major error occurred in deploying the application.
				System.out.println(" Done");
				if (loggerInitializationErrors) {
					System.out
							.println("\n*** WARNING - Errors were encountered "
									+ "attempting to initialize loggers for this application. "
									+ "The application itself has been loaded and can handle calls, however "
									+ "the affected loggers have not been initialized and will not "
									+ "function. See the application error log or the global error "
									+ "log for descriptions of the errors encountered. No other applications "
									+ "are affected. ***\n");

				}
			}
		}
		System.out.println("\n");
	}

	/**
	 * Method either updates or instantiates an LanrenorServerConfiguration
	 * object.
	 * 
	 * @param appName
	 *            The name of the application.
	 * 
	 * @param situation
	 *            0 for update, 1 for deploy or 2 for service start up.
	 * 
	 * @return boolean True if there were errors instantiating any loggers or
	 *         running any on-start application class and false if not.
	 * 
	 * @throws LanrenorException
	 *             Thrown if the configuration cannot be created, the database
	 *             tables cannot be created or an on-start application class
	 *             cancels the deploy.
	 */
	protected static boolean initialize(String appName, int situation)
			throws LanrenorException {

		// The configuration currently registered for this app name, if any.
		LanrenorServerConfiguration configTemp = configs.get(appName);

		// APP_UPDATE requires a configuration already registered under appName. configTemp is
		// dereferenced without a check.
		LanrenorServerConfiguration newConfig = null;
		if (situation == LanrenorServerConfiguration.APP_UPDATE) {
			newConfig = new LanrenorServerConfiguration(appName,
					configTemp.getCommonElements());
		} else {
			// Passing in null will make the common classLoader be created in
			// the following constructor if it does not exist yet.
			newConfig = new LanrenorServerConfiguration(appName, null);
		}

		// Create database tables for app if needed
		try {
			// Database tables are created before registration. A failure here leaves configs
			// unchanged and wraps the cause.
			UserManagementLoggerFactory.createDbTables(newConfig);
			// If dbtype and dbjndiname are provided in the settings.xml,
			// register the application with user management.
			String dbType = newConfig.getSettings().getUserManagementDB();
			String jndiName = newConfig.getSettings()
					.getUserManagementJNDI();
			// An application id is assigned only when both the database type and the JNDI name are
			// set. Otherwise getAppId stays null.
			if ((dbType != null) && (jndiName != null)) {
				newConfig.setAppId(UserManagementLoggerAPI
						.addApplication(newConfig));
			}
		} catch (LanrenorException e) {
			throw new LanrenorException(COULD_NOT_CREATE_DB_TABLES_ERROR, e);
		}

		// Registered before the loggers and on-start classes run, so code they call can already
		// look the new revision up by name.
		configs.put(appName, newConfig);

		// Logger errors are reported but do not stop the application.
		boolean errorsWithLoggers = newConfig.instantiateLoggers(situation);

		// An exception from the OnStart application classes means the deploy
		// or update is cancelled.
		boolean errorsWithStatAppClasses = false;
		try {
			errorsWithStatAppClasses = newConfig.runOnStartAppClasses();
		} catch (LanrenorException e) {
			// Before re-throwing the exception put back the original
			// LanrenorServerConfiguration object.
			if (configTemp != null)
				configs.put(appName, configTemp);
			else
				configs.remove(appName);
			throw e;
		}

		// The old revision is deactivated only after the new one is fully in place. Sessions bound
		// to it keep using it.
		if (configTemp != null) {
			// Deactivate the original so that existing calls will be able to
			// finish using it and new calls will use the new version.
			configTemp.deactivate();
		}

		return errorsWithLoggers || errorsWithStatAppClasses;

	}

	/**
	 * Removes the LanrenorServerConfiguration for this application.
	 * 
	 * @param appName
	 *            the name of the application
	 */
	protected static void destroy(String appName) {

		// Removal by name happens first, so new lookups by name no longer find this application.
		LanrenorServerConfiguration oldConfig = configs.remove(appName);

		if (oldConfig != null) {
			// The deleted flag tells holders of this object that it is no longer registered under
			// its name.
			oldConfig.deleted = true;
			oldConfig.deactivate();
		}
	}

	/**
	 * Marks this LanrenorServerConfiguration object as not active (i.e., There is
	 * already a new copy of the object for new calls.). If the number of
	 * instances of this object is equal to zero when it is deactivated, the
	 * application is cleaned up.
	 */
	private void deactivate() {

		// New sessions must not pick this object up once a newer revision exists.
		active = false;
		// If there are no current instances of this config, clean it up.
		if (instanceCounter.getInstanceCount() == 0) {
			// Cleanup runs here only when no session is bound. Otherwise the InstanceCounter
			// notifications let a waiting thread see when the count falls.
			cleanUpApp(false);
		}

	}

	/**
	 * Runs the on-end application classes and destroys all loggers associated
	 * with this LanrenorServerConfiguration object.
	 * 
	 * @param appRemoved
	 *            True if the unloading should be reported on the console.
	 */
	private void cleanUpApp(boolean appRemoved) {
		if (appRemoved) {
			System.out.print("Unloading application '" + mAppName
					+ "'...");
		}

		try {
			// On-end classes run before the loggers are destroyed, so events they raise can still
			// be logged.
			runOnEndAppClasses();
		} catch (Throwable t) {
			EventFactory.handleGlobalSystemError(END_APP_CLASS_GLOBAL_ERROR
					+ mAppName + "'. The error was: " + t.getMessage(), t);
		}

		// Before destroying the loggers themselves wait for all other events to
		// be finished using them. Create a time check to only wait so long.
		Long start = System.currentTimeMillis();

		try {
			synchronized (loggerEventsLock) {
				while (loggerEventsUsingThis > 0) {
					loggerEventsLock.wait(100);
					// Give up waiting after 30 seconds.
					long now = System.currentTimeMillis();
					if ((now - start) > 30000)
						break;
				}
			}
		} catch (InterruptedException e) {
			// Do nothing
		}

		try {
			destroyLoggers();
		} catch (Throwable t) {
			EventFactory.handleGlobalSystemError(LOGGER_DESROY_GLOBAL_ERROR
					+ mAppName + "'. The error was: " + t.getMessage(), t);
		}

		if (appRemoved) {
			System.out.println(" Done");
		}

	}

	/**
	 * Method cleans up all LanrenorServerConfiguration objects.
	 * 
	 */
	public static void destroyAllApps() {
		System.out.println("\n");
		// The map is locked because iteration over a synchronized map is not atomic. Only
		// revisions registered by name are cleaned up here.
		synchronized (configs) {
			Iterator<String> it = configs.keySet().iterator();
			while (it.hasNext()) {
				String appName = it.next();
				LanrenorServerConfiguration asc = configs.get(appName);
				asc.cleanUpApp(true);
			}
		}
	}


	
	public static void closeWxmRestClient()
	{
		try {
			WxmRestClient.getInstance().shutDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeCSSocket() {
		// This is the client stored by initializeIVRCommunicationClient. It is null if that method
		// never ran.
		IVRSocketClient socketClient = (IVRSocketClient)LanrenorServerConfiguration.getGlobalData("ivrCommunicationClientInstance");
		try {
			if(socketClient != null)
				socketClient.shutDownSocketCOnnection();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Destroys all loggers associated with this LanrenorServerConfiguration
	 * object.
	 */
	public void destroyLoggers() {
		// A new API object bound to this revision is passed to each logger's destroy call.
		Iterator<String> it = loggers.keySet().iterator();
		String loggerInstanceName = null;
		while (it.hasNext()) {
			loggerInstanceName = it.next();
			loggers.get(loggerInstanceName).destroy(
					new LoggerApplicationAPI(this, loggerInstanceName));
		}

	}

	/**
	 * Destroys all loggers associated with global events.
	 * 
	 */
	public static void destroyGlobalLoggers() {
		// Destroy loggers.
		Iterator<String> it = globalLoggers.keySet().iterator();
		String loggerInstanceName = null;
		while (it.hasNext()) {
			loggerInstanceName = it.next();
			globalLoggers.get(loggerInstanceName).destroy(
					new LoggerGlobalAPI(loggerInstanceName));
		}

	}

	/**
	 * Returns the common elements.
	 * 
	 * @return HashMap The common elements.
	 */
	private HashMap<String, Class<?>> getCommonElements() {
		return commonElements;
	}

	/**
	 * Set the server config in the session
	 * 
	 * @param session
	 */
	public void setInSession(HttpSession session) throws LanrenorException {

		if (session == null) {
			throw new LanrenorException(NULL_SESSION_ERROR);
		}

		// Add instance to the ASC instance map
		instanceASCMap.put((session.getId()), this);

		// Add instance counter object to the http session to track session
		// status
		session.setAttribute("LANRENOR_SERVER_CONFIGURATION",
				instanceCounter);
	}

	/**
	 * Remove LanrenorServerConfiguration from session
	 * 
	 * @param session
	 */
	public void removeFromSession(HttpSession session) {
		if (session != null) {
			// Remove mapping for LanrenorServerConfiguration instance for the
			// terminating http session
			String sessionId = (session.getId());
			// Unbinding the attribute lowers the instance count and wakes any thread waiting on
			// the counter.
			session.removeAttribute("LANRENOR_SERVER_CONFIGURATION");
			// Marks the session as ending, so code reading the controller data can tell that it is
			// being torn down.
			ControllerData data = ControllerData.get(session);
			if (data != null)
				data.setSessioninEnding(true);

			if (sessionId != null)
				instanceASCMap.remove(sessionId);
		}
	}

	/**
	 * Add a new active session for this app
	 * 
	 * @param session
	 */
	public void addActiveSession(HttpSession session) throws LanrenorException {

		if (session == null) {
			throw new LanrenorException(NULL_SESSION_ERROR);
		}
		// Stored under a different attribute from the instance counter, so the two counts are
		// tracked independently.
		session.setAttribute("ACTIVE_SESSION_COUNT",
				sessionCounter);
	}

	/**
	 * Remove the active session counter from the session
	 * 
	 * @param session
	 */
	public void removeActiveSession(HttpSession session) {
		if (session != null) {
			session.removeAttribute("ACTIVE_SESSION_COUNT");
		}
	}

	/**
	 * Returns the LanrenorServerConfiguration found in the given session.
	 * 
	 * @param session
	 *            The session to get the LanrenorServerConfiguration from. It must
	 *            not be null.
	 * @return The LanrenorServerConfiguration retrieved from the given session.
	 */
	public static LanrenorServerConfiguration get(HttpSession session) {

		// If LanrenorServerConfiguration is not found raise an error and
		// return configs entry for app name.

		String appName = null;

		try {
			// Any LanrenorException raised from here on ends in the lookup by application name in
			// the catch block.
			Assert.assertNotNull(NULL_SESSION_ERROR, session);

			Assert.assertNotNull(SESSION_WITHOUT_CONFIGURATION_ERROR, session
					.getAttribute("LANRENOR_SERVER_CONFIGURATION"));

			// Find configuration for this session in
			// instanceASCMap
			ControllerData cd = ControllerData.get(session);
			appName = cd.getApplicationName();

			LanrenorServerConfiguration asc = (LanrenorServerConfiguration) instanceASCMap
					.get(session.getId());

			// A session not yet in instanceASCMap is tied on first use to the currently registered
			// revision, which also binds the counter.
			if (asc == null) {
				asc = configs.get(appName);
				asc.setInSession(session);
			}

			return asc;

		} catch (LanrenorException e) {
			// appName is still null when the failure came before the controller data was read.
			return configs.get(appName);
		}
	}

	/**
	 * Returns the LanrenorServerConfiguration found in the given controller data.
	 * 
	 * @param cd
	 *            The controller data carrying document request.
	 * @return The LanrenorServerConfiguration retrieved from the given controller
	 *         data.
	 */
	public static LanrenorServerConfiguration get(ControllerData cd) {

		// Find configuration for this Http session Id in hashmap
		String sessionId = cd.getHttpSessionId();

		// Fall back to the configuration registered for the application name
		String appName = cd.getApplicationName();
		LanrenorServerConfiguration asc = (LanrenorServerConfiguration) instanceASCMap
				.get(sessionId);

		// An unmapped session falls back to the current revision by name. Unlike get(HttpSession),
		// this does not record the mapping.
		if (asc == null) {
			asc = configs.get(appName);
		}

		return asc;
	}

	/**
	 * Method gets an LanrenorServerConfiguration object from the session map.
	 * 
	 * @param id
	 * @return LanrenorServerConfiguration for the given session Id.
	 */
	protected static LanrenorServerConfiguration getBySessionId(String id) {
		return (LanrenorServerConfiguration) instanceASCMap.get(id);
	}

	/**
	 * Returns the LanrenorServerConfiguration associated with the given
	 * application name.
	 * 
	 * @param appName
	 *            The name of the application to get the LanrenorServerConfiguration
	 *            from.
	 * @return The LanrenorServerConfiguration associated with the given
	 *         application name.
	 */
	public static LanrenorServerConfiguration get(String appName) {
		return configs.get(appName);
	}

	/**
	 * Returns a List of all the current LanrenorServerConfiguration handles.
	 * 
	 * @return A List of all the Server Configuration handles.
	 */
	public static List<LanrenorServerConfiguration> getAllAppHandles() {
		List<LanrenorServerConfiguration> list = new ArrayList<LanrenorServerConfiguration>();
		synchronized (configs) {
			Iterator<String> iter = configs.keySet().iterator();

			while (iter.hasNext()) {
				String appName = iter.next();
				LanrenorServerConfiguration asc = configs.get(appName);
				list.add(asc);
			}
		}

		return list;
	}

	/**
	 * API for updating logger config properties for an application.
	 * 
	 * @param enableActLog
	 *            User's configuration for ActivityLogger.
	 * @param enableErrLog
	 *            User's configuration for ApplicationErrorLogger.
	 * @param enableDbgLog
	 *            User's configuration for ApplicationDebugLogger.
	 * 
	 */
	public void updateLoggerConfig(boolean enableActLog,
			boolean enableErrLog, boolean enableDbgLog) {

		Iterator<String> iter = loggers.keySet().iterator();

		while (iter.hasNext()) {

			String key = iter.next();

			ApplicationLoggerBase loggerHandle = (ApplicationLoggerBase) loggers
					.get(key);

			if (loggerHandle != null) {
				// Class.toString gives "class a.b.ActivityLogger", and the text after the last dot
				// is the simple name. Matching uses only that name, so a class with the same
				// simple name in any package is switched too.
				String fqcn = loggerHandle.getClass().toString();
				int startIndex = fqcn.lastIndexOf(".");
				String className = fqcn.substring(startIndex + 1);

				if ("ActivityLogger".equals(className)) {
					loggerHandle.setConsoleLoggingEnabled(enableActLog);

				} else if ("ApplicationErrorLogger".equals(className)) {
					loggerHandle.setConsoleLoggingEnabled(enableErrLog);

				} else if ("ApplicationDebugLogger".equals(className)) {
					loggerHandle.setConsoleLoggingEnabled(enableDbgLog);
				}

			}

		}

	}

	/**
	 * Method gets the number of instances of this application currently
	 * registered.
	 * 
	 * @return The number of instances of the application currently registered.
	 */
	public int getInstanceCount() {
		return instanceCounter.getInstanceCount();
	}

	/**
	 * Returns the number of callers currently being handled by the application.
	 * 
	 * @return The number of callers currently being handled by the application.
	 */
	public int getActiveCallerCount() {
		return sessionCounter.getActiveSessionCount();
	}

	/**
	 * Method to get from the session map the number of callers currently being
	 * handed by any revision of the given application.
	 * 
	 * @param appName
	 *            The application name to count the callers for.
	 * @return The number of active callers for any revision of the given
	 *         application.
	 */
	public static int getActiveCallerCountForAllRevisions(String appName) {
		int count = 0;
		synchronized (instanceASCMap) {
			Iterator<String> it = instanceASCMap.keySet().iterator();
			LanrenorServerConfiguration asc = null;
			// Many sessions share one revision, and this set makes each revision's count add only
			// once. Equality is object identity, because this class does not override equals. For
			// example, five sessions on revision A and two on revision B add A's count once and
			// B's count once.
			HashSet<LanrenorServerConfiguration> uniqueASCs = new HashSet<LanrenorServerConfiguration>();
			while (it.hasNext()) {
				asc = (LanrenorServerConfiguration) instanceASCMap
						.get(it.next());
				// Each revision is counted once, and only when its application name matches.
				if (appName.equals(asc.getAppName())
						&& !uniqueASCs.contains(asc)) {
					count += asc.getActiveCallerCount();
					uniqueASCs.add(asc);
				}
			}
		}
		return count;
	}

	/**
	 * Method gets the instance counter object for this class.
	 * 
	 * @return The Instance Counter object.
	 */
	InstanceCounter getInstanceCounter() {
		return instanceCounter;
	}

	/**
	 * Method returns the callFlow object for this instance of
	 * LanrenorServerConfiguration, or the subflow with the given name.
	 * 
	 * @return CallFlow The CallFlow object for this instance of
	 *         LanrenorServerConfiguration.
	 */
	public CallFlow getCallFlow(String subflowName) {
		CallFlow cf = null;
		if ((subflowName == null) || (subflowName.isEmpty()))
			cf = callFlow;
		else
			cf = callFlow.getSubflow(subflowName);
		
		return cf;
	}

	/**
	 * Method returns the Settings object for this instance of
	 * LanrenorServerConfiguration.
	 * 
	 * @return Settings The Settings object for this instance of
	 *         LanrenorServerConfiguration.
	 */
	public Settings getSettings() {
		return settings;
	}

	/**
	 * Method provides and element object from the hashmap.
	 * 
	 * @param subflowName
	 *            The name of the subflow which contains the element
	 * @param objName
	 *            The object name for the element being retrieved
	 * @return an element object
	 */
	public ElementBase getElementObject(String subflowName, String objName) {
		String instanceName = null;
		if ((subflowName == null) || subflowName.isEmpty())
			instanceName = objName;
		else
			instanceName = subflowName + "." + objName;
		
		// The common map is checked first, so an instance name present in both maps resolves to
		// the common object.
		if (commonElementObjects.containsKey(instanceName))
			return commonElementObjects.get(instanceName);

		if (localElementObjects.containsKey(instanceName))
			return localElementObjects.get(instanceName);

		return null;
	}

	/**
	 * Method provides an element object from the hashmap used for generic
	 * substitution.
	 * 
	 * @param className
	 *            The element object to retrieve.
	 * @return ElementBase The generic substitution element object.
	 */
	public ElementBase getSubstitutionElementObject(String className) {
		// The common map is checked first here as well. A class name in both maps resolves to the
		// common substitution object.
		if (commonGenericSubstitutionObjects.containsKey(className))
			return commonGenericSubstitutionObjects.get(className);

		if (localGenericSubstitutionObjects.containsKey(className))
			return localGenericSubstitutionObjects.get(className);

		return null;
	}

	/**
	 * Returns the classloader for this application.
	 * 
	 * @return ClassLoader The classloader to use to load classes for this
	 *         application.
	 */
	public URLClassLoader getClassLoader() {
		return allClassLoader;
	}

	/**
	 * Returns the name of the application this LanrenorServerConfiguration is tied
	 * to.
	 * 
	 * @return String The name of the application this LanrenorServerConfiguration
	 *         is tied to.
	 */
	public String getAppName() {
		return mAppName;
	}

	/**
	 * Return the application id for application.
	 * 
	 * @return the applicaton id.
	 */
	public Integer getAppId() {
		return mAppId;
	}

	/**
	 * Sets the application id for application.
	 * 
	 * 
	 */
	private void setAppId(Integer aAppId) {
		mAppId = aAppId;
	}

	/**
	 * The sets the flag telling the the LanrenorServerConfiguration that the
	 * classLoader to load classes for all applications should be recreated.
	 */
	public static void resetCommonClassLoaderFlag() {
		// The next constructor called with a null map, or the next updateCommonClasses, rebuilds
		// the common loader.
		commonClassLoaderExists = false;
	}

	/**
	 * Method instantiates the common element class loader.
	 * 
	 * @throws LanrenorException
	 */
	private static void createCommonClassLoader() throws LanrenorException {
		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		List<URL> list = ClassLoadUtil.getClassPaths(dirStruct
				.getCommonDirectory());

		URL[] array = (URL[]) list.toArray(new URL[list.size()]);
		// Its parent is the plugin loader, so plugin classes are visible to common classes.
		commonClassLoader = new URLClassLoader(array, PluginManager
				.getInstance().getClassLoader());
		// A fresh map is created on every call. Revisions that already hold the old map keep it.
		commonElements = new HashMap<String, Class<?>>();

		String className = null;
		Class<?> aClass;
		Class<?> elemBase = null;
		try {
			// ElementBase is resolved through this class's loader, so the type check below
			// compares against the same ElementBase the server uses. If the class is missing,
			// elemBase stays null and the first check fails into the catch block.
			elemBase = Class.forName("com.lanrenor.server.voiceElement.ElementBase",
					false, LanrenorServerConfiguration.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// Ignored.
		}
		String[] commonClassNames = ClassLoadUtil
				.listAllClasses(dirStruct.getCommonDirectory());

		try {
			for (int i = 0; i < commonClassNames.length; i++) {
				
				className = commonClassNames[i];
				
				// These utility classes are not loaded as elements.
				if(className.equals("com.lanrenor.server.voiceElement.date.DateVoiceElementUtil") ||
				   className.equals("com.lanrenor.server.voiceElement.MiscVoiceElementUtil"))
					continue;
				
				aClass = commonClassLoader.loadClass(className);
				// Only concrete subclasses of ElementBase are kept as common elements.
				if (elemBase.isAssignableFrom(aClass)) {
					if (!Modifier.isAbstract(aClass.getModifiers()))
						commonElements.put(className, aClass);
				}
			}

			// Add internal classes
			className = "com.lanrenor.server.voiceElement.CommentedOutElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.DefaultSubdialogStartElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.DefaultSubdialogReturnElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.CiscoSubdialogStartElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.CiscoSubdialogReturnElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.SubdialogInvokeElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.rules.XMLDecision";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.webservices.WebservicesElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.internal.ThrowElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.SubflowStartElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.SubflowReturnElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

			className = "com.lanrenor.server.voiceElement.SubflowCallElement";
			aClass = commonClassLoader.loadClass(className);
			commonElements.put(className, aClass);

		} catch (Throwable c) {
			// When this is thrown, commonClassLoader and commonElements have already been
			// replaced, and the map may be only partly filled.
			throw new LanrenorException(
					"There was a problem loading classes from CVP_HOME\\VXMLServer/common.",
					c);
		}

	} // end createCommonClassLoader

	/**
	 * Method loads all element classes that were packaged in the application.
	 * 
	 * @throws LanrenorException
	 */
	private void loadLocalClasses() throws LanrenorException {
		Assert.assertNotNull("Class Loader allClassLoader is null!",
				allClassLoader);

		DirectoryStructure dirStruct = DirectoryStructure.getInstance();
		String[] javaAppList = ClassLoadUtil.listAllClasses(dirStruct
				.getApplicationJavaAppDirectory(mAppName));

		localElements = new HashMap<String, Class<?>>();

		String className = null;
		Class<?> aClass;
		Class<?> elemBase = null;
		try {
			elemBase = Class.forName("com.lanrenor.server.voiceElement.ElementBase",
					false, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			// Ignored.
		}
		try {
			for (int i = 0; i < javaAppList.length; i++) {
				className = javaAppList[i];
				// Loading is parent-first, so a name that also exists in the common tree resolves
				// to the common class.
				aClass = localClassLoader.loadClass(className);
				
				//Only add non-abstract ElementBase classes.
				if (elemBase.isAssignableFrom(aClass)) {
					if (!Modifier.isAbstract(aClass.getModifiers()))
						localElements.put(className, aClass);
				}
			}
		} catch (Throwable c) {
			throw new LanrenorException(
					"There was a problem loading classes local to the application "
							+ mAppName + ".", c);
		}

	} // end loadLocalClasses

	/**
	 * Given a rule name(or filename), this method queries the cached rules of
	 * the main call flow for that rule, and if it does not exist it returns
	 * null.
	 * 
	 * @param ruleName
	 *            The rule name to be returned.
	 * @return Rule The Rule with the passed in name or null if it does not
	 *         exist.
	 * 
	 * 
	 */
	@Deprecated
	public Rule getCachedRule(String ruleName) {
		Rule rule = null;
		CallFlow callFlow = getCallFlow(null);
		if (callFlow != null)
			rule = callFlow.getDecisionRule(ruleName);
		return rule;
	}
	
	public Rule getCachedRule(String subflowName, String ruleName) {
		Rule rule = null;
		CallFlow callFlow = getCallFlow(subflowName);
		if (callFlow != null)
			rule = callFlow.getDecisionRule(ruleName);
		return rule;
	}
	
	public ServicesConfiguration getWebservicesConfguration(String subflowName, String elementName) {
		ServicesConfiguration config = null;
		CallFlow callFlow = getCallFlow(subflowName);
		if (callFlow != null)
			config = callFlow.getWebServicesConfig(elementName);
		return config;
	}

	/**
	 * Method returns whether or not this copy of LanrenorServerConfiguration has
	 * been removed from the global HashMap.
	 * 
	 * @return boolean True if this copy of LanrenorServerConfiguration has been
	 *         removed from the Hashmap and false if not.
	 */
	protected boolean getDeleted() {
		return deleted;
	}

	/**
	 * Method returns whether or not this copy of LanrenorServerConfiguration is
	 * active (i.e., There isn't already a copy being used for new callers.).
	 * 
	 * @return boolean True if this copy of LanrenorServerConfiguration is active
	 *         and false if not.
	 */
	protected boolean getActive() {
		return active;
	}

	/**
	 * Method returns an object to the user based on the name passed in.
	 * 
	 * @param name
	 *            The name of the variable associated with the desired object.
	 * 
	 * @return Object The object being retrieved from the applications data map.
	 */
	public Object getApplicationData(String name) {

		return applicationData.get(name);
	}

	/**
	 * Method returns a list of all variables available in the applications data
	 * map.
	 * 
	 * @return String[] The Names of all available objects.
	 */
	public String[] getApplicationDataNames() {
		String[] toReturn = null;
		// Must be synchronized before iterating over a synchronized map.
		synchronized (applicationData) {
			// The returned array is a snapshot. Later changes to the map do not affect it.
			toReturn = new String[applicationData.size()];
			Iterator<String> it = applicationData.keySet().iterator();
			int index = 0;
			while (it.hasNext()) {
				toReturn[index] = it.next();
				index++;
			}
		}

		return toReturn;
	}

	/**
	 * Method sets an object to the user based on the name passed in.
	 * 
	 * @param name
	 *            The name of the variable associated the object being saved.
	 * 
	 * @param value
	 *            The object to be saved.
	 */

	public void setApplicationData(String name, Object value) {

		applicationData.put(name, value);
	}

	/**
	 * Method removes an object from the user based on the name passed in.
	 * 
	 * @param name
	 *            The name of the variable associated with the object being
	 *            saved.
	 */
	public void removeApplicationData(String name) {

		applicationData.remove(name);
	}

	/**
	 * Method removes all objects from the application data map.
	 * This will clear out all runtime variables.
	 * 
	 */
	public void removeAllApplicationData() {

		applicationData.clear();
	}

	/**
	 * Method returns an object from the global map based on the name passed in.
	 * 
	 * @param name
	 *            The name of the variable associated with the desired object.
	 * @return Object A global data object.
	 */
	public static Object getGlobalData(String name) {
		return globalData.get(name);
	}

	/**
	 * Method returns a list of all variables available in the global data map.
	 * 
	 * @return String[] The Names of all available objects.
	 */
	public static String[] getGlobalDataNames() {
		String[] toReturn;
		// Must be synchronized before iterating over a synchronized map.
		synchronized (globalData) {
			// The returned array is a snapshot taken under the map's lock.
			toReturn = new String[globalData.size()];
			Iterator<String> it = globalData.keySet().iterator();
			int index = 0;
			while (it.hasNext()) {
				toReturn[index] = it.next();
				index++;
			}
		}
		return toReturn;
	}

	/**
	 * Method sets an object into the global data based on the name passed in.
	 * 
	 * @param name
	 *            The name of the variable associated with the object being
	 *            saved.
	 * @param value
	 *            The object to be save.
	 * 
	 */
	public static void setGlobalData(String name, Object value) {
		globalData.put(name, value);
	}

	/**
	 * Method removes an object from the global data map based on the name
	 * passed in.
	 * 
	 * @param name
	 *            The name of the variable associated with the object being
	 *            saved.
	 */
	public static void removeGlobalData(String name) {
		globalData.remove(name);
	}

	/**
	 * Method removes all objects from the global data map. This will clear out
	 * all runtime variables.
	 * 
	 */
	public static void removeAllGlobalData() {
		globalData.clear();
	}

	/**
	 * This method initializes the IVRSocketClient.
	 * 
	 * @throws Exception
	 */
	public static void initializeIVRCommunicationClient() throws Exception {

		IVRSocketClient ivrSocketClient = new IVRSocketClient();
		ivrSocketClient.init();

		// Schedule call session cleaner to run periodically
		ScheduledExecutorService executor = ivrSocketClient.getSS()
				.getCsGlobalTaskExecutor();
		CallSessionCleanerThread sessionCleaner = new CallSessionCleanerThread();
		// With a fixed delay, the first run starts at once, and each later run starts 20 s after
		// the previous one ends. An exception thrown from a run stops all later runs.
		executor.scheduleWithFixedDelay(sessionCleaner, 0, SESSIONCLEANP_DELAY,
				TimeUnit.SECONDS);

		// set IVR socket client object in to global data
		setGlobalData("ivrCommunicationClientInstance", ivrSocketClient);

	}

	/**
	 * Method initializes the WxmRestClient.
	 * 
	 */
	public static void initializeRestClient() {
		try {
			// getInstance creates the client. A failure is only traced.
			WxmRestClient.getInstance();
		} catch (Exception e1) {
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
				SvcMgrUtil.getSvcMgr().trace("MESSAGE",
						"initializeRestClient.");
			}
		}

	}

	/**
	 * Method initializes the MicroAppMgr and the IVRMessageProcessor.
	 * 
	 */
	public static void initializeMicroAppMgr() {
		MicroAppMgr microAppMgr = new MicroAppMgr();
		IVRMessageProcessor ivrMessageProcessor = new IVRMessageProcessor();
		// Initialize microAppManager
		try {
			microAppMgr.init();
		} catch (GrammarFormatException e) {
			e.printStackTrace();
		}
		// set microAppMgr and IVRMessageProcessor instances to global data
		setGlobalData("microAppMgrInstance", microAppMgr);
		setGlobalData("ivrMessageProcessorInstance", ivrMessageProcessor);

	}

	/**
	 * Method initializes the VXMLManager.
	 * 
	 */
	public static void initializeVXMLManager() {

		VXMLManager vxmlManager = VXMLManager.getInstance();
		vxmlManager.init();
		// set VXMLManager instance to global
		setGlobalData("vxmlMgrInstance", vxmlManager);
	}

	/**
	 * Initializes the IVRPropManager.
	 */
	public static void initializeIVRPropManager() {
		IVRPropManager.getInstance().init();

	}

	/**
	 * Returns the static instance of JsEnginePool.
	 * 
	 * @return The JsEnginePool.
	 */
	public static JsEnginePool getJsEnginePool() {
		return jsEnginePool;
	}

	/**
	 * This method gets all loggers that are listening to the passed in event.
	 * 
	 * @param eventID
	 *            The event ID that was passed with this event.
	 * @return ArrayList<ApplicationLoggerBase> The ArrayList of loggers that are
	 *         listening to this particular event (the event that occurred).
	 */
	public ArrayList<ApplicationLoggerBase> getLoggersListeningFor(String eventID) {
		// A new list is built on each call. It is empty when no logger listens for the event.
		ArrayList<ApplicationLoggerBase> toReturn = new ArrayList<ApplicationLoggerBase>();
		Iterator<String> it = loggers.keySet().iterator();
		String loggerInstanceName = null;
		ApplicationLoggerBase aLogger = null;
		while (it.hasNext()) {
			loggerInstanceName = it.next();
			aLogger = loggers.get(loggerInstanceName);
			if (aLogger.getEventsListeningFor().contains(eventID)) {
				toReturn.add(aLogger);
			}
		}
		return toReturn;

	}

	/**
	 * This method gets all global loggers that are listening to the passed in
	 * event.
	 * 
	 * @param eventID
	 *            The event ID that was passed with this event.
	 * @return ArrayList<GlobalLoggerBase> The ArrayList of loggers that are
	 *         listening to this particular global event (the event that
	 *         occurred).
	 */
	public static ArrayList<GlobalLoggerBase> getGlobalLoggersListeningFor(
			String eventID) {
		ArrayList<GlobalLoggerBase> toReturn = new ArrayList<GlobalLoggerBase>(
				3);
		Iterator<String> it = globalLoggers.keySet().iterator();
		String loggerInstanceName = null;
		GlobalLoggerBase aLogger = null;
		while (it.hasNext()) {
			loggerInstanceName = it.next();
			aLogger = globalLoggers.get(loggerInstanceName);
			if (aLogger.getEventsListeningFor().contains(eventID)) {
				toReturn.add(aLogger);
			}
		}
		return toReturn;
	}

	/**
	 * This method returns the specific logger for that log instance name.
	 * 
	 * @param loggerInstanceName
	 *            The instance name from the <log> tag in the settings.xml file.
	 * @return ApplicationLoggerBase The logger associated with the specified
	 *         log instance name.
	 */
	public ApplicationLoggerBase getLogger(String loggerInstanceName) {
		return (ApplicationLoggerBase) loggers.get(loggerInstanceName);
	}

	/**
	 * This method returns the specific global logger for that log instance name.
	 * 
	 * @param loggerInstanceName
	 *            The instance name of the global logger.
	 * @return GlobalLoggerBase The logger associated with the specified log
	 *         instance name.
	 */
	public static GlobalLoggerBase getGlobalLogger(String loggerInstanceName) {
		return (GlobalLoggerBase) globalLoggers.get(loggerInstanceName);
	}

	/**
	 * This method returns the HashMap of all local loggers.
	 * 
	 * @return HashMap The HashMap of all local loggers.
	 */
	public HashMap<String, ApplicationLoggerBase> getLoggers() {
		return loggers;
	}

	/**
	 * This method returns the HashMap of all global loggers.
	 * 
	 * @return HashMap The HashMap of all global loggers.
	 */
	public static HashMap<String, GlobalLoggerBase> getGlobalLoggers() {
		// This cast holds because the field is always a HashMap, created in the static
		// initialiser.
		return (HashMap<String, GlobalLoggerBase>) globalLoggers;
	}

	/**
	 * Method increments the number of events using this LanrenorServerConfiguration
	 * at the time.
	 */
	public void incrementLoggerEvents() {
		synchronized (loggerEventsLock) {
			// Every increment must be matched by decrementLoggerEvents. Otherwise cleanUpApp waits
			// the full 30 s.
			loggerEventsUsingThis++;
		}
	}

	/**
	 * Method decrements the number of events using this LanrenorServerConfiguration
	 * at the time and notifies pending threads when the number returns to 0.
	 */
	public void decrementLoggerEvents() {
		synchronized (loggerEventsLock) {
			loggerEventsUsingThis--;
			// Waiters are woken once the count reaches zero or goes below it. cleanUpApp's wait
			// loop is one such waiter.
			if (loggerEventsUsingThis <= 0)
				loggerEventsLock.notifyAll();
		}
	}

}
