/*
 * Reads a menu's choices and shared collection settings from the script configuration and produces
 * a MenuResponse. init runs the base initialization, rejects external VXML libraries and turns
 * configuration position 0 into a character array. generateResponse must follow init; it copies
 * the choices, prompt URL and override URLs onto the response.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.Response;

import javax.jms.JMSException;

public class MenuTask
  extends AudioCollectionTask
{
  /**
   * Position of each setting in the configuration parameter; the index getters below return the
   * same numbers.
   */
  private static final int CONFIG_MENU_CHOICES = 0;
  
  private static final int CONFIG_BARGE_IN_INDEX = 1;
  
  private static final int CONFIG_INITIAL_TIMEOUT_INDEX = 2;
  
  private static final int CONFIG_NUM_ENTRY_TRIES_INDEX = 3;
  
  private static final int CONFIG_NUM_INVALID_TRIES_INDEX = 4;
  
  private static final int CONFIG_OVERRIDE_TIMEOUT_SYSTEM_MSG_INDEX = 5;
  
  private static final int CONFIG_OVERRIDE_INVALID_SYSTEM_MSG_INDEX = 6;
  
  private char[] _arrayChoices = null;
  
  public MenuTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis, ClientBaseMessage msg, IVRCall call)
  {
    super(maMgr, type, callID, dnis, msg, 1, call);
  }
  
  public void init()
    throws JMSException, IVRException
  {
    super.init();
    // External VXML fails with a script-name error before any configuration is read.
    if (_mediaLibraryType == MediaLibraryType.ExtVXML) {
      throw new MicroAppFormatException(ErrCode.SCRIPT_NAME, "Menu microApp does not support external VXML", this);
    }
    // Choices come from position 0, defaulting to an empty string.
    String menuChoiceStr = getConfigParamComponent(0, "");
    _arrayChoices = getMenuChoices(menuChoiceStr);
    if (_arrayChoices.length == 0) {}
  }
  
  public char[] getMenuChoices()
  {
    return _arrayChoices;
  }
  
  public Response generateResponse(IVRCall call)
    throws MicroAppFormatException
  {
    MenuResponse resp = new MenuResponse(call, getLocale(), isBargeInAllowed());
    resp.init(this);
    resp.setRequestId(_requestID);
    
    resp.setMenuChoices(_arrayChoices);
    
    // Unlike GetSpeechTask, no flag is passed here, and override URLs are always set whenever the
    // prompt has a URL.
    AudioCollectionTask.FileNameInfo fileNameInfo = processFileName();
    resp.setFileNameSansExtension(fileNameInfo.getNameSansExtension());
    if ((fileNameInfo.getUrl() != null) && (fileNameInfo.getUrl().length() > 0))
    {
      resp.addURLToList(fileNameInfo.getUrl());
      
      resp.setPromptUrl(fileNameInfo.getUrl());
      setInvalidAndNoEntryOverrideURLs(resp, fileNameInfo);
    }
    resp.initMetaData(_vruScriptName);
    
    return resp;
  }
  
  /**
   * Each index is one lower than GetSpeechTask's, since this configuration starts with a single
   * choices field.
   */
  protected int getInitialTimeoutIndex()
  {
    return 2;
  }
  
  protected int getNumEntryTriesIndex()
  {
    return 3;
  }
  
  protected int getInvalidTriesIndex()
  {
    return 4;
  }
  
  protected int getTimoutMsgIndex()
  {
    return 5;
  }
  
  protected int getInvalidMsgIndex()
  {
    return 6;
  }
}
