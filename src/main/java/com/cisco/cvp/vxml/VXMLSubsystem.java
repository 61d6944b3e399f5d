/*
 * Runs the single VXML subsystem instance that connects the VXML server side to the message bus.
 * getSingleton builds the instance, which fills the static element-type maps, then reads the
 * subsystem id and passes it to the base class init. The no-argument init creates the topics and
 * the statistics, custom element and datafeed managers, subscribes the callbacks, waits for the
 * messaging plugin, marks the subsystem in service, starts the heartbeat and asks for ICM state.
 * Two pieces of state are shared with callbacks: _msgLayerState, set from plugin advisories, and
 * the ICM in-service flag in m_icm_state_mutex, which is both the value and the monitor that
 * setICMInService and isICMInService use to signal and wait. Publishing, message creation, topic
 * lookup, property changes and forced shutdown are exposed to the rest of the subsystem.
 */
package com.cisco.cvp.vxml;

import com.cisco.ccbu.infra.Constants;
import com.cisco.ccbu.infra.Version;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.ccbu.infra.threads.ThreadPoolManager;
import com.cisco.cvp.central.CVPHTTPServletImpl;
import com.cisco.cvp.central.CVPInfraMgr;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.subsystem.BaseSubsystem;
import com.cisco.cvp.subsystem.CVPConstants;
import com.cisco.cvp.vxml.custelem.CECallback;
import com.cisco.cvp.vxml.datafeed.LongIdGenerator;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Destination;
import javax.jms.JMSException;

public final class VXMLSubsystem extends BaseSubsystem {

	/**
	 * Read once in the constructor into blockingQueueSize; the default is passed to
	 * PropertyManager.getIntProperty and applies when the property is not set.
	 */
	private static final String PROP_VXML_BLOCKING_QUEUE_SIZE = "VXML.BlockingQueueSize";
	private static final int DEFAULT_BLOCKING_QUEUE_SIZE = Integer.MAX_VALUE;

	/** Regex Pattern class instance to compute appName from LegId */
	public static Pattern PatObj = null;

	/** Regex Matcher class instance to compute appName from LegId */
	public static Matcher MatObj = null;

	static {
		// Captures the word characters after the last dot at the end of the string, e.g.
		// "sess-42.MyApp" yields group(1) = "MyApp"; parseSessionName relies on this group.
		PatObj = Pattern.compile("\\.(\\w+)$");
	}

	// Maximum buffered message count for the plugin queue
	private int _maxMessagesInFile = 100000;

	/**
	 * Final, so it can only be assigned in the constructor; it is exposed through the
	 * package-private getter below.
	 */
	private final int blockingQueueSize;

	/**
	 * init overwrites this value from VXML.MaxNumMsgInFile, and when the plugin is found up the
	 * value is passed to setMaxBufferQueueSize.
	 */
	public void setMaxMessagesInFile(int val) {
		_maxMessagesInFile = val;
	}

	public int getMaxMessagesInFile() {
		return _maxMessagesInFile;
	}

	/** initiate msg layer state to down */
	int _msgLayerState = 1;

	/**
	 * _msgLayerState starts at 1, which is MSG_LAYER_DOWN; it becomes 0 when init finds the plugin
	 * up or an advisory reports it up.
	 */
	public static final int MSG_LAYER_UP = 0;
	public static final int MSG_LAYER_DOWN = 1;
	public static final int MSG_LAYER_UNDELIVERABLE = 2;

	/**
	 * Holds whether ICM is in service and also serves as the monitor that isICMInService waits on
	 * and setICMInService notifies.
	 */
	private final AtomicBoolean m_icm_state_mutex = new AtomicBoolean(false);
	/**
	 * ICM subsystem id from the last setICMInService call; setMsgLayerState clears it, so the next
	 * state request goes to "ALL_SS".
	 */
	private String m_icm_ssid = null;

	/** ss id for this instance */
	static String _ssId = "VXML1";

	/** CustomElement Manager */
	transient CustomElementMgr _ceMgr = null;

	/** Data feed manager */
	transient DatafeedMgr _dfMgr = null;

	/** CustomElement callback */
	transient CECallback _CECallback = null;

	/** Statistics Manager */
	transient VXMLStatisticsMgr _statMgr = null;

	/** Long Id Generator */
	transient LongIdGenerator _idGen = null;

	/** Heartbeat thread */
	transient VXMLHeartbeatThread _hbThread = null;

	/**
	 * Force ShutdowmIsCalled
	 */
	boolean _forceShutdowmIsCalled = false;

	/** Data feed manager in use */
	transient DatafeedMgr _datafeedMgr = null;

	// topics between VXML Server Subsystem and ICM Subsystem
	Destination _icmRequestTopic = null;
	/**
	 * Reply and event topics are created with a trailing ".*" wildcard, while getTopic looks them
	 * up by the name without that suffix.
	 */
	Destination _icmReplyTopic = null;
	Destination _icmEventTopic = null;
	// VXML server event, state and report topics
	Destination _sendVXMLEventTopic = null;
	/**
	 * Unlike the other topics, this one is created through the listener rather than the publisher.
	 */
	Destination _stateEventTopic = null;
	Destination _sendVXMLReportTopic = null;

	// Mapping of element type names to numeric values
	/** element type map */
	public static Map<String, Integer> _elemTypeMap = null;
	/** default pattern map */
	public static Map<String, String> _defaultPatternMap = null;
	/** reverse element type map */
	public static Map<Integer, String> _elemReverseTypeMap = null;

	int getBlockingQueueSize() {
		return blockingQueueSize;
	}

	/**
	 * Splits a session name at its final dot. With "sess-42.MyApp", "appName" returns "MyApp" and
	 * "callLegId" returns "sess-42"; any other returnValueType, a null name or a name with no
	 * match returns null.
	 */
	public static String parseSessionName(final String sessionName,
			final String returnValueType) {
		String appName = null;
		Matcher matObj = null;

		// PatObj is public and not final, so it is checked before use and null is returned if it
		// has been cleared.
		if (PatObj == null) {
			return null;
		}

		if (sessionName == null) {
			return null;
		} else {
			matObj = PatObj.matcher(sessionName);
			if (matObj == null || !matObj.find()) {
				return null;
			}
		}

		appName = matObj.group(1);
		if ("appName".equals(returnValueType)) {
			return appName;
		}
		if ("callLegId".equals(returnValueType)) {
			// lastIndexOf finds the trailing occurrence even if the app name text also appears
			// earlier; in "sess-42.MyApp" index is 8, and substring(0, 7) drops the dot.
			final int index = sessionName.lastIndexOf(appName);
			return sessionName.substring(0, index - 1);
		}
		return null;
	}

	/**
	 * Default Constructor
	 */
	private VXMLSubsystem() {

		// Each construction replaces the static maps; getSingleton ensures construction happens
		// once.
		_forceShutdowmIsCalled = false;
		_elemTypeMap = new HashMap<>(10);
		_defaultPatternMap = new HashMap<>(10);
		_elemReverseTypeMap = new HashMap<>(10);

		if (_elemTypeMap != null) {
			// The numeric codes are all distinct (0 to 12), so the reverse map built below is an
			// exact inverse with 13 entries.
			_elemTypeMap.put("start", 0);
			_elemTypeMap.put("end", 1);
			_elemTypeMap.put("SubdialogStart", 2);
			_elemTypeMap.put("SubdialogReturn", 3);
			_elemTypeMap.put("voice", 10);
			_elemTypeMap.put("decision", 4);
			_elemTypeMap.put("action", 5);
			_elemTypeMap.put("vxml", 11);
			_elemTypeMap.put("custom", 6);
			_elemTypeMap.put("hotlink", 7);
			_elemTypeMap.put("hotevent", 8);
			_elemTypeMap.put("flag_element", 9);
			_elemTypeMap.put("ReqICMLabel", 12);

			if (_elemReverseTypeMap != null) {
				// Builds the reverse lookup from the forward map, e.g. 10 maps back to "voice".
				final Set<String> keys = _elemTypeMap.keySet();
				for (final String key : keys) {
					_elemReverseTypeMap.put(_elemTypeMap.get(key), key);
				}
			}
		}

		if (_defaultPatternMap != null) {
			// Each value is a list of name patterns separated by "; ", using '*' as a wildcard,
			// keyed by the same names as _elemTypeMap.
			_defaultPatternMap.put("start", "Start Of Call");
			_defaultPatternMap.put("end", "Hang Up");
			_defaultPatternMap.put("SubdialogStart",
					"Subdialog_Start*; Subdialog Start*");
			_defaultPatternMap.put("SubdialogReturn",
					"Subdialog_Return*; Subdialog Return*");
			_defaultPatternMap
					.put("voice",
							"Audio*; Transfer*; Currency*; Date*; Time*; Form*; *Option_Menu*; Yes_No_Menu*; Digits*; Number*; Phone*; Record*");
			_defaultPatternMap.put("decision", "Decision*");
			_defaultPatternMap.put("action",
					"Action*; Counter*; Email*; Database*");
			_defaultPatternMap.put("vxml", "VXML*");
			_defaultPatternMap.put("custom", "");
			_defaultPatternMap.put("hotlink", "Hotlink*");
			_defaultPatternMap.put("hotevent", "Hotevent*");
			_defaultPatternMap.put("flag_element", "Flag*");
			_defaultPatternMap.put("ReqICMLabel", "ReqICMLabel*");
		}
		// Assigned last because the field is final and must be set before the constructor returns.
		blockingQueueSize = PropertyManager.getIntProperty(
				PROP_VXML_BLOCKING_QUEUE_SIZE, DEFAULT_BLOCKING_QUEUE_SIZE);
	}

	// singleton pattern
	/**
	 * VXMLSubsystem instance
	 */
	static VXMLSubsystem _instance = null;

	/**
	 * Get a instance of VXMLSubsystem
	 * 
	 * @return VXMLSubsystem instance
	 */
	public synchronized static VXMLSubsystem getSingleton() {

		// Creation happens under the class lock, so only the first caller builds and initializes
		// the instance; later calls return it even if initialization failed.
		if (_instance == null) {
			_instance = new VXMLSubsystem();
			// A missing or empty property keeps the static default "VXML1", and the warning goes
			// to standard output instead of the serviceability log.
			String ssid = PropertyManager.getProperty("VXML.SUBSYSTEM_ID");
			if (ssid == null || "".equals(ssid)) {
				// property is not set. use hardcoded one
				System.out.println(
						"---- Error: " + new Date().toString()
								+ " VXMLSubsystem.getSingleton: failed to get the "
								+ "property VXML.SUBSYSTEM_ID, hardcoded it to "
								+ _ssId);
			} else {
				_ssId = ssid;
			}
			try {
				ServiceabilityManager.setDefaultAppVer(Version.getInstance()
						.getLoggingCompactVersionAsString());
				// m_svcMgr is fetched only after the base init returns; if that init throws
				// JMSException, a separately fetched manager logs the failure and the instance is
				// still kept and returned.
				_instance.init(_ssId, null);
				_instance.m_svcMgr = ServiceabilityManager.getManager("VXML");
				_instance.m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
						new Object[] { "Starting VXML SS (" + _ssId + ") " });
			} catch (JMSException e) {
				final ServiceabilityManager svcMgr = ServiceabilityManager
						.getManager("VXML");
				svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SS_ERROR,
						new Object[] { "Unable to start vxml subsystem (" + _ssId + "): "
								+ e.toString() });
			}

			// Runs whether or not the base init succeeded.
			CVPInfraMgr.infraLoggingInit();

		}

		return _instance;
	}

	/**
	 * Initialize the VXML SubSystem
	 * 
	 */
	protected void init() {

		// In this class, trace mask 2 guards method entry and exit traces, 8 guards low-detail
		// traces, 64 guards stack dumps and 512 guards message traces.
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_ENTRY", "entering", this, "init");
		}

		try {
			// Set directly before any topic or manager is created, so a failure partway through
			// leaves the state as STARTING unless the generic catch moves it to STOPPED.
			m_curState = Constants.CCBUState.STATE_STARTING;

			// create/get topics
			_icmReplyTopic = m_ssMsgPublisher
					.createTopic("CVP.ICM.CC.RESP.*");
			_icmEventTopic = m_ssMsgPublisher.createTopic("CVP.ICM.CC.EVENT.*");
			_stateEventTopic = m_ssMsgListener.createTopic(".");

			_icmRequestTopic = m_ssMsgPublisher
					.createTopic("CVP.VXMLSERVER.CC.REQ");
			_sendVXMLEventTopic = m_ssMsgPublisher
					.createTopic("CVP.VXMLSERVER.CC.EVENT");
			_sendVXMLReportTopic = m_ssMsgPublisher
					.createTopic("CVP.VXMLSERVER.REPORT");

			// This "." topic is the one the custom element callback subscribes to below.
			final Destination allTopic = m_ssMsgPublisher
					.createTopic(".");

			// Each manager is created only when absent, so a repeated init reuses them. The order
			// matters: the statistics manager is passed to the others, and the custom element
			// manager is passed to the callback.
			if (_statMgr == null) {
				_statMgr = new VXMLStatisticsMgr(this, m_svcMgr);
			}
			if (_ceMgr == null) {
				_ceMgr = new CustomElementMgr(this, _statMgr, m_svcMgr);

			}

			if (_datafeedMgr == null) {
				_datafeedMgr = new DatafeedMgr(this, _statMgr, m_svcMgr);
			}

			if (_CECallback == null) {
				_CECallback = new CECallback(this, _ceMgr, _statMgr, m_svcMgr);
			}

			// Reporting stays on unless the property equals "false" ignoring case, and detail
			// stays off unless it equals "true"; e.g. "FALSE" turns reporting off, while "no"
			// leaves it on.
			if (_datafeedMgr != null) {
				// VXML Datafeed is on or off?
				String stIsOn = PropertyManager.getProperty("VXML.ReportingOn", "true");
				if (stIsOn.compareToIgnoreCase("false") == 0) {
					_datafeedMgr.setReportingOn(false);
				} else {
					_datafeedMgr.setReportingOn(true);
				}

				// VXML reporting detail on or off?
				stIsOn = PropertyManager.getProperty("VXML.ReportingDetail",
						"false");
				if (stIsOn.compareToIgnoreCase("true") == 0) {
					_datafeedMgr.setReportingDetailsOn(true);
				} else {
					_datafeedMgr.setReportingDetailsOn(false);
				}
			}

			// Read before the plugin wait loop because the value is handed to the plugin's buffer
			// queue once it is up.
			_maxMessagesInFile = PropertyManager.getIntProperty(
					"VXML.MaxNumMsgInFile", 100000);

			// subscribe the custom element callback to all topics
			m_ssMsgListener.createSubscription(allTopic, _CECallback);

			final VXMLAdvisoryCallback advCallback = new VXMLAdvisoryCallback(
					this);

			// subscribe to advisory messages,
			// CISCO.PLUGIN.DOWN, CISCO.PLUGIN.UP, CISCO.UNDELIVERABLE
			subscribeToAdvisoryMessages(advCallback);

			/*
			 * Get the subsystem number from ssid e.g ID = VXML1, then
			 * _idGen.ssNum = 1
			 */
			int ssNum = 1;

			// ssName = VXML1
			final String ssName = getID();
			// Uses the first run of digits in the id: "VXML1" gives 1, "VXML12" gives 12, and an
			// id with no digits keeps 1.
			final String pattern = "\\d+";
			final Pattern patObj = Pattern.compile(pattern);
			final Matcher matObj = patObj.matcher(ssName);
			if (matObj.find()) {
				final String ssNumStr = matObj.group();
				if (m_svcMgr.isEnabled(CCBULevel.NOTICE)) {
					m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
							new Object[] { "VXMLSubsystem.init(): ssNumStr=" + ssNumStr });
				}

				// A digit run too large for int throws here; init then logs and returns, so the id
				// generator, plugin wait, in-service change and heartbeat are all skipped, while
				// the finally block still traces the exit.
				try {
					ssNum = Integer.parseInt(ssNumStr);
				} catch (NumberFormatException e) {
					m_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SS_ERROR,
							new Object[] { "VXMLSubsystem.init(): failed to get subsystem id number "
									+ "ssid=" + _ssId + ", error=" + e });

					return;
				}
			}
			// Set only on this path, after a successful parse; generateLongId reads it.
			_idGen = new LongIdGenerator(ssNum, m_svcMgr);

			// Wait for the plugin to come up, giving up after 10 tries
			boolean trying = true;
			int tryTimes = 0;
			while (trying) {
				final List<String> v = m_ssAdapterAdmin.listPlugins();
				if (v != null) {
					// Only the first listed plugin is checked and configured.
					final String pluginName = v.get(0);
					final boolean down = m_ssAdapterAdmin
							.isPluginDown(pluginName);
					if (down) {
						if (++tryTimes < 10) {
							// retry loop interval: 1200 ms
							try {
								Thread.sleep(1200);
								if (m_svcMgr.isEnabled(CCBULevel.NOTICE)) {
									m_svcMgr.log(CCBULevel.NOTICE,
											CVPLogMessages.VXML_NOTICE, new Object[] { "Plugin is NOT UP ("
													+ _ssId + ") " });
								}
							}
							catch (Exception e) {
								m_svcMgr.log(
										CCBULevel.ALERT,
										CVPLogMessages.VXML_SS_ERROR,
										new Object[] { "Trying to connect to Call Server (" + _ssId
												+ "): " + e.toString() });
							}

						} else {
							trying = false;
							if (m_svcMgr.isEnabled(CCBULevel.NOTICE)) {
								m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
										new Object[] { "Plugin remains DOWN (" + _ssId
												+ "), VXML server may be "
												+ "functioning, but communication to message "
												+ "bus has not been established yet." });
							}
						}
					} else {
						// Marks the message layer up directly; this is the only place in init that
						// changes _msgLayerState.
						_msgLayerState = 0;
						if (m_svcMgr.isEnabled(CCBULevel.NOTICE)) {
							m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
									new Object[] { "Plugin is UP (" + _ssId + ") " });
						}

						changeState(Constants.CCBUState.STATE_STARTING,
								Constants.CCBUTransition.REASON_NORMAL);
						// The buffer size is applied only when the plugin is found up; if it stays
						// down, this step is skipped.
						m_ssAdapterAdmin.setMaxBufferQueueSize(pluginName,
								_maxMessagesInFile);
						trying = false;
					}

				} else if (++tryTimes < 10) {
					// no plugin listed yet; retry loop interval: 1200 ms
					try {
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						trying = false;
					}
				} else {
					trying = false;
				} // end if(v != null)
			} // end while(trying)

			// Reached even when the plugin stayed down, so the subsystem can be in service while
			// _msgLayerState is still down.
			m_curState = Constants.CCBUState.STATE_IN_SERVICE;
			changeState(Constants.CCBUState.STATE_IN_SERVICE, Constants.CCBUTransition.REASON_NORMAL);

			if (m_svcMgr.isEnabled(CCBULevel.NOTICE)) {
				m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object[] { "VXML SS " + _ssId
						+ " changes its state to 'STATE_IN_SERVICE'", this,
						"init" });
			}

			if (m_svcMgr.willTrace(8L)) {
				m_svcMgr.trace("LOW", "VXML SS " + _ssId
						+ " is starting Heartbeat thread", this, "init");
			}

			_hbThread = new VXMLHeartbeatThread(this);
			// The run flag is set before the thread is handed to the pool; forcedShutdown clears
			// the same flag to stop it.
			_hbThread.setRun(true);
			m_threadMgr.execute(_hbThread);

			// Its return value is ignored; the call sends the state request and waits up to 2000
			// ms, so that ICM state may be known before init returns.
			isICMInService(2000);
		}
		catch (final NumberFormatException nfe) {
			m_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SS_ERROR,
					new Object[] { "VXMLSubsystem.init(): failed to set maxQueueSize="
							+ _maxMessagesInFile + ", error=" + nfe });
		}
		catch (final Exception e) {
			if (m_svcMgr.isEnabled(CCBULevel.ALERT)) {
				m_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SS_ERROR,
						new Object[] { "Unable to start vxml subsystem (" + _ssId + "): "
								+ e.toString() });
			}

			// Any other failure during startup stops the subsystem with REASON_CONFIG_BAD.
			m_curState = Constants.CCBUState.STATE_STOPPED;
			changeState(Constants.CCBUState.STATE_STOPPED, Constants.CCBUTransition.REASON_CONFIG_BAD);
		}
		finally {
			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD_EXIT", "exiting", this, "init");
			}
		}

	}

	protected void setMsgLayerState(int state) {

		if (m_svcMgr.willTrace(8L)) {
			m_svcMgr.trace("LOW", "VXML SS " + _ssId + " Notified of MsgLayerState: "
					+ ((state == MSG_LAYER_DOWN) ? "down" : "up"), this,
					"setMsgLayerState");
		}

		// Forgetting the ICM id makes the next isICMInService call request state from "ALL_SS"
		// rather than a single subsystem.
		m_icm_ssid = null;
		_msgLayerState = state;

		// Don't re-initialize VXMLSubsystem, if msg layer state changes from
		// down to up
		if (state == MSG_LAYER_UP) {
			final boolean icmState = isICMInService(2000);

			if (m_svcMgr.willTrace(8L)) {
				m_svcMgr.trace("LOW", "VXML SS " + _ssId
						+ " MsgLayerState: " + state + " ICM State:" + icmState,
						this, "setMsgLayerState");
			}

		}
	}

	/**
	 * generate long id
	 * 
	 * @return a unique long id
	 */
	public Long generateLongId() {
		// Depends on _idGen, which init sets only after a successful subsystem-number parse.
		return _idGen.generateIdLong();
	}

	/**
	 * Get message layer state.
	 */
	public int getMsgLayerState() {
		return _msgLayerState;
	}

	public boolean isMsgLayerReady() {
		// True only for 0; both down (1) and undeliverable (2) count as not ready.
		return _msgLayerState == MSG_LAYER_UP;
	}

	/**
	 * gracefulShutdown - does nothing for the VXML subsystem
	 */
	public void gracefulShutdown() {
	}

	/**
	 * Get subsystem ID
	 * 
	 * @return ssid
	 */
	public String getSSID() {
		return _ssId;
	}

	/**
	 * Get Call server VXML Subsystem type
	 * 
	 * @return "VXML"
	 */
	public String getType() {
		return "VXML";
	}

	/**
	 * Get thread manager
	 * 
	 * @return ThreadPoolManager instance
	 */
	public ThreadPoolManager getThreadMgr() {
		return m_threadMgr;
	}

	/**
	 * get message publisher
	 * 
	 * @return MessagePublisher instance
	 */

	public MessagePublisher getPublisher() {
		return m_ssMsgPublisher;
	}

	/**
	 * get ServiceabilityManager instance
	 * 
	 * @return ServiceabilityManager instance
	 */
	public ServiceabilityManager getServiceabilityManager() {
		return m_svcMgr;
	}

	/**
	 * create a TabularMessage
	 * 
	 * @param topicString
	 *            create a message of the topic
	 * 
	 * @return TabularMessage instance
	 */
	public TabularMessage createMessage(String topicString) {

		TabularMessage msg = null;
		try {
			// Failures are logged and null is returned, which publishMsg rejects.
			msg = m_ssMsgPublisher.createMessage(topicString);
		}
		catch (final Exception e) {
			if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
				m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SS_ERROR,
						new Object[] { "VXMLSubsystem.createMessage(" + topicString + "): e = "
								+ e.toString() });

			}

		}

		return msg;
	}

	/**
	 * get message topic
	 * 
	 * @param topicString
	 *            message topic name
	 * 
	 * @return message topic destination
	 */
	public Destination getTopic(String topicString) {
		// Matches exact names only; the two ICM names map to topics created with the ".*" suffix,
		// and unknown names give null.
		if ("CVP.VXMLSERVER.CC.REQ".equals(topicString)) {
			return _icmRequestTopic;
		}

		if ("CVP.ICM.CC.RESP".equals(topicString)) {
			return _icmReplyTopic;
		}

		if ("CVP.ICM.CC.EVENT".equals(topicString)) {
			return _icmEventTopic;
		}

		if ("CVP.VXMLSERVER.CC.EVENT".equals(topicString)) {
			return _sendVXMLEventTopic;
		}
		if ("CVP.VXMLSERVER.REPORT".equals(topicString)) {
			return _sendVXMLReportTopic;
		}

		return null;
	}

	/**
	 * publish a message
	 * 
	 * @param sendTopic
	 *            sent out topic
	 * 
	 * @param msg
	 *            message to sent
	 * 
	 * @return true if sent ok, else unable to sent the message
	 */
	public synchronized boolean publishMsg(Destination sendTopic,
			TabularMessage msg) {

		// Publishes are serialized on this instance's monitor, the same lock taken by
		// setICMInService and doForcedShutdown. Errors are logged and reported as false rather
		// than thrown.
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_ENTRY", "entering", this,
					"publishMsg");
		}

		try {
			// The null check sits inside the try so the finally exit trace runs on this early
			// return as well.
			if ((sendTopic == null) || (msg == null)) {
				if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
					m_svcMgr.log(
							CCBULevel.ERROR,
							CVPLogMessages.VXML_SS_ERROR,
							new Object[] { "VXML SS "
									+ _ssId
									+ " cannot publish mesage because sendTopic"
									+ " or message is null." + " sendTopic="
									+ sendTopic + ", msg=" + msg, this,
							"publishMsg" });

				}

				return false;
			}

			try {
				m_ssMsgPublisher.publish(sendTopic, msg);
				if (m_svcMgr.willTrace(512L)) {
					m_svcMgr.trace("MESSAGE", "VXMLSS published the msg to "
							+ sendTopic + "msg=" + msg);

				}
			}
			catch (final Exception e) {
				if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
					m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SS_ERROR,
							new Object[] { "VXMLSubsystem.publishMsg() failed to publish msg, "
									+ "error=" + e });
				}

				return false;
			}
			return true;
		}
		finally {
			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD_EXIT", "exiting", this,
						"publishMsg");
			}
		}
	}

	/**
	 * get Custom Element Manager
	 * 
	 * @return CustomElementMgr instance
	 */
	public CustomElementMgr getCustomElementMgr() {
		return _ceMgr;
	}

	/**
	 * get data source manager
	 * 
	 * @return DatafeedMgr instance
	 */
	public DatafeedMgr getDatafeedMgr() {
		return _datafeedMgr;
	}

	public boolean isForcedShutDownCalled() {
		return _forceShutdowmIsCalled;
	}

	/**
	 * Do forced shut down
	 * 
	 */
	public synchronized void doForcedShutdown() {

		synchronized (this) {
			// The check-and-set makes this run once; later calls return before reaching the base
			// shutdown or the infrastructure shutdown, which run in that order.
			if (_forceShutdowmIsCalled) {
				return;
			} else {
				_forceShutdowmIsCalled = true;
			}
		}

		super.superForcedShutdown();

		CVPHTTPServletImpl.manualInfrastructureShutdown();

	}

	public void forcedShutdown() {

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_ENTRY", "entering", this,
					"forcedShutdown");
		}

		// Reports STOPPING then STOPPED immediately, then waits 2 s, ignoring an interrupted
		// sleep, before clearing the heartbeat run flag.
		changeState(Constants.CCBUState.STATE_STOPPING, Constants.CCBUTransition.REASON_NONE);
		changeState(Constants.CCBUState.STATE_STOPPED, Constants.CCBUTransition.REASON_NONE);

		try {
			Thread.sleep(2 * 1000);
		} catch (final Exception e) {
		}

		try {
			if (_hbThread != null) {
				// Only clears the flag; the heartbeat thread is not waited for here.
				_hbThread.setRun(false);
			}
		} catch (final Exception e) {
			if (m_svcMgr.willTrace(64L)) {
				m_svcMgr.dumpStackTrace(e, this, "forcedShutdown");
			}

			if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
				m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SS_ERROR,
						new Object[] { "Unable to stop VXML Subsystem: " + e.toString() });
			}

		}

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_EXIT", "exiting", this, "forcedShutdown");
		}

	}

	//
	// applies the VXML reporting properties before delegating to the base class
	//
	@Override
	public CVPConstants.CVPSetPropertyReturnCode setProperty(String key,
			String value) {
		// Keys are matched exactly and case-sensitively, and values follow the same rules as in
		// init. Every key, including these two, is also passed to the base class, and if the
		// datafeed manager is absent the reporting keys go only to the base class.
		if (key.compareTo("VXML.ReportingOn") == 0) {
			if (_datafeedMgr != null) {
				if (value.compareToIgnoreCase("false") == 0) {
					_datafeedMgr.setReportingOn(false);
				} else {
					_datafeedMgr.setReportingOn(true);
				}
			}
		}
		// VXML reporting detail
		else if (key.compareTo("VXML.ReportingDetail") == 0) {
			if (_datafeedMgr != null) {
				if (value.compareToIgnoreCase("true") == 0) {
					_datafeedMgr.setReportingDetailsOn(true);
				} else {
					_datafeedMgr.setReportingDetailsOn(false);
				}
			}
		}

		return super.setProperty(key, value);

	}

	/**
	 * VXML Advisory Callback
	 */

	class VXMLAdvisoryCallback implements ListenerCallback {

		/**
		 * The inner class also reads the outer instance's m_svcMgr directly for logging.
		 */
		VXMLSubsystem _vxmlSS = null;

		VXMLAdvisoryCallback(VXMLSubsystem ss) {
			_vxmlSS = ss;
		}

		/**
		 * Processing an advisory msg
		 * 
		 * @param s
		 *            a Subscription instance
		 * 
		 * @param msg
		 *            a received msg - msg.getJMSType() distinguishes plugin
		 *            down, plugin up and undeliverable advisories
		 */
		public void onMsg(Subscription s, TabularMessage msg) {

			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD_ENTRY", "entering", this, "onMsg");
			}

			try {
				// Plugin down and up advisories update the message layer state; undeliverable is
				// only logged and never sets MSG_LAYER_UNDELIVERABLE, and other types are ignored.
				String msgType = msg.getJMSType();
				if ("CISCO.PLUGIN.DOWN".equals(msgType)) {
					_vxmlSS.setMsgLayerState(MSG_LAYER_DOWN);
				} else if ("CISCO.PLUGIN.UP".equals(msgType)) {
					_vxmlSS.setMsgLayerState(MSG_LAYER_UP);
				} else if ("CISCO.UNDELIVERABLE".equals(msgType)) {
					if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
						m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
								new Object[] { "VXMLSubsystem.VXMLAdvisoryCallback received a"
										+ " CISCO.UNDELIVERABLE message" + " msg="
										+ msg });
					}
				}
			}
			catch (final Exception e) {
				if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
					m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
							new Object[] { "VXMLSubsystem.VXMLAdvisoryCallback " + "e="
									+ e.toString() });
				}

				// The finally block still emits the exit trace after this early return.
				return;
			}
			finally {

				// methods logging exiting
				if (m_svcMgr.willTrace(2L)) {
					m_svcMgr.trace("METHOD_EXIT", "exiting", this,
							"onMsg");
				}
			}
		}

		@Override
		public void onCommand(Subscription subscription, TabularMessage msg,
				MessagePublisher pub) {
		}
	}

	/**
	 * Records the ICM id on every call, but touches the flag only when the state changes;
	 * notifyAll under the flag's monitor then wakes any isICMInService caller waiting, e.g. a
	 * false-to-true change ends a 2000 ms wait early.
	 */
	public synchronized void setICMInService(boolean inServiceICM,
			String ssidICM) {

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_ENTRY", "", this, "setICMInService");
		}

		m_icm_ssid = ssidICM;

		// Reading without the flag's monitor is consistent because this method is synchronized on
		// the instance, so setters do not interleave.
		boolean wasICMInService = m_icm_state_mutex.get();
		if (wasICMInService != inServiceICM) {
			synchronized (m_icm_state_mutex) {
				m_icm_state_mutex.set(inServiceICM);
				m_icm_state_mutex.notifyAll();
			}

			if (m_svcMgr.isEnabled(CCBULevel.ALERT)) {
				String serviceStr;
				if (inServiceICM) {
					serviceStr = "In Service";
				} else {
					serviceStr = "Not in Service";
				}

				if (wasICMInService != inServiceICM) {
					m_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_ALERT,
							new Object[] { "ICM subsystem has been detected to be " + serviceStr
									+ '.' });
				}
			}
		}
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_EXIT", "", this, "setICMInService");
		}
	}

	/**
	 * A non-positive wait skips the wait, so this sends the state request and returns the last
	 * known flag, not the answer to that request.
	 */
	public boolean isICMInService() {
		return isICMInService(-1);
	}

	private boolean isICMInService(int wait_time) {

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_ENTRY", "", this, "isICMInService");
		}

		// Captured before the request so that a change arriving during the wait can be detected
		// and logged below.
		boolean wasICMInService = m_icm_state_mutex.get();

		// Targets the ICM subsystem last reported by setICMInService, or all subsystems when none
		// is known or it was cleared.
		if (m_icm_ssid != null) {
			requestState(m_icm_ssid);
		} else {
			requestState("ALL_SS");
		}

		if (wait_time > 0) {
			synchronized (m_icm_state_mutex) {
				try {
					// Returns on notifyAll from setICMInService or after wait_time ms; any
					// exception from wait, including interruption, is ignored and the current flag
					// is read.
					m_icm_state_mutex.wait(wait_time);
				} catch (Exception e) {
				}
			}
		}

		boolean inServiceICM = m_icm_state_mutex.get();
		if (m_svcMgr.isEnabled(CCBULevel.ALERT)) {
			String serviceStr;
			if (inServiceICM) {
				serviceStr = "In Service";
			} else {
				serviceStr = "Not in Service";
			}

			// Logs only when the flag changed while this call was running, e.g. false before the
			// request and true after the wait.
			if (wasICMInService != inServiceICM) {
				m_svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_ALERT,
						new Object[] { "ICM subsystem has been detected to be " + serviceStr + '.' });
			}
		}

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD_EXIT", "", this, "isICMInService");
		}

		return inServiceICM;
	}

}
