package com.cisco.cvp.vxml;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.vxml.custelem.CEResult;
import com.cisco.msg.TabularMessage;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * Custom element manager for the VXML server. This class is responsible for tracking label
 * requests to ICM and their replies. It is also responsible for sending requests and call state
 * events to ICM.
 */
public class CustomElementMgr {
    Destination _requestTopic = null;
    
    Destination _replyTopic = null;
    
    // Map of CEResult objects keyed by call GUID. Entries stay until they are
    // unregistered.
    private static ConcurrentHashMap _icmLabelListHM = null;
    
    transient VXMLSubsystem _vxmlSS = null;
    
    transient VXMLStatisticsMgr _statMgr = null;
    
    /**
     * Reference to the Serviceability Manager
     */
    transient ServiceabilityManager m_svcMgr = null;

    /**
     * vxmlSS and s are dereferenced right away, so both must be non-null.
     */
    public CustomElementMgr(VXMLSubsystem vxmlSS, VXMLStatisticsMgr statMgr,
            ServiceabilityManager s) {
        _vxmlSS = vxmlSS;
        _statMgr = statMgr;
        m_svcMgr = s;
        // The map is static, so every instance shares it. Each construction replaces it with an
        // empty map, which drops every call registered through an earlier instance.
        _icmLabelListHM = new ConcurrentHashMap();
        // Label requests go to the request topic; call state events go to the reply topic.
        _requestTopic = _vxmlSS.getTopic("CVP.VXMLSERVER.CC.REQ");
        _replyTopic = _vxmlSS.getTopic("CVP.VXMLSERVER.CC.EVENT");
        if (m_svcMgr.willTrace(16L)) {
            m_svcMgr.trace("LOW", "CEMgr.constructor: requestTopic = "
                    + _requestTopic + " replyTopic = " + _replyTopic);
        }
        // A missing topic is only logged and construction still completes. Later publishes are
        // then handed a null topic.
        if ((_requestTopic == null || _replyTopic == null) && m_svcMgr.isEnabled(CCBULevel.ERROR)) {
            m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
                    new Object[] {"CustomElementMgr.constructor - topic is null."});
        }
        if (m_svcMgr.willTrace(16L)) {
            m_svcMgr.trace("LOW", "VXMLSS = " + vxmlSS + " statMgr = " + statMgr,
                    this, "CustomElementMgr");
        }
    }

    
    /**
     * Register the call with the custom element manager. Create a CEResult object and put in into
     * the HashMap.
     * 
     * @return a boolean indicating that the information was successfully entered into the
     *         structures.
     */
    public boolean registerCEResult(String callGuid, String callLegID, String dnis, String ani,
            String[] callVarArray, String[] eccVarArray, String callerInput) 
    {    	
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "registerCEResult");
        }
    	
    	try {
        // The GUID is the map key, and ConcurrentHashMap rejects null keys, so null is refused
        // here along with empty. Registering an existing GUID again replaces its CEResult.
        if (callGuid == null || "".equals(callGuid)) {     
	        if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	            m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
	                    new Object[] {"CEMgr did not register this call because the call GUID is either null or empty."});
	        }
	        return false;
	    }
        	
        CEResult resultObj = new CEResult(callGuid, callLegID, dnis, ani, callVarArray,
        		eccVarArray, callerInput, m_svcMgr);
        _icmLabelListHM.put(callGuid, resultObj);
        // Stat 3 is counted only after the entry is in the map.
        _statMgr.addCustomElementStat(3);
        if (m_svcMgr.willTrace(8L)) {
            m_svcMgr.trace("LOW", "Registered CEResult with callGuid = " + callGuid
                    + " callLegID=" + callLegID + " DNIS=" + dnis + " ANI=" + ani, this,
                    "registerCEResult");
        }
        // True means the entry was stored, replacing any earlier one under the same GUID.
        return true;
    	} finally {
	    	if (m_svcMgr.willTrace(2L)) {
	        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "registerCEResult");
	        }
    	}
    }


    /**
     * Looks up the CEResult for the callGuid. If a CEResult exists, then it will build the proper
     * message for ICM and publish it to the request topic. Returns true if the message was sent
     * successfully, otherwise, returns false. If publishing fails, flag it in the stats.
     */
    public boolean sendReqToICM(final String callGuid)
    {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "sendReqToICM");
        }
    	
    	try {
    		boolean msgSentB = false;
	        // callGuid must be non-null: ConcurrentHashMap.get throws NullPointerException for a
	        // null key, and this lookup sits outside the catch below, so the exception reaches the
	        // caller.
	        final CEResult resultObj = (CEResult)_icmLabelListHM.get(callGuid);
	        
	        if (m_svcMgr.willTrace(8L)) {
	            m_svcMgr.trace("LOW", "Thread = "
	                    + Thread.currentThread().getName() + " callGuid = " + callGuid
	                    + " sendReqToICM resultObj = " + resultObj, this, "sendReqToICM");
	        }
	        
	        if (resultObj == null) {
	            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
	                        new Object[] {"CEMgr did not send this request to the ICM because the call object is null with the callGuid = "
	                                + callGuid + '.'});
	            }
	            return false;
	        }
	
	        // Ensure ICM Subsystem is InService
	        if (_vxmlSS.isICMInService() != true) {
	            if(m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, 
	                        new Object[] {"CEMgr.sendReqToICM failed. ICM was not in service. Message will not be sent with callGuid="
	                                + callGuid});
	            }
	            return false;
	        }
	        // The message is created only after the in-service check, so nothing is built while
	        // ICM is out of service.
	        final TabularMessage msg = _vxmlSS.createMessage("MsgBus:ICM_LABEL_REQUEST");
	        final String callLegID = resultObj.getCallLegID();
	        final String dnis = resultObj.getDnis();
	        final String ani = resultObj.getAni();
	        final String callerInput = resultObj.getcallerInput();
	        
	        if (m_svcMgr.willTrace(8L)) {
	            m_svcMgr.trace("LOW",
	                    "Thread = " + Thread.currentThread().getName() + " callGuid = " + callGuid
	                            + " Data from resultObj callLegID = " + callLegID
	                            + " Data from resultObj dnis = " + dnis
	                            + " Data from resultObj ani = " + ani
	                            + " Data from resultObj callerInput = " + callerInput, this,
	                    "sendReqToICM");
	        }
	        
	        try {
	            // callGuid is already non-null once the lookup above has succeeded, so in practice
	            // only a null DNIS reaches the else branch.
	            if (callGuid != null && dnis != null) {
	                msg.setString("callguid", callGuid);
	                // CallLegID is optional so only send if not null
	                if (callLegID != null) {
	                    msg.setString("calllegid", callLegID);
	                }
	                msg.setString("dnis", dnis);
	                // ANI is optional as well
	                if (ani != null) {
	                    msg.setString("ani", ani);
	                }
	                // We always want a reply for ICM
	                msg.setBoolean("replyto", true);
	                // Add in the CallVariables and ECC variables if needed
	                if (resultObj.getCallVarArray() != null || resultObj.getECCVarArray() != null
	                        || callerInput != null) {
	                    final TabularMessage varMsg = _vxmlSS.createMessage("MsgBus:FLOATINGVARS");
	                    setVars(varMsg, resultObj.getCallVarArray(), resultObj.getECCVarArray());
	                    if (callerInput != null && !"".equals(callerInput)) {
	                        varMsg
	                                .setString("user.microapp.caller_input", callerInput);
	                    }
	                    msg.setTabularMessage("floatingvars", varMsg);
	                }
	            }
	            else {
	            	if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
		                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
		                        new Object[] {
		                                "CustomElementMgr.sendReqToICM - callGuid or DNIS is null. callGuid = "
		                                        + callGuid + " DNIS = " + dnis});
	            	}
	                return false;
	            }
	            // Send the message!
	            if (m_svcMgr.willTrace(512L)) {
		            m_svcMgr.trace("MESSAGE", "callGuid = " + callGuid
	                        + " Before publish message msg = " + msg.toString(), this, "sendReqToICM");
	            }
	            
	            // The boolean from publishMsg decides the outcome. On true the method returns at
	            // once and leaves resultObj untouched.
	            msgSentB = _vxmlSS.publishMsg(_requestTopic, msg);
	            
	            if (m_svcMgr.willTrace(1L)) {
	                m_svcMgr.trace("CALL", "callGuid = " + callGuid
	                        + " made a request to get ICM Label.", this,
	                        "sendReqToICM");
	            }
	
	            if (m_svcMgr.willTrace(8L)) {
	                m_svcMgr.trace("LOW",
	                        "Returned from publishMsg() - callGuid = " + callGuid
	                                + " Data from resultObj callLegID = " + callLegID
	                                + " Data from resultObj dnis = " + dnis
	                                + " Data from resultObj ani = " + ani
	                                + " Data from resultObj callerInput = " + callerInput, this,
	                        "sendReqToICM");
	            }
	            // On a failed publish execution falls through, records "Error" on the result and
	            // counts stat 6.
	            if (msgSentB == true) {
	                return true;
	            }
	            
	            // The error code is written under the resultObj lock, the same lock checkCEResult
	            // holds while reading. A reader therefore never sees the error code half-way
	            // through an update.
	            synchronized (resultObj) {
	            	resultObj.setErrorCode("Error");
		            _statMgr.addCustomElementStat(6);
	            } 
	            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
	                        new Object[] {"CustomElementMgr.sendReqToICM failed. callGuid="
	                                + callGuid + " callLegID=" + callLegID + " dnis=" + dnis
	                                + " ani=" + ani});
	            }
	        }
	        catch (Throwable t) {
	            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {t.toString()});
	            }
	        }
	        
	        // Reached after a failed publish or a caught exception.
	        return false;
    	} finally {
	    	if (m_svcMgr.willTrace(2L)) {
	        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "sendReqToICM");
	        }
    	}
    }


    /**
     * Sends a Call State Event message and a Disconnect message to ICM, meaning that the ICM
     * Label was retrieved and the call succeeded. The messages are sent to the event topic.
     * 
     * @param callLegID. A null value is acceptable. If not null, will add the correct field to the
     *            messages.
     */
    public boolean sendSuccessStateEventMsg(String callGuid, String callLegID) 
    {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "sendSuccessStateEventMsg");
        }
    	
    	try {
	        // Both messages are built before either is published, so an exception while building
	        // publishes nothing. The state event (eventid 4) always goes out before the disconnect
	        // (eventid 6).
	        final TabularMessage msg = _vxmlSS.createMessage("MsgBus:CALL_STATE_EVENT");
	        final TabularMessage disconnectMsg = _vxmlSS.createMessage("MsgBus:CALL_STATE_EVENT");
	        // Setup State Event Msg
	        msg.setString("callguid", callGuid);
	        // Check to see if CallLegID was null, only send if not null
	        if (callLegID != null) {
	            msg.setString("calllegid", callLegID);
	        }
	        // eventid 4 with causecode 3 marks this first message; its partner below uses eventid
	        // 6 with causecode 1.
	        msg.setInt("eventid", 4);
	        msg.setInt("causecode", 3);
	        
	        // Setup Disconnect Msg
	        disconnectMsg.setString("callguid", callGuid);
	        if (callLegID != null) {
	            disconnectMsg.setString("calllegid", callLegID);
	        }
	        
	        disconnectMsg.setInt("eventid", 6);
	        disconnectMsg.setInt("causecode", 1);
	        
	        // Now publish the messages
	        _vxmlSS.publishMsg(_replyTopic, msg);
	        _vxmlSS.publishMsg(_replyTopic, disconnectMsg);
	        if (m_svcMgr.willTrace(512L)) {
	            m_svcMgr.trace("MESSAGE", "state event msg=" + msg.toString(), this,
	                    "sendSuccessStateEventMsg");
	            m_svcMgr.trace("MESSAGE", "disconnect msg=" + disconnectMsg.toString(), this,
	                    "sendSuccessStateEventMsg");
	        }
	        if (m_svcMgr.willTrace(8L)) {
	            m_svcMgr.trace("LOW", 
	                    "Thread = " + Thread.currentThread().getName() 
	                    + ", sent out State Event msg. " 
	                    + " callGuid = " + callGuid 
	                    + " callLegID = " + callLegID 
	                    + " Success State_Event Msg = " + msg.toString() 
	                    + " Disconnect Msg = " + disconnectMsg.toString(), this,
	                    "sendSuccessStateEventMsg");
	        }
    	}
    	catch (Throwable t) {
    		if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
    			m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {t.toString()});
    		}
    		// False is returned only when something threw. A publish that reports failure still
    		// ends in true.
    		return false;
    	}
    	finally {
	    	if (m_svcMgr.willTrace(2L)) {
	        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "sendSuccessStateEventMsg");
	        }
    	}
        
        return true;
    }


    /**
     * Sends a failure Call State Event message to ICM for the given result object and records the
     * error code on it ("Error" if none is given). The msg is sent to the event topic.
     */
    public boolean sendFailureStateEventMsg(CEResult resultObj, final String errorCodeStr) {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "sendFailureStateEventMsg");
        }
    	
    	try {
	        // No result object means the call is no longer registered; nothing to send.
	        if (resultObj == null) {
	        	if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	        		m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] 
	        		     {"CEMgr.sendFailureStateEventMsg: Received a message from ICM."
	        		      + "  However, the result object is null due to timeout."});
	        	}
	        	return false;
	        }
	        
	        String callGuid = resultObj.getCallGUID();
	        String callLegID = resultObj.getCallLegID();
	        // This call is outside the inner catch, so an exception from createMessage propagates
	        // to the caller rather than returning false.
	        final TabularMessage msg = _vxmlSS.createMessage("MsgBus:CALL_STATE_EVENT");
	        
	        // Setup Failure State Event Msg
	        try {
	            msg.setString("callguid", callGuid);
	            // Check to see if CallLegID was null, only send if not null
	            if (callLegID != null) {
	                msg.setString("calllegid", callLegID);
	            }
	            
	            // This uses the same eventid 6 as the success path's disconnect, but with
	            // causecode 6.
	            msg.setInt("eventid", 6);
	            msg.setInt("causecode", 6);
	            
	            // The error code is recorded before publishing, so it stays set even if the
	            // publish fails or throws. A null code becomes "Error".
	            synchronized (resultObj) {
	            	if (errorCodeStr == null) {
		                resultObj.setErrorCode("Error");
	            	}
	            	else {
	            		resultObj.setErrorCode(errorCodeStr);
	            	}
	            }	            
	            
	            // Send the message
	            _vxmlSS.publishMsg(_replyTopic, msg);
	            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(
	                        CCBULevel.ERROR,
	                        CVPLogMessages.VXML_CALL_ERROR,
	                        new Object[] {"CEMgr sent a STATE_EVENT to ICM with Causecode of No Answer for callGuid = "
	                                + callGuid + ".  The original reason = " + errorCodeStr});
	            }
	
	            if (m_svcMgr.willTrace(8L)) {
	                m_svcMgr.trace("LOW",
	                        "Thread = "
	                                + Thread.currentThread().getName() + ", sent out State Event msg. "
	                                + " callGuid = " + callGuid + " callLegID = " + callLegID
	                                + " Disconnect Msg = " + msg.toString(), this,
	                        "sendFailureStatEventMsg");
	            }
	        }
	        catch (Throwable t) {
	        	if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	                m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {t.toString()});
	            }
	            return false;
	        }
     	
    	} finally {
	    	if (m_svcMgr.willTrace(2L)) {
	        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "sendFailureStateEventMsg");
	        }
    	}
        return true;    
    }

    public ServiceabilityManager getSvcMgr() {
    	return m_svcMgr;
    }
    
    /**
     * Called when a request has timed out. The CEMgr looks up the CEResult in question based on
     * the callGuid and sends a failure Call State Event to ICM. Increments the failed count and
     * removes the CEResult object from the HashMap.
     */
    public void notifyFailureRequest(String callGuid, int timeWaitedMsecs) {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "notifyFailureRequest");
        }
    	
        if (_icmLabelListHM != null) {
            // A null callGuid throws NullPointerException here, because ConcurrentHashMap does not
            // accept null keys.
            CEResult resultObj = (CEResult)_icmLabelListHM.get(callGuid);
            
            // Send State Event and update stats
                        
            sendFailureStateEventMsg(resultObj, "E_TIMEOUT");
            // Stat 6 is counted once here, even when the call was already unregistered and no
            // event was sent. The unregister below passes false so it is not counted twice.
            _statMgr.addCustomElementStat(6);

            // Unregister without incrementing the stat manager
            unregisterCEResult(callGuid, false);
            
            if (m_svcMgr.isEnabled(CCBULevel.ERROR)) {
	            m_svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
	                    new Object[]
            			    {"CEMgr.notifyFailureRequest - ReqICMLabel element notified CEMgr of a timeout for callGuid = "
	        					 + callGuid + " Timeout after: " + timeWaitedMsecs/1000 + " secs."});
            }
    	}

        if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "notifyFailureRequest");
        }
    }

    /**
     * Called when a request has succeeded. Increments the passed count.
     * 
     * @return a boolean indicating that the information was successfully sent to stats manager.
     */
    public boolean notifyPassedRequest(String callGuid)
    {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "notifyPassedRequest");
        }
    	
    	try
    	{
	        // callGuid is not used. The entry stays in the map, and removal is left to
	        // unregisterCEResult.
	        if (_statMgr == null) {
	           return false;
	        }
	
	        // Increment the count.
	        _statMgr.addCustomElementStat(5);
	        
	        return true;
    	} finally {
	    	if (m_svcMgr.willTrace(2L)) {
	        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "notifyPassedRequest");
	        }
    	}
    }


    /**
     * Gets the result of a particular call. Returns null if no information exists. Returns the
     * label, the error code, the call variables and the "toExt" ECC variables, each only when
     * present.
     */
    public HashMap checkCEResult(String callGuid) 
    {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "checkCEResult");
        }
    	
    	// An unknown GUID returns null before the exit trace. A null GUID throws
    	// NullPointerException from the map lookup.
    	CEResult resultObj = (CEResult)_icmLabelListHM.get(callGuid);
    	if (resultObj == null) {
            return null;
        }
    	
        HashMap resultHM = new HashMap(20);
        
        String result = null;
        String errorCode = null;
        String[] callVarArray = null;
        HashMap toExtVXMLHM = null;
        
        // Lock the object while we retrieve the result.
        synchronized (resultObj) {
        	// All four fields are read under one lock, so they come from the same moment in the
        	// CEResult.
        	result = resultObj.getResult();
            errorCode = resultObj.getErrorCode();
            callVarArray = resultObj.getCallVarArray();
            toExtVXMLHM = resultObj.getECCVarHM();

	        if (m_svcMgr.willTrace(8L)) {
	            m_svcMgr.trace("LOW", "Thread = "
	                    + Thread.currentThread().getName() + " resultLabel = " + result
	                    + " errorCode =" + errorCode + " resultObj = " + resultObj, this,
	                    "checkCEResult");
	        }
	
	        // Fill up the HashMap
	        if (result != null && !"".equals(result)) {
	        	resultHM.put("resultLabel", result);
	        }
	        
	        if (errorCode != null) {
	        	resultHM.put("errorCode", errorCode);
	        }
	        
	        // Fill up the result HashMap with what ICM has sent over, if any
	        // callVars
	        if (callVarArray != null) {
	            // Keys are 1-based: element 0 becomes "callvar1", and an array of 10 yields
	            // callvar1 to callvar10. Null slots are skipped, so the keys can have gaps.
	            for (int i = 1; i <= callVarArray.length; i++) {
	                if (callVarArray[i - 1] != null) {
	                    resultHM.put("callvar" + i, callVarArray[i - 1]);
	                }
	            }
	        }
	        
	        // Add in "toExt" ECC variables
	        if (toExtVXMLHM != null) {
	        	// The ECC map goes into the result under this key as an object, not flattened into
	        	// separate entries.
	        	resultHM.put("user.microapp.ToExtVXML", toExtVXMLHM);
	        }
	    }

        if (m_svcMgr.willTrace(8L)) {
            m_svcMgr.trace("LOW", "Thread = "
                    + Thread.currentThread().getName() + " checkCEResult returning resultHM", this,
                    "checkCEResult");
        }

        if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "checkCEResult");
        }

        return resultHM;
    }


    /**
     * Gets the result of a particular call. Returns null if no information exists. Will return
     * the CEResult object itself
     */
    public CEResult getCEResult(String callGuid) {
        // A null callGuid throws NullPointerException from ConcurrentHashMap.get.
        CEResult resultObj = (CEResult)_icmLabelListHM.get(callGuid);

        if (m_svcMgr.willTrace(8L)) {
            m_svcMgr.trace("LOW", "Thread = "
                    + Thread.currentThread().getName() + " callGuid = " + callGuid, this,
                    "getCEResult");
        }

        return resultObj;
    }


    /**
     * Remove the CEResult object from the ICMLabelListHM.
     * 
     * @param incrFailureStatFlag
     *            inc the failure stat if this flag is set
     */
    public boolean unregisterCEResult(String callGuid, boolean incrFailureStatFlag) {
    	if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_ENTRY", "entering", this, "unregisterCEResult");
        }
    	
        // The stat is counted whether or not the GUID is registered. Removing an absent key does
        // nothing, so true is always returned.
        if (incrFailureStatFlag) {
            _statMgr.addCustomElementStat(6);
        }
        // A null callGuid throws NullPointerException from ConcurrentHashMap.remove.
        _icmLabelListHM.remove(callGuid);
        
        if (m_svcMgr.willTrace(8L)) {
            m_svcMgr.trace("LOW", "Unregistered CEResult Object with callGuid = "
                    + callGuid, this, "unregisterCEResult");
        }
        if (m_svcMgr.willTrace(2L)) {
        	m_svcMgr.trace("METHOD_EXIT", "exiting", this, "unregisterCEResult");
        }

        return true;
    }


    /**
     * Get method that returns 'ICMLabelListHM'. The map returned is the live map, not a copy.
     */
    public ConcurrentHashMap getICMLabelListCHM() {

        // This is the shared static map. Changes made through it affect lookups by every instance.
        return _icmLabelListHM;
    }


    /**
     * Get method that returns the size of the ICMLabelListHM.
     */
    public int getICMLabelListSize() {
        // The size counts registrations from every instance, since the map is static.
        return _icmLabelListHM.size();
    }

    /**
     * Set the variables on the message to send to the ICM.
     */
    public void setVars(
        TabularMessage varMsg,
        String[] callVars,
        String[] fromVXMLVars) 
        throws JMSException  
    {

        if (callVars != null) {
            // An absent array leaves the field off the message rather than setting it to null.
            varMsg.setObject("callvars" , callVars);
        }

        if (fromVXMLVars != null) {
            varMsg.setObject("user.microapp.FromExtVXML" , fromVXMLVars);
        }

        if (m_svcMgr.willTrace(8L)) {
            // Concatenating a Java array prints its type and identity hash, not its contents.
            m_svcMgr.trace("LOW",
                        "CallVars = " + callVars + " fromVXMLVars = " + fromVXMLVars, this,
                        "setVars");
        }
    }
   
}
