/*
 * Prepares a speech or digit collection request from the script's configuration parameter and call
 * variables, then turns it into a GetSpeechResponse. init must run first. For external VXML
 * libraries it picks the media server, builds the parameter map passed to that server, and reads
 * pod, survey and fetch-audio settings. For other libraries it reads the data type, grammar file
 * and grammar choices instead. generateResponse copies what init gathered onto a new response and
 * adds the prompt and grammar URLs, and the index getters tell the base class where its shared
 * settings sit.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.util.NetUtils;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.subsystem.CVPConstants;
import com.cisco.cvp.util.MediaServerInfo;
import com.cisco.cvp.util.MediaServerInfoMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

public class GetSpeechTask extends AudioCollectionTask
{
  /**
   * Media file name that sends an external VXML request to the local VXML server when the media
   * server variable is empty; init compares against the same literal.
   */
  static final String VXML_SERVER_SERVLET_NAME = "Server";
  
  /**
   * Keys of the external VXML parameter map that addAutomaticParams fills only when the script has
   * not supplied a usable value.
   */
  static final String EXTVXML_PARAM_CALLID = "callid";
  
  static final String EXTVXML_PARAM_SWITCH_LEG_ANI = "_ani";
  
  static final String EXTVXML_PARAM_SWITCH_LEG_DNIS = "_dnis";
  
  private static final int TO_EXT_VXML_PARAMS_MAX = 5;
  
  /**
   * Positions of each setting within the configuration parameter read through
   * getConfigParamComponent; init and addFTPServersParam use the literal positions, and the index
   * getters at the end return positions 3 to 7.
   */
  private static final int CONFIG_DATATYPE_INDEX = 0;
  
  private static final int CONFIG_GRAMMAR_FILE_INDEX = 1;
  
  private static final int CONFIG_BARGE_IN_INDEX = 2;
  
  private static final int CONFIG_INITIAL_TIMEOUT_INDEX = 3;
  
  private static final int CONFIG_NUM_ENTRY_TRIES_INDEX = 4;
  
  private static final int CONFIG_NUM_INVALID_TRIES_INDEX = 5;
  
  private static final int CONFIG_OVERRIDE_TIMEOUT_SYSTEM_MSG_INDEX = 6;
  
  private static final int CONFIG_OVERRIDE_INVALID_SYSTEM_MSG_INDEX = 7;
  
  private static final int CONFIG_ASRTTS_TIMEOUT_INDEX = 8;
  
  private static final int CONFIG_INTERDIGIT_TIMEOUT_INDEX = 9;
  
  private static final int CONFIG_SEND_FTP_SERVER_INFO = 10;
  
  /**
   * Null means no built-in data type; init rejects a non-external configuration when this, the
   * grammar file and the grammar choices are all empty, and clears it for external VXML.
   */
  private GetSpeechDataType _dataType = null;
  private String _grammarFile = null;
  private String _grammarChoices = null;
  /**
   * Starts as an empty array so the emptiness check in init works when no choices variable is set;
   * init sets it to null for external VXML.
   */
  private String[] _arrayGrammarChoices = new String[0];
  
  /**
   * Stays 0 for external VXML, since only the non-external branch of init parses it.
   */
  private int _interdigitTimeout = 0;
  
  /**
   * The default 3 is replaced in init for every library type from configuration position 8, which
   * itself defaults to "3".
   */
  private int _asrIncompleteTimeout = 3;
  
  /**
   * False for the local server or when the use-params variable is "N"; in that case init adds the
   * automatic, courtesy callback, FTP and greeting entries to the map.
   */
  private boolean _useVxmlParams = false;
  
  /**
   * Set only in the external VXML branch of init; for other libraries it stays null and
   * generateResponse passes null on.
   */
  private Map<String, String> _toExternalVXMLMap = null;
  
  private String _podId = null;
  
  private String _cx_survey_info = null;
  
  /**
   * These defaults are replaced by setFetchAudioVars only in the external VXML branch of init.
   */
  private int _fetchAudioDelaySecs = 2;
  private int _fetchAudioMinimumSecs = 5;
  private String _fetchAudio = "";
  
  public GetSpeechTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis, ClientBaseMessage msg, IVRCall call)
  {
    super(maMgr, type, callID, dnis, msg, 2, call);
  }
  
  public void init()
    throws JMSException, IVRException
  {
    // Runs before the checks below, which read inherited fields such as _mediaLibraryType and
    // _mediaFileName.
    super.init();
    if (_mediaLibraryType == MediaLibraryType.ExtVXML)
    {
      boolean doLocalVXMLServer = false;
      // The local server is chosen only when the file name is exactly "Server" and the media
      // server variable is empty; with "Server" and a host in the variable, doLocalVXMLServer
      // stays false and doUseVxmlParams decides.
      if ("Server".equals(_mediaFileName)) {
        doLocalVXMLServer = getEccVariable(ECCVarType.USER_MICROAPP_MEDIA_SERVER, "").length() == 0;
      }
      if (doLocalVXMLServer)
      {
        if (_svcMgr.willTrace(1L)) {
          _svcMgr.trace("CALL", String.format("%s%s%s%s Script: '%s' defaulting to use local VXMLServer as '%s' is not defined", new Object[] { "CALLGUID=", _callID, " DNIS=", _dnis, getVruScriptName(), "user.microapp.media_server" }), this, "init");
        }
        // Local server requests never use param elements, so the map below always receives the
        // automatic parameters.
        _useVxmlParams = false;
        setApplicationMediaLibrary("..");
        String vxmlServer = null;
        if (getPropertyManager().getUseMediaServerHostNames()) {
          vxmlServer = PropertyManager.getProperty("VXML.HostName");
        }
        if (vxmlServer == null) {
          vxmlServer = NetUtils.getLocalHostAddress();
        }
        setMediaServer(vxmlServer + ":7000/CVP");
      }
      else
      {
        _useVxmlParams = doUseVxmlParams();
      }
      // Pod ID and survey info are read for both the local and a remote server.
      _toExternalVXMLMap = createVxmlParamMap();
      _podId = extractPodId();
      _cx_survey_info = extractSurveyInfo();
      // Extra entries are added only when param elements are off; the helpers keep script-supplied
      // keys, except the courtesy callback keys, which are always overwritten.
      if (!_useVxmlParams)
      {
        addAutomaticParams(_toExternalVXMLMap);
        // _useVxmlParams is false here, so the decision rests only on the application name prefix.
        if (doAddCourtesyCallbackParams(_useVxmlParams, _toExternalVXMLMap)) {
          addCourtesyCallBackParams(_toExternalVXMLMap);
        }
        addFTPServersParam(_toExternalVXMLMap);
        addDefaultAgentGreetingFileNameParam(_toExternalVXMLMap);
      }
      setFetchAudioVars();
      
      // Grammar settings do not apply to external VXML; the empty grammar file means no grammar
      // URL, and the null choices array is what generateResponse passes on.
      _dataType = null;
      _grammarFile = "";
      _grammarChoices = null;
      _arrayGrammarChoices = null;
    }
    else
    {
      // Interdigit timeout at position 9 defaults to "3" when absent.
      _interdigitTimeout = parseInterDigitTimeout(getConfigParamComponent(9, "3"));
      _dataType = GetSpeechDataType.getDataType(getConfigParamComponent(0, ""));
      _grammarFile = getConfigParamComponent(1, "");
      // Choices are slash-separated, e.g. "yes/no/maybe" becomes three entries; an empty variable
      // keeps the empty array.
      _grammarChoices = getEccVariable(ECCVarType.USER_MICROAPP_GRAMMAR_CHOICES, "");
      if (_grammarChoices.length() > 0) {
        _arrayGrammarChoices = StringUtils.asArray(_grammarChoices, "/");
      }
      // With no data type, no grammar file and no choices, the task fails with a configuration
      // error.
      if ((_dataType == null) && (_grammarFile.length() == 0) && (_arrayGrammarChoices.length == 0)) {
        throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "One of the following must be specified for non-external VXML: Data type to collect or grammar file or grammar choices", this);
      }
    }
    // Parsed for both branches, so external VXML also gets an ASR incomplete timeout.
    _asrIncompleteTimeout = parseASRIncompleteTimeout(getConfigParamComponent(8, "3"));
  }
  
  public String extractSurveyInfo()
  {
    // Each "=" becomes ":" and the router call key and day are appended, e.g. "id=7" with key 12
    // and day 3 gives "id:7|rcKey:12|rcDay:3"; an empty variable is returned without the key.
    String surveyInfo = "";
    surveyInfo = getEccVariable(ECCVarType.USER_CX_SURVEY_INFO);
    if (!StringUtils.isEmptyString(surveyInfo))
    {
      surveyInfo = surveyInfo.replace("=", ":");
      surveyInfo = getRouterKeyAndDay(surveyInfo);
    }
    return surveyInfo;
  }
  
  /**
   * Builds "rcKey:<key>|rcDay:<day>" and appends it after a "|" only when surveyInfo is not empty,
   * so empty input stays empty.
   */
  private String getRouterKeyAndDay(String surveyInfo)
  {
    StringBuffer key = new StringBuffer(10);
    
    int rcKey = getRouterCallKey();
    int rcDay = getRouterCallKeyDay();
    
    key = key.append("rcKey:").append(String.valueOf(rcKey)).append("|").append("rcDay:").append(rcDay);
    key.trimToSize();
    if (!StringUtils.isEmptyString(surveyInfo)) {
      surveyInfo = surveyInfo + "|" + key;
    }
    return surveyInfo;
  }
  
  public String extractPodId()
  {
    String podId = "";
    podId = getEccVariable(ECCVarType.POD_ID);
    return podId;
  }
  
  void setFetchAudioVars()
    throws MicroAppFormatException, JMSException
  {
    // Delay and minimum come from call variables, with bounds 0 and 100 passed to getEccVariable
    // and property manager values as fallback; the fetch audio file falls back to the configured
    // default.
    _fetchAudioDelaySecs = getEccVariable(ECCVarType.USER_FETCH_DELAY, getPropertyManager().getFetchAudioDelay(), 0, 100);
    _fetchAudioMinimumSecs = getEccVariable(ECCVarType.USER_FETCH_MINIMUM, getPropertyManager().getFetchAudioMinimum(), 0, 100);
    _fetchAudio = getEccVariable(ECCVarType.USER_FETCH_AUDIO, getPropertyManager().getFetchAudio());
  }
  
  private Map<String, String> createVxmlParamMap()
    throws MicroAppFormatException
  {
    Map<String, String> paramMap = new HashMap(5);
    paramMap = getEccArrayVariable();
    
    return paramMap;
  }
  
  private boolean doUseVxmlParams()
    throws MicroAppFormatException, JMSException
  {
    // Missing, empty or "Y" in any case means true, and "N" means false; anything else, such as
    // "yes", throws a configuration error.
    String strUse = getEccVariable(ECCVarType.USER_MICROAPP_USEVXMLPARAMS, "Y");
    if ((strUse == null) || (strUse.length() == 0) || ("Y".equalsIgnoreCase(strUse))) {
      return true;
    }
    if ("N".equalsIgnoreCase(strUse)) {
      return false;
    }
    throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "user.microapp.UseVXMLParams set to invalid value: " + strUse, this);
  }
  
  /**
   * True only when param elements are off and the map's application value starts with the
   * configured prefix, ignoring case; e.g. prefix "CCB" matches "ccbQueue" but not "CC", and a
   * missing name or prefix gives false.
   */
  boolean doAddCourtesyCallbackParams(boolean bUseVxmlParams, Map<String, String> toExtVXMLMap)
  {
    if (!bUseVxmlParams)
    {
      String appName = toExtVXMLMap.get("application");
      
      String ccbAppNameStart = getPropertyManager().getCCBGetSpeechApplicationNameStart();
      if ((appName == null) || (ccbAppNameStart == null) || (appName.length() < ccbAppNameStart.length())) {
        return false;
      }
      String appNameStart = appName.substring(0, ccbAppNameStart.length());
      appNameStart = appNameStart.toLowerCase();
      ccbAppNameStart = ccbAppNameStart.toLowerCase();
      
      return appNameStart.equals(ccbAppNameStart);
    }
    return false;
  }
  
  void addDefaultAgentGreetingFileNameParam(Map<String, String> myMap)
    throws JMSException
  {
    // A greeting file name from the script is kept, and an empty default adds nothing.
    if (myMap.get("greetingFilename") == null)
    {
      String filename = getDefaultAgentGreetingFileName();
      if (filename.length() > 0) {
        myMap.put("greetingFilename", filename);
      }
    }
  }
  
  void addFTPServersParam(Map<String, String> myMap)
    throws MicroAppFormatException
  {
    // Position 10 defaults to "N", so FTP details are added only when the configuration enables
    // them.
    if (!parseDoSendFTPServersInfo(getConfigParamComponent(10, "N"))) {
      return;
    }
    // Each server with a non-empty address becomes "address|port|user|password", each field passed
    // through the FTP escape map first, and servers are joined with spaces, e.g. "a|21|u|p
    // b|21|u|p".
    if (myMap.get("ftpServer") == null)
    {
      MediaServerInfo[] ftpInfoArray = MediaServerInfoMgr.getInstance().getFTPServers();
      if ((ftpInfoArray == null) || (ftpInfoArray.length == 0)) {
        return;
      }
      ArrayList<String> servers = new ArrayList(ftpInfoArray.length);
      for (int i = 0; i < ftpInfoArray.length; i++)
      {
        MediaServerInfo ftpInfo = ftpInfoArray[i];
        String host = ftpInfo.getIPAddress();
        if (!StringUtils.isEmptyString(host))
        {
          String[] fields = { ftpInfo.getIPAddress(), Integer.toString(ftpInfo.getFtpPort()), ftpInfo.getFtpUser(), ftpInfo.getFtpPswd() };
          for (int index = 0; index < fields.length; index++) {
            fields[index] = CVPConstants.FTP_ELEMENT_PARAM_SERVERS_ESCAPE_SEQUENCE_MAP.escape(fields[index]);
          }
          servers.add(org.apache.commons.lang.StringUtils.join(fields, "|"));
        }
      }
      if (servers.size() > 0) {
        myMap.put("ftpServer", org.apache.commons.lang.StringUtils.join(servers, " "));
      }
    }
    // Reached when the script already supplied ftpServer, but not when no FTP servers exist; the
    // path is locale then library, with the ".." local library written as "app", e.g. "en-us/app".
    if (myMap.get("ftpPath") == null)
    {
      String mediaLibrary = "..".equals(getApplicationMediaLibrary()) ? "app" : getApplicationMediaLibrary();
      
      StringBuilder sbPath = new StringBuilder();
      sbPath.append(getLocale()).append("/").append(mediaLibrary);
      myMap.put("ftpPath", sbPath.toString());
    }
  }
  
  void addCourtesyCallBackParams(Map<String, String> myMap)
    throws MicroAppFormatException
  {
    boolean isCCBEnabled = false;
    // Only "1" counts as enabled; any other value is stored as "0".
    String ccbEnabled = getEccVariable(ECCVarType.USER_COURTESY_CALLBACK_ENABLED, "");
    if (ccbEnabled == null)
    {
      ccbEnabled = "0";
    }
    else
    {
      isCCBEnabled = "1".equalsIgnoreCase(ccbEnabled);
      if (!isCCBEnabled) {
        ccbEnabled = "0";
      }
    }
    myMap.put("_userCourtesyCallbackEnabled", ccbEnabled);
    
    String ccbServletUrl = _msg.getClientCcbServletUrl();
    // When enabled, a missing servlet URL is an error; when disabled, the URL, possibly null, is
    // still stored along with the request timeout.
    if ((isCCBEnabled) && ((ccbServletUrl == null) || (ccbServletUrl.length() == 0))) {
      throw new MicroAppFormatException(ErrCode.NO_VAR_DATA, "user.CourtesyCallbackEnabledis set to '1' (enabled) but no Courtesy Callback Realtime Db property has been set. Configure the Realtime Db property in OAMP to correct this error.", this);
    }
    myMap.put("_ccbServlet", ccbServletUrl);
    myMap.put("_ccbServletReqTimeout", "" + _msg.getCcbServletReqTimeout());
  }
  
  private void addAutomaticParams(Map<String, String> map)
  {
    // callid comes from the session ID if missing; _dnis and _ani are taken from the switch leg
    // only when the script's value is missing or blank and the switch value is non-blank.
    if (map.get("callid") == null) {
      map.put("callid", _msg.getSessionId());
    }
    String ext_dnis = map.get("_dnis");
    if ((ext_dnis == null) || (ext_dnis.trim().length() == 0))
    {
      String switchDnis = _msg.getClientSwitchLegDnis();
      if ((switchDnis != null) && (switchDnis.trim().length() > 0)) {
        map.put("_dnis", switchDnis);
      }
    }
    String ext_ani = map.get("_ani");
    if ((ext_ani == null) || (ext_ani.trim().length() == 0))
    {
      String switchAni = _msg.getClientAni();
      if ((switchAni != null) && (switchAni.trim().length() > 0)) {
        map.put("_ani", switchAni);
      }
    }
  }
  
  public int getInterDigitTimeout()
  {
    return _interdigitTimeout;
  }
  
  public int getASRIncompleteTimeout()
  {
    return _asrIncompleteTimeout;
  }
  
  public boolean isUseVxmlParamElements()
  {
    return _useVxmlParams;
  }
  
  public Map<String, String> getToExternalVxmlMap()
  {
    return _toExternalVXMLMap;
  }
  
  /**
   * Reports external VXML as supported; MenuTask instead rejects it in init.
   */
  boolean isExternalLibraryTypeSupported()
  {
    return true;
  }
  
  public Response generateResponse(IVRCall call)
    throws MicroAppFormatException
  {
    // Must follow init, because every value copied below is one that init set.
    GetSpeechResponse resp = new GetSpeechResponse(call, getLocale(), isBargeInAllowed());
    resp.init(this);
    resp.setRequestId(_requestID);
    resp.setExternalFileName("");
    
    resp.setInterDigitTimeout(_interdigitTimeout);
    resp.setASRIncompleteTimeout(_asrIncompleteTimeout);
    
    resp.setUseVxmlParamElements(_useVxmlParams);
    resp.setToExternalVxmlMap(_toExternalVXMLMap);
    resp.setPodId(_podId);
    resp.setCx_survey_info(_cx_survey_info);
    
    resp.setGrammarChoices(_arrayGrammarChoices);
    
    resp.setCollectDataType(_dataType);
    resp.setFetchAudioDelay(_fetchAudioDelaySecs);
    resp.setFetchAudioMinimum(_fetchAudioMinimumSecs);
    resp.setFetchAudio(_fetchAudio);
    resp.setDFUsed(_msg.getDFUsed());
    
    AudioCollectionTask.FileNameInfo fileNameInfo = processFileName(_useVxmlParams);
    // Only external VXML sets the external file name; other libraries keep the empty name set
    // above.
    if (_mediaLibraryType == MediaLibraryType.ExtVXML) {
      resp.setExternalFileName(fileNameInfo.getNameSansExtension());
    }
    resp.setFileNameSansExtension(fileNameInfo.getNameSansExtension());
    // Prompt and override URLs are set only when the file name yields a URL, and override URLs are
    // skipped for external VXML.
    if ((fileNameInfo.getUrl() != null) && (fileNameInfo.getUrl().length() > 0))
    {
      resp.addURLToList(fileNameInfo.getUrl());
      resp.setPromptUrl(fileNameInfo.getUrl());
      if (_mediaLibraryType != MediaLibraryType.ExtVXML) {
        setInvalidAndNoEntryOverrideURLs(resp, fileNameInfo);
      }
    }
    // A grammar URL is built only for a non-empty grammar file, which external VXML never has
    // after init.
    if ((_grammarFile != null) && (_grammarFile.length() > 0)) {
      resp.setGrammarFileUrl(formUrl(_grammarFile, _mediaLibraryType));
    }
    resp.initMetaData(_vruScriptName);
    
    return resp;
  }
  
  boolean parseDoSendFTPServersInfo(String strYN)
    throws MicroAppFormatException
  {
    return parseYesNo(strYN, false, "Invalid Send FTP Server information option");
  }
  
  /**
   * Each index is one higher than MenuTask's, because here two fields, data type and grammar file,
   * come first instead of a single choices field.
   */
  protected int getInitialTimeoutIndex()
  {
    return 3;
  }
  
  protected int getNumEntryTriesIndex()
  {
    return 4;
  }
  
  protected int getInvalidTriesIndex()
  {
    return 5;
  }
  
  protected int getTimoutMsgIndex()
  {
    return 6;
  }
  
  protected int getInvalidMsgIndex()
  {
    return 7;
  }
}
