package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.microapp.grammar.Grammar;
import com.cisco.cvp.ivr.microapp.grammar.GrammarFormatException;
import com.cisco.cvp.ivr.microapp.grammar.GrammarMgr;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/**
 * Derived class to render play_data microapp (PD). This performs functions specifically related to PD and
 * assists the base class in generating the desired IVRCmd. When TTS is not used, this task uses the Grammar
 * engine to generate the list of media files for the requested play_data, each with the configured media
 * file extension, and adds their URLs to the response.
 * 
 */
class PlayDataTask extends OutputPlayDataTask
{

   /**
    * Set in init from the ECC variable; when false, generateResponse builds the list of media file
    * URLs from a grammar.
    */
   private boolean _useTTS = false;

   /**
    * Whether the type-ahead flush option is set
    */
   boolean _isTypeAheadFlush = false;

   /**
    * Index of the type-ahead flush configuration parameter on the call to play_data
    */
   private static final int CONFIG_TYPE_AHEAD_FLUSH = 3;

   /**
    * Position of the data type within the script name components.
    */
   private static final int VRU_SCRIPT_NAME_DATA_TYPE_INDEX = 1;

   /**
    * Compared with case-sensitive equals, so "EN-US" is not accepted.
    */
   static private final String[] SUPPORTED_LOCALES = { "en-us", "en-gb", "es-mx", "es-es" };

   public PlayDataTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis, ClientBaseMessage msg,
         IVRCall call)
   {
      super(maMgr, type, callID, dnis, msg, call);
   }

   @Override
   protected void init() throws JMSException, IVRException, IllegalArgumentException
   {
      super.init();

      // Throws for any value other than Y or N (case ignored); an unset variable counts as "N".
      _useTTS = getUseTTSPlayBack();
      if (!_useTTS)
      {
         // The locale is only checked for wave-file playback; TTS playback accepts any locale.
         if (!isOfficiallySupportedLocale(_locale))
            throw new MicroAppFormatException(ErrCode.UNSUPPORTED_LANGUAGE,
                  "The locale: '" + _locale + "' specified for PD is not supported when using wave files.", this);
      }

      // now determine if the special "type" ahead of playback is set to true
      _isTypeAheadFlush = parseIsTypeAheadFlush(getConfigParamComponent(CONFIG_TYPE_AHEAD_FLUSH, "N"));
   }

   /**
    * DOW and 24TOD are rejected only when TTS playback is on; with wave files they go on to the
    * base check.
    */
   @Override
   protected TimeFormat checkDataType(String strTimeFormat) throws MicroAppFormatException
   {
      // if a play back type of TDOW or T24TOD is selected then raise an error when using TTS
      if ((_dataType == PlayDataType.TDOW || _dataType == PlayDataType.T24TOD) && getUseTTSPlayBack())
         throw new MicroAppFormatException(ErrCode.SCRIPT_NAME, "Datatypes 'DOW','24TOD' are not supported with user.microapp.pd_tts", this);
      else
         return super.checkDataType(strTimeFormat);
   }

   @Override
   protected int getScriptNameDataTypeIndex()
   {
      return VRU_SCRIPT_NAME_DATA_TYPE_INDEX;
   }

   /**
    * Determine whether play back should be done via wave files or TTS.
    * 
    * @return true if TTS should be used for playback or false for otherwise.
    */
   private boolean getUseTTSPlayBack() throws MicroAppFormatException
   {
      String strUseTTS = getEccVariable(ECCVarType.USER_MICROAPP_PD_TTS, "N");

      if ("Y".equalsIgnoreCase(strUseTTS))
         return true;
      else if ("N".equalsIgnoreCase(strUseTTS))
         return false;
      else
         throw new MicroAppFormatException(ErrCode.MISCONFIG_ECC, "Invalid option: '" + strUseTTS + "' specified for "
               + ECCVarType.USER_MICROAPP_PD_TTS, this);
   }

   /**
    * Class derived from Base class. The handle creating a PlayDataResponse object before executing
    * getVXML.
    * 
    * @return the newly constructed response object
    */
   protected Response generateResponse(IVRCall call) throws MicroAppFormatException
   {
      PlayDataResponse resp = new PlayDataResponse(call, getLocale(), isBargeInAllowed());

      // initialize the data
      resp.init(this);
      // copy existing request UUID
      resp.setRequestId(_requestID);

      // initialize variables that will be needed when generating VoiceXML
      resp.setDataType(_dataType);
      resp.setData(_playData);
      resp.setTimeFormat(_timeFmt);
      resp.setCurrency(_currency);
      resp.setUseTTS(_useTTS);
      resp.setTypeAheadFlush(_isTypeAheadFlush);
      resp.setMediaLibraryType(MediaLibraryType.System);

      // if not using tts then build the url list
      if (!_useTTS)
      {
         // first access the grammar for the type of data to be played back.
         try
         {
            Grammar grammar = null;
            // Currency grammars are chosen by currency alone, not by locale.
            if (_dataType == PlayDataType.TCurrency)
            {
               grammar = GrammarMgr.getCurrencyGrammar(_currency);
            }
            else
            {
               // The key is toString(), the mixed-case type string such as "Date", not the
               // lower-cased one.
               grammar = GrammarMgr.getGrammar(_locale, _dataType.toString());
            }
            // call the grammar apply method to get the list of files which need to be played back.

            List<String> list = new ArrayList<String>(10);
            // The grammar appends the file paths to the list in playback order.
            grammar.apply(_playData, _timeFmt, _locale, list);

            // add all the files to the response.
            // The data in the list is of the form:
            // en-us/spoken_date/saturday
            //
            String strMediaFileExtension = getPropertyManager().getMediaFileExtension();

            int listLen = list.size();
            for (int i = 0; i < listLen; i++)
            {
               String path = list.get(i);

               // drop everything up to the first '/' (the locale) and append the media file extension

               int indexSlash = path.indexOf("/");
               // With no '/', indexOf gives -1 and the whole path is kept. For example,
               // "en-us/spoken_date/saturday" with extension ".wav" becomes
               // "spoken_date/saturday.wav".
               String filename = path.substring(indexSlash + 1) + strMediaFileExtension;

               // add to the list of urls to play
               resp.addURLToList(formUrl(filename, MediaLibraryType.System));
            }
         }
         catch (GrammarFormatException gfe)
         {
            // Rewrapped so callers only deal with MicroAppFormatException; the grammar's error
            // code and message are kept.
            throw new MicroAppFormatException(gfe.getErrCode(), gfe.getMessage(), this);
         }
      }

      return resp;
   }      

   /**
    * check if input locale is supported. Note: This does not check if supporting files are present or not. It just
    * verified that there is support in the microappmgr for this locale.
    * 
    * @param strLocale
    *           locale to check
    * @return true if the locale can be support, false if not
    */
   static protected boolean isOfficiallySupportedLocale(String strLocale)
   {
      for (int i = 0; i < SUPPORTED_LOCALES.length; i++)
      {
         // strLocale must not be null; equals is called on it.
         if (strLocale.equals(SUPPORTED_LOCALES[i]))
            return true;
      }

      return false;
   }

}
