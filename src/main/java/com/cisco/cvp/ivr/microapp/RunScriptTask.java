/*
 * Base for micro-app run-script tasks: init() reads the script name, configuration string, invoke
 * ID and caller-entered digits from the RunScriptRequest message, splits the name and
 * configuration into trimmed positional components, then resolves locale, media server and media
 * library names from ECC variables with defaults. Subclasses read those components through the
 * index accessors, turn them into values with the parsers (yes/no, library type, video display
 * mode, overlay text, file name lists), and build media addresses with formUrl or formVideoURL.
 * Parse and format failures are raised as MicroAppFormatException, which handleException turns
 * into a failed RunScriptResult for the MicroAppMgr. init() must run before the accessors and URL
 * builders, since they read the fields it fills.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.RunScriptRequest;
import com.cisco.cvp.ivr.CallTask;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRConstants;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.util.CharsetUTFMap;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.subsystem.CVPConstants;
import com.cisco.cvp.subsystem.IvrProperties;
import com.cisco.cvp.util.MediaServerInfoMgr;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.jms.JMSException;

public abstract class RunScriptTask extends CallTask
{
   static final String QUEUE_TRANSFER_DEFAULT_MEDIA_SERVER = "file://../MediaFiles";

   /**
    * Sentinel for configParamBargeInIndex meaning the configuration has no barge-in field; init()
    * then forces barge-in off instead of parsing a component.
    */
   protected static final int NO_BARGE_IN_INDEX = -1;

   MicroAppMgr    _microAppMgr;
   ScriptType  _scriptType;
   String         _vruScriptName;
   String         _configParam;
   /**
    * Invoke ID copied from the request in init(); holds -999 until then.
    */
   long           _requestID;
   /**
    * Caller-entered digits; init() replaces a null value with "", so getCED returns a non-null
    * string after init.
    */
   String         _ced;
   String         _locale;
   String         _systemMediaLib;
   String         _appMediaLib;
   /**
    * Prefix of every media URL built by formUrl and formVideoURL; may stay "" for video scripts
    * when no media server ECC variable is set.
    */
   String         _mediaServer;
   boolean        _isBargeInAllowed;


   /**
    * Filled by init(); getScriptNameComponent and getConfigParamComponent read these arrays, so
    * calling them before init() fails on the null array.
    */
   private String[] _vruScriptNameComponents  = null;
   private String[] _configParamComponents    = null;

   /**
    * Position of the Y/N barge-in flag within the configuration components, or NO_BARGE_IN_INDEX
    * when the script type has none.
    */
   private int   _configParamBargeInIndex = 0; // NO_BARGE_IN_INDEX = Not applicable

   /**
    * Single-letter codes; STR_AUDIO_ONLY also serves as the default library type string in
    * parseMediaLibraryType().
    */
   protected static final String STR_VIDEO_ONLY       = "V";
   protected static final String STR_AUDIO_ONLY       = "A";
   protected static final String STR_VIDEO_AND_AUDIO  = "B";

   /**
    * Result of parseVideoDisplayPreference; VIDEO_AND_AUDIO is also what empty input yields.
    */
   public enum VideoDisplayMode{
      VIDEO_AND_AUDIO,
      VIDEO_ONLY,
      AUDIO_ONLY
      }
   
   RunScriptTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis, ClientBaseMessage msg,
                 int configParamBargeInIndex, IVRCall call)
   {
      super(callID, dnis, msg, call);
      // Placeholders so the getters return non-null strings before init() reads the real values
      // from the message.
      _requestID = -999;
      _locale = "";
      _systemMediaLib = "";
      _appMediaLib = "";
      _mediaServer = "";

      _microAppMgr = maMgr;
      _scriptType = type;
      _configParamBargeInIndex = configParamBargeInIndex;
   }

   @Override
   protected void init() throws JMSException, IVRException
   {
      // Each read casts the message to RunScriptRequest, so this task only works when _msg carries
      // that request type.
      _vruScriptName = ((RunScriptRequest)_msg.getMessage()).get_scriptID();
      _vruScriptNameComponents = StringUtils.asArrayWithEmptyElements(_vruScriptName);
      // Trimming lets " Y " parse as Y in parseYesNo, and an all-blank element becomes empty so
      // getMultiStringComponent falls back to its default.
      trimBlanks(_vruScriptNameComponents);

      _configParam = ((RunScriptRequest)_msg.getMessage())._scriptConfiguration;
      _configParamComponents = StringUtils.asArrayWithEmptyElements(_configParam);
      trimBlanks(_configParamComponents);
      _requestID = ((RunScriptRequest)_msg.getMessage()).getInvokeID();
      _ced = "";
      _ced = ((RunScriptRequest)_msg.getMessage())._callerEnteredDigits;
      if (_ced == null) _ced = "";

      // Defaults to "en-us"; resolveLocaleName also maps underscore spellings such as "EN_US" to
      // the hyphenated form used as a URL path segment.
      _locale = resolveLocaleName(getEccVariable(ECCVarType.USER_MICROAPP_LOCALE, "en-us"));
      // May throw MicroAppFormatException, which ends init() before the library names and barge-in
      // flag are set.
      resolveMediaServer();
      _systemMediaLib = getEccVariable(ECCVarType.USER_MICROAPP_SYS_MEDIA_LIB, "sys");
      _appMediaLib = getEccVariable(ECCVarType.USER_MICROAPP_APP_MEDIA_LIB, "app");

      if (_configParamBargeInIndex != NO_BARGE_IN_INDEX)
      {
         // A missing or empty barge-in component defaults to "Y", so barge-in is allowed; any
         // value other than Y or N throws CONFIG_PARAM.
         _isBargeInAllowed = parseIsBargeInAllowed(getConfigParamComponent(_configParamBargeInIndex, "Y"));
      } else {
         _isBargeInAllowed = false;
      }
   }

   void resolveMediaServer() throws JMSException, MicroAppFormatException
   {
      // An explicit media server ECC variable always wins; the fallbacks below run only when it is
      // empty and the script is an audio type, so video scripts keep "" here.
      _mediaServer = getEccVariable(ECCVarType.USER_MICROAPP_MEDIA_SERVER, "");

      if (_mediaServer.length() <= 0 && !_scriptType.isVideoType())
      {
         // The property decides whether the media server default lookup returns a host name or an
         // address.
         boolean useMediaServerHostNames = getPropertyManager().getUseMediaServerHostNames();

         _mediaServer = resolveMediaServer(useMediaServerHostNames);

         // Any non-empty result from the fallback chain is used; only an empty one falls through
         // to the local host address.
         if ( _mediaServer != null && 0 < _mediaServer.length() )
            return;

         try
         {
            InetAddress inetAddress = InetAddress.getLocalHost();
            // Last resort: the textual IP address of this machine, with no port or scheme added.
            _mediaServer = inetAddress.getHostAddress();
         }
         catch (UnknownHostException e)
         {
            // A host lookup failure is reported as a SYSTEM error, which handleException turns
            // into a failed result.
            throw new MicroAppFormatException(ErrCode.SYSTEM, "Cant get localhost address", this);
         }
      }
   }

   /**
    * Returns the media server URL, e.g. "file://host:80"
    *
    * @param useHostName
    * @return
    * @throws JMSException
    */
   public String resolveMediaServer(boolean useHostName) throws JMSException
   {
      // Precedence is: media server ECC variable, then the IVR.DefaultMediaServer property with
      // its port appended, then the MediaServerInfoMgr default, otherwise "". For example, a
      // property value "media1" with no port property gives "media1:80".
      String mediaServer = getEccVariable(ECCVarType.USER_MICROAPP_MEDIA_SERVER, "");

      if ( mediaServer != null && !"".equals(mediaServer)) {
         return mediaServer;
      }

      mediaServer = PropertyManager.getProperty("IVR.DefaultMediaServer");

      if ( mediaServer != null && 0 < mediaServer.length() )
      {
         return ( mediaServer
                  + ':'
                  + PropertyManager.getIntProperty("IVR.DefaultMediaServerPort", 80) );
      }

      // A null from the manager falls through to "", so callers never get null from this method.
      mediaServer = MediaServerInfoMgr.getInstance().getDefaultServerAndPort(useHostName);
      if ( mediaServer != null )
         return mediaServer;

      return "";
   }

   String getScriptNameComponent(int iIndex, String strDefault)
   {
      // Component lookup by position; an out-of-range index or an empty component returns
      // strDefault.
      return getMultiStringComponent(_vruScriptNameComponents, iIndex, strDefault);
   }

   String getConfigParamComponent(int iIndex, String strDefault)
   {
      return getMultiStringComponent(_configParamComponents, iIndex, strDefault);
   }

   String resolveMediaFileName() throws MicroAppFormatException, JMSException
   {
      // Component 1 of the script name is either a literal file name or "-n", meaning the name is
      // read from peripheral variable n. For example "-3" reads variable "3"; "hello.wav" is
      // returned unchanged; an empty component gives "".
      String strFileName = getScriptNameComponent(1, "");

      if (strFileName == null)
      {
         strFileName = "";
      }
      else if (strFileName.startsWith("-"))
      {
         // Format is: -n (where n is an integer) so get PeripheralVariable n
         String strPeriphVarNumber = strFileName.substring(1);  // Get the integer of the Peripheral Variable

         try
         {
            // An empty or missing variable value is reported as NO_VAR_DATA, while a
            // NumberFormatException raised for a non-numeric n becomes SCRIPT_NAME.
            strFileName = getPeripheralVariable(strPeriphVarNumber);

            if (strFileName == null || strFileName.length() == 0)
            {
               throw new MicroAppFormatException(ErrCode.NO_VAR_DATA, "Media fileName not found in " +
                     "Peripheral Variable[" + strPeriphVarNumber + ']', this);
            }
         }
         catch (NumberFormatException e)
         {
            throw new MicroAppFormatException(ErrCode.SCRIPT_NAME, "Invalid Peripherial Variable for " +
                  "dynamic media file.  Variable must be an integer between 1 and 10.  Current Variable is: " +
                  strPeriphVarNumber, this);
         }
      }

      return strFileName;
   }

   boolean parseIsBargeInAllowed(String strBargeIn) throws MicroAppFormatException
   {
      // An empty barge-in value means allowed.
      return parseYesNo(strBargeIn, true, "Invalid Barge-in option");
   }

   boolean parseIsTypeAheadFlush(String strFlush) throws MicroAppFormatException
   {
      // An empty flush value means no type-ahead flush.
      return parseYesNo(strFlush, false, "Invalid Type-Ahead Flush option");
   }

   MediaLibraryType parseMediaLibraryType() throws MicroAppFormatException
   {
      return parseMediaLibraryType(STR_AUDIO_ONLY);
   }

   MediaLibraryType parseMediaLibraryType(String defaultLibStr) throws MicroAppFormatException
   {
      // Component 2 of the script name selects the library; an unknown value, or ExtVXML when
      // isExternalLibraryTypeSupported() is false, throws SCRIPT_NAME.
      MediaLibraryType type = MediaLibraryType.getType(getScriptNameComponent(2, defaultLibStr));

      if (type == null || (type == MediaLibraryType.ExtVXML && !isExternalLibraryTypeSupported()))
      {
         throw new MicroAppFormatException(ErrCode.SCRIPT_NAME, "Invalid Media Library Type specified.",
                                           this);
      }
      else return type;
   }

   boolean isExternalLibraryTypeSupported()
   {
      // Hook that subclasses override to accept the ExtVXML library type; here it rejects it.
      return false;
   }

   String getMediaLibraryPath(MediaLibraryType mediaLibraryType)
   {
      String path = "";

      // System maps to the system library and Application or ExtVXML to the application library,
      // each with a trailing slash; with the init() defaults System gives "sys/". Any other type
      // adds no path.
      switch (mediaLibraryType)
      {
         case System:
            path = _systemMediaLib + '/';
            break;
         case Application:
         case ExtVXML:
            path = _appMediaLib + '/';
            break;
         default:
            path = "";
            break;
      }
      return path;
   }

   String formUrl(String fileName, MediaLibraryType libType) throws MicroAppFormatException
   {
      // Lower-cased with Locale.ENGLISH so the prefix tests below ignore case under any default
      // locale; the URL itself still uses the original spelling from getMediaServer().
      String mediaServer_LowerCase = _mediaServer.toLowerCase(Locale.ENGLISH);
      String url = null;

      if (_scriptType.isAudioType() && mediaServer_LowerCase.startsWith("flash:"))
      {
         url = getMediaServer() + fileName;
      }
      else if (_scriptType.isAudioType() && mediaServer_LowerCase.startsWith("rtsp://"))
      {
         url = getMediaServer() + '/' + fileName;
      }
      else
      {
         StringBuilder sb = new StringBuilder(128);
         sb.append(getMediaServer()).append("/").append(getLocale()).append("/").append(getMediaLibraryPath(libType)).append(fileName);

         url = sb.toString();
      }

      return url;
   }

   String getVRUNameAndConfigParamAsStr()
   {
      // Text for log and error messages.
      return "{VRUScriptName: " + getVruScriptName() + " ConfigParam: " + getConfigParam();
   }
   
   @Override
   /**
    * Look up a configuration variable
    * @param eccVar
    * @param strDefaultValue
    */
   protected String getEccVariable(ECCVarType eccVar, String strDefaultValue)
   {
      // Pure delegation to CallTask, kept as an override point.
      String eccValue = super.getEccVariable(eccVar, strDefaultValue);
      return eccValue;
   }

   /**
    * Returns value for a Microapp ECC variable where the value must be an integer between a certain
    * range. If the variable value is not numeric or is outside the range, an exeption is thrown.
    * 
    * @param eccVar
    * @param defaultValue
    * @param min
    * @param max
    * @return Integer value of the ECC variable value
    * @throws MicroAppFormatException
    */
   protected int getEccVariable(ECCVarType eccVar, int defaultValue, int min, int max) throws MicroAppFormatException {
      // The default is passed as a string, so an unset variable parses back to defaultValue. The
      // default then goes through the same range check. For example, with min 1 and max 10, "7"
      // gives 7, while "abc" or "11" throws CONFIG_PARAM.
      String eccValue = super.getEccVariable(eccVar, Integer.toString(defaultValue));

      int i = defaultValue;
      boolean isError = false;
      try {
         i = Integer.parseInt(eccValue);
      } catch (NumberFormatException e) {
         isError = true;
      }

      if (isError || i < min || i > max) {
         throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, String.format("Value of %s must be an integer between %s and %s (Value: %s)",
                                                                         eccVar, min, max, eccValue),
                                     this);
      }

      return i;
   }

   @Override
   /**
    * Get the microApp array variable
    */
   protected Map<String, String> getEccArrayVariable()
   {
      // Pure delegation to CallTask, kept as an override point.
      Map<String, String> eccMap = super.getEccArrayVariable();
      return eccMap;
   }

   protected String getDefaultAgentGreetingFileName() throws JMSException
   {
      RunScriptRequest rsRequest = ((RunScriptRequest)_msg.getMessage());

      if (rsRequest != null)
      {
         // The feature type is compared with the ordinal of AGENT_GREETING, so it relies on the
         // enum order matching the value sent in the request.
         int type = rsRequest.get_featureType();

         if (CVPConstants.FeatureType.AGENT_GREETING.ordinal() == type)
         {
            String feature1 = rsRequest.get_featureParam1();
            String feature2 = rsRequest.get_featureParam2();

            if (feature1 != null && feature2 != null) {
               // Both parameters are joined with an underscore, e.g. "5001" and "greet" give
               // "5001_greet". Any other case returns "".
               return feature1 + '_' + feature2;
            }
         }
      }

      return "";
   }

   // Accessors
   ScriptType getScriptType()
   {
      return _scriptType;
   }

   String getVruScriptName()
   {
      return _vruScriptName;
   }

   String getConfigParam()
   {
      return _configParam;
   }

   long getRequestID()
   {
      return _requestID;
   }

   String getCED()
   {
      return _ced;
   }

   String getLocale()
   {
      return _locale;
   }

   void setMediaServer( String mediaServer )
   {
      _mediaServer = mediaServer;
   }

   String getMediaServer()
   {
      return _mediaServer;
   }

   String getSystemMediaLibrary()
   {
      return _systemMediaLib;
   }

   String getApplicationMediaLibrary()
   {
      return _appMediaLib;
   }

   void setApplicationMediaLibrary(String appMediaLib)
   {
      _appMediaLib = appMediaLib;
   }

   boolean isBargeInAllowed()
   {
      return _isBargeInAllowed;
   }

   void setBargeInAllowed(boolean b)
   {
      _isBargeInAllowed = b;
   }

   MicroAppMgr getMicroAppMgr()
   {
      return _microAppMgr;
   }

   public boolean isVideoType()
   {
      return _scriptType.isVideoType();
   }

   /********
    * Private methods
    ***/

   private String resolveLocaleName(String strLocale)
   {
      // Only en_us and en_gb are mapped to the hyphenated form; others are returned unchanged.
      if ("en_us".equalsIgnoreCase(strLocale))
      {
         return "en-us";
      }
      else if ("en_gb".equalsIgnoreCase(strLocale))
      {
         return "en-gb";
      }
      else
      {
         return strLocale;
      }
   }

   private String getMultiStringComponent(String[] strArray, int iIndex, String strDefault)
   {
      // Check if the index is valid
      if (iIndex >= 0 && iIndex < strArray.length)
      {
         String str = strArray[iIndex];

         if (str != null && str.length() != 0)
            return str;
         else
            return strDefault;
      }
      else
         return strDefault;
   }

   @Override
   protected boolean handleException(Exception e, IVRCall call)
   {

      // Only format errors and IllegalArgumentException become a failed RunScriptResult; the
      // result's success flag is false and it echoes the request ID, script name and configuration
      // back.
      if (e instanceof MicroAppFormatException)
      {
         MicroAppFormatException mafe = (MicroAppFormatException) e;
         RunScriptResult rsResult = new RunScriptResult(getCallID(),
                                                        false,
                                                        mafe.getErrCode(),
                                                        getDNIS(),
                                                        null/* vxml msg */,
                                                        getRequestID(),
                                                        getVruScriptName(),
                                                        getConfigParam(),
                                                        getCallLegID()/* call leg id */ );

         return _microAppMgr.handleMicroAppException(rsResult, (MicroAppFormatException) e, call);
      }

      else if (e instanceof IllegalArgumentException)
      {
         // An IllegalArgumentException, such as the one formVideoURL throws for an empty file
         // name, is wrapped as a CONFIG_PARAM error so it reaches the manager the same way as a
         // format error.
         MicroAppFormatException mafe = new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                                                                    e.getMessage(),
                                                                    e);
         RunScriptResult rsResult = new RunScriptResult(getCallID(),
                                                        false,
                                                        mafe.getErrCode(),
                                                        getDNIS(),
                                                        null/* vxml msg */,
                                                        getRequestID(),
                                                        getVruScriptName(),
                                                        getConfigParam(),
                                                        getCallLegID()/* call leg id */ );

         return _microAppMgr.handleMicroAppException(rsResult, mafe, call);
      }

      // Any other exception is not handled here, and false is returned for the caller to deal
      // with.
      return false;
   }

   /**
    * Parse the specified string into boolean true or false. If the specified string is null or empty,
    * the specified default value is returned
    *
    * @param strToParse
    * @param bDefault
    * @param strError
    * @return
    * @throws MicroAppFormatException
    */
   protected boolean parseYesNo(String strToParse, boolean bDefault, String strError)
                                         throws MicroAppFormatException
   {
      // Matching is case-insensitive but only on the single letters Y and N; values such as "yes"
      // or "no" throw CONFIG_PARAM with strError in the message.
      if (strToParse == null || strToParse.length() == 0)
         return bDefault;
      else if ("N".equalsIgnoreCase(strToParse))
         return false;
      else if ("Y".equalsIgnoreCase(strToParse))
         return true;
      else
         throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, strError + ": " + strToParse +
                                           ". Valid options are 'Y' or 'N'", this);
   }

   /**
    * Resolves Video Media Name to be used.
    * 
    * @return
    * @throws MicroAppFormatException, JMSException
    */
   String resolveVideoMediaFileName() throws MicroAppFormatException, JMSException
   {
      String movieName = resolveMediaFileName();
      // Unlike audio, a video script needs a file name, either given literally or found in the
      // referenced peripheral variable.
      if (movieName == null || movieName.length() == 0) {
         throw new MicroAppFormatException(ErrCode.SCRIPT_NAME, "Video media fileName must be specified",
                                           this);
      }
      return movieName;
   }

   /**
    * Parse the specified string into a valid VideoDisplayMode.
    * 
    * @param strDisplayPref
    * @return
    * @throws MicroAppFormatException
    */
   protected VideoDisplayMode parseVideoDisplayPreference( String strDisplayPref )
                                       throws MicroAppFormatException
   {
      if(strDisplayPref == null || strDisplayPref.length() == 0)
         return VideoDisplayMode.VIDEO_AND_AUDIO;
      
      // Only a single character a, v or b in either case is accepted; longer input such as "AV"
      // falls through to the exception.
      if( strDisplayPref.length() == 1)
      {
         char prefChar = strDisplayPref.charAt(0) ;
         switch(prefChar)
         {
            case 'a':
            case 'A':
               return VideoDisplayMode.AUDIO_ONLY ;
            case 'v':
            case 'V':
               return VideoDisplayMode.VIDEO_ONLY;
            case 'b':
            case 'B':
               return VideoDisplayMode.VIDEO_AND_AUDIO;
            default:
               break;
         } // end switch
      }
      throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, " Invalid display type: '"+ strDisplayPref
            + "' (Specify one of 'B','V' or 'A' where A=Audio,V=Video,B=Video and Audio) ", this);
   }

   /**
    * Parse the value of the sring that represents the location of the optional overlay text.
    * This string input should have format for specification of PeripheralVariable[n] 
    * (Call Variable) where n=1,2,...10.</br>
    *    
    * @param strOverlayTextLocation
    * @return overlay video text 
    * @throws MicroAppFormatException, JMSException
    */
   protected  String parseVideoOverlayText(String strOverlayTextLocation)  throws MicroAppFormatException,JMSException
   {
      // An empty location means no overlay and returns "". Any non-empty value must be "-n" naming
      // a peripheral variable, and that variable must hold text; otherwise CONFIG_PARAM is thrown.
      if(strOverlayTextLocation == null || strOverlayTextLocation.length() == 0)
         return "";
      
      if(!strOverlayTextLocation.startsWith("-")){
         throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "Format to specify text overlay should be \"-n\" where 'n' specifies PeripheralVariable[n]."
               + " Current Variable is: " + strOverlayTextLocation, this);
      }

      String strPeriphVarNumber = strOverlayTextLocation.substring(1);
      String strUnconvertedTextOverlay="";
      
      try
      {
         strUnconvertedTextOverlay = getPeripheralVariable(strPeriphVarNumber); // get overlay text
      }
      catch (NumberFormatException e)
      {
         throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "Invalid call peripheral variable " +
               "specified for video text overlay data. Variable must be an integer between 1 and 10.  Current Variable is: " +
               strOverlayTextLocation, this);
      }

      if (strUnconvertedTextOverlay == null || strUnconvertedTextOverlay.length() == 0)
      {
        throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "Text overlay location is specified as '"
                           +strOverlayTextLocation + "' but PeripheralVariable["+strPeriphVarNumber +
                           "] is not found or has empty value." , this);
      }

      return strUnconvertedTextOverlay;
   }
   
   protected  String []  resolveVideoAudioOnlyFileNames (String strFormat)
   throws MicroAppFormatException,JMSException
   {
      // An empty format gives an empty array, and a literal name gives a one-element array. For
      // "-n" the variable is read and its value split into several names; for example "-4" with
      // value "a.wav,b.wav" gives two names.
      if(strFormat == null || strFormat.length() == 0)
         return IVRConstants.EMPTY_STRING_ARRAY;
         
      // check whether this format starts with '-' or not, if this doesn't start with '-',
      // we don't need to go look for call variable value. This string is itself the audio media file.
      if(!strFormat.startsWith("-"))
      {
         return new String[]{strFormat};
      }
      
      // Now we need to retrieve value of a call peripheral variable 
      String strCallVarValue=getCallVariableValue(strFormat, "Invalid call peripheral variable for audio file name(s).");
      // Unlike the other checks, an empty variable value here is reported as NO_VAR_DATA rather
      // than CONFIG_PARAM.
      if(strCallVarValue ==null || strCallVarValue.length()==0)
      {
         throw new MicroAppFormatException(ErrCode.NO_VAR_DATA, "Audio filename(s) location is specified as '"
               +strFormat + "' but PeripheralVariable["+strFormat.substring(1) +
         "] is not found or has empty value." , this);
      }
      
      // we now have found the call variable and its value is a string of one or more comma separated audio media file names 
      String [] values=StringUtils.asArray(strCallVarValue);
      return values;
      
   }

   /*
    * Creates absolute URL to use with video for RunScript request.
    * 
    * @param videoMediaFile name of the video file, e.g. demo.mp4 (or demo, if isLiveStream is false, in which
    * case the configured file extension is appended)
    * @param mediaLibType
    * @param isLiveStream whether file is live stream or stored file
    * @return url, prefixed with rtsp:// unless it already starts with rtsp:// or file://
    */
   protected String formVideoURL( String videoMediaFile, MediaLibraryType mediaLibType, boolean isLiveStream )  throws MicroAppFormatException
   {
       return formVideoURL(videoMediaFile, mediaLibType, isLiveStream, false);
    }
   protected String formVideoURL( String videoMediaFile, MediaLibraryType mediaLibType, boolean isLiveStream, boolean isAudioOnly )  throws MicroAppFormatException
   {
      // The IllegalArgumentException is turned into a CONFIG_PARAM result by handleException.
      if (videoMediaFile == null || videoMediaFile.length()==0)
         throw new IllegalArgumentException("videoMediaFile cannot be null");

      // Append the configured file extension when none is given for a stored file.
      if(!isLiveStream && videoMediaFile.indexOf(".") < 0)
      {

          // The extension is added only to a stored file whose name has no dot. Audio-only files
          // use their own extension property, so "demo" can get a different suffix for audio than
          // for video.
          String fileExtension;
          if (!isAudioOnly)
          {
              fileExtension = getPropertyManager().getVideoMediaFileExtension();
          }
          else
          {
              fileExtension = getPropertyManager().getVideoMediaFileExtensionForAudio();
          }

         videoMediaFile += fileExtension  ;
      }

      StringBuilder sb = new StringBuilder( 128 );
      // Builds server/locale, then either "/" plus the library path, or a single "/" unless the
      // file name already starts with one, so no double slash appears when no library is given.
      sb.append(getMediaServer()).append("/").append(getLocale());

      if( mediaLibType != null )
         sb.append( "/" ).append(getMediaLibraryPath(mediaLibType));
      else
      {
         if (!videoMediaFile.startsWith("/"))
            sb.append("/");
      }

      // URL escape
      videoMediaFile = StringUtils.encodeURLValue( videoMediaFile, _svcMgr, getCallID(), getDNIS());

      // Only the file name part is URL-escaped, after the extension has been added; the server,
      // locale and library segments are used unchanged.
      sb.append(videoMediaFile);
      String url = sb.toString();

      /*
       * Prepend rtsp:// if required. If it starts with something like rtsp:// or file://, keep it
       */

      if( !url.startsWith( "rtsp://" ) && !url.startsWith( "file://" ) )
         url = "rtsp://" + url;

      return url;
   }

   protected List<String> createAudioOnlyURLList( String[] audioOnlyFiles, MediaLibraryType mediaLibType)
   throws MicroAppFormatException
   {
      // Construct the RTSP URLs to play the audio-only files
      if(audioOnlyFiles == null)
      return new ArrayList<String>(0);
      
      // Each entry is treated as a stored, audio-only file, so its extension comes from the audio
      // property. A null input yields an empty list.
      List<String>   list = new ArrayList<String>(audioOnlyFiles.length);

      for (int i = 0; i < audioOnlyFiles.length; i++)
      {
         String url = formVideoURL(audioOnlyFiles[i], mediaLibType, false, true);
         list.add(url);
      }

      // The returned list cannot be modified by callers.
      return Collections.unmodifiableList(list);
   }
   /*
    * Two-argument form for a stored (non-live) video file.
    */
   protected String formVideoURL( String videoMediaFile, MediaLibraryType mediaLibType )  throws MicroAppFormatException
   {
       // Treats the file as stored, not live, so a missing extension is added.
       return formVideoURL(videoMediaFile, mediaLibType, false);
   }
   
   /** 
    * Get call variable value based on input string. If the input string is not null and starts with '-', 
    * the input string is formatted as -n (where n is an integer between 1 and 10),
    * where n is the call variable number, and the call variable value is retrieved. 
    * 
    * @param strInput
    * @param strError
    * @return
    * @throws MicroAppFormatException, JMSException
    */
   private String getCallVariableValue(String strInput, String strError) throws MicroAppFormatException,JMSException
   {
      // Returns null for null input or input without a leading "-". Callers in this class check
      // the "-" before calling.
      String strCallVarValue=null;
      if (strInput == null)
         return strCallVarValue;
      
      if(strInput.startsWith("-"))
      {
         String strPeriphVarNumber = strInput.substring(1); // Get the integer of the variable
         try
         {
            strCallVarValue = getPeripheralVariable(strPeriphVarNumber);
         }
         catch (NumberFormatException e)
         {
            throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, strError 
                  + " Variable must be an integer between 1 and 10. Current Variable is: " 
                  + strInput, this);
         }
      }
      return strCallVarValue;
   }
   
   /**
    * Parse Looping Value ... Does not need to be specified and will default 'N' 
    * @param str
    * @return
    * @throws MicroAppFormatException
    */
   protected boolean parseDoLooping(String str) throws MicroAppFormatException
   {
      // An empty value means no looping.
      return parseYesNo(str,false,"Invalid 'Looping' flag option encountered");
   }

   /**
    * Get video recording view from the ECC variable
    * @return
    */
   protected String getVideoRecordingValue() throws MicroAppFormatException
   {
      // An empty value is passed to IvrProperties for validation as well, so whether a missing
      // variable is accepted depends on that check.
      String videoRecordingValue = getEccVariable(ECCVarType.USER_RECORDING, "");
      if( IvrProperties.isValidVideoRecordingView(videoRecordingValue))
      {
         return videoRecordingValue;
      }
      throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, " Invalid recording view type: '"
            + videoRecordingValue + "' (Specify one of 'A','B' or 'C' where A=Agent View,B=All Participants View,C=Caller View)", this);   
   }

   protected String convertRawOverlayTextToUnicode(String rawOverlayText, String charset)
           throws MicroAppFormatException {

       // A null charset, or null or empty text, returns the text unchanged without conversion.
       if (charset == null || rawOverlayText == null || rawOverlayText.length() == 0)
           return rawOverlayText;

       String encoding = "";

        try
        {
            // Resolving the alias first rejects unknown charsets with a CONFIG_PARAM error. The
            // resolved encoding name appears in the conversion error message below.
            encoding = CharsetUTFMap.getEncodingFromCharsetAlias(charset);
        }
        catch (UnsupportedEncodingException e)
        {
           throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, "The specified charset: " +
                 "'" + charset + "' is not supported. Specify a valid charset", this);
        }

        try
        {
            return CharsetUTFMap.convertStringToUnicode(rawOverlayText, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                    "Unsupported Encoding Exception encountered when converting overlay text: " +
                            rawOverlayText + " for charset: " + charset + " (encoding: " + encoding + ')', this);
        }
   }

    private static void trimBlanks(String[] array)
    {
        // Trim blanks from all elements
        for (int i = 0; i < array.length; i++)
        {
            // Trims in place, so the caller's array itself changes. Null elements are left as they
            // are and later fall back to defaults.
            if (array[i] != null)
                array[i] = array[i].trim();
        }


    }
}
