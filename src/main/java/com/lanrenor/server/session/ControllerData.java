package com.lanrenor.server.session;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.Assert;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.contextManager.ContextManager;
import com.lanrenor.server.contextManager.SessionContext;
import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.ElementFrame;
import com.lanrenor.server.controller.SubflowFrame;
import com.lanrenor.server.controller.SubflowStack;
import com.lanrenor.server.controller.TimeoutManager;
import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.GlobalLoggerBase;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.voiceElement.SubflowReturnElement;
import com.lanrenor.server.voiceElement.SubflowStartElement;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.WebservicesElementBase;
import com.lanrenor.server.voiceElement.internal.ThrowElement;
import com.lanrenor.server.voicexml.VxmlInsertElement;
import com.lanrenor.server.wxm.Questionnaire;
import com.lanrenor.server.wxm.WxmService;
import com.lanrenor.server.xml.ActionElementConfig;
import com.lanrenor.server.xml.DecisionElementConfig;
import com.lanrenor.server.xml.Settings;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.lanrenor.server.xml.SubflowReturnElementConfig;
import com.lanrenor.server.xml.SubflowStartElementConfig;
import com.lanrenor.server.xml.ThrowElementConfig;
import com.lanrenor.server.xml.VoiceElementConfig;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 *This class holds all the variables for each session of the controller.
 */
public class ControllerData implements ElementDataTypes, Serializable, Observer
{
    /**
     * Instances are stored in the HttpSession and serialized with it; changing this value makes
     * sessions serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2056679800294400786L;

    // Call data
    // Parameter name for call's id passed into Lanrenor.
    public static final String   CALL_GUID_PARAMETER      = "callid";
    public static final String   CALL_ANI                 = "_ani";
    public static final String   CALL_DNIS                = "_dnis";
    public static final String   CALL_ID_PARAMETER        = "calling_application_call_id";
    public static final String   APPLICATION_ORDER_PARAMETER = "calling_application_order";
    public static final String   CALLING_APPLICATION_COOKIE  = "calling_application_cookie";
    public static final String   LOCAL_APPLICATION = "local_application";
    public static final String   RESET_SUBDIALOG_JSESSION = "reset_subdialog_jsessionID";
    public static final String   POD_REF_URL = "pod_ref_url";
    public static final String   SOURCE_APPLICATION = "sourceApplication";
    /**
     * Joins subflow, element and variable names into one flat key, e.g. "S_===_E_===_v"; names
     * that contain this text would make keys ambiguous.
     */
    public static final String DATA_SEPARATOR = "_===_";

    /**
     * The HttpSession attribute key under which this object is stored.
     */
    public static final String SESSION_KEY = "ControllerData";

    /** Key for session data for use to determine if the ElementAPI or Actionapi should use the XML API */
    public static final String XML_API_VERSION_SESSON_DATA_KEY = "Cisco".toLowerCase(Locale.ENGLISH)
            + "_xml_api_verson";


    // this is the string we will use for telephony data in the case where it is null
    public static final String DEFAULT_TELEPHONY_STR = "NA";
    /**
     * Incoming telephony values equal to exactly this text are also normalized to
     * DEFAULT_TELEPHONY_STR.
     */
    private static final String NA_TELEPHONY_STR = "N/A";

    /**
     * Message for the assertion in get(HttpSession) when the session passed in is null.
     */
    private static final String NULL_SESSION_ERROR =
        "An error occurred because the HttpSession has been invalidated. " +
        "This could have been caused by an action element whose execution time " +
        "exceeded the VoiceXML gateway's time limit for VoiceXML page requests.";

    /** The error message text printed to the log when a session times out. */
    public static final String SESSION_TIMEOUT_ERROR1 = "A session has timed out after ";
    /**
     * When update() logs a timeout, the timeout in whole minutes is placed between
     * SESSION_TIMEOUT_ERROR1 and this text.
     */
    public static final String SESSION_TIMEOUT_ERROR2 =
        " minutes. This is most likely caused by a start of call " +
        "class or action element at the top of the callflow not completing before the " +
        "voice browser's fetch timeout occurred. To resolve it ensure this class executes " +
        "in a timely manner or run it in the background. Session timeouts may also occur under high load " +
        "or if there are issues with a load balancer or voice browser.";

    /** The key to access the history of current element from the HttpSession */
    private static final String CURRENT_ELEMENT_SESSION_KEY = "mCurrentElement";
    /** The key to access the history of current element time from the HttpSession */
    private static final String CURRENT_ELEMENT_TIME_SESSION_KEY = "mCurrentElementTime";
    /** The key to access the history of current vxml element from the HttpSession */
    private static final String CURRENT_VXML_INSERT_SESSION_KEY = "mCurrentVxmlElement";
    /** The key to access the history of vxml data from the HttpSession */
    private static final String VXML_HISTORY_SESSION_KEY = "mVoiceXMLHistory";
    /** The key to access the history of element names from the HttpSession */
    private static final String ELEMENT_HISTORY_SESSION_KEY = "mElementHistory";
    /** The key to access the history of callflow navigation from the HttpSession */
    private static final String EXIT_STATE_HISTORY_SESSION_KEY = "mExitStateHistory";
    /** The key to access the per-subflow session contexts from the HttpSession */
    private static final String SUBFLOW_CVA_SESSION_CONTEXT = "mSubFlowCvaSessionContext";
    /** The key to access the element data hash map from the HttpSession */
    private static final String ELEMENT_DATA_MAP_SESSION_KEY = "mPublicMap";
    /** The key to access the session data hash map from the HttpSession */
    private static final String SESSION_DATA_MAP_SESSION_KEY = "mSessionMap";
    /** The key to access the local variable hash map from the HttpSession */
    private static final String LOCAL_VARIABLE_MAP_SESSION_KEY = "mLocalVarMap";
    /** The key to access the loaded element config list  from the HttpSession */
    private static final String LOADED_VOICE_CONFIG_SESSION_KEY = "mLoadedVoiceElementConfigs";
    /**
     * Each loaded-config key holds the set of element names whose config sits in the matching
     * transient map; the names survive serialization with the session, the configs do not.
     */
    private static final String LOADED_ACTION_CONFIG_SESSION_KEY = "mLoadedActionElementConfigs";
    private static final String LOADED_DECISION_CONFIG_SESSION_KEY = "mLoadedDecisionElementConfigs";
    private static final String LOADED_WEBSERVICES_CONFIG_SESSION_KEY = "mLoadedWebServicesElementConfigs";
    /**
     * Unlike the other loaded-config sets, the constructor does not create this one, so code
     * reading it must allow for null.
     */
    private static final String LOADED_THROW_CONFIG_SESSION_KEY = "mLoadedThrowElementConfigs";
    /** The key to access the scratch data hash map from the HttpSession */
    private static final String SCRATCH_DATA_SESSION_KEY = "mScratchMap";


	 /** The log name data hash map key of the HttpSession */
    private static final String LOGGER_SCRATCH_DATA_SESSION_KEY = "mLoggerScratchMap";

    /** The log names hash set key of the HttpSession */
    private static final String LOG_ELEMENT_DATA_SESSION_KEY = "mElementLog";

    /** The key to access the action flags hash map from the HttpSession */
    private static final String ACTION_FLAGS_SESSION_KEY = "mActionFlags";

    /** The key for the current user API for the session */
    private static final String USER_API_SESSION_KEY = "mUserAPI";

	/** The key to access the project id to participant id hash map from the HttpSession */
    private static final String PARTICIPANT_ID_SESSION_KEY = "mServiceAccountToParticipantIdMap";

    /**
     * Holds the current subflow name; absent or null means the main flow.
     */
    private static final String CURRENT_ELEMENT_SUBFLOW_NAME_KEY = "mCurrentSubflowName";
    private static final String LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY = "mLoadedSubflowReturnElementConfigs";
    private static final String LOADED_SUBFLOW_START_CONFIG_SESSION_KEY = "mLoadedSubflowStartElementConfigs";
    private static final String LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY = "mLoadedSubflowCallElementConfigs";
    /**
     * Holds the cached Questionnaire; update() submits it on timeout if it is still present.
     */
    private static final String WXM_QUESTIONNARE_KEY = "mquestionnare";

    /**
     * the HttpSession for the call
     */
    private transient HttpSession mSession;

    /**
     * hash map with key=current element (String) and returns the Element's respective VoiceElementConfig data
     */
    transient HashMap<String, VoiceElementConfig> mVoiceElementConfigMap = new HashMap<String, VoiceElementConfig>();

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * ActionElementConfig data
     */
    transient HashMap<String, ActionElementConfig> mActionElementConfigMap = new HashMap<String, ActionElementConfig>();

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * DecisionElementConfig data
     */
    transient HashMap<String, DecisionElementConfig> mDecisionElementConfigMap = new HashMap<String, DecisionElementConfig>();

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * WebservicesElementConfig data
     */
    transient HashMap<String, WebservicesElementConfig> mWebservicesElementConfigMap = new HashMap<String, WebservicesElementConfig>(16);

    /**
     * hash map with key=current element (String) and returns the Element's respective ThrowElementConfig data
     * object
     */
    transient HashMap<String, ThrowElementConfig> mThrowElementConfigMap = new HashMap<String, ThrowElementConfig>(16);

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * SubflowReturnElementConfig data
     */
    transient HashMap<String, SubflowReturnElementConfig> mSubflowReturnElementConfigMap = new HashMap<String, SubflowReturnElementConfig>(16);

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * SubflowStartElementConfig data
     */
    transient HashMap<String, SubflowStartElementConfig> mSubflowStartElementConfigMap = new HashMap<String, SubflowStartElementConfig>(16);

    /**
     * hash map with key=current element (String) and returns the Element's respective
     * SubflowCallElementConfig data
     */
    transient HashMap<String, SubflowCallElementConfig> mSubflowCallElementConfigMap = new HashMap<String, SubflowCallElementConfig>(16);

    /**
     * Counter used to make generated call ids unique.
     */
    static transient long creationCount = 0;

    /**
     * Starts as the application's shared Settings; ensureSessionSpecificSettings swaps in a clone
     * before the first change so edits stay within this call.
     */
    private Settings mSettings = null;
    /**
     * The ANI of the call
     */
    String mAni;

    /**
     * The Area Code of the call
     */
    String mAreaCode;

    /**
     * The Exchange of the call
     */
    String mExchange;

    /**
     * The DNIS of the call
     */
    String mDnis;

    /**
     * The II digits of the call
     */
    String mIIDigits;

    /**
     * The UUI of the call
     */
    String mUui;

    /**
     * The unique id for each call.
     */
    String mCallGuid;

    /** The Start date of the call */
    Date mStartDate;

    /**
     * The id of the call
     */
    String mCallId;

    /**
     * The unique ID for each session
     */
    String mSessionId;

    /**
     * The application name
     */
    String mAppName;

   /**
     * The call sequence number for a call using calling applications.
     */
    String mCallSeqNum;

    /**
     * The request id used to identify a user data request
     */
    String mRequestId;

    /**
     * A simple string that tells how the call ended
     */
    String howEnd = null;

    /**
     * Tells whether this call is being allocated a df license
     */
     AtomicBoolean isDfCall = new AtomicBoolean(false);

    /**
     * A fallback http session id when ControllerData does not have access to HttpSession
     */
    String httpSessionId = null;

    /** Indicates this call is for a remote connection */
    boolean isRemote = false;

    /**
     * An integer that represents the current call's position in the call stack
     */
    Integer order = null;

    /**
     * An integer that represents the Number of Ports in Use when the call Started
     */
    Integer portsInUse = 0;

    /**
     * the source application name
     */
    String mSrcApp;

    /**
     * If this session is resumed from failover
     */
    boolean failedOver = false;

    /**
     * The error count for this session
     */
    int mErrorCount;

    /**
     * Track whether we've tried using the default error audio message yet
     */
    boolean mTriedDefaultErrorAudio = false;

    /**
     * Track whether we've tried using the error element yet
     */
    boolean mTriedErrorVoiceElement = false;

    /**
     * Track whether we've finished using the error element
     */
    boolean mFinishedErrorVoiceElement = false;

    /**
     * Track whether we're currently in a voice element's doGetGraph() or are in the VoiceXML document
     * (from its returned VoiceXMLComponent)
     */
    boolean mInsideVoiceElement = false;

    /**
     * Track whether we're currently inside a VXML insert element
     */
    boolean mInsideVxmlInsertElement = false;

    /**
     * Track whether we're a subdialog application
     */
    boolean appCalledAsSubdialog = false;
    /**
     * A session state flag telling whether the session is in its ending state.
     */
    private AtomicBoolean sessionInEnding = new AtomicBoolean(false);

    /** Determines the encoding of the request */
    private String mRequestEncoding = null;

    /**
     * Session is still valid
     */
    private boolean invalidated = false;

    /**
     * Invalidation callflow should be returned to IVR
     */
    private boolean invalidatedToReturn = false;

    /** The return valued of the result to send to the calling application */
    private String callResult = "normal";

    /**
     * Lanrenor AppID
     */
    Integer mAppId;

    /**
     * Database ID for this call
     */
    private Integer mDatabaseCallID = null;

    /**
     * The VoicePortal VPreference Object
     */
    VPreference mPref;

    /**
     * The VoicePortal Custom Vxml Response
     */
    private transient VMain customVxmlResponse = null;

    /**
     * Set by the String overload of setCustomVxmlResponse; unlike the transient VMain response,
     * this survives serialization.
     */
    private String customVxmlResponseXMLAPI = null;

    /**
     * Determines if the call is currently inside of the application.
     */
    private boolean callInsideApplication = false;

    /**
     * Transient and rebuilt by readObject; every access locks on the set itself.
     */
    private transient HashSet<String> loggerWorkingFlag = new HashSet<String>();

    /**
     * Returns the live list, not a copy; purgeLogEvents clears this same list.
     */
    public ArrayList<CachedLogEvent> getLoggerEventCache() {
		return loggerEventCache;
	}

	/**
	 * Replaces the cache outright; the field is not transient, so cached events are serialized
	 * with this object.
	 */
	public void setLoggerEventCache(ArrayList<CachedLogEvent> loggerEventCache) {
		this.loggerEventCache = loggerEventCache;
	}
	/**
     * Cache temporary log events
     */
    private ArrayList<CachedLogEvent> loggerEventCache = new ArrayList<CachedLogEvent>();

    // Identify current thread to prevent multiple threads working on session
    private transient long mCurrentThreadID  = Long.MAX_VALUE;

    private static final String MULTIPLE_THREAD_OWNERS_ERROR =
        "Another thread is currently working on this session.  This means, the original " +
        "thread took too long to complete what it was doing.  To prevent abnormal behaviour, " +
        "the original thread will exit immediately.  The call should not be affected.";

    /**
     * These fields are not transient, so the subflow stack, frame and parameter maps travel with
     * this object when it is serialized, apart from the state kept as session attributes.
     */
    String mSubflowName = null;
    SubflowStack<SubflowFrame> subflowStack = new SubflowStack<SubflowFrame>();
    SubflowFrame currentFrame = null;
    /**
     * Kept in insertion order so parameters come back in the order they were supplied.
     */
    LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
    LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable> subflowReturn = new LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable>();

    /**
     * Returns the ControllerData object given an HttpSession
     *
     * @param aSession
     *            the session
     * @return The ControllerData object given an HttpSession
     */
    public static ControllerData get(HttpSession aSession)
    {
        // Fails with the invalidated-session message instead of a NullPointerException on
        // getAttribute.
        Assert.assertNotNull(NULL_SESSION_ERROR, aSession);

        // Null when no ControllerData has been stored under SESSION_KEY yet.
        return (ControllerData) aSession.getAttribute(ControllerData.SESSION_KEY);
    }

    public static String getQuestionnareKey(){
        return WXM_QUESTIONNARE_KEY;
    }

    /**
     * Returns the ControllerData object from the API Base
     *
     * @param apiBase
     *            the session
     * @return The ControllerData object
     */
    public static ControllerData get(ComponentAPI apiBase)
    {
        // Returns the instance held by the API object itself, not a copy.
        return apiBase.mData;
    }

    /**
     * Zero-argument constructor
     */
    public ControllerData()
    {
        // Empty constructor
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean isRemote) {
        this.isRemote = isRemote;
    }
	/**
     * Returns a new ControllerData object
     *
     * @param aSettings
     * @param aAni
     * @param aDnis
     * @param aIIDigits
     * @param aUui
     * @param aAppName
     * @param aSrcApp
     * @param callId
     * @param theOrder
     * @param aAppId
     * @param aSession httpSession from DF
     */
    public ControllerData(Settings aSettings, String aAni, String aDnis, String aIIDigits, String aUui, String aAppName,
        String aSrcApp, String callId, Integer theOrder, Integer aAppId, HttpSession aSession)
    {
        mSettings = aSettings;
        mAppId = aAppId;

        // aSession must not be null. Its id is also kept in a field that is serialized, so the
        // call stays identifiable when mSession is unavailable.
        httpSessionId = aSession.getId();

        try
        {
            // If the browser or audio path is rejected, mPref stays null; setCurrentElement checks
            // for that.
            mPref = new VPreference(mSettings.getVoiceBrowser(), mSettings.getDefaultAudioPath());
        }
        catch (VException e)
        {}

        // Save telephony data
        saveAni(aAni);
        // Must follow saveAni, because it reads the normalized mAni.
        saveAreaCode();
        saveDnis(aDnis);
        saveIIDigits(aIIDigits);
        saveUUI(aUui);
        mAppName = aAppName;
        mSrcApp = aSrcApp;
        mStartDate = new Date();

        // Must follow setting mStartDate, because a generated call id includes the start time.
        saveCallId(callId);

        // For example, call id "10.0.0.5.1234567890123.0" and application "Demo" give
        // "10.0.0.5.1234567890123.0.Demo".
        mSessionId = mCallId + "." + mAppName;

        // A call with no calling application starts at order 0; each nested call is one deeper
        // than its caller, e.g. caller order 2 gives 3.
        if (theOrder == null)
        {
            order = 0;
        }
        else
        {
            order = theOrder + 1;
        }

        // Session-scoped state is kept as HttpSession attributes rather than object fields.
        mSession = aSession;
        // Seeded with an empty string so addToVoiceXMLHistory can append without a null check.
        mSession.setAttribute(VXML_HISTORY_SESSION_KEY, "");
        mSession.setAttribute(ELEMENT_HISTORY_SESSION_KEY, new ArrayList<String>());
        mSession.setAttribute(EXIT_STATE_HISTORY_SESSION_KEY, new ArrayList<String>());
        mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, new HashMap<String, ElementDataStore>());
        // A ConcurrentHashMap, so subflow contexts are read and written without external locking;
        // it rejects null keys and values.
        mSession.setAttribute(SUBFLOW_CVA_SESSION_CONTEXT, new ConcurrentHashMap<String, SessionContext>());
        mSession.setAttribute(LOCAL_VARIABLE_MAP_SESSION_KEY, new HashMap<String, Object>());
        mSession.setAttribute(SESSION_DATA_MAP_SESSION_KEY, new HashMap<String, Object>());
        mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, new HashMap<String, Object>());
        // A Vector, so single operations on the element log are synchronized; compound updates
        // still lock on it explicitly.
        mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, new Vector<String>());
        mSession.setAttribute(ACTION_FLAGS_SESSION_KEY, new HashMap<String, CallRecord.Flag>());
        mSession.setAttribute(PARTICIPANT_ID_SESSION_KEY, new HashMap<String, String>());
        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSubflowName = "";

        // Adding Scratch data
        LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(mAppName);

        // With no server configuration for the application no logger scratch maps are created, and
        // the logger scratch methods then fail for every logger name.
        if (asc != null)
        {
            for (String name : asc.getLoggers().keySet())
            {
                // One map per logger known at call start; loggers added later have no map for this
                // call.
                setSessionLoggerScratchData(name, new HashMap<String, Object>());
            }
        }

        // Ensure this data object is inside the session
        mSession.setAttribute(ControllerData.SESSION_KEY, this);

        // Inside the session, obtain a user api to allow access to user management
        UserAPI ua = UserAPI.getInstance(mSession, aAppId);
        // Stored only when a UserAPI is available; userManagementExists tests for this attribute.
        if (ua != null)
        {
            // Place the reference to the API
            aSession.setAttribute(USER_API_SESSION_KEY, UserAPI.getInstance(mSession, aAppId));
        }

        // The constructing thread becomes the owner that isCurrentThreadOwner checks against.
        mCurrentThreadID = Thread.currentThread().getId();
    }

    /**
    * Initializes ControllerData with a remote connection
    *.
    * @param aSession
    * @throws LanrenorException
    */
    public void setRemoteHttpSession(HttpSession aSession) throws LanrenorException
    {
        // Unlike setHttpSession, this only swaps the session and its id; nothing is registered
        // with the timeout, license, configuration or admin services.
        mSession = aSession;

        // A null session is accepted and leaves the previous httpSessionId in place.
        if (mSession != null)
        {
            httpSessionId = mSession.getId();
        }
    }

    /**
     * Checks that the ANI is valid for Telephony data and uses a default value if needed
     *
     * @param aAni  caller ANI
     */
    private void saveAni(String aAni)
    {
        // Null, empty, exactly "N/A", or "NA" in any letter case all become "NA"; DNIS, II digits
        // and UUI follow the same rule.
        if (aAni == null || aAni.compareTo("") == 0 || aAni.compareTo(NA_TELEPHONY_STR) == 0 || aAni.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {

            mAni = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mAni = aAni;
        }
    }

    /**
     * If the ANI doesn't exist (or is invalid), then the area code and exchange are also 'NA'
     */
    private void saveAreaCode()
    {
        // Needs at least 10 characters. For example, ANI "6175551234" gives area code "617" and
        // exchange "555"; a shorter ANI gives "NA" for both.
        if (mAni.equals(DEFAULT_TELEPHONY_STR) || mAni.length() < 10)
        {
            mAreaCode = DEFAULT_TELEPHONY_STR;
            mExchange = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mAreaCode = mAni.substring(0, 3);
            mExchange = mAni.substring(3, 6);
        }
    }

    /**
     * Checks that the DNIS is valid for Telephony data and uses a default value if needed
     *
     * @param aDnis call DNIS
     */
    private void saveDnis(String aDnis)
    {
        // Same normalization as saveAni.
        if (aDnis == null || aDnis.compareTo("") == 0 || aDnis.compareTo(NA_TELEPHONY_STR) == 0 || aDnis.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {
            mDnis = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mDnis = aDnis;
        }
    }

    /**
     * Checks that the II Digits are valid for Telephony data and uses a default value if needed
     *
     * @param aIIDigits call II digits
     */
    private void saveIIDigits(String aIIDigits)
    {
        // Same normalization as saveAni.
        if (aIIDigits == null || aIIDigits.compareTo("") == 0 || aIIDigits.compareTo(NA_TELEPHONY_STR) == 0 || aIIDigits.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {

            mIIDigits = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mIIDigits = aIIDigits;
        }

    }

    /**
     * Checks that the UUI is valid for Telephony data and uses a default value if needed
     *
     * @param aUui call UUI
     */
    private void saveUUI(String aUui)
    {
        // Same normalization as saveAni.
        if (aUui == null || aUui.compareTo("") == 0 || aUui.compareTo(NA_TELEPHONY_STR) == 0 || aUui.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {

            mUui = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mUui = aUui;
        }
    }

    /**
     * Fill in the mCallId of the object
     *
     * @param callId
     *            the call's id
     */
    private void saveCallId(String callId)
    {
        // A caller-supplied id is used as is, even an empty one; only null triggers generation.
        if (callId == null)
        {
            // Build a call id from the system ip, start time and a counter
            String licenseIp = LicenseManager.getInstance().getSystemIp();

            // Falls back to the local host address, then to an empty string, so generation never
            // fails for lack of an address.
            if (licenseIp == null)
            {
                try
                {
                    licenseIp = InetAddress.getLocalHost().getHostAddress();
                }
                catch (UnknownHostException e)
                {
                    licenseIp = "";
                }
            }

            // Colons become dots so IPv6 addresses fit the dotted form, e.g. "fe80::1" becomes
            // "fe80..1".
            licenseIp = licenseIp.replace(':','.');
            mCallId = licenseIp + "." + mStartDate.getTime() + "." +
                incrementCallIdCount();
        }
        else
        {
            mCallId = callId;
        }
    }


    /**
     * Returns the mElementHistory from session
     *
     * @return the mElementHistory object
     */
    private ArrayList<String> getSessionElementHistory()
    {
       // Unchecked cast; the attribute must still hold the ArrayList the constructor stored. These
       // private getters return the live session objects, not copies.
       return (ArrayList<String>) mSession.getAttribute(ELEMENT_HISTORY_SESSION_KEY);
    }

    /**
     * Returns the mExitStateHistory from session
     *
     * @return the mExitStateHistory object
     */
    private ArrayList<String> getSessionExitStateHistory()
    {
        return (ArrayList<String>) mSession.getAttribute(EXIT_STATE_HISTORY_SESSION_KEY);
    }

    /**
     * Returns the mPublicMap from session
     *
     * @return the mPublicMap object
     */
    private HashMap<String, ElementDataStore> getSessionElementDataMap()
    {
        return (HashMap<String, ElementDataStore>) mSession.getAttribute(ELEMENT_DATA_MAP_SESSION_KEY);

    }

    /**
     * Returns the mLocalVarMap from session
     *
     * @return the mLocalVarMap object
     */
    private HashMap<String, Object> getLocalVariableMap()
    {
        return (HashMap<String, Object>) mSession.getAttribute(LOCAL_VARIABLE_MAP_SESSION_KEY);
    }

    public SessionContext getSubFlowCVASessionContext(String subflowName)
    {
        ConcurrentHashMap<String, SessionContext> hashMap = (ConcurrentHashMap<String, SessionContext>) mSession.getAttribute(SUBFLOW_CVA_SESSION_CONTEXT);
        // Returns null when no context is stored for the subflow; a null name throws, because
        // ConcurrentHashMap rejects null keys.
        if (hashMap.containsKey(subflowName))
        {
            return hashMap.get(subflowName);
        }
        return null;
    }

    public void setSubFlowCVASessionContext(String subflowName, SessionContext sessionContext) {
        ConcurrentHashMap<String, SessionContext> hashMap = (ConcurrentHashMap<String, SessionContext>) mSession.getAttribute(SUBFLOW_CVA_SESSION_CONTEXT);
        // Keeps the first context stored for a subflow; later ones are ignored until
        // removeSubFlowCVASessionContext runs.
        hashMap.putIfAbsent(subflowName, sessionContext);
    }

    public void removeSubFlowCVASessionContext(String subflowName)
    {
        // Blank or null names are ignored.
        if (StringUtils.isNotBlank(subflowName))
        {
            ConcurrentHashMap<String, SessionContext> hashMap = (ConcurrentHashMap<String, SessionContext>) mSession.getAttribute(SUBFLOW_CVA_SESSION_CONTEXT);
            if (hashMap.containsKey(subflowName))
            {
                hashMap.remove(subflowName);
            }
        }
    }

    /**
     * Returns the mLoadedVoiceElementConfigs from session
     *
     * @return the mLoadedVoiceElementConfigs object
     */
    private HashSet<String> getSessionLoadedVoiceConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_VOICE_CONFIG_SESSION_KEY);
    }

    /**
     * Returns the mLoadedActionElementConfigs from session
     *
     * @return the mLoadedActionElementConfigs object
     */
    private HashSet<String> getSessionLoadedActionConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_ACTION_CONFIG_SESSION_KEY);
    }

    /**
     * Returns the mLoadedDecisionElementConfigs from session
     *
     * @return the mLoadedDecisionElementConfigs object
     */
    private HashSet<String> getSessionLoadedDecisionConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_DECISION_CONFIG_SESSION_KEY);
    }

    /**
     * Returns the mLoadedWebservicesElementConfigs from session
     *
     * @return the mLoadedWebservicesElementConfigs object
     */
    private HashSet<String> getSessionLoadedWebservicesConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY);
    }

    /**
     * Returns the mLoadedThrowElementConfigs from session
     *
     * @return the mLoadedThrowElementConfigs object
     */
    private HashSet<String> getSessionLoadedThrowConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_THROW_CONFIG_SESSION_KEY);
    }

    private HashSet<String> getSessionLoadedSubflowReturnElementConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY);
    }

    private HashSet<String> getSessionLoadedSubflowStartElementConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY);
    }

    private HashSet<String> getSessionLoadedSubflowCallElementConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY);
    }

    /**
     * Returns the mScratchMap from session
     *
     * @return the mScratchMap object
     */
    private HashMap<String, Object> getSessionScratchData()
    {
        return (HashMap<String, Object>) mSession.getAttribute(SCRATCH_DATA_SESSION_KEY);

    }

    /**
     * Returns the mElementLog from sesssion
     *
     * @return the mElementLog object
     */
    private Vector<String> getSessionLogElementData()
    {
        return (Vector<String>) mSession.getAttribute(LOG_ELEMENT_DATA_SESSION_KEY);
    }

    /**
     * Returns the mActionFlags from session
     *
     * @return the mActionFlags object
     */
    private HashMap<String, CallRecord.Flag> getSessionActionFlags()
    {
        return (HashMap<String, CallRecord.Flag>) mSession.getAttribute(ACTION_FLAGS_SESSION_KEY);
    }

    private HashMap<String, Object> getSessionLoggerScratchData(String loggerInstanceName)
    {
        // The key is the prefix, the application name and the logger name run together, e.g.
        // "mLoggerScratchMapDemoL1" for application "Demo" and logger "L1".
        return (HashMap<String, Object>) mSession.getAttribute(LOGGER_SCRATCH_DATA_SESSION_KEY + mAppName + loggerInstanceName);
    }

    private void setSessionLoggerScratchData(String loggerInstanceName, HashMap<String, Object> loggerScratchData) {

        mSession.setAttribute(LOGGER_SCRATCH_DATA_SESSION_KEY + mAppName + loggerInstanceName, loggerScratchData);

    }

    /**
     * @return Returns a unique number for this call.
     */
    private static synchronized long incrementCallIdCount()
    {
        // Synchronized, so concurrent calls never get the same value. Static fields are not
        // serialized, so the count restarts at 0 in each JVM; the start time in the call id keeps
        // ids apart.
        return creationCount++;
    }

    /**
     * Checks to see if this call will be using a dialog & fax license instead of a voice license.
     *
     * @return true if a dfLicense is allocated for the call, false otherwise
     */
    public boolean isDfCall()
    {
        return isDfCall.get();
    }

    /**
     * Used to mark that this call will be using a df license instead of a voice license.
     */
    private void markAsDfCall()
    {
        isDfCall.set(true);
    }

    /**
     * This API counts an incoming call against the number of DF licenses in use. Calling this function
     * will automatically keep track of the fact that a df connection has been allocated by this call.
     *
     * @return the result of the license manager's df connection attempt, false if already counted
     */
    public boolean countDfLicense()
    {
        boolean exceededActiveCallsAllowed = false;

        // Only the first call asks the license manager; later calls return false without counting
        // again.
        if (!isDfCall())
        {
            markAsDfCall();
            // The flag is set before the attempt, so a later call does not repeat the attempt even
            // when this one reports the limit exceeded.
            exceededActiveCallsAllowed = LicenseManager.getInstance().attemptNewDfConnection(
                getHttpSession());

        }

        // True means the active call limit was exceeded.
        return exceededActiveCallsAllowed;
    }

    /**
     * Returns the ANI
     *
     * @return the ANI
     */
    public String getAni()
    {
        return mAni;
    }

    /**
     * Returns the DNIS
     *
     * @return the DNIS
     */
    public String getDnis()
    {
        return mDnis;
    }

    /**
     * Returns the II Digits
     *
     * @return the II Digits
     */
    public String getIIDigits()
    {
        return mIIDigits;
    }

    /**
     * Returns the UUI
     *
     * @return the UUI
     */
    public String getUui()
    {
        return mUui;
    }

    /**
     * Returns the Start Date
     *
     * @return the Start Date
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="EI_EXPOSE_REP")
    public Date getStartDate()
    {
        // Returns the stored Date itself, not a copy.
        return mStartDate;
    }

    /**
     * Returns the Session ID
     *
     * @return the Session ID
     */
    public String getSessionId()
    {
        return mSessionId;
    }

   /**
     * Get unique call GUID
     *
     * @return call GUID
     */
    public String getCallGuid()
    {
        return mCallGuid;
    }

    /**
     * Set unique call GUID
     *
     * @param callGuid
     */
    public void setCallGuid(String callGuid)
    {
        mCallGuid = callGuid;
    }


    /**
     * Returns the Call Sequence Number
     *
     * @return the Call Sequence Number
     */
    public String getCallSeqNum()
    {
        return mCallSeqNum;
    }

    /**
     * Set the Call Sequence Number
     *
     * @param callSeqNum
     */
    public void setCallSeqNum(String callSeqNum)
    {
        mCallSeqNum = callSeqNum;
    }

    /**
     * Returns the Request ID
     *
     * @return the Request ID
     */
    public String getRequestId()
    {
        return mRequestId;
    }

    /**
     * Set the Request ID
     *
     * @param requestId
     */
    public void setRequestId(String requestId)
    {
        mRequestId = requestId;
    }
    /**
     * Returns the HttpSession for the call
     *
     * @return the HttpSession object for the call
     */
    public HttpSession getHttpSession()
    {
        // Null after deserialization until a session is set again.
        return mSession;
    }

    /**
     * Sets the HttpSession for the call.  This is used for failover purposes.
     *
     * @param aSession - The session from the failover server
     */
    public void setHttpSession(HttpSession aSession) throws LanrenorException
    {
        // Used after failover: the restored session is registered with the timeout, license,
        // configuration and admin services.
        mSession = aSession;
        if (mSession != null)
        {
            httpSessionId = mSession.getId();
            // Requires the "lanrenorTimeout" attribute to hold a decimal minute count, as written
            // by setSessionTimeout; a missing or non-numeric value makes parseInt throw.
            TimeoutManager.getInstance().addStamp(mSession.getId(),
                Integer.parseInt((String) mSession.getAttribute("lanrenorTimeout")));
            // Registers the instance stored in the session; update() then matches notifications by
            // httpSessionId.
            TimeoutManager.getInstance().addObserver(ControllerData.get(mSession));

            // Save new httpsession to license manager
            LicenseManager.getInstance().restoreConnection(mSession);

            // Assumes a server configuration exists for the session's application.
            LanrenorServerConfiguration.get(mSession).setInSession(mSession);
            LanrenorServerConfiguration.get(mSession).addActiveSession(mSession);

            // Save new HttpSession for admin
            Admin.restoreConnection(this);
        }
    }

    /**
     * Returns the ID for the HttpSession
     *
     * @return the ID for the HttpSession object for the call
     */
    public String getHttpSessionId()
    {
        // httpSessionId is serialized while mSession is not, so this id is still available after
        // deserialization.
        return httpSessionId;
    }

    /**
     * Returns the application name
     *
     * @return the application name
     */
    public String getApplicationName()
    {
        return mAppName;
    }

    /**
     * Returns the source application name
     *
     * @return the source application name
     */
    public String getSrcAppName()
    {
        return mSrcApp;
    }

    /**
     * Returns the element type for ElementFrame use
     *
     * @return the element type code, -1 if the element is of no known type
     */
    public static int getElementType(ElementBase element)
    {
        // The codes are shared with previouslyLoadedElementConfig and removeElementConfig; -1 for
        // anything else. Checks run in this order, so an element that is an instance of several
        // listed classes gets the first matching code.
        int type = -1;
        if (element instanceof ActionElementBase)
        {
            type = 4;
        }
        else if (element instanceof DecisionElementBase)
        {
            type = 3;
        }
        else if (element instanceof VoiceElementBase)
        {
            type = 1;
        }
        else if (element instanceof WebservicesElementBase)
        {
            type = 7;
        }
        else if (element instanceof SubflowReturnElement)
        {
            type = 8;
        }
        else if (element instanceof SubflowStartElement)
        {
            type = 9;
        }
        else if (element instanceof SubflowCallElement)
        {
            type = 10;
        }
        else if (element instanceof ThrowElement)
        {
            type = 11;
        }

        return type;
    }
    /**
     * Returns the currently executing element
     *
     * @return the currently executing element
     */
    public String getCurrentElement()
    {
       return (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
    }

    /**
     * Gets a list of the elements in the order they were processed.
     *
     * @return a list of the elements in the order they were processed.
     */
    public ReadOnlyList getElementHistory()
    {
        // Wraps the session's list rather than copying it here.
        return new ReadOnlyList(getSessionElementHistory());
    }

    /**
     * The list of the exit states in the order they were taken.
     *
     * @return a list of the exit states in the order they were taken
     */
    public ReadOnlyList getExitStateHistory()
    {
        return new ReadOnlyList(getSessionExitStateHistory());
    }

    /**
     * Checks whether the given action has an element flag for this call.
     *
     * @param  actionName name of the action to look for
     * @return true if the action has a flag for this call
     */
    public boolean hasActionFlag(String actionName)
    {
        HashMap<String, CallRecord.Flag> tActionFlags = getSessionActionFlags();

        // True even when the stored flag is null, because setActionFlag stores the key either way.
        return tActionFlags.containsKey(actionName);
    }

    /**
     * Returns a map of the element data of the given element that is marked to be logged.
     *
     * @param elementName - element name
     * @return Map of element data which should be logged
     */
    public Map<String, String> getAllLogableElementData(String elementName)
    {
        Map<String, String> map = new HashMap<String,String>();

        Map<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        // Locks the same map that the element data setters lock, so iteration does not overlap
        // their writes.
        synchronized (elementDataMap)
        {
            // Uses the current subflow, so only the element's data in this subflow is returned.
            String subflowName = getSubflowName();
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = entry.getKey();
                // A prefix ending in DATA_SEPARATOR, e.g. "S_===_E_===_", so element "E" never
                // matches element "E2".
                String matchingKey = formatElementDataMapKey(elementName, StringUtils.EMPTY, subflowName);
                if (key.startsWith(matchingKey))
                {
                    ElementDataStore elemData = entry.getValue();
                    String variableName = key.substring(matchingKey.length());
                    String variableValue = elemData.value;

                    boolean isLogableVar = false;
                    try
                    {
                        // isLogable locks elementDataMap again; this works because Java monitors
                        // are reentrant.
                        isLogableVar = isLogable(elementName, variableName);
                    }
                    catch (LanrenorException e)
                    {
                        //Ignore
                    }
                    if (isLogableVar)
                    {
                        map.put(variableName, variableValue);
                    }
                }
            }
        }

        return map;
    }


    /**
     * Returns a HashMap of all the element data
     *
     * @param elementName - element name
     * @return HashMap of element data
     */
    public HashMap<String, String> getAllElementData(String elementName)
    {
        boolean secureLogging = false;
        return getAllElementData(elementName, secureLogging);
    }

    public Map<String, ElementDataStore> getAllElementDataAndTypes(String elementName)
    {
        // Defaults to the current subflow.
        return getAllElementDataAndTypes(elementName, getSubflowName());
    }
    public Map<String, ElementDataStore> getAllElementDataAndTypes(String elementName, String subflowName)
    {
        Map<String, ElementDataStore> map = new HashMap<String, ElementDataStore>(16);

        Map<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        synchronized (elementDataMap)
        {
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = entry.getKey();
                String matchingKey = formatElementDataMapKey(elementName, StringUtils.EMPTY, subflowName);
                // Skips secure-logging entries. Names are trimmed, and the "element_data_created"
                // entry is left out.
                if (key.startsWith(matchingKey) && !key.endsWith("_secureLogging"))
                {
                    ElementDataStore elemData = entry.getValue();
                    String name = key.substring(matchingKey.length()).trim();

                    //System added data
                    if (!"element_data_created".equals(name))
                    {
                        map.put(name, elemData);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Returns a HashMap of all the element data
     *
     * @param elementName - element name
     * @param secureLogging - secure logging
     * @return HashMap of element data
     */
    public HashMap<String, String> getAllElementData(String elementName, boolean secureLogging)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        String subflowName = getSubflowName();
        // synchronize on element data map before iterating through the data
        synchronized (elementDataMap)
        {
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = entry.getKey();
                String matchingKey = formatElementDataMapKey(elementName, StringUtils.EMPTY, subflowName);
                // With secureLogging true, only keys ending in "_secureLogging" are returned, and
                // names keep that suffix; with false, exactly those keys are left out.
                if (secureLogging) // Retrieve only elementdata that ends with "_secureLogging"
                {
                    if (key.startsWith(matchingKey) && key.endsWith("_secureLogging"))
                    {
                        ElementDataStore elemData = (ElementDataStore) entry.getValue();
                        map.put(key.substring(matchingKey.length()), elemData.value);
                    }
                }
                else
                {
                    if (key.startsWith(matchingKey) && !key.endsWith("_secureLogging"))
                    {
                        ElementDataStore elemData = (ElementDataStore) entry.getValue();
                        map.put(key.substring(matchingKey.length()), elemData.value);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Returns the element data of the Element specified
     *
     * @param elementName
     * @param variableName
     * @return element data
     */
    public String getElementData(String elementName, String variableName)
    {
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        String pub = null;
        String subflowName = getSubflowName();

        // synchronize on element data map before retrieving the data
        synchronized (elementDataMap)
        {
            String key = formatElementDataMapKey(elementName, variableName, subflowName);
            ElementDataStore pds = (ElementDataStore) elementDataMap.get(key);

            // Null when the variable is absent; a stored value is never null, because a null value
            // deletes the entry.
            if (pds != null)
            {
                pub = pds.value;
            }
        }

        return (pub);
    }

    private String formatElementDataMapKey(String elementName, String variableName, String subflowName)
    {
        String key = StringUtils.EMPTY;
        // Null and empty subflow names both mean the main flow and give the shorter form, e.g.
        // "E_===_v" instead of "S_===_E_===_v".
        if (subflowName != null && !subflowName.isEmpty())
        {
            key = subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR;
        }
        else
        {
            key = elementName + DATA_SEPARATOR;
        }
        // An empty or null variable name yields the element prefix with its trailing separator,
        // which the callers use for prefix matching.
        if (variableName != null && !variableName.isEmpty())
        {
            key += variableName;
        }
        return key;
    }

    /**
     * Returns the local variable data of the variable specified
     *
     * @param localVarName
     * @return local variable data, an empty string if the key is not present
     */
    public Object getLocalVariableData(String localVarName)
    {
      HashMap<String, Object> localVarDataMap = getLocalVariableMap();
      String subflowName = getSubflowName();
       synchronized (localVarDataMap)
       {
           // Local variables use their own key form: the subflow name is always prepended, so in
           // the main flow the key is "_===_v".
           Object pub = localVarDataMap.get(subflowName + DATA_SEPARATOR + localVarName);

           if (pub != null)
           {
               return pub;
           }
       }
       // Returns an empty string, not null, when absent, so an absent variable and an empty string
       // value read the same.
       return StringUtils.EMPTY;
    }

    /**
     * Returns the data type of the Element specified
     *
     * @param elementName
     * @param variableName
     * @return element data type
     * @throws LanrenorException
     */
    public int getElementDataType(String elementName, String variableName) throws LanrenorException
    {
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        String key = null;
        String subflowName = getSubflowName();
            key = formatElementDataMapKey(elementName, variableName, subflowName);

        synchronized (elementDataMap)
        {
            ElementDataStore pds = (ElementDataStore) elementDataMap.get(key);

            if (pds != null)
            {
                return pds.type;
            }
            else
            {
                // -1 means the variable does not exist for the element in the current subflow.
                return -1;
            }
        }
    }

    /**
     * Returns a HashMap of all the session data
     *
     * @return HashMap of session data
     */
    public HashMap<String, Object> getAllSessionData()
    {
        // Returns the live map; callers that iterate it should lock it, as the methods here do.
        return getSessionDataMap();
    }

    /**
     * Returns the data from the Session Map for a given key
     *
     * @param key - the key used to retrieve the session data value
     * @return session data
     */
    public Object getSessionData(String key)
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            return sessionDataMap.get(key);
        }
    }

    /**
     * Sets the data to the Session Map with the given key
     *
     * @param key - key for session data
     * @param data -
     *            value for session data
     */
    public void setSessionData(String key, Object data)
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            // A null value removes the key, so null is never stored.
            if (data == null)
            {
                sessionDataMap.remove(key);
            }
            else
            {
                sessionDataMap.put(key, data);
            }
            // Re-set after every change so the container registers that the stored map was
            // mutated.
            mSession.setAttribute(SESSION_DATA_MAP_SESSION_KEY, sessionDataMap);
        }
    }

    /**
     * removes all data from the Session Map
     */
    public void removeAllSessionData()
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            sessionDataMap.clear();
            mSession.setAttribute(SESSION_DATA_MAP_SESSION_KEY, sessionDataMap);
        }
    }

    /**
     * Logs custom event data to loggers.
     *
     * @param dataName - the name of the data to log.
     * @param dataValue - the data to log.
     */
    public void addToLog(String dataName, String dataValue)
    {
        // Remote sessions only cache the event; purgeLogEvents sends it later.
        if (isRemote())
        {
            cacheLogEvent(Calendar.getInstance(), dataName, dataValue);
        }
        else
        {
            addToLog(dataName, dataValue, false);
        }
    }

    /**
     * Logs custom event data to loggers.
     *
     * @param dataName
     *            - the name of the data to log.
     * @param dataValue
     *            - the data to log.
     * @param cache
     *            - whether or not to cache the log event in the ControllerData or to write to loggers
     *            immediately.
     */
    public void addToLog(String dataName, String dataValue, boolean cache)
    {
        // The cache flag is ignored for remote sessions, which always cache.
        if (isRemote())
        {
            cacheLogEvent(Calendar.getInstance(), dataName, dataValue);
        }
        else
        {
            EventFactory.handleCustomEvent(this, dataName, dataValue, cache);
        }
    }

    /**
     * Simple class for holding just the information needed to generate a proper log event later. Used
     * for caching log Events in the ControllerData.
     */
    public static class CachedLogEvent implements Serializable
    {
        /**
         * Serializable because the cache travels with ControllerData, whose loggerEventCache field
         * is not transient.
         */
        private static final long serialVersionUID = 1L;
        Calendar date;
        String name;
        String value;

        CachedLogEvent(Calendar d, String n, String v)
        {
            date = d;
            name = n;
            value = v;
        }
    }

    /**
     * Adds a logger event to a well-known location where it can be retreived any time before the
     * session is terminated.
     *
     * @param date
     *            - the time of the event
     * @param name
     *            - the name of the data to log
     * @param value
     *            - the data to log.
     */
    public void cacheLogEvent(Calendar date, String name, String value)
    {
        // No size limit; events stay until purgeLogEvents runs.
        loggerEventCache.add(new CachedLogEvent(date, name, value));
    }

    /**
     * This method takes all of the cached Events and logs them using event factory, then removes them
     * from the controller data.
     *
     * @return <code>int</code> of number of purged logging events.
     */
    public int purgeLogEvents()
    {
        int size = 0;

        // Purge all of the logger events, if any exist.
        size = loggerEventCache.size();
        if (size == 0)
        {
            return size;
        }

        // Sends in the order cached, with each event's recorded time rather than the time of
        // sending.
        for (int i = 0; i < loggerEventCache.size(); i++)
        {
            CachedLogEvent ev = loggerEventCache.get(i);
            EventFactory.sendEventToLoggers(this, ev.date, ev.name, ev.value);
        }

        // Clear the array list here.
        loggerEventCache.clear();

        // The count taken before sending.
        return size;
    }

    /**
     * Logs error to the log file and to loggers.
     *
     * @param error
     *            - the error
     */
    public void logError(String error)
    {
        EventFactory.handleWarning(this, getCurrentElement(), error);
    }

    /**
     * Logs warnings to the log file and to loggers.
     *
     * @param warning
     *            - the warning
     */
    public void logWarning(String warning)
    {
        EventFactory.handleWarning(this, getCurrentElement(), warning);
    }

    /**
     * Returns true if user management exists for this call, false otherwise
     *
     * @return true if user management exists for this call, false otherwise
     */
    public boolean userManagementExists()
    {
        boolean exists = false;

        // The attribute is set by the constructor only when UserAPI.getInstance returned a value.
        if (mSession.getAttribute(USER_API_SESSION_KEY) != null)
        {
            exists = true;
        }

        return exists;
    }

    public String getLanrenorHome()
    {
        // Always ends with a separator, so callers append names directly.
        return DirectoryStructure.getInstance().getLanrenorHome() + File.separator;
    }

    /**
     * Returns the full path to the application directory. Note: This variable ends with a path
     * delimiter.
     *
     * @return the application directory
     */
    public String getApplicationDirectory()
    {
        // For example, home "/opt/home" and application "Demo" give "/opt/home/applications/Demo/"
        // when the separator is "/".
        return getLanrenorHome() + "applications" + File.separator + getApplicationName() + File.separator;
    }

    /**
     * Returns the UserAPI used for user management
     *
     * @return the UserAPI used for user management
     */
    public UserAPI getUserAPI()
    {
        return (UserAPI) mSession.getAttribute(USER_API_SESSION_KEY);
    }

    /**
     * Returns the whether this application is a subdialog or not
     * @return true if this application is a subdialog, false if not
     */
    public boolean isSubdialog()
    {
        return mSettings.isSubdialog();
    }

    /**
     * Returns the maintainer
     *
     * @return the maintainer
     */
    public String getMaintainer()
    {
        return mSettings.getMaintainer();
    }

    /**
     * Sets the maintainer for this application
     *
     * @param maintainer
     *            the maintainers name
     */
    public void setMaintainer(String maintainer)
    {
        // Must run before any change to mSettings, or the edit would land in the application's
        // shared Settings and reach other calls.
        ensureSessionSpecificSettings();

        mSettings.setMaintainer(maintainer);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns the document language
     *
     * @return the document language
     */
    public String getDocumentLanguage()
    {
        return mSettings.getDocLanguage();
    }

    /**
     * Returns the document voice name
     *
     * @return the document voice name
     */
    public String getDocumentVoiceName()
    {
        return mSettings.getDocVoiceName();
    }

    /**
     * Returns the document boolean value of whether to use the default language for the voice portal
     * prompts if a null language was found when playing prompts
     *
     * @return the document boolean value of whether to use the default language for the voice portal
     *         prompts if a null language was found when playing prompts
     */
    public boolean useDefaultLanguageForNull()
    {
        return mSettings.useDefaultLanguageForNull();
    }

    /**
     * Sets the document language
     *
     * @param language
     *            the language code
     */
    public void setDocumentLanguage(String language)
    {
        ensureSessionSpecificSettings();

        mSettings.setDocLanguage(language);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Sets the document voice name
     *
     * @param voiceName
     *            the voice name
     */
    public void setDocumentVoiceName(String voiceName)
    {
        ensureSessionSpecificSettings();

        mSettings.setDocVoiceName(voiceName);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns the document encoding
     *
     * @return the document encoding
     */
    public String getDocumentEncoding()
    {
        return mSettings.getDocEncoding();
    }

    /**
     * Sets the document encoding
     *
     * @param encoding
     *            the encoding
     */
    public void setDocumentEncoding(String encoding)
    {
        ensureSessionSpecificSettings();

        mSettings.setDocEncoding(encoding);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns the error message text
     *
     * @return the error message text
     */
    public String getErrorAudioMessage()
    {
        return mSettings.getErrorAudioMessage();
    }

    /**
     * Returns the error file
     *
     * @return the error file
     */
    public String getErrorAudioFile()
    {
        return mSettings.getErrorAudioFile();
    }

    /**
     * Returns the SSML message text
     *
     * @return the SSML message text
     */
    public String getSuspendedAudioMessage()
    {
        return mSettings.getSuspendedAudioMessage();
    }

    /**
     * Returns the SSML file
     *
     * @return the SSML file
     */
    public String getSuspendedAudioFile()
    {
        return mSettings.getSuspendedAudioFile();
    }

    /**
     * Returns the initial on hold audio file
     *
     * @return the initial on hold audio file
     */
    public String getInitialOnHoldAudioFile()
    {
        return mSettings.getInitialOnHoldAudioFile();
    }

    /**
     * Returns the main on hold audio file
     *
     * @return the main on hold audio file
     */
    public String getMainOnHoldAudioFile()
    {
        return mSettings.getMainOnHoldAudioFile();
    }

    /**
     * Returns the default audio path
     *
     * @return the default audio path
     */
    public String getDefaultAudioPath()
    {
        return mSettings.getDefaultAudioPath();
    }

    /**
     * Sets the default audio path
     *
     * @param path
     *            the path to be used as the new default audio path
     */
    public void setDefaultAudioPath(String path)
    {
        ensureSessionSpecificSettings();

        mSettings.setDefaultAudioPath(path);

        try
        {
            // Rebuilt so mPref uses the new path; on VException the earlier preference stays while
            // the settings already hold the new path.
            mPref = new VPreference(mSettings.getVoiceBrowser(), path);
        }
        catch (VException e)
        {}

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns the session timeout
     *
     * @return the session timeout, in minutes
     */
    public int getSessionTimeout()
    {
        return mSettings.getSessionTimeout();
    }

    /**
     * Sets the session timeout
     *
     * @param timeout
     *            the value (in minutes) to set as the session timeout
     */
    public void setSessionTimeout(int timeout)
    {
        // The timeout is in minutes.
        ensureSessionSpecificSettings();
        mSettings.setSessionTimeout(timeout);
        // Keeps the timeout manager in step with the new value.
        TimeoutManager.getInstance().resetStamp(httpSessionId, timeout);
        // Stored as a decimal string because setHttpSession reads it back with Integer.parseInt.
        mSession.setAttribute("lanrenorTimeout", Integer.toString(timeout));
        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns a string indicating which caching rules should apply to the voiceXML document
     *
     * @return a string indicating which caching rules should apply to the voiceXML document
     */
    public String getCaching()
    {
        return mSettings.getCaching();
    }

    /**
     * Returns the voice browser configured in application.xml
     *
     * @return the voice browser configured in application.xml
     */
    public String getVoiceBrowser()
    {
        return mSettings.getVoiceBrowser();
    }

    /**
     * Returns the User Management database
     *
     * @return the User Management database
     */
    public String getUserManagementDB()
    {
        return mSettings.getUserManagementDB();
    }

    /**
     * Returns the User Management JNDI
     *
     * @return the User Management JNDI
     */
    public String getUserManagementJNDI()
    {
        return mSettings.getUserManagementJNDI();
    }

    /**
     * Returns the class name to execute when a call starts
     *
     * @return the class name to execute when a call starts
     */
    public String getOnStartCallClass()
    {
        return mSettings.getOnStartCallClass();
    }

    /**
     * Returns the URI to execute when a call starts
     *
     * @return the URI to execute when a call starts
     */
    public String getOnStartCallURI()
    {
        return mSettings.getOnStartCallURI();
    }

    /**
     * Returns whether this application should run onStartCall in foreground or background
     *
     * @return true if this application should run onStartCall in background, false if not
     */
    public boolean getOnStartCallBackground()
    {
        return mSettings.getOnStartCallBackground();
    }

    /**
     * Returns the class name to execute when a call ends
     *
     * @return the class name to execute when a call ends
     */
    public String getOnEndCallClass()
    {
        return mSettings.getOnEndCallClass();
    }

    /**
     * Returns the uri to execute at the end of a call
     *
     * @return the uri to execute at the end of a call
     */
    public String getOnEndCallURI()
    {
        return mSettings.getOnEndCallURI();
    }

    /**
     * Returns a map containing all name/value pairs of variables to be included in the application
     * root document
     *
     * @return a map containing all name/value pairs of variables to be included in the application root
     *         document
     */
    public HashMap<String, String> getRootDocumentVariables()
    {
        // Returns the map held by the current Settings; until this call changes a setting, that is
        // the application's shared instance.
        return mSettings.getVxmlVariables();
    }

    /**
     * Returns a map containing all name/value pairs of properties to be included in the application root
     * document
     *
     * @return a map containing all name/value pairs of properties to be included in the application root
     *         document
     */
    public HashMap<String, String> getRootDocumentProperties()
    {
        return mSettings.getVxmlProperties();
    }

    /**
     * Returns an array list containing all javascripts to be included in the application root document
     *
     * @return an array list containing all javascripts to be included in the application root document
     */
    public ArrayList<String> getRootDocumentJavascripts()
    {
        return mSettings.getJavascripts();
    }

    /**
     * This method returns the onStartAppClasses array for the application.
     *
     * @return String[] - array containing the OnStartAppClasses
     */
    public String[] getOnStartAppClasses()
    {
        return mSettings.getOnStartAppClasses();
    }

    /**
     * This method returns the onEndAppClasses array for the application.
     *
     * @return String[] - array containing the OnEndAppClasses
     */
    public String[] getOnEndAppClasses()
    {
        return mSettings.getOnEndAppClasses();
    }

    /**
     * Sets the voice browser so the VoicePortal integration will use the voice browser
     *
     * @param browser
     */
    public void setVoiceBrowser(String browser) throws LanrenorException
    {
        ensureSessionSpecificSettings();

        mSettings.setVoiceBrowser(browser);

        try
        {
            // Rebuilt with the new browser; if the preference rejects it, mPref keeps its old
            // value while the settings already hold the new name.
            mPref = new VPreference(mSettings.getVoiceBrowser(), mSettings.getDefaultAudioPath());
        }
        catch (VException e)
        {}

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Adds a name/value pair variable to be included in the application root document
     *
     * @param name -
     *            string identifying the variable name
     * @param value -
     *            the associated value for the given variable
     */
    public void addRootDocumentVariable(String name, String value)
    {
        ensureSessionSpecificSettings();

        mSettings.addVxmlVariable(name, value);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Adds a name/value pair property to be included in the application root document
     *
     * @param name -
     *            string identifying the property name
     * @param value -
     *            the associated value for the given property
     */
    public void addRootDocumentProperty(String name, String value)
    {
        ensureSessionSpecificSettings();

        mSettings.addVxmlProperty(name, value);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Adds an additional javascript to be included in the application root document
     *
     * @param javascript -
     *            string identifying the javascript file name
     */
    public void addRootDocumentJavascript(String javascript)
    {
        ensureSessionSpecificSettings();

        mSettings.addJavascript(javascript);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes a variable in the application root document by name
     *
     * @param name -
     *            string identifying the variable name to remove
     */
    public void deleteRootDocumentVariable(String name)
    {
        ensureSessionSpecificSettings();

        mSettings.deleteVxmlVariable(name);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes all variables from the application root document
     *
     */
    public void deleteAllRootDocumentVariables()
    {
        ensureSessionSpecificSettings();

        mSettings.deleteAllVxmlVariables();

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes a property in the application root document by name
     *
     * @param name -
     *            string identifying the property name to remove
     */
    public void deleteRootDocumentProperty(String name)
    {
        ensureSessionSpecificSettings();

        mSettings.deleteVxmlProperty(name);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes all properties from the application root document
     *
     */
    public void deleteAllRootDocumentProperties()
    {
        ensureSessionSpecificSettings();

        mSettings.deleteAllVxmlProperties();

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes a javascript in the application root document by index
     *
     * @param index -
     *            index of the javascript to remove
     */
    public void deleteRootDocumentJavascript(int index)
    {
        ensureSessionSpecificSettings();

        mSettings.deleteJavascript(index);

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Deletes all javascript from the application root document
     *
     */
    public void deleteAllRootDocumentJavascripts()
    {
        ensureSessionSpecificSettings();

        mSettings.deleteAllJavascripts();

        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Returns the VoicePortal and VXML preference
     *
     * @return the VoicePortal and VXML preference
     */

    public VPreference getPreference()
    {
        return mPref;
    }

    /**
     * Sets the customVxmlResponse to a custom response set for the VXML application.
     * @param customVxmlResponse the custom response to use for the VXML voice application.
     */
    public void setCustomVxmlResponse(VMain customVxmlResponse)
    {
        // The field is transient, so this response is lost when the object is serialized.
        this.customVxmlResponse = customVxmlResponse;
        // Force re-saving the controller data
        mSession.setAttribute(ControllerData.SESSION_KEY, this);
    }

    /**
     * Gets a simple String which describes how the call ended.
     *
     * @return the description of how the call ended
     */
    public String getHowCallEnded()
    {
        return howEnd;
    }

    /**
     * Returns the call result.
     * @return the call result
     */
    public String getCallResult()
    {
        return callResult;
    }

    /**
     * Sets the data for the Element
     *
     * @param elementName
     *            - This contains the name of the element for which data is to be set.
     * @param variableName
     *            - This contains the name of the variable for which data is to be set.
     * @param variableValue
     *            - This contains the value of the variable to be set, NOTE if null is passed, then the
     *            value is to be deleted.
     * @throws LanrenorException
     */
    public void setElementData(String elementName, String variableName, String variableValue)
        throws LanrenorException
    {
        // Type code 0 and not logged; the five-argument overload adds the current subflow.
        setElementData(elementName, variableName, variableValue, 0, false);
    }

    /**
     * Sets the data for the Element
     *
     * @param elementName
     *            - This contains the name of the element for which data is to be set.
     * @param subflow
     *            - This contains the name of the sub-flow for which data is to be set.
     * @param variableName
     *            - This contains the name of the variable for which data is to be set.
     * @param variableValue
     *            - This contains the value of the variable to be set, NOTE if null is passed, then the
     *            value is to be deleted.
     * @param type
     *            - The type of variable
     * @param log
     *            - Whether the variable is logable or not.
     * @throws LanrenorException
     */
    public void setElementData(String elementName, String subflow, String variableName, String variableValue, int type,
            boolean log) throws LanrenorException
    {
        if (variableName == null)
        {
            throw new LanrenorException(
                "The variableName parameter cannot be null when setting element data.");
        }

        // Only the four element data type codes 0 to 3 are accepted
        if ((type != 0) && (type != 1) && (type != 2) && (type != 3))
        {
            throw new LanrenorException("Invalid type for element data variable "
                + variableName + ".  Element data type must be PD_STRING, PD_INT, PD_FLOAT or PD_BOOLEAN.");
        }

        // The subflow is used as given here, not taken from the current subflow.
        String key = formatElementDataMapKey(elementName, variableName, subflow);

        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        // addData clears this when the key is already in the log, so an unchanged log is not
        // re-saved.
        boolean changeToElementLog = true;

        // A null value deletes the variable and drops it from the log.
        if (variableValue == null)
        {
            removeData(key, tElementLog, elementDataMap, changeToElementLog);
        }
        else
        {
            addData(variableValue, type, log, key, tElementLog, elementDataMap, changeToElementLog);
        }
    }

    /**
     * Stores the value and type under the key, then brings the element log in line with the log
     * argument.
     */
    private void addData(String variableValue, int type, boolean log, String key, Vector<String> tElementLog,
            HashMap<String, ElementDataStore> elementDataMap, boolean changeToElementLog)
    {
        // A new entry replaces any existing value and type for the key.
        ElementDataStore pub = new ElementDataStore(variableValue, type);
        // The data map and the log are locked one after the other, never together, so there is no
        // lock order to keep.
        synchronized (elementDataMap)
        {
            elementDataMap.put(key, pub);
            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }
        synchronized (tElementLog)
        {
            // log true adds the key once; log false removes it, so the latest write decides
            // whether the variable is logged.
            if (log)
            {
                if (!tElementLog.contains(key))
                {
                    tElementLog.add(key);
                }
                else
                {
                    changeToElementLog = false;
                }
            }
            else
            {
                tElementLog.remove(key);
            }

            if (changeToElementLog)
            {
                mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
            }
        }
    }

    /**
     * Same effect as removeElementData: the entry and its log key both go.
     */
    private void removeData(String key, Vector<String> tElementLog, HashMap<String, ElementDataStore> elementDataMap,
            boolean changeToElementLog)
    {
        synchronized (elementDataMap)
        {
            elementDataMap.remove(key);
            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }

        synchronized (tElementLog)
        {
            tElementLog.remove(key);

            if (changeToElementLog)
            {
                mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
            }
        }
    }

    /**
     * Sets the data for the Element
     *
     * @param variableName
     *            - This contains the name of the variable for which data is to be set.
     * @param variableValue
     *            - This contains the value of the variable to be set, NOTE if null is passed, then the
     *            value is to be deleted.
     * @throws LanrenorException
     */
    public void setElementData(String variableName, String variableValue) throws LanrenorException
    {
        setElementData(variableName, variableValue, 0, false);
    }

    /**
     * Sets the data for the Element
     *
     * @param variableName
     *            - This contains the name of the variable for which data is to be set.
     * @param variableValue
     *            - This contains the value of the variable to be set, NOTE if null is passed, then the
     *            value is to be deleted.
     * @param type
     *            - The type of variable
     * @param log
     *            - Whether the variable is logable or not.
     * @throws LanrenorException
     */
    public void setElementData(String variableName, String variableValue, int type, boolean log) throws LanrenorException
    {
        if (variableName == null)
        {
            throw new LanrenorException(
                "The variableName parameter cannot be null when setting element data.");
        }

        // Only the four element data type codes 0 to 3 are accepted
        if ((type != 0) && (type != 1) && (type != 2) && (type != 3))
        {
            throw new LanrenorException("Invalid type for element data variable "
                + variableName + ".  Element data type must be PD_STRING, PD_INT, PD_FLOAT or PD_BOOLEAN.");
        }

        // Keyed by the current element and the current subflow.
        String subflowName = getSubflowName();
        // If no current element is set, the key begins with the text "null".
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        String key = formatElementDataMapKey(tCurrentElement, variableName, subflowName);

        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        boolean changeToElementLog = true;

        if (variableValue == null)
        {
            removeElementData(elementDataMap, tElementLog, key, changeToElementLog);
        }
        else
        {
            addData(variableValue, type, log, key, tElementLog, elementDataMap, changeToElementLog);
        }
    }

    public void setQuestionnare (Questionnaire questionnare, boolean log )  {
        mSession.setAttribute(WXM_QUESTIONNARE_KEY,questionnare);
    }

    public Questionnaire getQuestionnare (String surveyName, String authToken, String language) throws Exception {

        // Fetched once per session; later calls return the cached questionnaire and ignore their
        // arguments.
        if ( null == mSession.getAttribute(WXM_QUESTIONNARE_KEY)) {
                 Questionnaire questionnaire = WxmService.getQuestionnare(surveyName, authToken, language);

                 mSession.setAttribute(WXM_QUESTIONNARE_KEY, questionnaire);
                 return questionnaire;
            }
        else
            return  (Questionnaire) mSession.getAttribute(WXM_QUESTIONNARE_KEY);

    }

    /**
     * Sets the data for the local variable
     *
     * @param variableName
     *            - This contains the name of the variable for which data is to be set.
     * @param variableValue
     *            - This contains the value of the variable to be set, NOTE if null is passed, then the
     *            value is to be deleted.
     * @throws LanrenorException
     */
    public void setLocalVariableData(String variableName, Object variableValue) throws LanrenorException
    {
        if (variableName == null)
        {
            throw new LanrenorException(
                "The variableName parameter cannot be null when setting element data.");
        }
        String subflowName = getSubflowName();

        String key = subflowName + DATA_SEPARATOR + variableName;

        HashMap<String, Object> localVarMap = getLocalVariableMap();

        if (variableValue == null)
        {
            removeLocalVariable(localVarMap, key);
        }
        else
        {
            addLocalVariable(variableValue, key, localVarMap);
        }
    }

    private void addLocalVariable(Object variableValue, String key, HashMap<String, Object> localVarMap)
    {

        synchronized (localVarMap)
        {

            localVarMap.put(key, variableValue);
            mSession.setAttribute(LOCAL_VARIABLE_MAP_SESSION_KEY, localVarMap);
        }

    }

    private void removeLocalVariable(HashMap<String, Object> variableDataMap, String key)
    {
        synchronized (variableDataMap)
        {
            variableDataMap.remove(key);
            mSession.setAttribute(LOCAL_VARIABLE_MAP_SESSION_KEY, variableDataMap);
        }
    }

    private void removeElementData(HashMap<String, ElementDataStore> elementDataMap, Vector<String> tElementLog,
            String key, boolean changeToElementLog)
    {
        synchronized (elementDataMap)
        {
            elementDataMap.remove(key);
            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }
        synchronized (tElementLog)
        {
            tElementLog.remove(key);

            if (changeToElementLog)
            {
                mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
            }
        }
    }

    /**
     * Defines a new name for an element data variable.
     *
     * @param variableName
     *            - The current name of the variable.
     * @param newVariableName
     *            - the new name of the variable.
     * @throws LanrenorException
     *             on a error.
     */
    public void renameElementData(String variableName, String newVariableName) throws LanrenorException
    {
        String subflowName = getSubflowName();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        Vector<String> tElementLog = getSessionLogElementData();

        // Format the keys
        String key = formatElementDataMapKey(tCurrentElement, StringUtils.EMPTY, subflowName);

        // Both keys share the element prefix, e.g. "S_===_E_===_old" becomes "S_===_E_===_new".
        String oldKey = key + variableName;
        String newKey = key + newVariableName;

        // Replace the data
        synchronized (elementDataMap)
        {
            // Fails before changing anything if the old name is absent.
            if (!elementDataMap.containsKey(oldKey))
            {
                throw new LanrenorException("The variable " + variableName
                    + " does not exist in element " + subflowName + "." + tCurrentElement);
            }
            ElementDataStore elemData = (ElementDataStore) elementDataMap.remove(oldKey);
            // An existing variable under the new name is overwritten.
            elementDataMap.put(newKey, elemData);

            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }

        // Synchronize on the log
        synchronized (tElementLog)
        {
            // The new key is logged only if the old key was.
            boolean log = tElementLog.remove(oldKey);

            if (log)
            {
                tElementLog.add(newKey);
            }

            // Save back to session
            mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, (Vector<String>) tElementLog);
        }
    }

    /**
     * Records an action flag for the current element.
     */
    public void setActionFlag()
    {
        CallRecord.Flag flag = null;

        HashMap<String, CallRecord.Flag> tActionFlags = getSessionActionFlags();

        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        try
        {
            // If building the flag fails, null is stored under the element name.
            flag = new CallRecord.Flag(tCurrentElement, new Date());
        }
        catch (UserException e)
        {}

        tActionFlags.put(tCurrentElement, flag);

        // Loggers are notified before the updated map is re-saved to the session.
        EventFactory.handleElementFlag(this, tCurrentElement);

        mSession.setAttribute(ACTION_FLAGS_SESSION_KEY, tActionFlags);
    }

    /**
     * Call established failed and need to be tear down properly
     */
    public void invalidateSession()
    {
        // Leaves invalidatedToReturn as it was.
        invalidated = true;
    }

    /**
     * Call established failed and need to be tear down properly
     *
     * @param ivrToContinue
     *            true if the callflow should return to the calling application or ivr
     */
    public void invalidateSession(boolean ivrToContinue)
    {
        invalidated = true;
        invalidatedToReturn = ivrToContinue;
    }

    /**
     * Returns the ActionElementConfig for the currently executing element
     *
     * @return the ActionElementConfig for the currently executing element
     */
    public ActionElementConfig getActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        // The config maps are transient, so after deserialization this is null until the config is
        // stored again.
        return mActionElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the ActionElementConfig for the currently executing element
     *
     * @param anActionElementConfig
     *            the model object for the currently executing element
     */
    public void setActionElementConfig(ActionElementConfig anActionElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        // Keyed by element name alone; the key carries no subflow name.
        mActionElementConfigMap.put(tCurrentElement, anActionElementConfig);

        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();

        tLoadedActionElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedActionElementConfigs);
    }

    /**
     * Returns the DecisionElementConfig for the currently executing element
     *
     * @return the DecisionElementConfig for the currently executing element
     */
    public DecisionElementConfig getDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return mDecisionElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the DecisionElementConfig for the currently executing element
     *
     * @param aDecisionElementConfig
     *            the model object for the currently executing element
     */
    public void setDecisionElementConfig(DecisionElementConfig aDecisionElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mDecisionElementConfigMap.put(tCurrentElement, aDecisionElementConfig);

        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();

        tLoadedDecisionElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedDecisionElementConfigs);
    }

    /**
     * Returns the ThrowElementConfig for the currently executing element
     *
     * @return the ThrowElementConfig for the currently executing element
     */
    public ThrowElementConfig getThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return mThrowElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the ThrowElementConfig for the currently executing element
     *
     * @param aThrowElementConfig
     */
    public void setThrowElementConfig(ThrowElementConfig aThrowElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mThrowElementConfigMap.put(tCurrentElement, aThrowElementConfig);

        HashSet<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();

        // The constructor does not create this set, so the first throw config creates it.
        if (tLoadedThrowElementConfigs == null)
        {
            tLoadedThrowElementConfigs = new HashSet<String>();
        }

        tLoadedThrowElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY, tLoadedThrowElementConfigs);
    }

    /**
     * Returns the WebservicesElementConfig for the currently executing element
     *
     * @return the WebservicesElementConfig for the currently executing element
     */
    public WebservicesElementConfig getWebservicesElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return mWebservicesElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the WebservicesElementConfig for the currently executing element
     *
     * @param aWebservicesElementConfig
     *            the model object for the currently executing element
     */
    public void setWebservicesElementConfig(WebservicesElementConfig aWebservicesElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mWebservicesElementConfigMap.put(tCurrentElement, aWebservicesElementConfig);

        HashSet<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();

        tLoadedWebservicesElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY, tLoadedWebservicesElementConfigs);
    }

    /**
     * Returns the SubflowReturnElementConfig for the currently executing element
     *
     * @return the SubflowReturnElementConfig for the currently executing element
     */
    public SubflowReturnElementConfig getSubflowReturnElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return (SubflowReturnElementConfig) mSubflowReturnElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the SubflowReturnElementConfig for the currently executing element
     *
     * @param aSubflowReturnElementConfig
     */
    public void setSubflowReturnElementConfig(SubflowReturnElementConfig aSubflowReturnElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowReturnElementConfigMap.put(tCurrentElement, aSubflowReturnElementConfig);

        HashSet<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();

        tLoadedSubflowReturnElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY,
            tLoadedSubflowReturnElementConfigs);
    }

    /**
     * Returns the SubflowStartElementConfig for the currently executing element
     *
     * @return the SubflowStartElementConfig for the currently executing element
     */
    public SubflowStartElementConfig getSubflowStartElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return (SubflowStartElementConfig) mSubflowStartElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the SubflowStartElementConfig for the currently executing element
     *
     * @param aSubflowStartElementConfig
     */
    public void setSubflowStartElementConfig(SubflowStartElementConfig aSubflowStartElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowStartElementConfigMap.put(tCurrentElement, aSubflowStartElementConfig);

        HashSet<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();

        tLoadedSubflowStartElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY, tLoadedSubflowStartElementConfigs);
    }

    /**
     * Returns the SubflowCallElementConfig for the currently executing element
     *
     * @return the SubflowCallElementConfig for the currently executing element
     */
    public SubflowCallElementConfig getSubflowCallElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return (SubflowCallElementConfig) mSubflowCallElementConfigMap.get(tCurrentElement);
    }

    /**
     * Saves the SubflowCallElementConfig for the currently executing element
     *
     * @param anElementConfig
     */
    public void setSubflowCallElementConfig(SubflowCallElementConfig anElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowCallElementConfigMap.put(tCurrentElement, anElementConfig);

        HashSet<String> tLoadedSubflowCallElementConfigs = getSessionLoadedSubflowCallElementConfig();

        tLoadedSubflowCallElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY, tLoadedSubflowCallElementConfigs);
    }

    /**
     * Returns a hash of all the scratch data for the current element
     *
     * @return a hash of all the scratch data for the current element
     */
    public HashMap<String, Object> getAllScratchData()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
            for (Map.Entry<String, Object> entry : scratchData.entrySet())
        {
            String key = entry.getKey();
            // Matches "E_===_", so element "E2" is not included; scratch keys carry no subflow
            // name.
            if (key.startsWith(tCurrentElement + DATA_SEPARATOR))
            {
                map.put(key.substring((tCurrentElement + DATA_SEPARATOR).length()), entry.getValue());
            }
        }

        return map;
    }

    /**
     * Returns a specific scratch data object registered for the current element
     *
     * @param aKey  the key to the object that is needed
     * @return the scratch data object, or null if not found
     */
    public Object getScratchData(String aKey)
    {
        HashMap<String, Object> tScratchMap = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        // Scratch data is per element, not per subflow.
        return tScratchMap.get(tCurrentElement+ DATA_SEPARATOR +aKey);
    }

    /**
     * Returns the current VXML history
     *
     * @return the current VXML history (VXML from the last page)
     */
    public String getVoiceXMLHistory()
    {
        return (String) mSession.getAttribute(VXML_HISTORY_SESSION_KEY);
    }

    /**
     * Returns the VoiceElementConfig for the currently executing element
     *
     * @return the VoiceElementConfig for the currently executing element
     */
    public VoiceElementConfig getVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return mVoiceElementConfigMap.get(tCurrentElement);
    }

    /**
     * Returns the ParticipantId for the projectId from session
     *
     * @param projectId - the key to find the projectId from
     * @return the ParticipantId or null if not found
     */
    public String getParticipantIdFromMap(String projectId)
    {
        HashMap<String, String> elementDataMap = (HashMap<String, String>) mSession.getAttribute(PARTICIPANT_ID_SESSION_KEY);
        // Participant ids are kept by project id for the whole call.
        return elementDataMap.get(projectId);
    }


    /**
     * Stores the ParticipantId for the projectId in session
     *
     * @param projectId - the key to store the ParticipantId under
     * @param participantId - the ParticipantId
     * @return the previous ParticipantId or null if none
     */
    public String setParticipantIdInMap(String projectId, String participantId)
    {
        HashMap<String, String> elementDataMap = (HashMap<String, String>) mSession.getAttribute(PARTICIPANT_ID_SESSION_KEY);
        // Returns the previous id, or null if there was none.
        return elementDataMap.put(projectId, participantId);
    }

    /**
     * Saves the VoiceElementConfig for the currently executing element
     *
     * @param aVoiceElementConfig
     *            the model object for the currently executing element
     */
    public void setVoiceElementConfig(VoiceElementConfig aVoiceElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mVoiceElementConfigMap.put(tCurrentElement, aVoiceElementConfig);
        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();

        tLoadedVoiceElementConfigs.add(tCurrentElement);

        mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedVoiceElementConfigs);
    }

    /**
     * Saves a scratch data object for the current element
     *
     * @param aKey
     *            the scratch data object's key
     * @param aValue
     *            the scratch data object
     */
    public void setScratchData(String aKey, Object aValue)
    {
        // A null value removes the key, so null is never stored.
        if (aValue == null)
        {
            removeScratchData(aKey);
        }
        else
        {
            HashMap<String, Object> scratchData = getSessionScratchData();

            String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

            scratchData.put(tCurrentElement + DATA_SEPARATOR + aKey, aValue);

            mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
        }
    }

    /**
     * Removes the scratch data object for the current element
     *
     * @param aKey
     *            the scratch data object's key
     */
    public void removeScratchData(String aKey)
    {
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        scratchData.remove(tCurrentElement + DATA_SEPARATOR + aKey);

        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
    }

    /**
     * Removes all the scratch data objects for the current element
     */
    public void removeScratchData()
    {
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Object[] keys;
        String key = null;

        keys = scratchData.keySet().toArray();

        for (int i = 0; i < keys.length; i++)
        {
            key = (String) keys[i];
            if (key.startsWith(tCurrentElement))
            {
                scratchData.remove(key);
            }
        }

        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
    }

    /**
     * Returns the area code for the call
     *
     * @return the area code for the call
     */
    public String getAreaCode()
    {
        return mAreaCode;
    }

    /**
     * Returns the exchange for the call
     *
     * @return the exchange for the call
     */
    public String getExchange()
    {
        return mExchange;
    }

    /**
     * Returns the call id for the call
     *
     * @return the call id for the call
     */
    public String getCallId()
    {
        return mCallId;
    }

    /**
     * Save the database id for this call for later use.
     *
     * @param callID
     *            the database id from the call
     */
    public void setDatabaseCallID(Integer callID)
    {
        // The field lives on this object, so the object is re-stored under SESSION_KEY for the
        // container to see the change.
        mDatabaseCallID = callID;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Return the database id from this call
     *
     * @return the database id from this call
     */
    public Integer getDatabaseCallID()
    {
        return mDatabaseCallID;
    }

    /**
     * Set whether or not the application is currently within a voice element's doGetGraph() method
     *
     * @param setting  indication of whether currently within a voice element's doGetGraph() or not
     */
    public void setInsideVoiceElement(boolean setting)
    {
        mInsideVoiceElement = setting;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Returns whether or not the application is currently within a voice element's doGetGraph() method
     *
     * @return whether or not the application is currently within a voice element's doGetGraph() method
     */
    public boolean isInsideVoiceElement()
    {
        return mInsideVoiceElement;
    }

    /**
     * Set whether or not the application is currently within a vxml insert element
     *
     * @param setting  indication of whether currently within a vxml insert element or not
     */
    public void setInsideVxmlInsertElement(boolean setting)
    {
        mInsideVxmlInsertElement = setting;
        mSession.setAttribute(SESSION_KEY, this);
    }

   /**
     * Set the character encoding to be used in the request.
     *
     * @param requestEncoding
     *            the character encoding being used in the request.
     */
    public void setRequestEncoding(String requestEncoding)
    {
        mRequestEncoding = requestEncoding;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Get the character encoding to be used in the request.
     *
     * @return the character encoding being used in the request.
     */
    public String getRequestEncoding()
    {
        return mRequestEncoding;
    }

    /**
     * Returns whether or not the application is currently within a vxml insert element
     *
     * @return whether or not the application is currently within a vxml insert element
     */
    public boolean isInsideVxmlInsertElement()
    {
        return mInsideVxmlInsertElement;
    }

    /**
     * Marks the application as a subdialog that can be called from other Lanrenor applications.
     *
     * @param calledAsSubdialog  marks the application as a subdialog
     */
    public void setAppCalledAsSubdialog(boolean calledAsSubdialog)
    {
        appCalledAsSubdialog = calledAsSubdialog;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Returns an indication of this being a callable subdialog
     *
     * @return an indication of this being a callable subdialog
     */
    public boolean isAppCalledAsSubdialog()
    {
        return appCalledAsSubdialog;
    }

    /**
     * The element API for voice elements
     *
     * @return the VoiceElementData object
     */
    public VoiceElementData getVoiceElementData()
    {
        // A new API object on every call, all of them sharing this instance.
        return (new VoiceElementData(this));
    }

    /**
     * The element API for action elements
     *
     * @return the ActionElementData object
     */
    public ActionElementData getActionElementData()
    {
        return (new ActionElementData(this));
    }

    /**
     * The element API for decision elements
     *
     * @return the DecisionElementData object
     */
    public DecisionElementData getDecisionElementData()
    {
        return (new DecisionElementData(this));
    }

    /**
     * The element API for webservices elements
     *
     * @return the WebservicesElementData object
     */
    public WebservicesElementData getWebservicesElementData()
    {
        return (new WebservicesElementData(this));
    }

    /**
     * The element API for throw elements
     *
     * @return the ThrowElementData object
     */
    public ThrowElementData getThrowElementData()
    {
        return (new ThrowElementData(this));
    }

    /**
     * The element API for subflow return elements
     *
     * @return the SubflowReturnElementData object
     */
    public SubflowReturnElementData getSubflowReturnElementData()
    {
        return (new SubflowReturnElementData(this));
    }

    public SubflowStartElementData getSubflowStartElementData()
    {
        return (new SubflowStartElementData(this));
    }

    public SubflowCallElementData getSubflowCallElementData()
    {
        return (new SubflowCallElementData(this));
    }


    /**
     * Returns the element API for this session
     *
     * @return the ElementAPI object
     */
    public ElementAPI getElementAPI()
    {
        return (new ElementAPI(this));
    }

    /**
     * Returns the action API for this session
     *
     * @return the ActionAPI object
     */
    public ActionAPI getActionAPI()
    {
        return (new ActionAPI(this));
    }

    /**
     * Returns the call start API
     *
     * @return the call start API
     */
    public CallStartAPI getCallStartAPI()
    {
        return (new CallStartAPI(this));
    }

    /**
     * Returns the call end API
     *
     * @return the call end API
     */
    public CallEndAPI getCallEndAPI()
    {
        return (new CallEndAPI(this));
    }

    /**
     * Tells whether the error audio message contains SSML
     */
    public boolean errorAudioMessageContainsSSML()
    {
        return mSettings.errorAudioMessageContainsSSML();
    }

    /**
     * Tells whether the suspended audio message contains SSML
     */
    public boolean suspendedAudioMessageContainsSSML()
    {
        return mSettings.suspendedAudioMessageContainsSSML();
    }

    /**
     * Set the name of the current element being executed
     *
     * @param aCurrentElement
     *            the current element
     */
    public void setCurrentElement(String aCurrentElement)
    {
        mSession.setAttribute(CURRENT_ELEMENT_SESSION_KEY, aCurrentElement);

        if (mPref != null)
        {
            // Keeps the preference's element name in step with the session attribute.
            mPref.setElementName(aCurrentElement);
        }
    }

    /**
     * Return the currentElementTime
     * @return the currentElementTime
     */
    public String getCurrentElementTime()
    {
        return (String) mSession.getAttribute(CURRENT_ELEMENT_TIME_SESSION_KEY);
    }

    /**
     * Sets the currentElementTime
     * @param aCurrentElementTime currentElementTime
     */
    public void setCurrentElementTime(String aCurrentElementTime)
    {
        mSession.setAttribute(CURRENT_ELEMENT_TIME_SESSION_KEY, aCurrentElementTime);
    }

    /**
     * Track the current vxml insert element
     *
     * @param aCurrentVxmlInsertElement
     *            the current element
     */
    public void setCurrentVxmlInsertElement(VxmlInsertElement aCurrentVxmlInsertElement)
    {
        mSession.setAttribute(CURRENT_VXML_INSERT_SESSION_KEY, aCurrentVxmlInsertElement);
    }

    /**
     * Return the current VxmlInsertElement
     * @return the current VxmlInsertElement
     */
    public VxmlInsertElement getCurrentVxmlInsertElement()
    {
        return (VxmlInsertElement) mSession.getAttribute(CURRENT_VXML_INSERT_SESSION_KEY);
    }

    /**
     * Determine if the default error audio has been used for this occurrence.
     *
     * @return whether or not this call has tried to use the default error audio already
     */
    public boolean triedDefaultErrorAudio()
    {
        return mTriedDefaultErrorAudio;
    }

    /**
     * Set whether or not this call has tried to use the default error audio already.
     *
     * @param tried whether or not this call has tried to use the default error audio already
     */
    public void setTriedDefaultErrorAudio(boolean tried)
    {
        mTriedDefaultErrorAudio = tried;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Determine if the error element has been tried for this occurrence.
     *
     * @return whether or not this call has tried to use the error element already
     */
    public boolean triedErrorVoiceElement()
    {
        return mTriedErrorVoiceElement;
    }

    /**
     * Set whether or not this call has tried to use the error element already.
     *
     * @param tried
     *            whether or not this call has tried to use the error element already
     */
    public void setTriedErrorVoiceElement(boolean tried)
    {
        mTriedErrorVoiceElement = tried;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Determine if the error element is finish being used for this occurrence.
     *
     * @return whether or not this call has completed using the error element.
     */
    public boolean finishedErrorVoiceElement()
    {
        return mFinishedErrorVoiceElement;
    }

    /**
     * Set whether or not this call has finished using the error element.
     *
     * @param finished
     *            whether or not this call has finished using the error element.
     */
    public void setFinishedErrorVoiceElement(boolean finished)
    {
        mFinishedErrorVoiceElement = finished;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Returns the callorder of this call in relation to other calls in callflow movement
     *
     * @return the callorder
     */
    public Integer getOrder()
    {
        return order;
    }

    /**
     * Adds an element to the history of elements called
     *
     * @param subflowName
     *            the name of the subflow the element belongs to
     * @param aHistory
     *            the name of the current element
     */
    public void addToElementHistory(String subflowName, String aHistory)
    {
        ArrayList<String> tElementHistory = getSessionElementHistory();
        if (subflowName != null && !subflowName.isEmpty())
        {
            // Stored as "S.E" inside a subflow and as "E" in the main flow.
            aHistory = subflowName+"."+aHistory;
        }
        tElementHistory.add(aHistory);
        mSession.setAttribute(ELEMENT_HISTORY_SESSION_KEY, tElementHistory);
    }

    public void addToElementHistory(String aHistory)
    {
        // Uses the current subflow.
        ArrayList<String> tElementHistory = getSessionElementHistory();
        String subflowName = getSubflowName();
        if (subflowName != null && !subflowName.isEmpty())
        {
            aHistory = subflowName+"."+aHistory;
        }
        tElementHistory.add(aHistory);
        mSession.setAttribute(ELEMENT_HISTORY_SESSION_KEY, tElementHistory);
    }

    /**
     * Gets a list of the elements in the order they were processed.
     *
     * @return a list of the elements in the order they were processed.
     */
    public ReadOnlyList getElementHistory(HttpSession mSession)
    {
        return new ReadOnlyList(getSessionElementHistory());
    }

    /**
     * Adds the VXML retrieved from an element to the VXML history
     *
     * @param aHistory
     *            the VXML document produced by the current element
     */
    public void addToVoiceXMLHistory(String aHistory)
    {
        String tVoiceXMLHistory = (String) mSession.getAttribute(VXML_HISTORY_SESSION_KEY);
        // Appends to the whole history text; clearVoiceXMLHistory is the only reset here.
        tVoiceXMLHistory += aHistory;
        mSession.setAttribute(VXML_HISTORY_SESSION_KEY, tVoiceXMLHistory);
    }

    /**
     * Clears the Voice XML History from the session
     */
    public void clearVoiceXMLHistory()
    {
        mSession.setAttribute(VXML_HISTORY_SESSION_KEY, StringUtils.EMPTY);
    }

    /**
     * Records how the element exited
     *
     * @param aHistory
     *            the path taken by the element
     */
    public void addToExitStateHistory(String aHistory)
    {
        ArrayList<String> tExitStateHistory = getSessionExitStateHistory();

        tExitStateHistory.add(aHistory);
        mSession.setAttribute(EXIT_STATE_HISTORY_SESSION_KEY, tExitStateHistory);
    }

    /**
     * Records how the element exited
     *
     * @param aHistory
     *            the path taken by the element
     */
    public void addToExitStateHistory(String aHistory, HttpSession mSession)
    {
        ArrayList<String> tExitStateHistory = getSessionExitStateHistory();

        tExitStateHistory.add(aHistory);
        mSession.setAttribute(EXIT_STATE_HISTORY_SESSION_KEY, tExitStateHistory);
    }

    /**
     * Returns the path taken by each element after it has completed
     *
     * @return the path taken by each element after it has completed
     */
    public ReadOnlyList getExitStateHistory(HttpSession mSession)
    {
        return (new ReadOnlyList(getSessionExitStateHistory()));
    }

    /**
     * Returns a set of the stored element data keys
     *
     * @return a set of the stored element data keys
     */
    public Set<String> getElementDataKeySet()
    {
        // Returns the live key set of the session map, not a copy; iterate it under the map's
        // lock.
        return getSessionElementDataMap().keySet();
    }

    public HashMap<String, ElementDataStore> getElementDataMap()
    {
        return getSessionElementDataMap();
    }

        public Set<String> getLogElementDataKeySet()
    {
        // A copy, so later changes to the log do not affect the returned set.
        return new HashSet<String>(getSessionLogElementData());
    }

    public static String getElementData(String subflowName, String elementName, String variableName,
            Map<String, ElementDataStore> aPublicMap)
    {
        // Builds the same key form as formatElementDataMapKey, against a map the caller supplies.
        String prefix = (subflowName != null && !subflowName.isEmpty()) ? subflowName + DATA_SEPARATOR : StringUtils.EMPTY;
        ElementDataStore pub = aPublicMap.get(prefix + elementName + DATA_SEPARATOR + variableName);

        if (pub != null)
        {
            return pub.value;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the HashMap for the Map of Session Data associated with this Session
     *
     * @return HashMap for the Map of Session Data associated with this Session
     */
    public HashMap<String, Object> getSessionDataMap()
    {
        return (HashMap<String, Object>) mSession.getAttribute(SESSION_DATA_MAP_SESSION_KEY);
    }

    /**
     * Returns a set of session data keys which are available to all elements. If no data is stored, the
     * set will be empty.
     *
     * @return a set of session data keys
     */
    public Set<String> getSessionDataKeySet()
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            return sessionDataMap.keySet();
        }
    }

    /**
     * Returns the data of the Session Variable specified
     *
     * @param key
     *            - The key to the variable in the session data
     * @param sessionMap
     *            - Map of session data
     * @return session data
     */
    public static Object getSessionData(String key, Map<String, Object> sessionMap)
    {
        return sessionMap.get(key);
    }

    /**
     * Checks to see if the VoiceElementConfig has already been loaded for the current element
     *
     * @return whether the VoiceElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();
        // The loaded-name sets live in the session and survive serialization, while the config
        // maps do not.
        return tLoadedVoiceElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded VoiceElementConfig for the current element
     */
    public void removeVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mVoiceElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();

        tLoadedVoiceElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedVoiceElementConfigs);
    }

    /**
     * Checks to see if the ActionElementConfig has already been loaded for the current element
     *
     * @return whether the ActionElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();
        return tLoadedActionElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded ActionElementConfig for the current element
     */
    public void removeActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mActionElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();

        tLoadedActionElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedActionElementConfigs);
    }

    /**
     * Checks to see if the DecisionElementConfig has already been loaded for the current element
     *
     * @return whether the DecisionElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();
        return tLoadedDecisionElementConfigs.contains(tCurrentElement);
    }

    /**
     * Checks to see if the WebservicesElementConfig has already been loaded for the current element
     *
     * @return whether the WebservicesElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedWebservicesElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();

        return tLoadedWebservicesElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded DecisionElementConfig for the current element
     */
    public void removeDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mDecisionElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();

        tLoadedDecisionElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedDecisionElementConfigs);
    }

    /**
     * Removes the loaded WebservicesElementConfig for the current element
     */
    public void removeWebservicesElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mWebservicesElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();

        tLoadedWebservicesElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY, tLoadedWebservicesElementConfigs);
    }

    /**
     * Checks to see if the ThrowElementConfig has already been loaded for the current element
     *
     * @return whether the ThrowElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();

        // Allows for null because the constructor never creates the throw set.
        if (tLoadedThrowElementConfigs != null)
        {
            return tLoadedThrowElementConfigs.contains(tCurrentElement);
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes the loaded ThrowElementConfig for the current element
     */
    public void removeThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mThrowElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();

        tLoadedThrowElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY, tLoadedThrowElementConfigs);
    }

    /**
     * Checks to see if the SubflowCallElementConfig has already been loaded.
     *
     * @return whether the SubflowCallElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedSubflowCallElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedSubflowCallElementConfigs = getSessionLoadedSubflowCallElementConfig();
        return tLoadedSubflowCallElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded SubflowCallElementConfig for the current element
     */
    public void removeSubflowCallElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowCallElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedSubflowCallElementConfigs = getSessionLoadedSubflowCallElementConfig();

        tLoadedSubflowCallElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY, tLoadedSubflowCallElementConfigs);
    }

    /**
     * Checks to see if the SubflowReturnElementConfig has already been loaded.
     *
     * @return whether the SubflowReturnElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedSubflowReturnElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();
        return tLoadedSubflowReturnElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded SubflowReturnElementConfig for the current element
     */
    public void removeSubflowReturnElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowReturnElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();

        tLoadedSubflowReturnElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY, tLoadedSubflowReturnElementConfigs);
    }

    /**
     * Checks to see if the SubflowStartElementConfig has already been loaded.
     *
     * @return whether the SubflowStartElementConfig has been loaded for the current element
     */
    public boolean previouslyLoadedSubflowStartElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();
        return tLoadedSubflowStartElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes the loaded SubflowStartElementConfig for the current element
     */
    public void removeSubflowStartElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mSubflowStartElementConfigMap.remove(tCurrentElement);

        HashSet<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();

        tLoadedSubflowStartElementConfigs.remove(tCurrentElement);

        mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY, tLoadedSubflowStartElementConfigs);
    }

    /**
     * Check to see if the specified type of element has been loaded
     *
     * @param type The type of element being loaded
     * @param elementName The name of the element being loaded
     * @return true if the element has previously been loaded otherwise false
     */
    public boolean previouslyLoadedElementConfig(int type, String elementName)
    {
        Set<String> tLoadedElementConfigs = null;

        // Codes match getElementType. A code not listed leaves the set null and gives false.
        switch (type)
        {
                case 7:
                tLoadedElementConfigs = getSessionLoadedWebservicesConfig();
                break;
            case 3:
                tLoadedElementConfigs = getSessionLoadedDecisionConfig();
                break;
            case 4:
                tLoadedElementConfigs = getSessionLoadedActionConfig();
                break;
            case 8:
                tLoadedElementConfigs = getSessionLoadedSubflowReturnElementConfig();
                break;
            case 9:
                tLoadedElementConfigs = getSessionLoadedSubflowStartElementConfig();
                break;
            case 1:
                    tLoadedElementConfigs = getSessionLoadedVoiceConfig();
                break;
        }

        if (tLoadedElementConfigs != null)
        {
            return tLoadedElementConfigs.contains(elementName);
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes the specified element type config so that the element gets reloaded properly.
     *
     * @param type The type of element config to remove
     * @param elementName The name of the element config that is to be removed
     */
    public void removeElementConfig(int type, String elementName)
    {
        HashSet<String> tLoadedElementConfigs = null;

        // Removes both the config and its loaded-name entry so the element is loaded again next
        // time; a code not listed does nothing.
        switch (type)
        {
            case 4:
                mActionElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedActionConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;
            case 3:
                mDecisionElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedDecisionConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;
            case 10:
                mSubflowCallElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowCallElementConfig();
               tLoadedElementConfigs.remove(elementName);
               mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;
            case 8:
                mSubflowReturnElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowReturnElementConfig();
               tLoadedElementConfigs.remove(elementName);
               mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;
            case 9:
                mSubflowStartElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowStartElementConfig();
                tLoadedElementConfigs.remove(elementName);
               mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;
                case 11:
                    mThrowElementConfigMap.remove(elementName);
                    tLoadedElementConfigs = getSessionLoadedThrowConfig();
                    tLoadedElementConfigs.remove(elementName);
                    mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                    break;
                case 1:
                        mVoiceElementConfigMap.remove(elementName);
                        tLoadedElementConfigs = getSessionLoadedVoiceConfig();
                        tLoadedElementConfigs.remove(elementName);
                       mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                        break;
                case 7:
                        mWebservicesElementConfigMap.remove(elementName);
                        tLoadedElementConfigs = getSessionLoadedWebservicesConfig();
                        tLoadedElementConfigs.remove(elementName);
                        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                        break;
        }
    }

    /**
     * Returns whether a specified element data variable is marked to be logged
     *
     * @param elementName
     * @param variableName
     * @return true if the variable is in the element log
     * @throws LanrenorException if the variable does not exist
     */
    public boolean isLogable(String elementName, String variableName) throws LanrenorException
    {
        // The key uses the current subflow.
        String subflowName = getSubflowName();

        String key = formatElementDataMapKey(elementName, variableName, subflowName);

        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        Vector<String> tElementLog = getSessionLogElementData();

        // Throws rather than returning false when the variable is missing.
        synchronized (elementDataMap)
        {
            ElementDataStore pds = (ElementDataStore) elementDataMap.get(key);

            if (pds == null)
            {
                throw new LanrenorException("The variable " + variableName
                    + " does not exist in element " + elementName);
            }
            else
            {
                // The log is read while only the data map is locked; Vector.contains synchronizes
                // on its own.
                return tElementLog.contains(key);
            }
        }
    }

    /**
     * Responsible for logging all logable data for this element
     *
     */
    public void logLogData(String element)
    {
        String subflowName = getSubflowName();

        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        // Clear the element log and send the event

        // Convert the Vector to an Array
        Object[] keys = tElementLog.toArray();

        // Keys of other elements are carried into a new log. This element's keys are dropped once
        // reported, so each value is logged once.
        Vector<String> newElementLog = new Vector<String>();
        // If they have any element mapping data, then we need to log it.
        String theElementKey = formatElementDataMapKey(element, StringUtils.EMPTY, subflowName);

        int theElementKeyLen = theElementKey.length();

        ArrayList<String> elementDataNames = new ArrayList<String>();
        ArrayList<String> elementDataValues = new ArrayList<String>();
        ArrayList<Integer> elementDataTypes = new ArrayList<Integer>();

        for (int i = 0; i < keys.length; i++)
        {
            String currentKey = (String) keys[i];

            // The prefix includes the trailing separator, so another element whose name starts
            // with this one is not matched.
            if (currentKey.startsWith(theElementKey))
            {
                String currentVarName = currentKey.substring(theElementKeyLen);

                ElementDataStore store = (ElementDataStore) elementDataMap.get(currentKey);

                elementDataNames.add(currentVarName);
                elementDataValues.add(store.value);
                elementDataTypes.add(Integer.valueOf(store.type));
            }
            else
            {
                newElementLog.add(currentKey); // Keep log keys of other elements
            }
        }

        // Send the event
        EventFactory.handleElementData(this, element, elementDataNames, elementDataValues,
            elementDataTypes);

        // Replace the element log with the keys that were not logged
        mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, newElementLog);
    }

    /**
     * Set the call result for this call.
     *
     * @param callResult the ending result of this call
     */
    public void setCallResult(String callResult)
    {
        this.callResult = callResult;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Sets a simple String which describes how the call ended.
     * @param howEnd a description of how the call ended
     */
    public void setHowCallEnded(String howEnd, String callResult)
    {
        this.howEnd = howEnd;
        this.callResult = callResult;
    }

    /**
     * Sets the customResponse to the custom response set.
     */
    public void setCustomVxmlResponse(String customVxmlResponse)
    {
        customVxmlResponseXMLAPI = customVxmlResponse;
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Gets the customResponse to the custom response set.
     */
    public VMain getCustomVxmlResponse()
    {
        return customVxmlResponse;
    }

    /**
     * Gets the customResponse to the custom response set.
     */
    public String getCustomVxmlResponseXMLAPI()
    {
        return customVxmlResponseXMLAPI;
    }

    /**
     * Checks if ControllerData is marked invalidated so Controller can dispose of
     * this Complete calls will be ignored
     * @return true if this has been marked invalidated
     */
    public boolean sessionInvalidated()
    {
        return invalidated;
    }

    /**
     * Checks if ControllerData is marked invalidatedToReturn so Controller can dispose of
     * the current callflow and transfer to IVR
     *
     * @return true if this has been marked invalidatedToReturn
     */
    public boolean sessionInvalidatedToReturn()
    {
        return invalidatedToReturn;
    }

    /**
     * Stores the current number of active sessions at the beginning of a call
     */
    public void setPortsInUseAtCallStart()
    {
        // Counts on-hold sessions together with ports in use.
        portsInUse = (LicenseManager.getInstance().getPortsInUse() + LicenseManager.getInstance().getOnHoldSessions());
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Returns the current number of active sessions at the beginning of a call
     */
    public Integer getPortsInUseAtCallStart()
    {
        return portsInUse;
    }

    /**
     * Returns the List of CallRecord.Flag's for an app
     *
     * @return the List of CallRecord.Flag's for an app
     */
    public ArrayList<CallRecord.Flag> getActionFlagList() throws LanrenorException
    {
        HashMap<String, CallRecord.Flag> actionFlags = getSessionActionFlags();

        // A copy of the flag values in HashMap order, not the order the flags were set; it may
        // contain null flags.
        return new ArrayList<CallRecord.Flag>(actionFlags.values());
    }

    /**
     * Outputs the settings into an XML
     *
     * @param aNode
     * @param version
     */
    public void settingsToXML(Element aNode, float version)
    {
        mSettings.toXML(aNode, version);
    }

    /**
     * This is called by TimeoutManager when an active call is due to expire. Perform cleanup operations
     * so that resources are recaptured.
     *
     * @param o
     * @param subject
     */
    public void update(Observable o, Object subject)
    {
        // Every observer receives every timeout notification, so only the one matching this
        // session id is handled.
        TimeoutManager.TimeObject info = (TimeoutManager.TimeObject) subject;

        if (info == null)
        {
            return;
        }

        if (httpSessionId != null && httpSessionId.equals(info.sessionID))
        {
            SvcMgrUtil.getSvcMgr().trace(
                "LOW_LEVEL", "ControllerData:update(), appname = " + getApplicationName() + " "
                    + ",invalidateWhenTriggered=" + info.invalidateWhenTriggered + ", id=" + info.sessionID, "");

            // The questionnaire is submitted before cleanup; a failure is only traced, and cleanup
            // still runs.
            try
            {
                //if the questionnare has not been submitted to WXM via endcall class then submit it here.
               if (mSession != null && null != mSession.getAttribute(WXM_QUESTIONNARE_KEY)) {
                    WxmService.submitSurveyAnswers((Questionnaire) mSession.getAttribute(WXM_QUESTIONNARE_KEY)) ;
                    // Cleared so it is not submitted a second time.
                    mSession.setAttribute(WXM_QUESTIONNARE_KEY, null ); //no longer needed.

                }
            }
            catch (Exception t)
            {
                SvcMgrUtil.getSvcMgr().trace(
                    "LOW_LEVEL", "ControllerData:update() , appname = " + getApplicationName() + " "
                        + ",invalidateWhenTriggered=" + info.invalidateWhenTriggered + ", id=" + info.sessionID
                        + ", error=" + t.getMessage());
            }

            // Invalidate session only if call was previously invalidated
            if (info.invalidateWhenTriggered)
            {
                // The session was already invalidated, so only cleanup remains.
                cleanUpInvalidSession();
            }
            else
            {
                // Otherwise, the HttpSession is still valid, notify admin and clean up
                try
                {
                    // If the session is not in ending state, add an error message to the log.
                    if (mSession.getAttribute("isInEndingState") == null)
                    {
                        // Whole minutes, truncated: 300000 ms gives 5, 90000 ms gives 1.
                        long timeoutInMinutes = info.timeoutInMilliSecs / 60000L;
                        StringBuilder sb = new StringBuilder(32);
                        sb.append(SESSION_TIMEOUT_ERROR1);
                        sb.append(timeoutInMinutes);
                        sb.append(SESSION_TIMEOUT_ERROR2);

                        ControllerData sessionData = ControllerData.get(mSession);

                        // No timeout warning for the "MicroApp" application or while an on-hold
                        // request is pending; the call is still ended below.
                        if (sessionData != null
                            && !sessionData.getApplicationName().equals("MicroApp")
                            && mSession.getAttribute("lanrenor_on_hold_request") == null)
                        {
                            EventFactory.handleWarning(this, getCurrentElement(), sb.toString());
                            EventFactory.handleVXMLSessionTimeout(this, getCurrentElement(), sb.toString());
                        }

                        // The context is deleted before onEndCall runs.
                        ContextManager.deleteSessionContext(mSessionId);

                        Controller.onEndCall(this, "app_session_complete",
                            "timeout", false);
                    }
                }
                catch (IllegalStateException e)
                {
                    // If the session is not accessible, clean up right now
                    cleanUpInvalidSession();
                }
                catch (NullPointerException ex)
                {
                    // If the session is null, clean up right now
                    cleanUpInvalidSession();
                }
            }
        }
    }

    /**
     * Cleans up the controller data and ends the HttpSession
     */

    private void cleanUpInvalidSession()
    {
        // Deregisters from the timeout manager first so no further notifications arrive during
        // teardown; any failure is traced and not rethrown.
        try
        {
            // Unregister controlleer data from timeout manager
            TimeoutManager.getInstance().remove(httpSessionId);
            TimeoutManager.getInstance().deleteObserver(this);

            LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(this);

            if (serverConfig != null)
            {
                serverConfig.removeFromSession(getHttpSession());
            }

            ContextManager.deleteSessionContext(mSessionId);
            // Invalidating the HttpSession comes last, after every step that still reads from it.
            Controller.invalidateSession(mSession);
        }
        catch (Exception t)
        {
            SvcMgrUtil.getSvcMgr().trace(
                "LOW_LEVEL",
                "ControllerData:cleanUpInvalidSession() ,id=" + mSessionId + ", error=" + t.getMessage());
        }
    }

    /**
     * The name is not prefixed, so it shares the attribute namespace with this class's own keys.
     */
    public void setInSession(String name, Object value)
    {
        mSession.setAttribute(name, value);
    }

    public void removeSessionAttribute(String attribute)
    {
      mSession.removeAttribute(attribute);
    }

    /**
     * Helper method to remove all elementData
     */
    public void removeAllElementData()
    {
        String subflowName = getSubflowName();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        // A prefix with trailing separator, e.g. "S_===_E_===_", so only the current element's
        // data in the current subflow is removed.
        String strPrefixKey = formatElementDataMapKey(tCurrentElement, StringUtils.EMPTY, subflowName);

        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        synchronized (elementDataMap)
        {
            // Delete the data from the public map
            Iterator<String> keyIterator = elementDataMap.keySet().iterator();
            String key = null;
            while (keyIterator.hasNext())
            {
                key = (String) keyIterator.next();
                if (key.startsWith(strPrefixKey))
                {
                    // Removing through the iterator avoids ConcurrentModificationException.
                    keyIterator.remove();
                }
            }

            // Save to session
            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }

        Vector<String> tElementLog = getSessionLogElementData();

        synchronized (tElementLog)
        {
            Iterator<String> keyLogIterator = tElementLog.iterator();
            String keyLog = null;

            while (keyLogIterator.hasNext())
            {
                keyLog = (String) keyLogIterator.next();

                if (keyLog.startsWith(strPrefixKey))
                {
                    keyLogIterator.remove();
                }
            }
            // Save back to session
            mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, (Vector<String>) tElementLog);
        }
    }

    /**
     * The ApplicationAPI for performing calls on the various collector objects
     *
     * @return the ApplicationAPI object
     */
    public ApplicationAPI getApplicationAPI()
    {
        return new ApplicationAPI(this);
    }

    /**
     * Returns the logger API
     *
     * @param loggerInstanceName - name of the logger instance
     * @return the logger API, this can represent either Logger or GlobalLogger
     */
    public LoggerAPI getLoggerAPI(String loggerInstanceName)
    {
        return new LoggerAPI(this, loggerInstanceName);
    }

    public void setLoggerWorkingFlag(String loggerInstanceName)
    {
    	synchronized (loggerWorkingFlag)
		{
    		loggerWorkingFlag.add(loggerInstanceName);
		}
    }

    public void unsetLoggerWorkingFlag(String loggerInstanceName)
    {
    	synchronized (loggerWorkingFlag)
		{
        	loggerWorkingFlag.remove(loggerInstanceName);
		}
    }

    public boolean isLoggerWorkingForThisSession(String loggerInstanceName)
    {
    	synchronized (loggerWorkingFlag)
		{
    		return loggerWorkingFlag.contains(loggerInstanceName);
		}
    }

    /**
     * Determines whether the calling application is currently inside an application, either remote or
     * local.
     *
     * @return the callInsideApplication
     */
    public boolean isCallInsideApplication()
    {
        return callInsideApplication;
    }

    /**
     * Sets whether the calling application is currently inside an application, either remote or local.
     *
     * @param insideApp the callInsideApplication to set
     */
    public void setInsideApplication(boolean insideApp)
    {
        this.callInsideApplication = insideApp;
    }

    /**
     * Sets the ending flag
     *
     * @param sessioninEnding sessionInEnding
     */
    public void setSessioninEnding(boolean sessioninEnding)
    {
        this.sessionInEnding.set(sessioninEnding);
    }

   /**
     * Checks whether the LanrenorCall session is in ending state or not.
     * @return true if in ending state false otherwise
     */
    public boolean isSessionInEnding()
    {
        return sessionInEnding.get();
    }

    /**
     * Returns the logger scratch data
     *
     * @param loggerInstanceName
     * @param variableName
     * @return logger scratch data, null if variable does not exist
     */
    public Object getLoggerScratchData(String loggerInstanceName, String variableName)
    {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);

        // A map exists only for loggers known when the call started; any other name gives null,
        // and locking on null throws NullPointerException.
        synchronized (tScratchMap)
        {
            return tScratchMap.get(variableName);
        }
    }

    /**
     * Returns all the logger scratch data
     *
     * @param loggerInstanceName
     * @return logger scratch data
     */
    public HashMap<String, Object> getAllLoggerScratchData(String loggerInstanceName)
    {
        // Returns the live map; lock it as the methods below do.
        return getSessionLoggerScratchData(loggerInstanceName);
    }

    /**
     * Set the logger scratch data
     *
     * @param loggerInstanceName
     * @param variableName
     * @param variableValue
     */
    public void setLoggerScratchData(String loggerInstanceName, String variableName, Object variableValue)
    {
        if (variableValue == null)
        {
            removeLoggerScratchData(loggerInstanceName, variableName);
        }
        else
        {
            HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);

            synchronized (tScratchMap)
            {
                tScratchMap.put(variableName, variableValue);
                // Re-set so the container registers the change.
                setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
            }
        }
    }

    /**
     * Remove the logger scratch data
     *
     * @param loggerInstanceName
     * @param variableName
     */
    public void removeLoggerScratchData(String loggerInstanceName, String variableName)
    {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);

        synchronized (tScratchMap)
        {
            tScratchMap.remove(variableName);
            setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
        }
    }

    /**
     * Remove all the logger scratch data
     *
     * @param loggerInstanceName
     */
    public void removeAllLoggerScratchData(String loggerInstanceName)
    {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);

        synchronized (tScratchMap)
        {
            tScratchMap.clear();
            setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
        }
    }

    /**
     * Returns the logger
     *
     * @param loggerInstanceName
     * @return the logger, null if does not exist or if not available
     */
    public ApplicationLoggerBase getLogger(String loggerInstanceName)
    {
        // Assumes a server configuration exists for this call.
        return LanrenorServerConfiguration.get(this).getLogger(loggerInstanceName);
    }

    /**
     * Returns the global logger
     *
     * @param loggerInstanceName
     * @return the global logger, null if does not exist or if not available
     */
    public GlobalLoggerBase getGlobalLogger(String loggerInstanceName)
    {
        return LanrenorServerConfiguration.getGlobalLogger(loggerInstanceName);
    }

    /**
     * Returns the loggers
     *
     * @return the loggers
     */
    public HashMap<String, ApplicationLoggerBase> getLoggers()
    {
        return LanrenorServerConfiguration.get(this).getLoggers();
    }

    /**
     * Returns the global loggers
     *
     * @return the global loggers
     */
    public HashMap<String, GlobalLoggerBase> getGlobalLoggers()
    {
        return LanrenorServerConfiguration.getGlobalLoggers();
    }

    /**
     * If the settings being used are the same as the settings found in the loaded application
     * configuration, then it replaces mSettings with a clone. This way the application specific settings
     * stay separate from the application's settings
     */
    private void ensureSessionSpecificSettings()
    {
        Settings defaultAppSettings = LanrenorServerConfiguration.get(mSession).getSettings();

        // Identity check: only the shared instance is cloned, so later changes in the same call
        // reuse the clone.
        if (mSettings == defaultAppSettings)
        {
            Settings clonedSettings = (Settings) mSettings.clone();
            mSettings = clonedSettings;
        }
    }

     /**
     * Writes the controller data using default serialization.
     *
     * @param out an output stream to save the state
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Transient fields, including mSession and the config maps, are not written.
        out.defaultWriteObject();
    }

    /**
     * Loads the ControllerData. This method is required since some of the member variables are
     * transient.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Transient collections come back empty; mSession stays null until setHttpSession or
        // setRemoteHttpSession, and mCurrentThreadID reads 0 until setCurrentThreadID runs.
        in.defaultReadObject();

        mVoiceElementConfigMap = new HashMap<String, VoiceElementConfig>();
        mActionElementConfigMap = new HashMap<String, ActionElementConfig>();
        mDecisionElementConfigMap = new HashMap<String, DecisionElementConfig>();
        mWebservicesElementConfigMap = new HashMap<String, WebservicesElementConfig>(16);
        mThrowElementConfigMap = new HashMap<String, ThrowElementConfig>(16);
        mSubflowReturnElementConfigMap = new HashMap<String, SubflowReturnElementConfig>(16);
        mSubflowStartElementConfigMap = new HashMap<String, SubflowStartElementConfig>(16);
        mSubflowCallElementConfigMap = new HashMap<String, SubflowCallElementConfig>(16);
        loggerWorkingFlag = new HashSet<String>();
    }

    /**
     * Store current thread ID to track multiple threads accessing same session
     */
    public synchronized void setCurrentThreadID()
    {
        // Whichever thread calls this last becomes the owner; isCurrentThreadOwner then throws in
        // any other thread still working on the session.
        mCurrentThreadID = Thread.currentThread().getId();
    }

    /**
     * Checks that the current thread is the one that owns this session, throws otherwise
     */
    public synchronized void isCurrentThreadOwner() throws MultipleThreadException
    {
        // Both methods lock on this object, so the check sees the latest owner.
        if (mCurrentThreadID != Thread.currentThread().getId())
        {
            throw new MultipleThreadException(MULTIPLE_THREAD_OWNERS_ERROR);
        }
    }

    /**
     * returns the name of the current subflow.
     */
    public String getCurrentSubflow()
    {
        return (String) mSession.getAttribute(CURRENT_ELEMENT_SUBFLOW_NAME_KEY);
    }

    /**
     * sets the name of the current subflow
     */
    public void setCurrentSubflow(String subflowName)
    {
        mSession.setAttribute(CURRENT_ELEMENT_SUBFLOW_NAME_KEY, subflowName);
    }

    private String getSubflowName()
    {
        String subflowName = getCurrentSubflow();
        // Null becomes an empty string, which formatElementDataMapKey treats as the main flow.
        if (subflowName == null)
        {
            subflowName = StringUtils.EMPTY;
        }
        return subflowName;
    }

    /**
     * pushes a new frame object for the subflow
     * @param frame
     */
    public void pushSubflowFrame(SubflowFrame frame)
    {
        subflowStack.push(frame);
    }

    /**
     * pops the frame object from the top of the subflow stack and returns it
     */
    public SubflowFrame popSubflowFrame()
    {
       return (SubflowFrame) subflowStack.pop();
    }

    /**
     * used to get execution to flow unwind out of subflow(s) and place called to
     * the main flow, will set the subflow name to a null
     */
    public void gotoMainFlow()
    {
        // Pops until pop returns null, emptying the stack; the loop has no body.
        for(SubflowFrame sfFrame = popSubflowFrame(); sfFrame != null; sfFrame = popSubflowFrame());

        // A null subflow name means the main flow from here on.
        setCurrentSubflow(null);
    }

    /**
     * returns the next subflow frame object to be used, this may
     * not be the current one
     *
     * @return the next subflow frame
     */
    public SubflowFrame getNextSubflowFrame()
    {
        return subflowStack.getNextStackFrame();
    }

    /**
     * Adds executed element for current stack frame object
     * @param elementName
     */
    public void addElementToStack(String elementName, ElementBase element)
    {
        int type = getElementType(element);
        SubflowFrame frame = subflowStack.getCurrentStackFrame();

        // Nothing is recorded when there is no current frame.
        if (frame != null)
        frame.addElement(type, elementName);
    }

    /**
     * Returns the iterator for the current stack frame's elements, or null if
     * there is no current stack frame
     *
     * @return the element iterator
     */
    public Iterator<ElementFrame> getStackElementIterator()
    {
        SubflowFrame frame = subflowStack.getCurrentStackFrame();

        if (frame != null)
        {
            return frame.getElementIterator();
        }
        return null;
    }

    /**
     * Simply sets the current subflow frame
     *
     * @param subflowFrame
     */
    public void setCurrentSubflowFrame(SubflowFrame subflowFrame)
    {
       currentFrame = subflowFrame;
    }

    /**
     * Sets the subflow parameters, the previous values are cleared and the
     * supplied values are loaded into the store
     *
     * @param paramsIn
     */
    public void setSubflowParameters(LinkedHashMap<String, String> paramsIn)
    {
        // Cleared first, so a null argument leaves no parameters.
        parameters.clear();

        if (paramsIn == null) return;
        parameters.putAll(paramsIn);
    }

    /**
     * get the subflow parameters supplied with the subflow start element
     *
     * @return a copy of the subflow parameters
     */
    public Map<String, String> getSubflowParameters()
    {
        // A shallow copy; changing it does not change the stored parameters.
        return (LinkedHashMap <String, String>) parameters.clone();
    }

    public void setSubflowReturnValues(LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable> paramsIn)
    {
            // Cleared first, so a null argument leaves no return values.
            subflowReturn.clear();

            if (paramsIn == null) return;

            subflowReturn.putAll(paramsIn);
    }

    public Map<String, SubflowReturnElementConfig.ReturnVariable> getSubflowReturnValues()
    {
        return (Map<String, SubflowReturnElementConfig.ReturnVariable>) subflowReturn.clone();
    }

    public void setElementData(String elementName, String variableName, String variableValue, int type, boolean log) throws LanrenorException
    {
       // Uses the current subflow.
       setElementData(elementName, getSubflowName(), variableName, variableValue, type, log);
    }

    public boolean testEquals(Object o)
    {
        // o must be a ControllerData, or the cast throws; equality is by session id only.
        ControllerData e = (ControllerData) o;
           if ( e.getSessionId().equals(getSessionId()))
                return true;
            return false;
    }
}
