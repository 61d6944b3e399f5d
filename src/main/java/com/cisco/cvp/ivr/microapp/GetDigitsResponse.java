package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * Concrete Response Class - GD implementation.
 */
public class GetDigitsResponse extends CollectionResponse
{
   /** Constructor.
    */
   GetDigitsResponse(IVRCall call, String locale, boolean isBargeInAllowed)
   {
      super(Response.Type.GD, ScriptType.GD, call, locale, isBargeInAllowed);
   }

   /** Holds the GetDigits field definition.*/
   private int _minFieldLen = 1;
   private int _maxFieldLen = 1;
   private int _interdigitTimeout = 3;    // default is 3 s
   private String _dtmfTerminationKeyStr = "";
   private int _asrIncompleteTimeout = 3; // default is 3 s
   
   private static final String   VXML_GD_3 = " <property name=\"interdigittimeout\" value=\"";
   private static final String   VXML_GD_19 = "s";
   private static final String   VXML_GD_19a = "ms";
   private static final String   VXML_GD_20 = "\"/>";
   private static final String   VXML_GD_4a = " <property name=\"incompletetimeout\" value=\"";

   /**
    * Set the DTMF terminator character.
    *
    * @param key Character value of DTMF termination key.
    */
   void setDTMFTerminationKey(char key)
   {
      // 'N' or 'n' means no termination key, which leaves the template value empty. Any other key
      // becomes a one-character string.
      if (key == GetDigitsTask.NO_SPECIFIED_KEY || key == GetDigitsTask.NO_SPECIFIED_KEY_LOWER_CASE)
      {
         _dtmfTerminationKeyStr = "";
      }
      else
      {
         char [] array = new char [1] ;
         array[0]=key;
         _dtmfTerminationKeyStr= new String(array);
      }
   }

   /**
    * Get the DTMF termination key.
    *
    * @return String value of DTMF termination key, empty if none.
    */
   public String getDTMFTerminationKeyStr()
   {
      return _dtmfTerminationKeyStr;
   }

   /**
    * Set the minimum field length.
    *
    * @param len Minimum field length.
    */
   void setMinFieldLength(int len)
   {
     _minFieldLen = len;
   }


   /**
    * Get the minimum field length.
    *
    * @return int Minimum field length
    */
   public int getMinFieldLength()
   {
     return _minFieldLen;
   }

   /**
    * Set the maximum field length.
    *
    * @param len Maximum field length.
    */
   void setMaxFieldLength(int len)
   {
     _maxFieldLen = len;
   }


   /**
    * Get the maximum field length.
    *
    * @return int Maximum field length
    */
   public int getMaxFieldLength()
   {
     return _maxFieldLen;
   }

   /**
    * Set the inter-digit timeout parameters.
    *
    * @param interdigitTimeout Timeout parameter, in seconds.
    */
   void setInterDigitTimeout(int interdigitTimeout)
   {
      _interdigitTimeout = interdigitTimeout;
   }

   /**
    * Get the inter-digit timeout parameters.
    *
    * @return int the inter-digit timeout, in seconds.
    */
   public int getInterDigitTimeout()
   {
      return _interdigitTimeout;
   }

   void setASRIncompleteTimeout(int asrIncompleteTimeout)
   {
      _asrIncompleteTimeout = asrIncompleteTimeout;
   }
   
   public int getASRIncompleteTimeout()
      throws MicroAppFormatException
   {
      return _asrIncompleteTimeout;
   }
   
   /**
    * Overriden to handle "GetDigits" additional parameters.
    */
   @Override protected void preGenerateVXML(boolean resend, VBClient client)
   {
      super.preGenerateVXML(resend, client);

      // Every placeholder gets a value first, so the 'D' branch still supplies the recognizer URL
      // and incomplete-timeout entries, left empty.
      addTemplateParam("Barge_in_Allowed", isBargeInAllowed());
      addTemplateParam("utterance", "");
      addTemplateParam("UrlForRecognizer", "");
      addTemplateParam("TerminationCharProperty", "");
      addTemplateParam("IncompleteTimeoutProperty", "");
      addTemplateParam("InterdigitTimeoutProperty", "");

      switch (_inputPreference)
      {
      case 'B':  // ASR & DTMF both allowed
         setVXMLTemplateName(client.getGDTemplateName());
         addTemplateParam("UrlForRecognizer", "<property name=\"com.cisco.asr-server\" value=\"rtsp://" +
                 handleASRServerName(getLocale(), resend)+ "/recognizer\"/>" );
         addTemplateParam("TerminationCharProperty", _dtmfTerminationKeyStr);
         // With 3 this yields ` <property name="incompletetimeout" value="3s"/>`, and the
         // interdigit property is built the same way.
         addTemplateParam("IncompleteTimeoutProperty", VXML_GD_4a + _asrIncompleteTimeout + VXML_GD_19 + VXML_GD_20);
         addTemplateParam("InterdigitTimeoutProperty", VXML_GD_3 + _interdigitTimeout + VXML_GD_19 + VXML_GD_20);
         break;

      case 'D':  // DTMF only
         // Only the DTMF-only path switches to the regex template, and only for IOS clients.
         if(client.getClientType() == VBClient.ClientType.IOS){
            setVXMLTemplateName(client.getGDRegexTemplateName());
         } else {
            setVXMLTemplateName(client.getGDTemplateName());
         }
         // Handle DTMF Parameters
         addTemplateParam("TerminationCharProperty", _dtmfTerminationKeyStr);
         addTemplateParam("InterdigitTimeoutProperty", VXML_GD_3 + _interdigitTimeout + VXML_GD_19 + VXML_GD_20);
         break;

      // Only 'B' and 'D' are handled. Any other preference throws an unchecked exception out of
      // VXML generation.
      default:
         throw new RuntimeException("Unknown input preference");
      }

      addTemplateParam("InputMode", getInputPreferenceString(_inputPreference));
      addTemplateParam("MinLength", getMinFieldLength());
      addTemplateParam("MaxLength", getMaxFieldLength());
      setMediaFilesOrTTS(resend);

      // The initial timeout may be 0, and that case is sent as "1ms" instead of "0s". For example,
      // 5 is sent as "5s".
      if (_initialTimeout > 0)
      {
         addTemplateParam("Timeout", _initialTimeout + VXML_GD_19);
      }
      else
      {
         addTemplateParam("Timeout", "1" + VXML_GD_19a);
      }
   }

   /**
    * Dump this object state
    */
   @Override public void dump(PrintStream os, int level)
   {
      super.dump(os, level);
      level++;
      Logging.indent(os, level);
      os.println("minFieldLen: " + _minFieldLen);
      Logging.indent(os, level);
      os.println("maxFieldLen: " + _maxFieldLen);
      Logging.indent(os, level);
      os.println("interdigitTimeout: " + _interdigitTimeout);
      Logging.indent(os, level);
      os.println("dtmfTerminationKey: " + _dtmfTerminationKeyStr);
      Logging.indent(os, level);
      os.println("asrIncompleteTimeout: " + _asrIncompleteTimeout);
      Logging.indent(os, level);
      os.println("interdigitTimeout: " + _interdigitTimeout);
   }

}
