package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.Response;

import javax.jms.JMSException;

/**
 * This class comprises a specific GetDigits task parameters and functions.
 */
class GetDigitsTask extends AudioCollectionTask {

   /**
    *    Human readable explanation: --
    * Config parameter defining the minimum field length (default 1).
    * Must be a number, 1-32.
    */
   private static final int CONFIG_MIN_FIELD_LEN = 0;

   /**
    *    Human readable explanation: --
    * Config parameter defining the maximum field length (default 1).
    * Must be a number, 1-32.
    */
   private static final int CONFIG_MAX_FIELD_LEN = 1;

   /**
    *    Human readable explanation: --
    * Config parameter defining the barge in.
    */
   private static final int CONFIG_BARGE_IN_INDEX = 2;

   /**
    *    Human readable explanation: Config parameter
    *    defining interdigit timeout (default 3 seconds) for DTMF
    *    options.
    */
   private static final int CONFIG_INTERDIGIT_TIMEOUT_INDEX = 3;

   /**
    *    Human readable explanation: Config parameter
    *    defining the no-input period (timeout) while waiting for
    *    the first digit.
    */
   private static final int CONFIG_INITIAL_TIMEOUT_INDEX = 4;

   /**
    *    Human readable explanation: Config parameter
    *    defining the number of times we accept a no-input
    *    scenario, allowing the system to repeat the question.
    */
   private static final int CONFIG_NUM_ENTRY_TRIES_INDEX = 5;

   /**
    *    Human readable explanation: Config parameter
    *    defining the number of times we allow an invalid
    *    digit response.
    */
   private static final int CONFIG_NUM_INVALID_TRIES_INDEX = 6;

   /**
    *    Human readable explanation: Config parameter
    *    defining whether we should override the system timeout message
    *    or accept the system message first, then our message. Y or N.
    */
   private static final int CONFIG_OVERRIDE_TIMEOUT_SYSTEM_MSG_INDEX = 7;

   /**
    *    Human readable explanation: Config parameter
    *    defining whether we should override the system invalid entry
    *    message or accept the system message first, then our message.
    */
   private static final int CONFIG_OVERRIDE_INVALID_SYSTEM_MSG_INDEX = 8;

   /**
    *    Human readable explanation: Config parameter
    *    defining the DTMF Termination Key.
    */
   private static final int CONFIG_TERMINATION_KEY = 9;

   /**
    *    Human readable explanation: Config parameter
    *    defining the ASR incomplete timeout.
    */
   private static final int CONFIG_ASRTTS_TIMEOUT_INDEX = 10;

   /** Minimum length of GetDigits field [1-32] Default: 1*/
   private int _minFieldLen = 1;

   /** Maximum length of GetDigits field [1-32 && >= min] Default: 1 */
   private int _maxFieldLen = 1;

   /** Interdigit timeout, in seconds. */
   private int _interdigitTimeout = 3;

   /** DTMF Termination Key. */
   private char _dtmfTerminationKey = '#';

   /** ASR incomplete timeout value in s, default to 3 */
   private int _asrIncompleteTimeout = 3;
   
   /**
    * Constructor
    *
    * @param maMgr micro-app manager
    * @param type script type
    * @param callID call id
    * @param dnis DNIS
    * @param msg the message
    * @param call common call-level data for this call
    */
   public GetDigitsTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis,
         ClientBaseMessage msg, IVRCall call)
   {
      // Barge-in sits at config index 2 for GetDigits and is handed to the parent to read.
      super(maMgr, type, callID, dnis, msg, CONFIG_BARGE_IN_INDEX, call);
   }

   /**
    * Initialize this task
    */
   @Override protected void init()
         throws JMSException, IVRException
   {
      // Parent initialization runs first, so a bad shared parameter fails before the
      // GetDigits-specific ones below are read.
      super.init();

      // Parse the field minimum and maximum lengths
      String strMinFieldLen = getConfigParamComponent(CONFIG_MIN_FIELD_LEN, "1");
      String strMaxFieldLen = getConfigParamComponent(CONFIG_MAX_FIELD_LEN, "1");
      // Each length is range-checked to 1 through 32 on its own before the two are compared.
      _minFieldLen = parseFieldLen(strMinFieldLen);
      _maxFieldLen = parseFieldLen(strMaxFieldLen);

      // Equal lengths pass, so "4,4" means exactly four digits, while "5,3" throws.
      if (_maxFieldLen < _minFieldLen)
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               " Min field length must be less than max field length: '" +
               strMinFieldLen +','+strMaxFieldLen +"' ",
               this);
      }

      // Process interdigit timeout value
      _interdigitTimeout = parseInterDigitTimeout(getConfigParamComponent(CONFIG_INTERDIGIT_TIMEOUT_INDEX, "3"));

      // Process DTMF Termination Key parameter
      _dtmfTerminationKey = parseDTMFTerminationKey(getConfigParamComponent(CONFIG_TERMINATION_KEY, "#"));

      // The default string here is "3", which matches the field's initial value.
      _asrIncompleteTimeout = parseASRIncompleteTimeout(getConfigParamComponent(CONFIG_ASRTTS_TIMEOUT_INDEX, "3"));
   }

   /**
    * @return int the interdigit timeout, in seconds
    */
   public int getInterDigitTimeout() {
      return _interdigitTimeout;
   }
   
   /**
    * @return int the asr incomplete timeout, in seconds
    */
   public int getASRIncompleteTimeout() {
      return _asrIncompleteTimeout;
   }
   
   /**
    * @return char the DTMF termination key
    */
   public char getDTMFTerminationKey() {
      return _dtmfTerminationKey;
   }

   /**
    * @return int the minimum field length
    */
   public int getMinFieldLength() {
      return _minFieldLen;
   }

   /**
    * @return int the maximum field length
    */
   public int getMaxFieldLength() {
      return _maxFieldLen;
   }

   /**
    * Generates a response based on the media file name or TTS TextUtterance.
    *
    * @param call common call-level data for this call
    * @return Response the response
    * @throws MicroAppFormatException
    */
   @Override protected Response generateResponse(IVRCall call) throws MicroAppFormatException {
      GetDigitsResponse resp = new GetDigitsResponse(call, getLocale(), isBargeInAllowed());
      resp.init(this);
      resp.setRequestId(_requestID);
      resp.setMinFieldLength(_minFieldLen);
      resp.setMaxFieldLength(_maxFieldLen);
      resp.setDTMFTerminationKey(_dtmfTerminationKey);
      resp.setInterDigitTimeout(_interdigitTimeout);
      resp.setASRIncompleteTimeout(_asrIncompleteTimeout);
      // The file name without extension is always set on the response. The URL-dependent settings
      // only follow when a URL is present.
      FileNameInfo fileNameInfo = processFileName();
      resp.setFileNameSansExtension(fileNameInfo.getNameSansExtension());
      // A null or empty URL leaves the URL list, the prompt URL and the override URLs untouched.
      if (fileNameInfo.getUrl() != null && fileNameInfo.getUrl().length() > 0)
      {
         resp.addURLToList(fileNameInfo.getUrl());
         resp.setPromptUrl(fileNameInfo.getUrl());
         setInvalidAndNoEntryOverrideURLs(resp, fileNameInfo);
      }
      resp.initMetaData(_vruScriptName);
      return resp;
   }

   /**
    * These indices tell the parent where GetDigits keeps the shared collection parameters, 4
    * through 8.
    */
   @Override protected int getInitialTimeoutIndex() {
      return CONFIG_INITIAL_TIMEOUT_INDEX;
   }

   @Override protected int getNumEntryTriesIndex() {
      return CONFIG_NUM_ENTRY_TRIES_INDEX;
   }

   @Override protected int getInvalidTriesIndex() {
      return CONFIG_NUM_INVALID_TRIES_INDEX;
   }

   @Override protected int getTimoutMsgIndex() {
      return CONFIG_OVERRIDE_TIMEOUT_SYSTEM_MSG_INDEX;
   }

   @Override protected int getInvalidMsgIndex() {
      return CONFIG_OVERRIDE_INVALID_SYSTEM_MSG_INDEX;
   }
}
