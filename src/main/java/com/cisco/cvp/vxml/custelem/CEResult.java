/*
 * Holds the state of one pending custom-element call: the identifiers and caller data fixed at
 * construction, plus the result label, error code, call variables and name-value map that
 * CECallback fills in when the reply arrives. The setters store references as given.
 */
package com.cisco.cvp.vxml.custelem;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.HashMap;

public class CEResult
{
  private String  _callGuid  = null;
  private String  _callLegID = null;
  private String  _dnis      = null;
  private String  _ani       = null;
  private String  _result    = null;
  private String  _errorCode = null;

  private String[] _callVarArray = null;
  private String[] _eccVarArray = null;
  private String   _callerInput = "";

  /**
   * Name-value pairs parsed from ToExtVXML entries; stays null until getVars receives such an
   * array.
   */
  private HashMap _eccVarHM = null;

  /**
   * Used only by the constructor, and only when callLegID equals the sentinel string.
   */
  transient ServiceabilityManager m_svcMgr    = null;

  public CEResult(
                  String callGuid,
                  String callLegID,
                  String dnis,
                  String ani,
                  String[] callVarArray,
                  String[] eccVarArray,
                  String callerInput,
                  ServiceabilityManager svcMgr
                 )
  {
    _callGuid = callGuid;
    _callLegID = callLegID;
    _dnis = dnis;
    _ani = ani;
    _callVarArray = callVarArray;
    _eccVarArray = eccVarArray;
    _callerInput = callerInput;
	m_svcMgr = svcMgr;
	// The logger is checked after the string comparison, so svcMgr is dereferenced only for the
	// sentinel callLegID and may be null otherwise.
	if ( ("Session ID is null.".equals(callLegID)) && (m_svcMgr.isEnabled(CCBULevel.NOTICE)) )
	{
		m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object[] { "CEResult.constructor - callLegID is null. callGuid = " + callGuid  });
	}
  }

  public String getCallGUID()
  {
    return _callGuid;
  }

  public String getCallLegID()
  {
    return _callLegID;
  }

  public String getDnis()
  {
    return _dnis;
  }

  public String getAni()
  {
    return _ani;
  }

  public void setResult(String result)
  {
    this._result = result;
  }

  public String getResult()
  {
    return _result;
  }

  public void setErrorCode(String errorCode)
  {
    this._errorCode = errorCode;
  }

  public String getErrorCode()
  {
    return _errorCode;
  }

  /**
   * Stores the array reference as given, so later changes the caller makes to the array are
   * visible through the getter.
   */
  public void setCallVarArray(String[] callVarArray)
  {
    _callVarArray = callVarArray;
  }

  public String[] getCallVarArray()
  {
    return _callVarArray;
  }

  public void setECCVarArray(String[] eccVarArray)
  {
    _eccVarArray = eccVarArray;
  }

  public String[] getECCVarArray()
  {
    return _eccVarArray;
  }

  /**
   * Replaces any previous map by reference; getVars passes a freshly built map each time.
   */
  public void setECCVarHM(HashMap eccVarHM)
  {
    _eccVarHM = eccVarHM;
  }

  public HashMap getECCVarHM()
  {
    return _eccVarHM;
  }

  public String getcallerInput()
  {
    return _callerInput ;
  }

} //class CEResult
