package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;
import com.cisco.cvp.ivr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/**
 * This abstract class handles the collection parameters common to the GetDigits and GetSpeech scripts.
 */
public abstract class CollectionTask extends RunScriptTask {

   /** Value indicating No Key specified (e.g., no termination key) */
   public static final char NO_SPECIFIED_KEY = 'N';

   /** Lower case form of the value indicating No Key specified */
   static final char NO_SPECIFIED_KEY_LOWER_CASE = 'n';

   /** Value indicating No Termination Key specified */
   static final char NO_TERMINATION_KEY = 'N';

   /** Lower case form of the value indicating No Termination Key specified */
   static final char NO_TERMINATION_KEY_LOWER_CASE = 'n';

   /** File name of the media file being played or TTS text string */
   protected String _mediaFileName;

   /** Represents Application or System media library */
   protected MediaLibraryType _mediaLibraryType = MediaLibraryType.Application;

   /** Timeout value in seconds to wait for initial no-entry */
   protected int _initialTimeout;

   /** Default VXML timeout value */
   protected String _initialTimeoutDefaultStr = "5"; 
    
   /** Number of times to allow no-input */
   protected int _noEntryTries;


   /** Maximum number of times we will allow an invalid data response */
   protected int _invalidTries;

   /** Flag indicates that we should override the system timeout message */
   protected boolean _overrideSystemTimeoutMsg;

   /** Flag indicates that we should override the system invalid entry message */
   protected boolean _overrideSystemInvalidEntryMsg;

   /**
    * Constructor
    *
    * @param maMgr micro-app manager
    * @param type script type
    * @param callID event call id
    * @param dnis DNIS
    * @param msg the message
    * @param configParamBargeInIndex the placeholder in the config
    * parm list for Barge In
    * @param call common call-level data for this call
    */
   public CollectionTask(MicroAppMgr maMgr, ScriptType type, String callID, String dnis,
         ClientBaseMessage msg, int configParamBargeInIndex, IVRCall call) {
      super(maMgr, type, callID, dnis, msg, configParamBargeInIndex, call);
   }

   /**
    * @return index
    */
   protected abstract int getInitialTimeoutIndex();

   /**
    * @return index
    */
   protected abstract int getNumEntryTriesIndex();

   /**
    * @return index
    */
   protected abstract int getInvalidTriesIndex();

   /**
    * @return index
    */
   protected abstract int getTimoutMsgIndex();

   /**
    * @return index
    */
   protected abstract int getInvalidMsgIndex();

   /**
    * Initialize this task
    */
   @Override protected void init()
         throws JMSException, IVRException
   {
      // The parent initializes first. Each parse below throws MicroAppFormatException on a bad
      // value, so init stops at the first bad parameter and the later fields stay at their
      // defaults.
      super.init();
      _mediaFileName = resolveMediaFileName();
      _mediaLibraryType = parseMediaLibraryType();

      // The default string passed here and the parser's own empty-input fallback are both 5.
      _initialTimeout =
            parseInitialNoEntryTimeout(getConfigParamComponent(getInitialTimeoutIndex(),
                                                               _initialTimeoutDefaultStr));
      _noEntryTries =
            parseNumberOfNoEntryTries(getConfigParamComponent(getNumEntryTriesIndex(),
                                                              "3"));
      _invalidTries =
            parseNumberOfInvalidTries(getConfigParamComponent(getInvalidTriesIndex(),
                                                              "3"));
      _overrideSystemTimeoutMsg =
            parseOverrideSystemTimeoutMessage(getConfigParamComponent(getTimoutMsgIndex(),
                                                                      "N"));
      _overrideSystemInvalidEntryMsg =
            parseOverrideSystemInvalidEntryMessage(getConfigParamComponent(getInvalidMsgIndex(),
                                                                           "N"));
   }

   /**
    * @return int the minimum acceptable initial timeout (default 0)
    */
   protected int getInitialTimeoutMin() {
      return 0;
   }

   /**
    * Accepts getInitialTimeoutMin() to 99 seconds, and null or empty gives 5. With the default
    * minimum of 0, "0" and "99" pass while "100" and "-1" throw.
    */
   private int parseInitialNoEntryTimeout(String strTimeout)
         throws MicroAppFormatException
   {
      if (strTimeout == null ||
          strTimeout.length() == 0)
      {
         return 5;
      }
      int iTimeOut = -1;
      try
      {
         iTimeOut = Integer.parseInt(strTimeout);
      }
      catch (NumberFormatException nfe)
      {
         // A non-numeric value becomes -1, so it throws whenever the minimum is 0 or more.
         iTimeOut = -1;
      }
      if (iTimeOut < getInitialTimeoutMin() ||
          iTimeOut > 99)
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               " Invalid Initial No Entry Timeout: '" + strTimeout +"' ",
               this);
      }
      return iTimeOut;
   }

   private int parseNumberOfNoEntryTries(String strTries)
         throws MicroAppFormatException
   {
      return parseNumberTries(strTries, "Invalid Number of No Entry Tries");
   }

   private int parseNumberOfInvalidTries(String strTries)
         throws MicroAppFormatException
   {
      return parseNumberTries(strTries, "Invalid Number of Invalid Tries");
   }

   /**
    * Shared by both tries parameters. Null or empty gives 3, and any other value must parse to 1
    * through 9. For example, "0", "10" and "x" all throw, with the caller's message in front.
    */
   private int parseNumberTries(String strTries, String strErrorMessage)
        throws MicroAppFormatException
   {
      if (strTries == null ||
          strTries.length() == 0)
      {
         return 3;
      }
      int iTries = -1;
      try
      {
         iTries = Integer.parseInt(strTries);
      }
      catch (NumberFormatException nfe)
      {
         iTries = -1;
      }
      if (iTries < 1 ||
          iTries > 9)
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               ' ' + strErrorMessage + ": '" + strTries +"' ",
               this);
      }
      return iTries;
   }

   private boolean parseOverrideSystemTimeoutMessage(String strOverride)
         throws MicroAppFormatException
   {
      return parseMessageOverride(strOverride, "Unknown Timeout Message Override option");
   }

   private boolean parseOverrideSystemInvalidEntryMessage(String strOverride)
         throws MicroAppFormatException
   {
      return parseMessageOverride(strOverride, "Unknown Invalid Entry Message Override option");
   }

   /**
    * Case-insensitive: null, empty, "N" or "n" mean false, and "Y" or "y" mean true. Anything else
    * throws, including "yes" and "no".
    */
   private boolean parseMessageOverride(String strOverride, String strErrorMessage)
         throws MicroAppFormatException
   {
      if (strOverride == null ||
          strOverride.length() == 0 ||
          "N".equalsIgnoreCase(strOverride))
      {
         return false;
      }
      if ("Y".equalsIgnoreCase(strOverride))
      {
         return true;
      }
      throw new MicroAppFormatException(
            ErrCode.CONFIG_PARAM,
            ' ' + strErrorMessage + ": '" + strOverride +"' ",
            this);
   }

   /**
    * Unlike the initial timeout, the lower bound here is 1, so "0" throws. Null or empty gives 3,
    * and the upper bound is 99.
    */
   int parseInterDigitTimeout(String strTimeout)
      throws MicroAppFormatException
   {
      if (strTimeout == null ||
          strTimeout.length() == 0)
      {
         return 3;
      }
      int iTimeOut = -1;
      try
      {
         iTimeOut = Integer.parseInt(strTimeout);
      }
      catch (NumberFormatException nfe)
      {
         iTimeOut = -1;
      }
      if (iTimeOut < 1 ||
          iTimeOut > 99)
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               " Invalid Interdigit Timeout value: '" + strTimeout +"' ",
               this);
      }
      return iTimeOut;
   }

   /**
    * @return MediaLibraryType the media library type
    */
   MediaLibraryType getMediaLibraryType() { return _mediaLibraryType; }

   /**
    * @return int the initial no entry timeout
    */
   int getInitialNoEntryTimeout() { return _initialTimeout; }

   /**
    * @return int the number of no entry tries
    */
   int getNumberOfNoEntryTries() { return _noEntryTries; }

   /**
    * @return int the number of invalid entry tries
    */
   int getNumberOfInvalidTries() { return _invalidTries; }

   /**
    * @return boolean true if we should override the system timeout message
    */
   boolean isOverrideSystemTimeoutMessage() { return _overrideSystemTimeoutMsg; }

   /**
    * @return boolean true if we should override the system invalid entry message
    */
   boolean isOverrideSystemInvalidEntryMessage() { return _overrideSystemInvalidEntryMsg; }

   /**
    * @return String file name or function call
    */
   String getMediaFileName() { return _mediaFileName; }

   /**
    * Parses the menu choices string and creates a list of characters
    * consisting of all distinct values.  Each value will consist of
    * either a single allowed character (digit, '#' or '*') or a range
    * of allowed digits (e.g., 1-5).
    *
    * @param menuChoicesStr the menu choices string
    * @return character array of allowed characters
    * @throws MicroAppFormatException
    */
   protected char[] getMenuChoices(String menuChoicesStr) throws MicroAppFormatException {
      // Choices keep the order of first appearance, and repeats are dropped. For example,
      // "1-3/2/#" yields '1','2','3','#'.
      List<Character> choices = new ArrayList<Character>(5);
      String[] strArray = StringUtils.asArray(menuChoicesStr, "/");
      Character aChar = null;
      for (int i = 0; i < strArray.length; i++) {
         String str = strArray[i];
         // A token of one character must be a digit, '#' or '*'. Any other length, an empty token
         // included, must be a three-character digit range or it throws.
         if (str.length() == 1) {
            char ch = str.charAt(0);
            if (ch != '#' && ch != '*' && !StringUtils.isDigit(ch)) {
               throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                     "Invalid menu choice character: '" + str +"' for " + _scriptType, this);
            }
            aChar = ch;
            if (!choices.contains(aChar)) {
               choices.add(aChar);
            }
         }
         else if (str.length() != 3 ||
             !StringUtils.isDigit(str.charAt(0)) ||
             str.charAt(1) != '-'                ||
             !StringUtils.isDigit(str.charAt(2))) {
            throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                  "Invalid menu choice range: '" + str +"' for " + _scriptType, this);
         }
         else {
            char chStart = str.charAt(0);
            char chEnd = str.charAt(2);
            // Equal ends are allowed, so "5-5" adds just '5'. "5-3" throws.
            if (chStart > chEnd) {
               throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                     "Invalid menu choice range: '" + str + "' (Start should be less than End) for " + _scriptType, this);
            }
            // Digit characters are consecutive, so stepping the char walks the digits of the
            // range.
            for (char ch = chStart; ch <= chEnd; ch++) {
               aChar = new Character(ch);
               if (!choices.contains(aChar)) {
                  choices.add(aChar);
               }
            }
         }
      }
      // Copies the list into a primitive array in the same order.
      char[] chArray = new char[choices.size()];
      for (int i = 0; i < chArray.length; i++) {
         chArray[i] = choices.get(i).charValue();
      }
      return chArray;
   }

   /**
    * Parses the field length parameters for minimum and maximum
    *
    * @param strFieldLen the field length parameter string
    * @return int the field length
    * @throws MicroAppFormatException
    */
   protected int parseFieldLen(String strFieldLen)
      throws MicroAppFormatException
   {
      // Null or empty gives 1, and any other value must parse to 1 through 32.
      if (strFieldLen == null ||
          strFieldLen.length() == 0)
      {
         return 1;
      }
      int iFieldLen = -1;
      try
      {
         iFieldLen = Integer.parseInt(strFieldLen);
      }
      catch (NumberFormatException nfe)
      {
         iFieldLen = -1;
      }
      if (iFieldLen < 1 ||
          iFieldLen > 32)
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               " Invalid field length value: '" + strFieldLen +"' ",
               this);
      }
      return iFieldLen;
   }

   /**
    * Parses the DTMF Termination Key parameter
    *
    * @param strTermChar the DTMF termination key parameter string
    * @return char the DTMF termination key
    * @throws MicroAppFormatException
    */
   protected char parseDTMFTerminationKey(String strTermChar)
      throws MicroAppFormatException
   {
      // Null or empty defaults to '#'. Anything longer than one character throws.
      if (strTermChar == null ||
          strTermChar.length() == 0)
      {
         return '#';
      }
      if (strTermChar.length() == 1)
      {
         char ch = strTermChar.charAt(0);
         // Accepted single keys are '#', '*', a digit or upper-case 'N', which are returned as is.
         if (ch != '#' && ch != '*' && !StringUtils.isDigit(ch)
               && ch != NO_SPECIFIED_KEY)
         {
            // Lower-case 'n' is normalized to 'N', so callers only have to test one form.
            if (ch == NO_SPECIFIED_KEY_LOWER_CASE)
            {
               return NO_SPECIFIED_KEY;
            }
            throw new MicroAppFormatException(
                  ErrCode.CONFIG_PARAM,
                  " Invalid DTMF termination character: '" + strTermChar +"' ",
                  this);
         }
         else
         {
            return ch;
         }
      }
      else
      {
         throw new MicroAppFormatException(
               ErrCode.CONFIG_PARAM,
               " Invalid DTMF termination character: '" + strTermChar +"' ",
               this);
      }
   }
}
