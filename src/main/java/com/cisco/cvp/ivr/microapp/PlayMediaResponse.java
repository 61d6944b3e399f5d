package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Derived class to render play_media microapp (PM). This performs functions specifically related to PM and
 * assists the base class in generating the desired IVRCmd. Allows for a response object seperate from the run_script.
 * 
 */
public class PlayMediaResponse extends RunScriptResponse
{

   /**
    * Template parameter name for the type-ahead flush setting.
    */
   public static final String TEMPLATE_PARAM_TYPE_AHEAD_FLUSH = "Type_Ahead_Flush";

   /**
    * Stores the external audio file name
    */
   String _externalFileName = null;
   
   /**
    * Holds the RTSP Timeout
    */
   String _rtspTimeout ="0";

   /**
    * Whether the type-ahead flush option is set
    */
   boolean _isTypeAheadFlush = false;
   
   /**
    * Error code passed to the template for both the media unavailable and the media failure cases.
    */
   private ErrCode _mediaErrorCodeForVXMLGeneration = ErrCode.NONE;
   
   /**
    * The script name is taken from ScriptType.PM, so it matches the PM task.
    */
   PlayMediaResponse(IVRCall call, String locale, boolean isBargeInAllowed)
   {
      super(Response.Type.PM, ScriptType.PM.name(), call, locale, isBargeInAllowed);
   }
   
   void setRTSPTimeout(String timeout)
   {
      _rtspTimeout = timeout;
   }   
   
   void setExternalFileName( String fileName)
   {
      _externalFileName = fileName;
   }

   String getExternalFileName()
   {
      return _externalFileName;
   }
   
   void setTypeAheadFlush(boolean isTypeAheadFlush)
   {
      _isTypeAheadFlush = isTypeAheadFlush;
   }
   
   boolean isTypeAheadFlush()
   {
      return _isTypeAheadFlush;
   }
   
   
   
   /**
    * Called right before using the template engine.
    *
    * Set the template values specific to this and  derived implementations.
    *
    */
   protected void preGenerateVXML(boolean resend, VBClient client)
   {
      // setup the common template parameters
       super.preGenerateVXML(resend, client);
      
      // The external VXML branch sets none of the barge-in, media or error code parameters, so the
      // media error code stays NONE.
      if( _mediaLibraryType == MediaLibraryType.ExtVXML)
      {
         setVXMLTemplateName( client.getExternalTemplateName());
         addTemplateParam("ExternalName", _externalFileName);

         // grab the external VXML URL        
         String strUrl = handleMediaServerURL(getFirstURLFromList(), true, resend);
         // The resolved URL is recorded as the final URL and is also passed to the template.
         addFinalURLToList(strUrl);
         addTemplateParam("ExternalPath", strUrl);
         addTemplateParam("UrlForSynthesizer", "<property name=\"com.cisco.tts-server\" value=\"rtsp://" + handleTTSServerName(getLocale(), resend) + "/synthesizer\"/>");
         addTemplateParam("UrlForRecognizer", "<property name=\"com.cisco.asr-server\" value=\"rtsp://" + handleASRServerName(getLocale(), resend) + "/recognizer\"/>");
      }
      else
      {
         // set the VXML template to use
         if (client.getClientType() == VBClient.ClientType.IOS) 
         {
            setVXMLTemplateName(client.getPMIOSTemplateName());
            // Appends the char 's' to the string, so "30" becomes "30s". Only IOS clients get the
            // timeout and type-ahead flush parameters.
            addTemplateParam("RTSP_timeout", _rtspTimeout + 's');
            addTemplateParam(TEMPLATE_PARAM_TYPE_AHEAD_FLUSH, isTypeAheadFlush());
         }
         else
            setVXMLTemplateName(client.getPMTemplateName());
         
         addTemplateParam("Barge_in_Allowed", isBargeInAllowed());
         
         setMediaFilesOrTTS(resend);
         
         // Set the error value to send to the VBClient depending on whether this is RTSP
         _mediaErrorCodeForVXMLGeneration = isRTSPStreamingAudio() ? 
               ErrCode.NO_RESOURCE_STREAMING_MEDIA_SERVER : ErrCode.MEDIA_RESOURCE_TTS;
         // The same code is sent for both the unavailable and the failure cases.
         addTemplateParam("Media_Unavailable_Error_Code", _mediaErrorCodeForVXMLGeneration.getCode());
         addTemplateParam("Media_Failure_Error_Code", _mediaErrorCodeForVXMLGeneration.getCode());
      }
   }
      
   /**
    * @return the error used on a response to the client if there 
    * is an error playing audio (file or TTS).
    */
   ErrCode getMediaErrorErrCodeForVXMLGeneration()
   {
      // Stays NONE until preGenerateVXML runs its non-external branch.
      return _mediaErrorCodeForVXMLGeneration;
   }
   
   
   /**
    * Dumps the contents of this class to the output stream.
    * 
    * @param os
    *           the output stream.
    * @param level
    *           level of indentation.
    */
   public void dump(PrintStream os, int level)
   {
      super.dump(os, level);

      level++;

      Logging.indent(os, level);
      os.println("externalFileName: " + _externalFileName);
      
      Logging.indent(os, level);
      os.println("isTypeAheadFlush: " + _isTypeAheadFlush);
      
      // The timeout is only meaningful for RTSP streaming, so it is only dumped then.
      if (isRTSPStreamingAudio())
      {
         Logging.indent(os, level);
         os.println("RTSP_timeout: " + _rtspTimeout);
      }
   }   
}
