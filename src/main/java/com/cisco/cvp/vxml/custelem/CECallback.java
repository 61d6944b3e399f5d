/*
 * Receives message-bus messages and turns them into state for the VXML subsystem and for pending
 * custom-element calls. State events and state-query responses from subsystems whose SSID starts
 * with "ICM" set that subsystem's in-service flag. CONNECT and DIALOGUE_FAILURE messages must
 * carry a callguid, and are matched to the CEResult that CustomElementMgr holds for that call. On
 * CONNECT, sendSuccessCheck validates the label and fills the result, handing floating variables
 * to getVars; on failure, checkErrorCode maps the numeric code to a status string. Each CEResult
 * is written while holding its own monitor.
 */
package com.cisco.cvp.vxml.custelem;

import com.cisco.ccbu.infra.Constants;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.subsystem.CVPConstants;
import com.cisco.cvp.vxml.CustomElementMgr;
import com.cisco.cvp.vxml.VXMLStatisticsMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;
import com.cisco.msg.ListenerCallback;
import com.cisco.msg.MessagePublisher;
import com.cisco.msg.NoSuchArgumentException;
import com.cisco.msg.Subscription;
import com.cisco.msg.TabularMessage;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.jms.JMSException;

public class CECallback implements ListenerCallback
{
  /**
   * Collaborators supplied once by the constructor; m_svcMgr is dereferenced at the start of every
   * method, so it must be non-null.
   */
  transient VXMLSubsystem           _vxmlSS            = null;
  transient CustomElementMgr        _CEMgr             = null;
  transient VXMLStatisticsMgr       _statMgr           = null;
  transient ServiceabilityManager   m_svcMgr           = null;

  public CECallback(VXMLSubsystem vxmlSS, CustomElementMgr CEMgr, VXMLStatisticsMgr statMgr, ServiceabilityManager svcMgr)
  {
    this._vxmlSS = vxmlSS;
    _CEMgr = CEMgr;
    _statMgr = statMgr;
    m_svcMgr = svcMgr;
  }

  /**
   * Handles one incoming message and never throws: any exception from the dispatch is logged at
   * ERROR level. The early returns in the state branches still run the finally trace but skip the
   * exit trace at the end.
   */
  public void onMsg(Subscription sub,TabularMessage msg)
  {
    if (m_svcMgr.willTrace(2L))
    {
      m_svcMgr.trace("METHOD_ENTRY","entering",this,"onMsg");
    }

    String type = null;
    String callGuid = null;
    CEResult resultObj=null;
    String errorCodeStr = null;
    
    boolean successLabelB  = false;
    try
    {
      
      //MsgBus subsystem type
      type =msg.getJMSType();
      
      // A missing callguid is not an error here; callGuid stays null, which makes CONNECT and
      // DIALOGUE_FAILURE messages match no branch at all.
      try
      {
      	callGuid = msg.getString("callguid");
      }
      catch (NoSuchArgumentException nsae)
      {
      	//silence
      }

    if (m_svcMgr.willTrace(8L) && callGuid != null)
    {
      m_svcMgr.trace("CALL","message with callGuid = "+ callGuid+ " has been received in the CECallback.", this, "onMsg");
    }
         
    if (m_svcMgr.willTrace(512L))
    {
      m_svcMgr.trace("MESSAGE", "callGuid = " + callGuid + " Received message msg = " + msg.toString(), this, "onMsg");
    }
         

    // State events need an SSID; without one the message is dropped.
    if ("MsgBus:STATE_EVENT".equals(type))
    {
      if (msg.itemExists("SSID") == false)
      {
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","The message does not contain SSID, msg="+msg, this, "onMsg");
        }
        return;//finally
      }
      String ssid = msg.getString("SSID");
      if (ssid.startsWith("ICM"))
      {
        // CurrentState goes through Integer.decode, so "0x2" and "2" give the same code and a
        // leading zero is read as octal ("010" is 8); a non-numeric value throws and is logged by
        // the outer catch.
        Constants.CCBUState icm_state = Constants.CCBUState.convert(Integer.decode(msg.getString("CurrentState")));
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","CCBUState="+icm_state.toString(), this, "onMsg");
        }
        // Any of the three in-service levels, including warning and critical, counts as in
        // service; every other state marks the subsystem out of service.
        boolean icm_in_service = (icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE) ||
                                  icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE_WARNING) ||
                                  icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE_CRITICAL));
        this._vxmlSS.setICMInService(icm_in_service, ssid);
      }
      else
      {
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","The message is not from ICM, should not be received by VXML server, msg="+msg, this, "onMsg");
        }
      }
    }
    else if("MsgBus:GET_STATE_RESPONSE".equals(type))
    {
      // Handled like a state event, but without tracing the decoded state.
      if (msg.itemExists("SSID") == true)
      {
        String ssid = msg.getString("SSID");
        if (ssid.startsWith("ICM"))
        {
          Constants.CCBUState icm_state = Constants.CCBUState.convert(Integer.decode(msg.getString("CurrentState")));
          boolean icm_in_service = (icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE) ||
                                    icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE_WARNING) ||
                                    icm_state.equals(Constants.CCBUState.STATE_IN_SERVICE_CRITICAL));
          this._vxmlSS.setICMInService(icm_in_service, ssid);
        }
        else
        {
          if (m_svcMgr.willTrace(8L))
          {
            m_svcMgr.trace("LOW","The message is not from ICM, ignored., msg="+msg, this, "onMsg");
          }
        }
      }
      else
      {
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","The message does not contain SSID, msg="+msg, this, "onMsg");
        }
        return;//finally
      }
    }
    else if ((null != callGuid) && (null != type))
    {
      if("MsgBus:CONNECT".equals(type))
      {
        // Counts the message in custom-element statistic 4 before the call lookup, so it is
        // counted even when the call is gone.
        _statMgr.addCustomElementStat(4);

        //get the result object which stores the call information; the existence of it indicates this call has not been timed out yet; null if not.
        resultObj = _CEMgr.getCEResult(callGuid);

        //if the call has not been timed out yet
        try {

          // A null result means CustomElementMgr no longer holds this call, so no event is sent.
          if (resultObj != null)
          {
	         //check and send the success check
	         successLabelB = sendSuccessCheck(msg,resultObj);

	         if (successLabelB)//if succeeded in getting result from ICM
	         {
	           if (m_svcMgr.willTrace(8L))
	           {
	             m_svcMgr.trace("CALL","After sendSuccessStateEventMsg resultobj = "
	                         +resultObj+". callGuid = " + callGuid, this, "onMsg");
	           }
	         }
	         else//fail to get result
	         {
	           // sendSuccessCheck returns false for a present but null or blank label, or when
	           // filling the result throws; either case becomes a failure event with the generic
	           // code "Error".
	           _CEMgr.sendFailureStateEventMsg(resultObj, "Error");

	           if ( m_svcMgr.isEnabled(CCBULevel.ERROR) )
	           {
	             m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[]
	                                   {"callguid = "+resultObj.getCallGUID() + "Empty or null label returned."});
	           }
	         }
          }
          //time out has happened; the result object was removed from the call table
          else
          {
	         if (m_svcMgr.willTrace(8L))
	         {
	           m_svcMgr.trace("CALL","callGuid = " + callGuid
	                         + " no longer exists in current ICM Request call table.", this, "onMsg");
	         }
          }
        }//inner try for time out
        catch (Exception e){
            // Errors in the CONNECT handling are logged here, so they never reach the outer catch.
            if(m_svcMgr.isEnabled(CCBULevel.ERROR)){
                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {e.toString()});}
        }
      }
      else if ("MsgBus:DIALOGUE_FAILURE".equals(type))
      {
        // DIALOGUE_FAILURE is counted in the same statistic as CONNECT.
        _statMgr.addCustomElementStat(4);
        resultObj = _CEMgr.getCEResult(callGuid);

        //if the call has not been timed out yet
        if (resultObj != null)
        {
          //check the error code and send the failure
          errorCodeStr = checkErrorCode(msg, resultObj);
          // The failure event carries the status string from checkErrorCode, or "Error" when the
          // message has no usable code.
          _CEMgr.sendFailureStateEventMsg(resultObj, errorCodeStr);

          if ( m_svcMgr.isEnabled(CCBULevel.ERROR))
          {
            m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] { "Received DIALOGUEFAILURE from ICM, eroorCode=" + errorCodeStr + ", callguid = "+resultObj.getCallGUID(), this, "onMsg" });
          }
        }
        else
        {
          if ( m_svcMgr.isEnabled(CCBULevel.ERROR))
          {
            m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] { "Received DIALOGUEFAILURE from ICM, however the  result object does not exist any more due to the time out of teh call object.", this, "OnMsg" });
          }
        }
      }
      else
      {
        // Reached only for call-level types other than CONNECT and DIALOGUE_FAILURE.
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","This message type is not supported by VXML subsystem, ignored, msg="+msg, this, "onMsg");
        }
      }
    }//else
    }//try
    catch (Exception e)
    {
        if (  m_svcMgr.isEnabled(CCBULevel.ERROR))
        {
          m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { e.toString() });
        }
    }
    finally
    {
      if (m_svcMgr.willTrace(8L))
      {
        if (callGuid != null)
        {
          m_svcMgr.trace("LOW","In finally block.  Thread=" + Thread.currentThread().getName() + " callGuid = " + callGuid, this, "onMsg");
        }
        else
        {
          m_svcMgr.trace("LOW","In finally block.  Thread=" + Thread.currentThread().getName(), this, "onMsg");
        }
      }
    }
    if (m_svcMgr.willTrace(2L))
    {
      m_svcMgr.trace("METHOD_EXIT","exiting",this,"onMsg");
    }
  }// onMsg()


  /**
   * Commands are not handled; each one only produces a NOTICE log entry and nothing is published.
   */
  public void onCommand(Subscription sub,TabularMessage msg, MessagePublisher publisher)
  {
    if ( m_svcMgr.isEnabled(CCBULevel.NOTICE))
    {
      m_svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object[] { "CEMgr.onCommand is not a supported method." });
    }
  }// onCommand()



  /**
   * Validates the CONNECT label, sends the success event and stores the outcome in resultObj,
   * which must be non-null. Returns false only for a present but null or blank label, or when
   * anything throws. A message without a label still returns true, sends no success event and
   * stores an empty result label.
   */
  public boolean sendSuccessCheck(TabularMessage receivedMsg, CEResult resultObj)
  {
    if (m_svcMgr.willTrace(2L))
    {
      m_svcMgr.trace("METHOD_ENTRY","entering",this,"sendSuccessCheck");
    }

    String callGuid= resultObj.getCallGUID();
    String callLegID= resultObj.getCallLegID();
    String tempStr = "";
    String resultLabel = "";
    TabularMessage getVarsTM = null;

    try
    {
      //if this is a connect message, then check for result label
      if( receivedMsg.itemExists("label"))
      {
        resultLabel = receivedMsg.getString("label");

        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","ResultLabel =" + resultLabel + " callGuid = " + callGuid, this, "sendSuccessCheck");
        }

        //if label is null string
        if (resultLabel == null)
        {
          if (m_svcMgr.willTrace(8L))
          {
            m_svcMgr.trace("CALL","Result label is null.", this, "sendSuccessCheck");
          }
          return false;
        }
        else
        {
          // Surrounding whitespace is removed, so " 3 " is stored as "3" and "   " is rejected as
          // empty.
          tempStr = resultLabel.trim();
          //if label is empty string
          if ("".equals(tempStr))
          {
            if (m_svcMgr.willTrace(8L))
            {
              m_svcMgr.trace("CALL","Result label is an empty string", this, "sendSuccessCheck");
            }
            return false;
          }
          else
          {
            // The trimmed label is the value that getVars, or the branch below, stores as the
            // result.
            resultLabel = tempStr;
          }
        }

        //Success check
        //explicitly calls method in CEMgr which sends the success notification back.
        _CEMgr.sendSuccessStateEventMsg(callGuid, callLegID);
      }

      //look for MSGBUS_PARAM_FLOATVARS in the message.  This string might contain name value pairs
      if (receivedMsg.itemExists("floatingvars")) //TabularMessage
      {
        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW","Message contains a tabular message MSGBUS_PARAM_FLOATVARS. callGuid = " + callGuid, this, "sendSuccessCheck");
        }
        
        // The floating variables arrive as a nested tabular message; if it comes back null,
        // resultObj is left unchanged even though the method still returns true.
        getVarsTM = receivedMsg.getTabularMessage("floatingvars");

        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("LOW"," Tabular message embedded = " + getVarsTM + " callGuid = " + callGuid, this, "sendSuccessCheck");
        }

        if(getVarsTM != null)
        {
          getVars(getVarsTM, resultObj, resultLabel);
        }
      }
      else //otherwise there is no name-value pair
      {//synchronized
        // The result and the "Pass" code are written together under resultObj's monitor, so code
        // locking the same object never sees one without the other.
        synchronized (resultObj)
        {
         resultObj.setResult(resultLabel);
         resultObj.setErrorCode("Pass");
        }//synchronized
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including one propagated from getVars, is reported as a failed label check.
      if (  m_svcMgr.isEnabled(CCBULevel.ERROR))
      {
        m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { t.toString() });
      }
      //return code for failing to get label.
      return false;
    }
    finally
    {
        if (m_svcMgr.willTrace(2L))
        {
          m_svcMgr.trace("METHOD_EXIT","exiting",this,"sendSuccessCheck");
        }
    }

    //returns code for sucessfully get label.
    return true;
  } //method sendSuccessCheck()

  /**
   * Reads the call variables and the ToExtVXML name-value pairs from the floating variables
   * message and stores them, together with the result label, in the result object.
   * Each ToExtVXML entry has the form "name=value[;name=value]...".
   * @param varsTM
   * @param resultObj
   * @param resultLabel
   */
  public void getVars(TabularMessage varsTM, CEResult resultObj, String resultLabel)
  {
    if (m_svcMgr.willTrace(2L))
    {
      m_svcMgr.trace("METHOD_ENTRY","entering",this,"getVars");
    }
    
    String[] callVarsArray = null;
    String[] toExtVXMLArray = null;

    String nameStr = "";
    String valueStr = "";

    HashMap tempHM = null;

    StringTokenizer strToken = null;
    StringTokenizer strTokenNV = null;
    
    try
    {
      // Both arrays are read in one try, so a JMSException on callvars also leaves the ToExtVXML
      // array null and processing continues with what was read. A value that is not a String[]
      // makes the cast throw, and this method does not catch that.
      try
      {
        callVarsArray = (String[])varsTM.getObject("callvars");
        toExtVXMLArray = (String[])varsTM.getObject("user.microapp.ToExtVXML");
      }
      catch(JMSException e)
      {
        if (  m_svcMgr.isEnabled(CCBULevel.ERROR))
        {
          m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { e.toString() });
        }
      }

      if (toExtVXMLArray != null)
      {
        // The map is built only when ToExtVXML entries exist; duplicate names keep the last value
        // seen.
        tempHM = new HashMap(20);
        
        //parsing the tabular string from ICM
        for(int i = 0; i < toExtVXMLArray.length; i++)
        {
          if (toExtVXMLArray[i] != null && !"".equals(toExtVXMLArray[i]))
          {
            if (m_svcMgr.willTrace(8L))
            {
              m_svcMgr.trace("CALL","callGuid = " + resultObj.getCallGUID() + " toExtVXMLArray" + i + " = " + toExtVXMLArray[i], this, "getVars");
            }

            // Example: "lang=en; mode = voice" splits into "lang=en" and " mode = voice", which
            // give lang to en and mode to voice after trimming.
            strToken = new StringTokenizer(toExtVXMLArray[i],";");
            while (strToken.hasMoreTokens())
            {
              strTokenNV = new StringTokenizer(strToken.nextToken(),"=");
              
              // StringTokenizer skips empty tokens, so "a=" and "=b" give one token and "a=b=c"
              // gives three; all of these are skipped with an INFO log. " =b" gives two tokens but
              // a blank name, and is dropped without the log.
              if (strTokenNV.countTokens() == 2)
              {
                nameStr = strTokenNV.nextToken().trim();
                if(!"".equals(nameStr))
                { 
                  valueStr = strTokenNV.nextToken().trim();
                  tempHM.put(nameStr, valueStr);
                }
              }   
              else  //the name doesn't follow by a value, ignore
              {
                if (  m_svcMgr.isEnabled( CCBULevel.INFO))
                {
                  m_svcMgr.log(CCBULevel.INFO, CVPLogMessages.VXML_INFO, new Object[] { "CECallback received a message from ICM. ToExtVXML" + i + "+ does not have name value pair." });
                }
              }
            }
            strToken = null;
          }
        }

        if (m_svcMgr.willTrace(8L))
        {
          m_svcMgr.trace("CALL","callGuid = " + resultObj.getCallGUID() + " callVarsArray = " + callVarsArray + " toExtVXMLArray = " + toExtVXMLArray, this, "getVars");
        }

      }//if toExtVXMLArray

      // Writes under resultObj's monitor, as sendSuccessCheck does. Call variables and the ECC map
      // replace earlier values only when present here; otherwise the values set in the constructor
      // stay.
      synchronized (resultObj)
      {
        resultObj.setResult(resultLabel);
        if (callVarsArray != null)
        {
          resultObj.setCallVarArray(callVarsArray);
        }
        //will relace empty array
        if (tempHM != null)
        {
          resultObj.setECCVarHM(tempHM);
        }
        
        resultObj.setErrorCode("Pass");
      } 
    }
    finally
    {
      if (m_svcMgr.willTrace(2L))
      {
        m_svcMgr.trace("METHOD_EXIT","exiting",this,"getVars");
      }
    }
  }//method getVars
  
  /**
   * Maps the message's numeric errorcode to a status string through CVPConstants.STATUS. Returns
   * "Error" when the item is absent or when reading or mapping throws; a code of 0 is mapped like
   * any other but is not logged.
   */
  public String checkErrorCode(TabularMessage receivedMsg, CEResult resultObj)
  {
    if (m_svcMgr.willTrace(2L))
    {
      m_svcMgr.trace("METHOD_ENTRY","entering",this,"checkErrorCode");
    }
    
    String callGuid = resultObj.getCallGUID();
    String errorCodeStr = "Error";
    int errorCodeInt = -1;
    
    try
    {
      try
      {
        if( receivedMsg.itemExists("errorcode"))
        {
          errorCodeInt = receivedMsg.getInt("errorcode");
            errorCodeStr = CVPConstants.STATUS.toString(errorCodeInt);
          if (m_svcMgr.willTrace(8L))
          {
            m_svcMgr.trace("CALL","errorCodeStr =" + errorCodeStr + ", errorCodeInt = " + errorCodeInt   + " callGuid = " + callGuid, this, "checkErrorCode");
          }
          		
          //The error code is not zero
          if (errorCodeInt != 0)
          {
            if (m_svcMgr.isEnabled(CCBULevel.ERROR))
            {
             m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { "The Error Code returned from ICM is " + errorCodeStr + " (" + errorCodeInt  +")" });
            }
          }          
        }
        else //no error code
        {
          errorCodeStr = "Error"; 
        }
      }
      catch(Throwable t)
      {
        if (m_svcMgr.isEnabled(CCBULevel.ERROR))
        {
          m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { t.toString() });
        }
        errorCodeStr = "Error";
      }
    }
    finally
    {
        if (m_svcMgr.willTrace(2L))
        {
          m_svcMgr.trace("METHOD_EXIT","exiting",this,"checkErrorCode");
        }        
    }      
   
    return errorCodeStr;
  }

}//class CECallback
