package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.callserver.transport.ConnectionInfo;
import com.cisco.cvp.ivr.microapp.RunScriptResponse;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.StringUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.msg.TabularMessage;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Per-call state for one IVR call: caller identifiers, the current response, the sent and async
 * response queues, and the primary/backup retry state for ASR, TTS and media servers.
 */
public class IVRCall implements ILoggable
{
    private static final int INVALID_SEQ_NUMBER = 0;

    public static enum CallerType
    {
        TDM,
        IP,
        UNKNOWN
    }
    
    private static final Response[] EMPTY_RESPONSE_ARRAY = {};
    private static final VXMLResponse[] EMPTY_VXMLRESP_ARRAY = {};


    private ServiceabilityManager _svcMgr;

    private VBClient _client; // VB Client making call
    private String _callId = ""; // Call's GUID

    /** DNIS (number the caller dialed) */
    private String _dnis = "";

    /** ANI (number of original caller) */
    private String _ani = "";

    /** User User Info */
    private String _uui = "";
    
    /** Location */
    private String _location = "";
    private String _callLegID = "";

    /** Current response for the call */
    // Access to this attribute goes through getResponse() and set_response(), which hold the lock below.
    private Response _response;
    // This lock is used for thread safe access of _response attribute
    protected Object lock = new Object();
    
    /** Indicates whether a thread is waiting on a response for this call */
    private boolean _waitingForResponse = false;
    /** Object to help us synchronize around the response */
    private final Object _responseLock = new Object();

    /** Time the call started */
    private volatile long _callStartTime;
    /** Time the call was last accessed */
    private volatile long _timeLastAccessed;

    //Indicates whether the call is active or not
    private volatile boolean _isActive = true;

    /** Slot id */
    private int _iSlot = -1;

    /** NoResponse for this call */
    private final NoResponse _noResponse = new NoResponse(this);
    
    /** Indicates if ICM/ Sip Servlet knows about the call */
    private volatile boolean _isKnownByICM_SS = false;
    
    /** Indicates if a call is a video call */
    private boolean _isVideoCall = false;
    
    private volatile String _routerCallKey = null;
    private volatile String _routerCallKeyDay = null;
    private volatile String _routerCallKeySeqNum = null;
    
    // flag to indicate whether the Router Call Key has been
    // sent or not for this call.
    private volatile boolean _routerCallKeySent = false;
    private volatile int _labelType = -99;
    private volatile String _labelForCallEvent = null;
    private volatile String _cachedCED = "";
    
    // state per media server, keyed by lower-case server name
    private Map<String, MediaServerState> _mediaServerStates = new HashMap<String, MediaServerState>();
    
    private volatile boolean _useBackupASR = false;
    private volatile boolean _useBackupTTS = false;
    private int _retryTTSCount = 0;
    private int _retryASRCount = 0;
    private String _recovery_vxml ;
    
    /**
     * Starts at INVALID_SEQ_NUMBER, so 0 means no number has been assigned yet.
     */
    private final AtomicInteger _seqNumber = new AtomicInteger(INVALID_SEQ_NUMBER);
    
    private final AtomicLong _timeDisconnectReceived = new AtomicLong(0L);
    
    /**
     * Caps the sent list kept for lookups by sequence number and request id; see setResponse for
     * the actual bound.
     */
    private static final int MAX_SENT_QUEUE_SIZE = 2;
    private final ConcurrentLinkedQueue<VXMLResponse> _sentReponseQueue = new ConcurrentLinkedQueue<VXMLResponse>(); 
    
    private final ConcurrentLinkedQueue<Response> _asyncReponseQueue =
        new ConcurrentLinkedQueue<Response>();
    
    // Caller type
    private CallerType _callerType = CallerType.UNKNOWN;
    
    // for video call, indicates this call is for Switch Leg
    private boolean _isVideoSwitchLeg = false;
    private TabularMessage msg;
    private HttpServletResponse response;
    private IVRPropManager _ivrPropMgr;
    
    /**
     * Start and last-access times both begin at callStartTime. The asserts run only when
     * assertions are enabled, so null arguments are otherwise not rejected here.
     */
    public IVRCall(VBClient callClient, String callId, long callStartTime, String recovery_vxml)
    {
	    assert (callClient != null);
	    assert (callId != null);
	    _svcMgr = SvcMgrUtil.getSvcMgr();
	    _client = callClient;
	    _callId = callId;
	    _timeLastAccessed = callStartTime;
	    _callStartTime = callStartTime;
	    _uui = _ani = _dnis = "";
	    // A null recovery document is stored as "", so getRecoveryVXML() never returns null.
	    _recovery_vxml = ( recovery_vxml == null ? "" : recovery_vxml);
	    _ivrPropMgr = IVRPropManager.getInstance();
    }

    public String getRecoveryVXML()
    {
    	return _recovery_vxml;
    }
    
    public VBClient getClient() {return _client;}
    public String getClientName() { return _client.getName(); }

    // Audio call
    public boolean isAudioCall() { return !_isVideoCall; }
    
    // Video call
    public boolean isVideoCall() { return _isVideoCall; }
    
    // Indicate a call is for Switch Leg
    public boolean isVideoSwitchLeg()
    {
        // The switch/VRU leg flag has meaning only for video calls, so audio calls get an
        // IllegalStateException.
        if (!_isVideoCall)
            throw new IllegalStateException("Method isVideoSwitchLeg() is only valid for video call");
            
        return _isVideoSwitchLeg;
    }
    
    // Indicate a call is for VRU Leg
    public boolean isVideoVRULeg() { return !isVideoSwitchLeg(); }
    
    /**
     * Goes through isVideoSwitchLeg(), so this also throws for audio calls.
     */
    public String getVideoLegString() { return (isVideoSwitchLeg() ? "[SW]" : "[VRU]"); }
    
    // Specify if a call is for switch leg
    public void setVideoSwitchLeg(boolean b)
    {
        // The flag may be set only once the call is already marked as video.
        if (!_isVideoCall)
            throw new IllegalStateException("Method isVideoSwitchLeg() is only valid for video call");
        
        _isVideoSwitchLeg = b;
    }

    public void setLastAccessTime(long time) { _timeLastAccessed = time; }
    public long getLastAccessed() { return _timeLastAccessed; }
    public long getCallStartTime() { return _callStartTime; }
    public String getCallId() { return _callId; }
    public String getCallLegID() { return _callLegID; }
    public void setCallLegID( String callLegID ) { _callLegID = callLegID;}
    public VBClient.ClientType getClientType() { return _client.getClientType(); }

    public void setDNIS(String dnis) { _dnis = dnis; }
    public String getDNIS() { return _dnis; }

    public void setANI(String ani) { _ani = ani; }
    public String getANI() { return _ani; }

    public void setUUI(String uui) { _uui = uui; }
    public String getUUI() { return _uui; }
    
    public void setLocation(String loc) {_location = loc;}
    public String getLocation() {return _location;}

    /**
     * The counter starts at INVALID_SEQ_NUMBER (0), so the first number after construction or a
     * reset is 1. AtomicInteger gives concurrent callers distinct numbers.
     */
    int getNextSequenceNumber()
    {
        return _seqNumber.incrementAndGet();
    }

    /**
     * After this the next getNextSequenceNumber() returns 1 again.
     */
    public void resetSequenceNumber()
    {
	    //Reset sequenceNumber to its initial value
	    _seqNumber.set(INVALID_SEQ_NUMBER);
    }
    
    public int getSequenceNumber() { return _seqNumber.intValue(); }

    /**
     * Checked by setActive(false) to decide whether a waiting thread needs to be woken.
     */
    private boolean getWaitingForResponse() { return _waitingForResponse; }

    public void setActive(boolean isActive)
    {
        String METHOD_NAME = "setActive";
        if(_svcMgr.willTrace(2L))
        _svcMgr.trace("METHOD_ENTRY", "CALLGUID=" + _callId+" set Active:" + isActive, this, METHOD_NAME);
    	_isActive = isActive;

    	// Deactivation discards queued and sent responses and wakes any thread blocked on this
    	// call's response, so it does not keep waiting on a call that has ended.
    	if (!_isActive)
    	{
    	    _asyncReponseQueue.clear();
    	    _sentReponseQueue.clear();
    	    if (getWaitingForResponse())
    	    	notifyResponse();
    	}
    }

    public boolean isKnownICMCall() {return _isKnownByICM_SS;}
    public void setKnownICMCall(boolean b) {_isKnownByICM_SS = b;}

    public boolean isActive()
    {
    	return _isActive;
    }

    public void setResponse(Response response) { setResponse(response, false); }
    
    // Optionally saves the previous RunScriptResponse to the sent list, then replaces the response
    // through set_response().
    public void setResponse(Response resp, boolean bSavePreviousResponse)
    {
        // The previous response must be read before set_response() replaces it, or the response
        // being saved would be the new one.
        Response response = getResponse();
        if (isAudioCall() && bSavePreviousResponse && response instanceof RunScriptResponse)
        {
            // RunScriptResponse is a VXMLResponse, so the cast after the instanceof check holds.
            VXMLResponse vxmlResp = (VXMLResponse)response;
            // Only responses sent at least once that carry a real sequence number are kept. 0 is
            // INVALID_SEQ_NUMBER, the value before any number is handed out.
            if ((vxmlResp.getSentCount() > 0) && (vxmlResp.getSequenceNumber() > 0))
            {
                if (_svcMgr.willTrace(1L))
                    _svcMgr.trace("CALL", this.toTraceString() + " Adding Response: " + vxmlResp.getType() + " to sent response list", this, "setResponse");
                // The sent list keeps at most MAX_SENT_QUEUE_SIZE + 1 entries, because the oldest
                // is dropped only when the size is already above the limit. With a limit of 2, a
                // list of 2 grows to 3 without a drop, and a list of 3 drops one and returns to 3.
                if (_sentReponseQueue.size() > MAX_SENT_QUEUE_SIZE)
                    _sentReponseQueue.poll();
                _sentReponseQueue.add(vxmlResp);
            }
        }
        
        set_response(resp);
    }
    

    /**
     * Same as setResponse(Response).
     * @param response
     */
    public void setNewResponse(Response response) { setResponse(response); }

    public Response getNextAsyncResponse() {return _asyncReponseQueue.poll(); }

    // Reads the _response attribute under the lock.
    public Response getResponse()
    {
      // Reads and writes of _response both go through this lock, so a reader sees the latest
      // completed write. A read followed by a write is two separate locked steps.
      synchronized (lock) {
        return _response;
      }
    }
    
    // Writes the _response attribute under the lock.
    public void set_response(Response _response) {
      synchronized (lock) {
        this._response = _response;
      }
    }

    /**
     * Builds "SentList: [0] a,[1] b" from a snapshot of the sent list, or "" when it is empty.
     */
    public String getSentResponseAsString()
    {
        if (_sentReponseQueue.size() == 0)
            return "";
        
        VXMLResponse[] vxmlResp = _sentReponseQueue.toArray(EMPTY_VXMLRESP_ARRAY);
        // The queue can be emptied between the size check and toArray, for example by
        // setActive(false), so the length of the snapshot is checked again.
        if (vxmlResp.length > 0)
        {
            StringBuffer sb = new StringBuffer(128);
            sb.append("SentList: ");
            for (int i = 0; i < vxmlResp.length; i++)
            {
                sb.append("[").append(Integer.toString(i)).append("] ");
                sb.append(vxmlResp[i]);
                
                if (i < (vxmlResp.length-1))
                    sb.append(",");
            }
            return sb.toString();
        }
        
        return "";
    }
    
    /**
     * Returns the newest sent response with the given sequence number, or null when none matches.
     */
    public VXMLResponse getSentResponse(int seqNum)
    {
        if (_sentReponseQueue.size() == 0)
            return null;
        
        VXMLResponse[] vxmlResp = _sentReponseQueue.toArray(EMPTY_VXMLRESP_ARRAY);
        // The queue holds oldest first, so scanning from the end returns the most recent response
        // with that sequence number.
        for (int i = vxmlResp.length - 1; i >= 0; i--)
        {
            if (vxmlResp[i].getSequenceNumber() == seqNum)
                return vxmlResp[i];
        }
        
        return null;
    }
    
    /**
     * Sets the cancelled flag on the current, async or sent RunScriptResponse matching the specified
     * request ID.  Returns true if the cancelled flag was set, otherwise false.
     */
    public boolean cancelRunScript(long requestId)
    {
        Response response = getResponse();
        if (isAudioCall() && response instanceof RunScriptResponse)
        {
            RunScriptResponse rsResp = (RunScriptResponse)response;
            // setCancelled() always returns true, so a matching current response ends the search
            // here.
            if (rsResp.getRequestId() == requestId)
                if (setCancelled(rsResp, requestId, "current"))
                    return true;
        }
        // The search order is current response, then async queue, then sent list. In each queue it
        // runs newest to oldest, and the first request id that matches ends the search.
        if (isAudioCall() && _asyncReponseQueue.size() != 0)
        {
            // toArray takes a snapshot, so entries added or removed while the loop runs do not
            // affect it.
            VXMLResponse[] vxmlResp = _asyncReponseQueue.toArray(EMPTY_VXMLRESP_ARRAY);
            for (int i = vxmlResp.length - 1; i >= 0; i--)
            {
                if (vxmlResp[i] instanceof RunScriptResponse)
                {
                    RunScriptResponse rsResp = (RunScriptResponse)vxmlResp[i];
                    if (rsResp.getRequestId() == requestId)
                        return setCancelled(rsResp, requestId, "async");
                }
            }
        }
        
        if (isAudioCall() && _sentReponseQueue.size() != 0)
        {
            VXMLResponse[] vxmlResp = _sentReponseQueue.toArray(EMPTY_VXMLRESP_ARRAY);            
            for (int i = vxmlResp.length - 1; i >= 0; i--)
            {
                if (vxmlResp[i] instanceof RunScriptResponse)
                {
                    RunScriptResponse rsResp = (RunScriptResponse)vxmlResp[i];
                    if (rsResp.getRequestId() == requestId)
                        return setCancelled(rsResp, requestId, "sent");
                }
            }
        }
        
        if (_svcMgr.willTrace(1L))
            _svcMgr.trace("CALL", this.toTraceString() + " Cannot set cancelled flag for requestId: " + requestId + " - no RunScriptResponse found", this, "cancelRunScript");
        
        return false;   
    }
    
    /**
     * Always returns true; the boolean only lets callers return its result directly.
     */
    private boolean setCancelled(RunScriptResponse rsResp, long requestId, String strMsg)
    {
        if (_svcMgr.willTrace(1L))
            _svcMgr.trace("CALL", this.toTraceString() + " Setting cancelled flag on " + strMsg + " RunScriptResponse - requestId: " + requestId, this, "setCancelled");
        
        rsResp.setCancelled(true);
        return true;
    }
    
    /**
     * 0 means no disconnect time has been recorded. dump() prints the time only when it is above
     * 0.
     */
    public long timeDisconnectResponseReceived() { return _timeDisconnectReceived.get(); }
    /**
     * Restores the 0 "not recorded" value.
     */
    public void reSetDisconnectResponseReceivedTime() { _timeDisconnectReceived.set(0); }
    public void setDisconnectResponseReceivedTime()
    {
        _timeDisconnectReceived.set(System.currentTimeMillis());
    }
    public void notifyResponse() {
        // notifyAll() must be called while holding the monitor of _responseLock, or it throws
        // IllegalMonitorStateException.
        synchronized (_responseLock) {
            _responseLock.notifyAll();
        }
    }

    /**
     * Decides whether a failed TTS request is retried. With a retry setting of 2, the primary is
     * retried twice. The third failure switches to the backup if backups are enabled, which gets
     * two more retries. After that every call returns false. Without backups, every call after the
     * second retry returns false and the counter stays at its limit.
     */
    public boolean shouldRetryTTS() {

	    String METHOD_NAME = "shouldRetryTTS";
	    if(_svcMgr.willTrace(2L))
	    _svcMgr.trace("METHOD_ENTRY", "CALLGUID=" + _callId, this, METHOD_NAME);
     
	    boolean retryAnswer = false;
    	int numRetries = _ivrPropMgr.getIOSVBASRTTSServerRetry();
    	if (!_useBackupTTS) {
    		if (numRetries > _retryTTSCount) {
    			_retryTTSCount++;
    	    	retryAnswer = true;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary TTS Server has failed, retrying "+_retryTTSCount+" times"});
    		} else if (_ivrPropMgr.getUseBackupASRTTSServers())
    		{
             // The counter is reset so the backup server gets the full retry budget of its own.
             // The switch is one-way: nothing shown sets _useBackupTTS back to false.
             _useBackupTTS = true;
     		 retryAnswer = true;
     		 _retryTTSCount = 0;
    		_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary TTS Server has failed.  Trying Backup TTS Server"});
    	 } else {
    		_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary TTS Server has failed. Sending error to ICM."});
    	 }
    	} else {
    		if (numRetries > _retryTTSCount) {
    			_retryTTSCount++;
    			retryAnswer = true;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup TTS Server has failed, retrying "+_retryTTSCount+" times"});
    		} else {
                retryAnswer = false;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup TTS Server has failed. Sending error to ICM."});
    		}
    	}
    	return retryAnswer;
    }
    

    /**
     * Same retry and backup scheme as shouldRetryTTS, with separate ASR counters, so TTS failures
     * do not use up ASR retries.
     */
    public boolean shouldRetryASR() {
    	String METHOD_NAME = "shouldRetryASR";
    	
	    if(_svcMgr.willTrace(2L))
	    _svcMgr.trace("METHOD_ENTRY", "CALLGUID=" + _callId, this, METHOD_NAME);
	    
    	boolean retryAnswer = false;
    	int numRetries = _ivrPropMgr.getIOSVBASRTTSServerRetry();
    	if (!_useBackupASR) {
    		if (numRetries > _retryASRCount) {
    			_retryASRCount++;
    			retryAnswer = true;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary ASR Server has failed, retrying "+_retryASRCount+" times"});
    		} else  if (_ivrPropMgr.getUseBackupASRTTSServers())
    		{
    			// The counter is reset so the backup ASR server gets its own full retry budget.
    			_useBackupASR = true;
    			retryAnswer = true;
    			_retryASRCount = 0;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary ASR Server has failed. Trying Backup ASR Server"});
    		} else {
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary ASR Server has failed. Sending error to ICM."});
    		}
    	} else {
    		if (numRetries > _retryASRCount) {
    			_retryASRCount++;
    			retryAnswer = true;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup ASR Server has failed, retrying "+_retryASRCount+" times"});
    		} else {
    			retryAnswer = false;
    			_svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup ASR Server has failed. Sending error to ICM."});
    		}
    	}
    	return retryAnswer;
    }

    // regular expression pattern that seperates the protocol of a media server
    // URL from the remainder of the URL.
    static final Pattern mediaServerProtocolPattern = Pattern.compile("(file: | flash: | [a-z]+ ://)? (.*)", Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);

    // regular expression pattern to extract the hostname from the remainder
    // of the media server URL.
    static final Pattern mediaServerHostnamePattern = Pattern.compile("(.*?) ([:/] .*)?", Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
    
    
    /**
     * Returns true if the specified media server URL should be retried;
     * otherwise returns false.
     */
    public boolean shouldRetryMediaServer(String url) {
      String METHOD_NAME = "shouldRetryMediaServer";
      
      if(_svcMgr.willTrace(2L))
        _svcMgr.trace("METHOD_ENTRY", "CALLGUID=" + _callId + " url=" + url , this, METHOD_NAME);
      
      // With Pattern.COMMENTS the spaces in both patterns are ignored. The protocol pattern is
      // effectively "(file:|flash:|[a-z]+://)?(.*)", case-insensitive. Since (.*) accepts any
      // text, the match fails only when url holds a line terminator. A null url throws
      // NullPointerException here.
      Matcher protocolMatcher = mediaServerProtocolPattern.matcher(url);
      if (!protocolMatcher.matches())
        throw new IllegalArgumentException("Invalid media server url: " + url);

      String protocol = protocolMatcher.group(1);
      String restOfUrl = protocolMatcher.group(2);
      
      // retries are only supported for http-based media servers
      if (protocol != null && !protocol.equalsIgnoreCase("http://") && !protocol.equalsIgnoreCase("https://"))
        return false;

      // get the hostname from the rest of the URL
      Matcher hostnameMatcher = mediaServerHostnamePattern.matcher(restOfUrl);
      if (!hostnameMatcher.matches())
        throw new IllegalArgumentException("Invalid media server url: " + url);

      // The lazy group stops at the first ':' or '/'. "Media1:8080/a.wav" gives "Media1", and
      // "media1" alone gives the whole string.
      String mediaServerName = hostnameMatcher.group(1);
      
      // retries are only supported for hostnames, not IP addresses
      if (StringUtils.isIPAddress(mediaServerName))
        return false;

      // State is created on the first failure of a host and is shared by every url on that host.
      MediaServerState mediaServerState = getMediaServerState(mediaServerName, true);

      boolean retryAnswer = false;
      int numRetries = _ivrPropMgr.getMediaServerRetry(); 
      
      // Same primary/backup scheme as TTS and ASR, but kept per media server host, so one host's
      // failures do not move other hosts to their backups.
      if (!mediaServerState.getUseBackup()) {      
        if (mediaServerState.getRetryCount() < numRetries) {
          mediaServerState.incrementRetryCount();
          retryAnswer = true;
          _svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary Media Server has failed, retrying " + mediaServerState.getRetryCount() + " times"});
        } else  if (_ivrPropMgr.getUseBackupMediaServers())
        {
          // The switch is made per host and stays in effect for the rest of this call.
          mediaServerState.setUseBackup(true);
          retryAnswer = true;
          mediaServerState.resetRetryCount();
          _svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary Media Server has failed. Trying Backup Media Server"});
        } else {
          _svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Primary Media Server has failed. Sending error to ICM."});
        }
      } else {
        if (mediaServerState.getRetryCount() < numRetries) {
          mediaServerState.incrementRetryCount();
          retryAnswer = true;
          _svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup Media Server has failed, retrying " + mediaServerState.getRetryCount() + " times"});
        } else {
          retryAnswer = false;
          _svcMgr.error(CVPLogMessages.IVR_CALL_ERROR, new Object[]{"CALLGUID=" + _callId + " DNIS=" + _dnis + " Backup Media Server has failed. Sending error to ICM."});
        }
      }
      return retryAnswer;
    }
    
    /**
     * Returns true if the backup ASR server should be used; otherwise returns false.
     */
    public boolean useBackupASR() {
      return _useBackupASR;
    }
    
    /**
     * Returns true if the backup TTS server should be used; otherwise returns false.
     */
    public boolean useBackupTTS() {
      return _useBackupTTS;
    }
    
    /**
     * Returns true if the backup media server should be used; otherwise returns false.
     */
    public boolean useBackupMediaServer(String mediaServerName) {
      // Passing false means a lookup here never adds an entry. A server with no recorded failure
      // reports false.
      MediaServerState mediaServerState = getMediaServerState(mediaServerName, false);
      if (mediaServerState != null)
        return mediaServerState.getUseBackup();
      return false;
    }
    
    public String getHTTPSchemeForMediaServerURL()
    {
        // ISN clients always get http, whatever the https default is set to.
        if (getClientType() == VBClient.ClientType.ISN)
            return "http://";
        
        return _ivrPropMgr.getGenerateHttpsURLByDefault() ? "https://" : "http://";
    }

    /**
     * Returns the Router Call Key for the call.  Returns null if no
     * Router Call Key has been specified for the call.
     */
    public String getRouterCallKey()
    {
        return _routerCallKey;
    }

    /**
     * Sets the Router Call Key for the call.
     */
    public void setRouterCallKey(String routerCallKey)
    {
        _routerCallKey = routerCallKey;
    }

    /**
     * Returns the Router Call Key Day (date) for the call.  Returns null if no
     * Router Call Key Day has been specified for the call.
     */
    public String getRouterCallKeyDay()
    {
        return _routerCallKeyDay;
    }

    /**
     * Sets the Router Call Key Day for the call.
     */
    public void setRouterCallKeyDay(String routerCallKeyDay)
    {
        _routerCallKeyDay = routerCallKeyDay;
    }

    /**
     * Returns the Router Call Key Sequence Number for the call.  Returns null if no
     * Router Call Key Sequence Number has been specified for the call.
     */
    public String getRouterCallKeySeqNum()
    {
        return _routerCallKeySeqNum;
    }

    /**
     * Sets the Router Call Key Sequence Number for the call.
     */
    public void setRouterCallKeySeqNum(String routerCallKeySeqNum)
    {
        _routerCallKeySeqNum = routerCallKeySeqNum;
    }
    
    public boolean isRouterCallKeySent()
    {
        return _routerCallKeySent;
    }
    
    public void setRouterCallKeySent(boolean b)
    {
        _routerCallKeySent = b;
    }

    /**
     * Returns the label to report in the call event, or null if none was set.
     */
    public String getLabelForCallEvent()
    {
        return _labelForCallEvent;
    }
    
    public void setLabelForCallEvent(String labelForCallEvent)
    {
        _labelForCallEvent = labelForCallEvent;
    }
    
    public int getLabelType()
    {
        return _labelType;
    }
    
    public void setLabelType(int labelType)
    {
        _labelType = labelType;
    }

    public boolean isTDMCallerType()
    {
        return _callerType == CallerType.TDM;
    }
    
    public boolean isIPCallerType()
    {
        return _callerType == CallerType.IP;
    }
    
    public CallerType getCallerType()
    {
        return _callerType;
    }
    
    public void setCallerType(CallerType callerType)
    {
        _callerType = callerType;
    }    
   
    
    public void setCachedCED(String cachedCED)
    {
        _cachedCED = cachedCED;
    }
    
    public String getCachedCED()
    {
        return _cachedCED;
    }    

/**
     * Useful for tracing a call when logging errors.  Returns a String containing
     * "CALLGUID=<callguid> DNIS=<dnis>".
     */
    public String toTraceString()
    {
        return "CALLGUID=" + _callId + " DNIS=" + _dnis;
    }
    
    /**
     * Useful for diagnosing calls.  Returns a String containing attributes that describe the call. 
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("CALLGUID=").append(_callId)
            .append(" DNIS=").append(_dnis)
            .append(" client:").append(_client)
            .append(" callStartTime:").append(_callStartTime)
            .append(" timeLastAccessed:").append(_timeLastAccessed)
            .append(" seqNum:").append(_seqNumber.intValue())
            .append(" slot: ").append(_iSlot);
        
        return buf.toString();
    }

    public void dump(PrintStream os, int level)
    {
        dump(os, level, true);
    }

    public void dump(PrintStream os, int level, boolean bDumpResponses)
    {
        Logging.indent(os, level);
        os.println("IVRCall - CALLGUID: " + _callId);

        level += 1; // increase indent level

        Logging.indent(os, level);
        os.println("DNIS: " + _dnis);
        Logging.indent(os, level);
        os.println("ANI: " + _ani);
        Logging.indent(os, level);
        os.println("UUI: " + _uui);
        Logging.indent(os, level);
        os.println("LOCATION: " + _location);
        Logging.indent(os, level);
        os.println("CALL LEG ID: " + _callLegID);
        Logging.indent(os, level);
        os.println("CALLER TYPE:" + _callerType);
        Logging.indent(os, level);
        os.println("seqNum: " + _seqNumber.intValue());
        Logging.indent(os, level);
        os.println("callStartTime: " + new Date(_callStartTime));
        Logging.indent(os, level);
        os.println("timeLastAccessed: " + new Date(_timeLastAccessed));
        Logging.indent(os, level);
        // Integer division truncates, so 2999 ms prints as 2 secs.
        os.println("duration: " + ((System.currentTimeMillis() - _callStartTime)/1000) + " secs");     
        Logging.indent(os, level);
        os.println("client: " + _client.getName() + " clientType: " + _client.getClientType());
        Logging.indent(os, level);
        os.println("slot: " + _iSlot);
        Logging.indent(os, level);
        os.println("isVideoCall:" + _isVideoCall);
        Logging.indent(os, level);
        os.println("routerCallKey:" + _routerCallKey);
        Logging.indent(os, level);
        os.println("routerCallKeyDay:" + _routerCallKeyDay);
        Logging.indent(os, level);
        os.println("routerCallKeySeqNum:" + _routerCallKeySeqNum);
        Logging.indent(os, level);
        os.println("labelType:" + _labelType);
        Logging.indent(os, level);
        os.println("labelForCallEvent:" + _labelForCallEvent);
        Logging.indent(os, level);
        os.println("Cached CED:" + _cachedCED);
        long timeDisconnectReceived = timeDisconnectResponseReceived();    
        if (timeDisconnectReceived > 0)
        {
            Logging.indent(os, level);
            os.println("timeDisconnectReceived: " + new Date(timeDisconnectReceived));    
        }
        
        Logging.indent(os, level);
        os.println("isKnownByICM_SS: " + _isKnownByICM_SS);

        // A response must have been set before dump() is called. With a null response, this line
        // throws NullPointerException.
        if (bDumpResponses)
            getResponse().dump(os, level);
        else
        {
            Logging.indent(os, level);
            os.println("Response Type: " + getResponse().getType());
        }
       
        Logging.indent(os, level);
        os.println("SentList: " + getSentResponseAsString());
        
        // The snapshot gives a fixed count and order for printing even if the async queue changes
        // meanwhile.
        Response[] resp = _asyncReponseQueue.toArray(EMPTY_RESPONSE_ARRAY);
        Logging.indent(os, level);
        os.println("AsyncList: " + resp.length);
        for (int i = 0; i < resp.length; i++)
        {
            Logging.indent(os, level+1);
            os.println("[" + i + "] " + resp[i].toString());
        }
    }
    
    /**
     * Get the state of the specified media server.
     * @param mediaServerName  The media server name.
     * @param create  Create the state if it does not already exists?
     */
    private MediaServerState getMediaServerState(String mediaServerName, boolean create)
    {
        // Names are lower-cased with a fixed locale, so "Media1" and "media1" share one entry and
        // the default locale cannot change the mapping. A null name throws NullPointerException.
        mediaServerName = mediaServerName.toLowerCase(Locale.ENGLISH);
        // _mediaServerStates is a plain HashMap, so lookups and inserts are serialized on the map
        // itself.
        synchronized (_mediaServerStates)
        {
          MediaServerState mediaServerState = _mediaServerStates.get(mediaServerName);
          // Creates the entry only on request, so read-only lookups do not fill the map.
          if (mediaServerState == null && create)
          {
            mediaServerState = new MediaServerState();
            _mediaServerStates.put(mediaServerName, mediaServerState);
          }
          return mediaServerState;
        }
    }
    
    /**
     * Inner class that captures data associated with a particular media
     * server.
     */
    private static class MediaServerState
    {
        
        // set to true to use backup media server
        private boolean useBackup = false;
        
        // number of times the media server has been retried
        private int retryCount = 0;
        
        /**
         * Returns true if we should use the backup media server.
         */
        public boolean getUseBackup()
        {
            return useBackup;
        }
        
        /**
         * Specify whether we should use the backup media server.
         */
        public void setUseBackup(boolean _useBackup)
        {
            this.useBackup = _useBackup;
        }
        public int getRetryCount() {
        	return retryCount;
        }
        public void incrementRetryCount() {
        	retryCount++;
        }
        public void resetRetryCount() {
        	retryCount = 0;
        }
    }

	private IVREvent ivrEvent;
  
	public IVREvent getIvrEvent() {
	    return ivrEvent;
	}

	public void setIvrEvent(IVREvent ivrEvent) {
	    this.ivrEvent = ivrEvent;
	}

    public HttpServletResponse getHTTPResponse() {
        return response;
    }

    public void setHTTPResponse(HttpServletResponse response) {
        this.response = response;
    }

	public void setSession(HttpSession _session) {
		session = _session;
	}
	
	public HttpSession getSession() {
		return session;
	}
	
	private HttpSession session = null;
	
	public void setMsg(TabularMessage _msg) {
		msg = _msg;
	}
	
	public TabularMessage getMsg() {
		return msg;
	}
	/**
	 * This is distinct from the _seqNumber counter. It holds whatever value the caller last set
	 * and is not touched by resetSequenceNumber().
	 */
	int sequenceNum = 0;
	
	public void setSeqNumberForThisReq(int seqNum) {
		sequenceNum = seqNum;
	}
	
	public int getSeqNumberForThisReq() {
		return sequenceNum;
	}

	private ConnectionInfo outBoundConnectionInfo = null;
	
	public void setOutBoundConnectionInfo(ConnectionInfo info) {
		this.outBoundConnectionInfo = info;
	}
	
	public ConnectionInfo getOutBoundConnectionInfo() {
		return this.outBoundConnectionInfo;
	}
}
