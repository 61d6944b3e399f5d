package com.cisco.cvp.vxml.custelem;

import com.cisco.cvp.vxml.CustomElementMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thin facade over the subsystem's CustomElementMgr. The methods that check for a manager return
 * false when none was obtained at construction.
 */
public class CEWrapper
{

  String _callGuid = null;
  transient CustomElementMgr _CEMgr = null;
  boolean _isReady = false;

  static Pattern PatObj = null;
  /**
   * This matcher is shared by all callers. getCallLegID is synchronized on the class so two
   * threads never reset it under each other.
   */
  static Matcher MatObj = null;

  static
  {
    // Captures the last dot-separated word, which must end the string. A session ID with no dot,
    // or one ending in a non-word character, does not match.
    PatObj = Pattern.compile("\\.(\\w+)$");
  } // end static

  public CEWrapper()
  {
    _CEMgr = VXMLSubsystem.getSingleton().getCustomElementMgr();
    // Readiness is sampled once here. A wrapper built before the message layer is ready never
    // publishes, even after the layer becomes ready.
    _isReady = VXMLSubsystem.getSingleton().isMsgLayerReady();
  }

  /**
   * getCallLegID
   * 
   * This is a synchronized method that can be called by multiple threads to
   * retrieve the call leg ID from the session ID by stripping the trailing
   * application name. This method is thread-safe.
   * 
   * @param sessionName
   *          String of session ID
   * @return String of the call leg ID or error statement
   */
  public synchronized static String getCallLegID(String sessionName)
  {
    String appName = "";

    // A null ID yields this message text rather than null, so callers always receive a String. An
    // ID without a matching dotted suffix yields "".
    if(sessionName == null)
    {
      return "Session ID is null.";
    } // end if

    String localSessionName = sessionName;
    if(PatObj == null || localSessionName == null)
    {
      return "";
    } // end if
    MatObj = PatObj.matcher(localSessionName);
    if(MatObj == null || !MatObj.find())
    {
      return "";
    } // end if
    appName = MatObj.group(1);
    if(sessionName != null && !"".equals(sessionName) && appName != null)
    {
      // The matched name ends the string, so this finds that occurrence and index - 1 is the dot.
      // Example: "abc.def.MyApp" gives index 8 and returns "abc.def".
      int index = sessionName.lastIndexOf(appName);

      if(index > 0)
      {
        return sessionName.substring(0, index - 1);
      }
      else
      {
        return "";
      }
    }
    else
    {
      return "Session ID is null.";
    }
  }

  /**
   * publish to ICM with the CallGUID
   * 
   * @param callGuid
   *          String of the CallGUID for the call
   * @return boolean if called to ICM successfully
   */
  public boolean publishMsg(String callGuid)
  {
    boolean temp = false;

    if(_CEMgr == null)
    {
      return temp;
    } // end if

    if(_isReady)
    {
      temp = _CEMgr.sendReqToICM(callGuid);
    } // end if
    else
    {
      return temp;
    } // end else
    return temp;
  } // end publishMsg()

  /**
   * Registers the Call Request with a callGuid and sets default values
   * 
   * @param callGuid
   *          String of the callGuid for the call
   * @param callLegID
   *          String of the call leg ID for the call
   * @param dnis
   *          String of the dnis for the call
   * @param ani
   *          String of the ani for the call
   * @param callVarArray
   *          Array of String of callVars
   * @param eccVarArray
   *          Array of String of eccVars
   * @param callerInput
   *          String of caller input
   * @return boolean message indicating success
   */

  public boolean registerCEResult(String callGuid, String callLegID,
      String dnis, String ani, String[] callVarArray, String[] eccVarArray,
      String callerInput)
  {
    boolean resultFlag = false;

    if(_CEMgr == null)
    {
      return resultFlag;
    } // end if
    resultFlag = _CEMgr.registerCEResult(callGuid, callLegID, dnis, ani,
        callVarArray, eccVarArray, callerInput);

    return resultFlag;
  } // end registerCEResult()

  /**
   * Returns the result HashMap when the result arrives
   * 
   * @param callGuid
   *          String of the callGuid for the call
   * @return HashMap of all values to return from ICM
   */
  public HashMap checkCEResult(String callGuid)
  {
    HashMap resultHM = null;

    // The caller in ReqICMLabel treats a null map as no result object existing for this callGuid.
    resultHM = _CEMgr.checkCEResult(callGuid);

    return resultHM;
  } // end checkCEResult()

  /**
   * Unregister the callGuid
   * 
   * @param callGuid
   *          String of the callGuid for the call
   * @param incrFailureStatFlag
   *          a boolean for whether to increment the failure stat or not.
   * 
   * @return boolean message indicating success
   */
  public boolean unregisterCEResult(String callGuid,
      boolean incrFailureStatFlag)
  {
    boolean resultFlag = false;

    if(_CEMgr == null)
    {
      return resultFlag;
    } // end if
    resultFlag = _CEMgr.unregisterCEResult(callGuid, incrFailureStatFlag);

    return resultFlag;
  } // end unregisterCEResult()

  /**
   * Notify failed request by timing out the request.
   * 
   * @param callGuid
   *          String of the callGuid to notify
   * @param timeWaitedMsecs
   *          time waited in milliseconds
   * @return boolean message indicating success
   */

  public boolean notifyFailedRequest(String callGuid, int timeWaitedMsecs)
  {
    if(_CEMgr == null)
    {
      return false;
    } // end if
    _CEMgr.notifyFailureRequest(callGuid, timeWaitedMsecs);

    // True only means a manager was present; the outcome of the notification is not reported.
    return true;
  }

  /**
   * Notify passed request.
   * 
   * @param callGuid
   *          String of the callGuid to notify
   * @return boolean message indicating success
   */

  public boolean notifyPassedRequest(String callGuid)
  {
    if(_CEMgr == null)
    {
      return false;
    } // end if
    // As in notifyFailedRequest, true only reflects that a manager exists.
    _CEMgr.notifyPassedRequest(callGuid);

    return true;
  } // end notifyPassedRequest()

}
