/*
 * Holds a menu's single-character choices and fills the VoiceXML template parameters for
 * collecting one character. preGenerateVXML runs the base step, blanks the optional properties,
 * then picks a template and properties from the input preference. isValidMenuChoice checks a reply
 * against the stored choices.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.VBClient;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;
import java.util.Arrays;

public class MenuResponse
  extends CollectionResponse
{
  private char[] _arrayChoices = null;
  
  private static final String VXML_GD_3 = " <property name=\"interdigittimeout\" value=\"";
  
  private static final String VXML_GD_19 = "s";
  
  private static final String VXML_GD_19a = "ms";
  
  private static final String VXML_GD_20 = "\"/>";
  
  private static final String VXML_GD_21 = "0";
  
  MenuResponse(IVRCall call, String locale, boolean isBargeInAllowed)
  {
    super(Response.Type.M, ScriptType.M, call, locale, isBargeInAllowed);
  }
  
  void setMenuChoices(char[] choices)
  {
    _arrayChoices = choices;
  }
  
  public char[] getMenuChoices()
  {
    return _arrayChoices;
  }
  
  /**
   * Only a one-character string can match, so "12" is rejected even if '1' is a choice;
   * setMenuChoices must have stored a non-null array before a single-character reply is checked.
   */
  public boolean isValidMenuChoice(String strChoice)
  {
    if ((strChoice != null) && (strChoice.length() == 1))
    {
      char chChoice = strChoice.charAt(0);
      for (int i = 0; i < _arrayChoices.length; i++) {
        if (chChoice == _arrayChoices[i]) {
          return true;
        }
      }
    }
    return false;
  }
  
  protected void preGenerateVXML(boolean resend, VBClient client)
  {
    super.preGenerateVXML(resend, client);
    addTemplateParam("Barge_in_Allowed", isBargeInAllowed());
    addTemplateParam("utterance", "");
    addTemplateParam("UrlForRecognizer", "");
    
    // Blank defaults, so the template gets empty properties unless a case below sets them.
    addTemplateParam("TerminationCharProperty", "");
    addTemplateParam("IncompleteTimeoutProperty", "");
    addTemplateParam("InterdigitTimeoutProperty", "");
    switch (_inputPreference)
    {
    // 'B' uses the GD template with an ASR server property and a zero interdigit timeout; 'D' uses
    // the regex template for IOS clients and GD otherwise; any other preference throws.
    case 'B': 
      setVXMLTemplateName(client.getGDTemplateName());
      addTemplateParam("UrlForRecognizer", 
        "<property name=\"com.cisco.asr-server\" value=\"rtsp://" + 
        handleASRServerName(getLocale(), resend) + "/recognizer\"/>");
      if (_inputPreference == 'B') {
        addTemplateParam("InterdigitTimeoutProperty", " <property name=\"interdigittimeout\" value=\"0s\"/>");
      }
      break;
    case 'D': 
      if (client.getClientType() == VBClient.ClientType.IOS) {
        setVXMLTemplateName(client.getMRegexTemplateName());
      } else {
        setVXMLTemplateName(client.getGDTemplateName());
      }
      addTemplateParam("InterdigitTimeoutProperty", " <property name=\"interdigittimeout\" value=\"0s\"/>");
      break;
    default: 
      throw new RuntimeException("Unknown input preference");
    }
    addTemplateParam("InputMode", getInputPreferenceString(_inputPreference));
    // Minimum and maximum length are both 1 because each menu choice is one character.
    addTemplateParam("MinLength", 1);
    addTemplateParam("MaxLength", 1);
    setMediaFilesOrTTS(resend);
    // A zero or negative initial timeout is sent as 1ms rather than 0s.
    if (_initialTimeout > 0) {
      addTemplateParam("Timeout", _initialTimeout + "s");
    } else {
      addTemplateParam("Timeout", "1ms");
    }
  }
  
  public void dump(PrintStream os, int level)
  {
    super.dump(os, level);
    level++;
    Logging.indent(os, level);
    os.println("_arrayChoices: " + Arrays.toString(_arrayChoices));
  }
}
