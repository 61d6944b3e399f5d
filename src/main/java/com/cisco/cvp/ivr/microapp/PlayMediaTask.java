package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.Response;

import javax.jms.JMSException;

import org.apache.commons.lang.StringUtils;

/**
 * Derived class to render a play_media microapp(PM). This performs functions specifically related to PM and
 * assists the base class in generating the desired IVRCmd.
 * 
 */
class PlayMediaTask extends OutputTask
{
   /** When specified as the file name, get the default agent greeting */
   protected static final String AUTO_DERIVE_MEDIA_FILE_NAME = "-a";
  
   /**
    * Configuration parameter indices
    */
   private static final int CONFIG_BARGE_IN_INDEX = 0;
   /**
    * The indices differ from PlayDataTask, where type-ahead flush is parameter 3.
    */
   private static final int CONFIG_RTSP_TIMEOUT_INDEX = 1;
   private static final int CONFIG_TYPE_AHEAD_FLUSH = 2;
   /**
    * Fields for specific information for input to PM Micro application
    */
   String _mediaFileName = null;
   String _inlineTTS = null;
   /**
    * "0" means no timeout. It stays "0" unless the media server is RTSP.
    */
   String _RTSPTimeout = "0";
   boolean _isRTSPStreamingAudio = false;
   boolean _isTypeAheadFlush = false;
   MediaLibraryType _mediaLibraryType = MediaLibraryType.Application;

   public PlayMediaTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis, ClientBaseMessage msg, IVRCall call)
   {
      super(maMgr, type, callID, dnis, msg, CONFIG_BARGE_IN_INDEX, call);
   }
   
   protected void init() throws JMSException, IVRException
   {
      super.init();
      // first argument of script name is the name of the resource
      _mediaFileName = getScriptNameComponent(1, "");
      // The comparison is lower-cased, so "-A" also selects the default agent greeting.
      if(AUTO_DERIVE_MEDIA_FILE_NAME.equals(_mediaFileName.toLowerCase()))
      {
         _mediaFileName = getDefaultAgentGreetingFileName();
      }
      else
      {
         _mediaFileName = resolveMediaFileName();
      }

      _mediaLibraryType = parseMediaLibraryType();     
           
      
      // now determine if the special inline TTS is set 
      _inlineTTS = getEccVariable(ECCVarType.USER_MICROAPP_INLINE_TTS, "");

      // Only an all-lowercase or all-uppercase scheme is recognised; the timeout is parsed only
      // for RTSP.
      if (getMediaServer().startsWith("rtsp://") || getMediaServer().startsWith("RTSP://"))
      {
         _isRTSPStreamingAudio = true;
         _RTSPTimeout = parseRTSPTimeout(getConfigParamComponent(CONFIG_RTSP_TIMEOUT_INDEX, "0"));
      }
      
      // now determine if the special "type" ahead of playback is set to true
      _isTypeAheadFlush = parseIsTypeAheadFlush(getConfigParamComponent(CONFIG_TYPE_AHEAD_FLUSH, "N"));
   }
   
   /**
    * Parse RTSP Timeout value.
    * Timeout should be between 0 (no timeout) to 43200 seconds (12 hrs); a larger value is an error.
    * A value that is not a number is treated as zero timeout.
    * 
    * @param strTimeout
    * @return the cleansed up timeout value
    * @throws MicroAppFormatException
    */
   String parseRTSPTimeout(String strTimeout) throws MicroAppFormatException
   {
      // A null or empty value means no timeout.
      if (strTimeout == null || strTimeout.length() == 0) 
      {
         return "0";
      }
      else
      {
         int rtspTimeOut = 0;
         try
         {
            // Non-numeric input such as "abc" becomes 0. A number too large for an int also fails
            // to parse, so it becomes 0 rather than being rejected.
            rtspTimeOut = Integer.parseInt(strTimeout);
         }
         catch (NumberFormatException e)
         {
            // doesn't look like a number at all
            rtspTimeOut = 0;
         }
         
         // 12*60*60 = 43200, so "43200" is accepted but "43201" and "-1" throw. The result is
         // normalised, so "007" becomes "7".
         if (rtspTimeOut >= 0 && rtspTimeOut <= (12*60*60))
         {
            return Integer.toString(rtspTimeOut);
         }
         else
         {
            throw new MicroAppFormatException(ErrCode.CONFIG_PARAM, " Invalid RTSP Timeout value: '" + strTimeout + "' ", this);
         }
      }
   }
   
   /**
    * Indicates that external media library types are supported
    * 
    * @return whether or not external media libraries are supported when issuing media commands (output tasks rely on default behaviour)
    */
   boolean isExternalLibraryTypeSupported()
   {
      // Overrides the output-task default so that the ExtVXML library type can be used.
      return true;
   }   

   /**
    * Class derived from Base class. The handle creating a PlayMediaResponse object before executing
    * getVXML.
    * 
    * @return the newly constructed response object
    */
   protected Response generateResponse(IVRCall call) throws MicroAppFormatException
   {
      PlayMediaResponse resp = new PlayMediaResponse(call, getLocale(), isBargeInAllowed());

      // initialize the data
      resp.init(this);

      // copy existing request UUID
      resp.setRequestId(_requestID);

      // set the media library type
      resp.setMediaLibraryType(_mediaLibraryType);
      
      // no external file name unless an external VXML library is used
      resp.setExternalFileName("");
      resp.setInLineTTS(_inlineTTS);
      resp.setRTSPTimeout(_RTSPTimeout);
      resp.setRTSPStreamingAudio(_isRTSPStreamingAudio);
      resp.setTypeAheadFlush(_isTypeAheadFlush);
      
      // With no file name, no URL is added; only ExtVXML treats this as an error.
      if (_mediaFileName.length() == 0)
      {
         // A file name is required for the external VXML media library type
         if(isMediaLibaryTypeExtVXML())
            throw new  MicroAppFormatException(ErrCode.SCRIPT_NAME, "Media fileName must be specified when Media Library Type is set to: " + _mediaLibraryType, this);
      }
      else
      {
         String fileName = _mediaFileName;
         // External VXML names skip the media extension check and get the VXML extension instead.
         if(isMediaLibaryTypeExtVXML())
         {
            // For external VXML record the bare file name on the response
            fileName = setExternalFileNameOnly(fileName, resp);
         }
         else if (mediaFileExtensionInvalid(fileName))
         {
            // If no valid media extension then append the default
            fileName = fileName + getPropertyManager().getMediaFileExtension();
         }
         String url = formUrl(fileName, _mediaLibraryType);
         resp.addURLToList(url);
      }

      return resp;
   }

	private boolean mediaFileExtensionInvalid(String fileName) {
		String validMediaExtensions = getPropertyManager().getValidMediaFileExtensions();
		// The setting is a comma-separated list with entries trimmed and matched as
		// case-insensitive suffixes; "wav, mp3" accepts "Greeting.WAV". An empty setting gives one
		// empty entry, which every name ends with, so no default extension is appended.
		String[] extensions = validMediaExtensions.split(",");
		for (String extn : extensions) {
			if (validMediaFileExtension(fileName, extn)) {
				return false;
			}
		}
		return true;
	}

	private boolean validMediaFileExtension(String fileName, String extn) {
		return StringUtils.endsWithIgnoreCase(fileName, StringUtils.trim(extn));
	}   

   private String setExternalFileNameOnly(String fileName, PlayMediaResponse resp)
   {
      if(hasAnyExtension(fileName))
      {
         // Strips from the last '.', so "a.b.vxml" records "a.b"; the URL keeps the full name.
         resp.setExternalFileName(fileName.substring(0, fileName.lastIndexOf(".")));
      }
      else
      {
         // If no '.' is given in the file name, then assume default
         resp.setExternalFileName(fileName);
         // The recorded external name has no extension, but the URL gets the external VXML
         // extension.
         fileName = fileName + getPropertyManager().getExternalVXMLFileExtension();
      }
      return fileName;
   }
   
   private boolean hasAnyExtension(String fileName)
   {
      // A '.' anywhere counts, including in a directory part such as "v1.2/menu".
      return fileName.contains(".");
   }
   
   private boolean isMediaLibaryTypeExtVXML()
   {
      return _mediaLibraryType == MediaLibraryType.ExtVXML;
   }  
}
