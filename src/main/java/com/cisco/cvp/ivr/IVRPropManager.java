package com.cisco.cvp.ivr;

import com.cisco.ccbu.infra.properties.PropertyManager;

/**
 * The IVR settings, read from the VXML Server properties through PropertyManager when the instance is made
 * and again by init(). For a setting the properties lack, the getter gives its default:
 *
 * <pre>
 * IVR.ServiceTimeoutSecs           8      seconds the IVR service waits (call server answer: this - 1; VXML fetch timeout)
 * IVR.ServiceRetries               1      retries of a VXML submit (MaxTries = this + 1)
 * IVR.ServerPort                   8002   call server port of the IVR link
 * IVR.TcpConnectionTimeoutInterval 30     seconds an unreachable call server is left alone
 * IVR.ClientDebugLevel             0      debug level written into the VXML
 * IVR.FetchAudioDelay              2      seconds (0-100)
 * IVR.FetchAudioMinimum            5      seconds (0-100)
 * IVR.FetchAudio                   ""     fetch audio URL (none)
 * IVR.SimplifiedEnabled            false  TransferGW/DisconnectGW templates required
 * IVR.ASRTTSServerRetry            0      retries of a failed ASR/TTS server
 * IVR.UseBackupASRTTSServers       true
 * IVR.MediaServerRetry             0      retries of a failed media server
 * IVR.UseBackupMediaServers        true
 * IVR.GenerateHttpsURLByDefault    false  scheme added to media server URLs without one
 * IVR.MaxSendAttempts              3      sends of one VXML page before an old sequence number is logged
 * IVR.VBLastAccessTimeoutMsecs     7200000 voice browser idle time before a call is stale
 * IVR.VideoLocalizerTimeoutMsecs   500    time a custom localizer may take before it is logged
 * IVR.UseMediaServerHostNames      false
 * IVR.MediaFileExtension           .wav   added to media file names without a valid extension
 * IVR.ValidMediaFileExtensions     .wav   comma-separated
 * IVR.ExternalVXMLFileExtension    .vxml
 * IVR.VideoMediaFileExtension      .3gp
 * IVR.VideoMediaFileExtensionForAudio .wav
 * IVR.CCBGetSpeechApplicationNameStart Callback  start of the courtesy callback application names
 * IVR.IsASRTTSSameServer           false
 * IVR.MediaServerTimeoutSecs       5      audio fetch timeout
 * IVR.DoConvertToExtVXMLChars      true   escape the values passed to external VXML
 * IVR.DoEscapeToExtVXMLVars        false  wrap the external VXML variables in escape()
 * </pre>
 */
public final class IVRPropManager {

	/**
	 * The instance is built when the class loads, and the constructor calls init().
	 * PropertyManager must therefore be able to serve properties before anything first touches
	 * this class.
	 */
	private static final IVRPropManager instance = new IVRPropManager();

	/**
	 * Each field is volatile, so values written by init() on one thread are seen by getters on
	 * others. init() writes them one at a time, so a reader during a reload can see some settings
	 * new and others still old.
	 */
	private volatile int ivrSSTimeoutSecs;
	private volatile int ivrSSRetry;
	private volatile int ivrServerPort;
	private volatile int tcpConnectionTimeoutInterval;
	private volatile int clientDebugLevel;
	private volatile int fetchAudioDelay;
	private volatile int fetchAudioMinimum;
	private volatile String fetchAudio;
	private volatile boolean simplifiedEnabled;
	private volatile int asrTtsServerRetry;
	private volatile boolean useBackupASRTTSServers;
	private volatile int mediaServerRetry;
	private volatile boolean useBackupMediaServers;
	private volatile boolean generateHttpsURLByDefault;
	private volatile int maxSendAttempts;
	private volatile long vbLastAccessTimeoutMsecs;
	private volatile int videoLocalizerTimeoutMsecs;
	private volatile boolean useMediaServerHostNames;
	private volatile String mediaFileExtension;
	private volatile String validMediaFileExtensions;
	private volatile String externalVXMLFileExtension;
	private volatile String videoMediaFileExtension;
	private volatile String videoMediaFileExtensionForAudio;
	private volatile String ccbGetSpeechApplicationNameStart;
	private volatile boolean isASRTTSSameServer;
	private volatile int mediaServerTimeoutSecs;
	private volatile boolean doConvertToExtVXMLChars;
	private volatile boolean doEscapeToExtVXMLVars;

	private IVRPropManager() {
		init();
	}

	public static IVRPropManager getInstance() {
		return instance;
	}

	/**
	 * Reads the IVR settings again.
	 */
	public synchronized void init() {
		// No range is checked here. Each value is stored just as PropertyManager returns it, or
		// the default when the key is absent.
		ivrSSTimeoutSecs = PropertyManager.getIntProperty("IVR.ServiceTimeoutSecs", 8);
		// This is the retry count, not the try count. The submit template gets this + 1, so the
		// default 1 gives 2 tries.
		ivrSSRetry = PropertyManager.getIntProperty("IVR.ServiceRetries", 1);
		ivrServerPort = PropertyManager.getIntProperty("IVR.ServerPort", 8002);
		tcpConnectionTimeoutInterval = PropertyManager.getIntProperty("IVR.TcpConnectionTimeoutInterval", 30);
		clientDebugLevel = PropertyManager.getIntProperty("IVR.ClientDebugLevel", 0);
		fetchAudioDelay = PropertyManager.getIntProperty("IVR.FetchAudioDelay", 2);
		fetchAudioMinimum = PropertyManager.getIntProperty("IVR.FetchAudioMinimum", 5);
		// The empty default means no fetch audio URL is configured.
		fetchAudio = PropertyManager.getProperty("IVR.FetchAudio", "");
		// Unless this is true, a missing TransferGW or DisconnectGW template file is not alerted
		// when templates are loaded.
		simplifiedEnabled = getBoolean("IVR.SimplifiedEnabled", false);
		asrTtsServerRetry = PropertyManager.getIntProperty("IVR.ASRTTSServerRetry", 0);
		useBackupASRTTSServers = getBoolean("IVR.UseBackupASRTTSServers", true);
		mediaServerRetry = PropertyManager.getIntProperty("IVR.MediaServerRetry", 0);
		useBackupMediaServers = getBoolean("IVR.UseBackupMediaServers", true);
		generateHttpsURLByDefault = getBoolean("IVR.GenerateHttpsURLByDefault", false);
		maxSendAttempts = PropertyManager.getIntProperty("IVR.MaxSendAttempts", 3);
		// This is read as a long. The default 7200000 ms is 7200 s, or 2 hours.
		vbLastAccessTimeoutMsecs = PropertyManager.getLongProperty("IVR.VBLastAccessTimeoutMsecs", 7200000L);
		videoLocalizerTimeoutMsecs = PropertyManager.getIntProperty("IVR.VideoLocalizerTimeoutMsecs", 500);
		useMediaServerHostNames = getBoolean("IVR.UseMediaServerHostNames", false);
		mediaFileExtension = PropertyManager.getProperty("IVR.MediaFileExtension", ".wav");
		validMediaFileExtensions = PropertyManager.getProperty("IVR.ValidMediaFileExtensions", ".wav");
		externalVXMLFileExtension = PropertyManager.getProperty("IVR.ExternalVXMLFileExtension", ".vxml");
		videoMediaFileExtension = PropertyManager.getProperty("IVR.VideoMediaFileExtension", ".3gp");
		videoMediaFileExtensionForAudio = PropertyManager.getProperty("IVR.VideoMediaFileExtensionForAudio", ".wav");
		ccbGetSpeechApplicationNameStart = PropertyManager.getProperty("IVR.CCBGetSpeechApplicationNameStart", "Callback");
		isASRTTSSameServer = getBoolean("IVR.IsASRTTSSameServer", false);
		mediaServerTimeoutSecs = PropertyManager.getIntProperty("IVR.MediaServerTimeoutSecs", 5);
		doConvertToExtVXMLChars = getBoolean("IVR.DoConvertToExtVXMLChars", true);
		doEscapeToExtVXMLVars = getBoolean("IVR.DoEscapeToExtVXMLVars", false);
	}

	/**
	 * Boolean.parseBoolean gives true only for the text "true", in any case. A present value such
	 * as "yes" or "1" therefore reads as false, even for a key whose default is true.
	 */
	private static boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(PropertyManager.getProperty(key, Boolean.toString(defaultValue)));
	}

	public int getIVRSSTimeoutSecs() {
		return ivrSSTimeoutSecs;
	}

	public int getIVRSSRetry() {
		return ivrSSRetry;
	}

	public int getIVRServerPort() {
		return ivrServerPort;
	}

	public int getTcpConnectionTimeoutInterval() {
		return tcpConnectionTimeoutInterval;
	}

	public int getClientDebugLeval() {
		return clientDebugLevel;
	}

	public int getFetchAudioDelay() {
		return fetchAudioDelay;
	}

	public int getFetchAudioMinimum() {
		return fetchAudioMinimum;
	}

	public String getFetchAudio() {
		return fetchAudio;
	}

	public boolean isSimplifiedEnabled() {
		return simplifiedEnabled;
	}

	public int getIOSVBASRTTSServerRetry() {
		return asrTtsServerRetry;
	}

	public boolean getUseBackupASRTTSServers() {
		return useBackupASRTTSServers;
	}

	public int getMediaServerRetry() {
		return mediaServerRetry;
	}

	public boolean getUseBackupMediaServers() {
		return useBackupMediaServers;
	}

	public boolean getGenerateHttpsURLByDefault() {
		return generateHttpsURLByDefault;
	}

	public int getMaxSendAttempts() {
		return maxSendAttempts;
	}

	public long getIOSVBVBLastAccessTimeoutMsecs() {
		return vbLastAccessTimeoutMsecs;
	}

	public int getVideoLocalizerTimeoutMsecs() {
		return videoLocalizerTimeoutMsecs;
	}

	public boolean getUseMediaServerHostNames() {
		return useMediaServerHostNames;
	}

	public String getMediaFileExtension() {
		return mediaFileExtension;
	}

	public String getValidMediaFileExtensions() {
		return validMediaFileExtensions;
	}

	public String getExternalVXMLFileExtension() {
		return externalVXMLFileExtension;
	}

	public String getVideoMediaFileExtension() {
		return videoMediaFileExtension;
	}

	public String getVideoMediaFileExtensionForAudio() {
		return videoMediaFileExtensionForAudio;
	}

	public String getCCBGetSpeechApplicationNameStart() {
		return ccbGetSpeechApplicationNameStart;
	}

	public boolean getIsASRTTSSameServer() {
		return isASRTTSSameServer;
	}

	public int getMediaServerTimeoutSecs() {
		return mediaServerTimeoutSecs;
	}

	public boolean getDoConvertToExtVXMLChars() {
		return doConvertToExtVXMLChars;
	}

	public boolean getDoEscapeToExtVXMLVars() {
		return doEscapeToExtVXMLVars;
	}
}
