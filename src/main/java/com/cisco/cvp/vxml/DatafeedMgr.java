/*
 * Receives logger activity events for voice application sessions, queues them per logger, and
 * turns each one into tabular report messages published to one reporting topic.
 * registerApplication creates a bounded queue and a consumer thread for each logger id, dispatch
 * puts events on that queue, and handleActEvent takes one event and routes it by its id string to
 * a handler. The handlers keep each session's reporting state in the logger's scratch data under
 * keys such as currentElemName, ElemDatafeed_ plus an element name, callGuid and sessionLongId, so
 * the start event must come before element events for those keys to exist. Hotlink, hotevent,
 * flag, custom and error messages are published at once when their parent element has already
 * published, and otherwise are held on the parent and flushed when it publishes. _reportingOn
 * stops all handling, while _reportingDetailsOn suppresses everything except the start, end and
 * subdialog messages.
 */
package com.cisco.cvp.vxml;

import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.logger.events.ElementDataEvent;
import com.lanrenor.server.logger.events.ElementEnterEvent;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.logger.events.ElementFlagEvent;
import com.lanrenor.server.logger.events.EndEvent;
import com.lanrenor.server.logger.events.HoteventEvent;
import com.lanrenor.server.logger.events.HotlinkEvent;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.StartEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;
import com.lanrenor.server.logger.events.XMLAPIErrorEvent;
import com.lanrenor.server.session.LoggerAPI;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.ccbu.infra.util.LogUtil;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.vxml.datafeed.DatafeedDataItem;
import com.cisco.cvp.vxml.datafeed.DatafeedElement;
import com.cisco.cvp.vxml.datafeed.DatafeedFilterMgr;
import com.cisco.cvp.vxml.datafeed.DatafeedInteractionItem;
import com.cisco.cvp.vxml.datafeed.DatafeedQueueThread;
import com.cisco.cvp.vxml.datafeed.DatafeedSessionVariableSet;
import com.cisco.msg.TabularMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Destination;

/**
 * One instance serves every registered logger. The per-logger maps are concurrent so that
 * registration, dispatch and the consumer threads can use them without extra locking, while the
 * active-session counter is guarded by the instance monitor through its synchronized accessors.
 */
public class DatafeedMgr  {
  /**
   * When false, handleActEvent returns at once, so no events are counted, no sessions are tracked
   * and nothing is reported. Starts true and is changed only through setReportingOn.
   */
  boolean _reportingOn = true;
  /**
   * When false, element enter and exit messages and hotlink, hotevent, flag, custom, interaction
   * and error messages are all suppressed, but the start, end and subdialog messages still publish
   * because their handlers never read this flag. Starts false.
   */
  boolean _reportingDetailsOn = false;

  /**
   * Static, so it is shared by every instance and reassigned by each constructor. Every publishMsg
   * call in this class sends to this destination.
   */
  static Destination REPORT_TOPIC = null;
  /**
   * Supplies the long ids, the queue capacity, the topic lookup, and message creation and
   * publishing used throughout the handlers.
   */
  transient VXMLSubsystem _vxmlSS = null;
  /**
   * Counts sessions started and reporting messages published. Each successful publishMsg below is
   * followed by one increment, including each held message when it is flushed.
   */
  transient VXMLStatisticsMgr _statsMgr = null;
  transient ServiceabilityManager _svcMgr = null;

  Map<Long, DatafeedElement> _dfElemQ =null;
  /**
   * Logger id to that logger's bounded event queue. The presence of a key is what marks a logger
   * as registered, and the map size is the logger-instance count returned by
   * getTotalLoggerInstances.
   */
  Map<String, LinkedBlockingQueue<ActivityEvent>> _loggerMap = null;
  /**
   * Logger id to the thread that consumes that logger's queue. The entry is removed and the thread
   * told to stop when the logger is unregistered.
   */
  Map<String, DatafeedQueueThread> _loggerThreadMap = null;
  /**
   * Logger id to the filter manager that decides which elements, variables and interaction actions
   * are reported for that logger's application.
   */
  Map<String, DatafeedFilterMgr> _loggerFilterMgrMap = null;
  /**
   * Turns the end event's call-result string into the integer sent in the end message. Lookups are
   * exact and case-sensitive; a null or unknown result is sent as -1.
   */
  Map<String, Integer> _CallResult = null;
  /**
   * Turns the end event's how-call-ended string into the integer sent in the end message. A null
   * or unknown value is sent as -1.
   */
  Map<String, Integer> _HowCallEnded = null;

  /**
   * Number of sessions between their start and end events across all loggers. Read and changed
   * only through the synchronized methods below.
   */
  long _activeSessions = 0;



  /**
   * Builds the maps, resolves the report topic and fills the two lookup tables. vxmlSS and svcMgr
   * must not be null because both are dereferenced here.
   */
  public DatafeedMgr(VXMLSubsystem vxmlSS, VXMLStatisticsMgr statMgr, ServiceabilityManager svcMgr) {
    _vxmlSS = vxmlSS;
    _statsMgr = statMgr;
    _svcMgr = svcMgr;

    // The event-queue map is created with the default capacity, while the thread and filter maps
    // are sized for 50 entries; all of them grow as needed.
    _loggerMap = new ConcurrentHashMap<String, LinkedBlockingQueue<ActivityEvent>>();
    _loggerThreadMap = new ConcurrentHashMap<String, DatafeedQueueThread>(50);
    _loggerFilterMgrMap = new ConcurrentHashMap<String, DatafeedFilterMgr>(50);
    _CallResult = new ConcurrentHashMap<String, Integer>();
    _HowCallEnded = new ConcurrentHashMap<String, Integer>();

    // Resolved once per construction; every later publish reuses this destination, so a topic
    // change requires a new manager.
    REPORT_TOPIC = _vxmlSS.getTopic("CVP.VXMLSERVER.REPORT");

    // mapping of call result and how-call-ended strings to reported enum values
    _CallResult.put("normal", 1);
    _CallResult.put("max_ports", 14);
    _CallResult.put("suspended", 15);
    _CallResult.put("error", 18);
    _CallResult.put("timeout", 16);
    _CallResult.put("invalidated", 17);

    // Matching is exact except that handleEndEvent first folds any value that begins with
    // application_transfer into that single key.
    _HowCallEnded.put("hangup", 7);
    _HowCallEnded.put("disconnect", 6);
    _HowCallEnded.put("application_transfer", 8);
    _HowCallEnded.put("call_transfer", 10);
    _HowCallEnded.put("app_session_complete", 9);

    // Construction details are traced only when trace level 16 is on; nothing else depends on this
    // check.
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "DatafeedMgr constructor: vxmlSS="
          + _vxmlSS);
      _svcMgr.trace("CLASSDUMP", "DatafeedMgr constructor: REPORT_TOPIC="
          + REPORT_TOPIC);
    }
  }

  /**
   * Returns null for a logger id that was never registered or has already been unregistered.
   * handleActEvent logs that case and drops the event.
   */
  public DatafeedFilterMgr getLoggerFilterMgr(String loggerId) {
    return (DatafeedFilterMgr) _loggerFilterMgrMap.get(loggerId);
  }

  /**
   * Synchronized so that a read sees the increments and decrements made by the consumer threads of
   * different loggers.
   */
  synchronized public long getActiveSessions() {
    return _activeSessions;
  }

  synchronized private void incrActiveSessions() {
    _activeSessions++;
  }
  
  synchronized private void decrActiveSessions() {
    _activeSessions--;
  }

  /**
   * Counts registered loggers, not sessions or calls.
   */
  public int getTotalLoggerInstances() {
    return _loggerMap.size();
  }

  /**
   * Registers a logger once. A repeat call with an id that is already registered does nothing at
   * all, so the first filter manager and thread stay in effect and the new filterMgr is ignored.
   */
  public void registerApplication(String loggerId, String appName, DatafeedFilterMgr filterMgr) {
    if (!_loggerMap.containsKey(loggerId)) {
      // Capacity comes from the subsystem; once that many events are waiting, dispatch blocks
      // until the consumer takes one.
      LinkedBlockingQueue<ActivityEvent> actEventQ = new LinkedBlockingQueue<ActivityEvent>(_vxmlSS.getBlockingQueueSize());
      _loggerMap.put(loggerId, actEventQ);

      // The thread is handed this manager, the serviceability manager, the logger id, the
      // application name and the queue it consumes, and is started before the filter manager is
      // stored.
      DatafeedQueueThread actEventQThread = new DatafeedQueueThread(this, _vxmlSS.getServiceabilityManager(), loggerId, appName, actEventQ);
      _loggerThreadMap.put(loggerId, actEventQThread);
      actEventQThread.start();

      _loggerFilterMgrMap.put(loggerId, filterMgr);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("LOW", "DatafeedMgr.registerApplication() starts activityEventQueue thread.");
      }
    }
  }
  /**
   * Removes the logger from the queue, filter and thread maps, then clears the thread's run flag
   * and interrupts it. An id that is not registered is only logged.
   */
  public void unregisterApplication(String loggerId) {

    if (_loggerMap.containsKey(loggerId)) {
      // After this removal, dispatch for this id logs an error instead of queueing, and
      // handleActEvent finds no filter manager for it.
      _loggerMap.remove(loggerId);
      _loggerFilterMgrMap.remove(loggerId);

      DatafeedQueueThread actEventQThread = (DatafeedQueueThread) _loggerThreadMap.remove(loggerId);
      // A missing thread means the thread map was out of step with the queue map; the error is
      // logged, and the other two entries have already been removed.
      if (actEventQThread != null) {
        actEventQThread.setRun(false);
        actEventQThread.interrupt();
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("LOW", "DatafeedMgr.unregisterApplication() stops activityEventQueue thread. for " + loggerId);
        }
      } else {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, 
              CVPLogMessages.VXML_INTERNAL_ERROR, 
              new Object[] { "DatafeedMgr.unregisterApplication() could not find the activityEvent thread for " + loggerId + " to stop." });
        }
      }
    } else {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, 
            CVPLogMessages.VXML_INTERNAL_ERROR, 
            new Object[] { "DatafeedMgr.unregisterApplication() could not find the activityEvent thread for " + loggerId + " to stop." });
      }
    }
  }

  public String[] checkFilterSetup(DatafeedElement dfe) {
    return null;
  }

  public ServiceabilityManager getServiceabilityManager() {
    return _svcMgr;
  }

  public VXMLStatisticsMgr  getStatisticMgr() {
    return _statsMgr;
  }

  /**
   * Producer side of each logger's queue: puts the event, waiting while the queue is full, then
   * reports how late the event is compared with its own timestamp.
   */
  public void dispatch(ActivityEvent actEvent, String loggerId) {
    LinkedBlockingQueue<ActivityEvent> actEventQ = _loggerMap.get(loggerId);
    if (actEventQ != null) {
      try {
        // put waits for free space rather than dropping the event, so a slow consumer slows down
        // whoever calls dispatch.
        actEventQ.put(actEvent);
        // The size is read after the put, so it includes this event.
        int queueSize = actEventQ.size();
        long eventTime = actEvent.getTimestamp().getTimeInMillis();
        long now = Calendar.getInstance().getTimeInMillis();
        // Delay is wall-clock now minus the event timestamp. For example, an event stamped 12000
        // ms before now gives a delay of 12000, which is over the 9000 ms limit and is logged at
        // NOTICE; at 3000 ms it is only traced.
        long delay = now - eventTime;

        if (_svcMgr.isEnabled(CCBULevel.NOTICE) || _svcMgr.willTrace(16L)) {
          // The NOTICE entry is written only for delays over 9000 ms, while the trace below is
          // written for every event when its trace level is on.
          if (delay > 9000L) {
            _svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_INFO, new Object[] {"DatafeedMgr saves event into queue for " + actEvent.getID() + 
                ", eventTime=" + eventTime + " inQueueTime=" + now + " queueDelay=" + delay + " queueSize=" + queueSize});
          }
          if (_svcMgr.willTrace(8L)) {
            _svcMgr.trace("LOW", "DatafeedMgr saves event into queue for " + actEvent.getID() + 
                ", eventTime=" + eventTime + " inQueueTime=" + now + " queueDelay=" + delay + " queueSize=" + queueSize, this, "dispatch");
          }
        }
      } catch (InterruptedException e) {
        // An interrupt while waiting for space loses this event; an error is logged and the caller
        // carries on.
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, 
              CVPLogMessages.VXML_INTERNAL_ERROR, 
              new Object[] { "DatafeedMgr.dispatch() could not add event  to actEventQ for " + loggerId + ", e=" + e});
        }
      }
    } else {
      // An id with no queue, because it was never registered or has been unregistered, loses the
      // event with an error entry.
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, 
            CVPLogMessages.VXML_INTERNAL_ERROR, 
            new Object[] { "DatafeedMgr.dispatch() could not find actEventQ for " + loggerId });
      }
    }
  }


  /**
   * Takes one event, reads its id, session and timestamp, and calls the handler for that id.
   * Exceptions from the handlers are caught here and logged, so they are not thrown back to the
   * caller.
   */
  public void handleActEvent(String loggerId, String appName, ActivityEvent actEvent) {
    //If we aren't reporting let's get out of here
    if (!_reportingOn) {
      return;
    }

    String methodName = "handleActEvent";

    // These placeholders stay in the error text if the event id or the session lookup fails before
    // they are replaced.
    String eventId = "<Unknown>";
    String sessionName = "<Unknown>";
    // Defaults to now and is replaced by the event's own timestamp once that is read.
    Calendar eventTime = Calendar.getInstance();

    try {
      LoggerAPI loggerApi = actEvent.getLoggerAPI();
      eventId = actEvent.getID();
      // The session id string becomes the sessionName that every handler receives and traces.
      sessionName = loggerApi.getSessionId();
      eventTime = actEvent.getTimestamp();

      // The filter manager is looked up for each event, so unregistering a logger stops reporting
      // from its next event onward.
      DatafeedFilterMgr filterMgr = getLoggerFilterMgr(loggerId);
      if (filterMgr == null) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) {
          _svcMgr.log(CCBULevel.ERROR, 
              CVPLogMessages.VXML_INTERNAL_ERROR, 
              new Object[] {"DatafeedMgr." + methodName + "(), null logger filterMgr " + "for logger=" + loggerId});
        }
        return;
      }

      // determine the element name for all but Start and End events
      if ("elementEnter".equals(eventId)) {
        ElementEnterEvent myEvent = (ElementEnterEvent) actEvent;

        String elemName = myEvent.getElementName();
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "Just entered elementEnterEvent,"
              + "element named " + myEvent.getElementName(), this, methodName);
        }

        // The filter manager classifies the element by name. Types 2 and 3 go to the subdialog
        // start and return handlers; every other value goes to the general enter handler with the
        // type passed along, which stores it on the element.
        int elemType = filterMgr.getElemType(elemName);

        // need special treatment for standale subdialog start and end elements
        if ( elemType == 2) {
          handleSubdialogStartEnterEvent(myEvent, elemName, appName, sessionName, eventTime, loggerApi, filterMgr);
        } else if (elemType == 3) {
          handleSubdialogReturnEnterEvent(myEvent, elemName, appName, sessionName, eventTime, loggerApi, filterMgr);
        } else {
        // need consolidated treatment for none-subdialog start return element
          handleElementEnterEvent(myEvent, elemName, elemType, appName, sessionName, eventTime, loggerApi, filterMgr);
        }
      } else if ("elementExit".equals(eventId)) {
        ElementExitEvent myEvent = (ElementExitEvent) actEvent;

        String elemName = myEvent.getElementName();
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "Just entered elementExitEvent, "
              + "element named " + myEvent.getElementName(), this, methodName);
        }
        // Exit events are split in the same way as enter events, so each exit finds the
        // DatafeedElement that its matching enter stored in scratch.
        int elemType = filterMgr.getElemType(elemName);

        if ( elemType == 2) {
          handleSubdialogStartExitEvent(myEvent, elemName, appName, sessionName, eventTime, loggerApi, filterMgr);
        } else if (elemType == 3) {
          handleSubdialogReturnExitEvent(myEvent, elemName, appName, sessionName, eventTime, loggerApi, filterMgr);
        } else {
          handleElementExitEvent(myEvent, elemName, elemType, appName, sessionName, eventTime, loggerApi, filterMgr);
        }
      } else if ("elementData".equals(eventId)) {
        ElementDataEvent dataEvent = (ElementDataEvent) actEvent;
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "Just Entered ElementDataEvent, "
              + "with the name " + dataEvent.getElementDataName()
              + " and value " + dataEvent.getElementDataValue(), this, methodName);
        }
        // Element data only adds items to the current element; nothing is published until that
        // element exits.
        handleElementDataEvent(dataEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else if ("warning".equals(eventId)) {
        // Warnings are traced and produce no report message.
        WarningEvent myEvent = (WarningEvent) actEvent;
        if (_svcMgr.willTrace(8L)) {
          _svcMgr.trace("LOW", "Just encountered a warningEvent, "
              + "with the message: "
              + myEvent.getWarningMessage(), this, methodName);
        }
      } else if ("start".equals(eventId)) {
        StartEvent startEvent = (StartEvent) actEvent;
        // Both counters go up before the start handler runs, so a session whose start message is
        // not published is still counted.
        _statsMgr.incrVXMLSessions();
        incrActiveSessions();
        handleStartEvent(startEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else if ("end".equals(eventId)) {
        EndEvent endEvent = (EndEvent) actEvent;
        // The active count goes down after the end handler, including when that handler returns
        // early for a missing call GUID.
        handleEndEvent(endEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
        decrActiveSessions();
      } else if ("hotlink".equals(eventId)) {
        HotlinkEvent hotlinkEvent = (HotlinkEvent) actEvent;
        handleHotlinkEvent(hotlinkEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      }else if ("hotevent".equals(eventId)) {
        HoteventEvent hoteventEvent = (HoteventEvent) actEvent;
        handleHoteventEvent(hoteventEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else if ("elementFlag".equals(eventId)) {
        ElementFlagEvent elementFlagEvent = (ElementFlagEvent) actEvent;
        handleElementFlagEvent(elementFlagEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else if ("custom".equals(eventId)) {
        CustomEvent customEvent = (CustomEvent) actEvent;
        handleCustomEvent(customEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else if ("defaultInteraction".equals(eventId)) {
        DefaultInteractionEvent interactEvent = (DefaultInteractionEvent) actEvent;
        handleDefaultInteractionEvent(interactEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      }else if ("javaApiError".equals(eventId) || "systemError".equals(eventId) 
          || "vxmlError".equals(eventId) 
          || "xmlApiError".equals(eventId)) {
        // The four error ids share one handler, which casts the event to the specific error class
        // for each id.
        handleErrorEvent(actEvent, appName, sessionName, eventTime, loggerApi, filterMgr);
      } else {
        // Any other id is logged and ignored; the event gets no report message.
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {"missed event," + " event=" + eventId, this, methodName });
        }
      }
    } catch (java.lang.IllegalStateException e) {
      // This branch writes a single entry with the logger id, application, event, event id,
      // session and the logger's current queue size, or <unknown> when the logger is no longer
      // registered.
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        // Datafeed Element queue is no longer being maintained, so record the queue size
        LinkedBlockingQueue<ActivityEvent> actEventQ = _loggerMap.get(loggerId);
        String strSize = (actEventQ == null) ? "<unknown>" : String.valueOf(actEventQ.size());

        _svcMgr.log(CCBULevel.ERROR,
            CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
              "Attempted to retrieve Session variable(s) in DatafeedMgr." + methodName + "(), but were unable to retrieve"
          + " because Session variable(s) have timed out.  If this error persists then the session timeout associated"
          + " with VXMLServer could be too short and/or the customer needs to purchase more ports to handle the call volume"
          + " [Logger ID: " + loggerId
          + " | App name: " + appName
          + " | Activity event: " + actEvent
          + " | Event ID: " + eventId
          + " | Session name: " + sessionName
          + " | Datafeed Element Queue Size: " + strSize
          + "]."});
      }
    } catch (Throwable t) {
      // Any other failure is logged as two entries, the exception text and then its stack trace.
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**
   * Opens a session's reporting state. It generates the element and session ids, finds the call
   * GUID, seeds every per-session scratch key that the later handlers read, updates the session
   * variable set, and publishes a category 0 start message. When no call GUID is found it returns
   * without publishing, with the scratch data already seeded.
   */
  public void handleStartEvent(StartEvent startEvent,
      String appName, String sessionName,
      Calendar eventTime, LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleStartEvent";
    String elemName = "start";
    // Element history for the session begins with start; each later element enter and the end
    // event append to it, and the flag handler reads it back.
    Vector<String> elemNames = new Vector<String>(10);
    elemNames.add(0, elemName);

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    // on a new call, assign a new element and session long id
    Long elemId = _vxmlSS.generateLongId();
    // The session id is kept in scratch so that every later element message in this session
    // carries the same value.
    Long sessionId = _vxmlSS.generateLongId();

    String callGuid = null;
    String ani = startEvent.getAni();
    String dnis = startEvent.getDnis();
    String iidigits = startEvent.getIIDigits();
    String srcAppName = startEvent.getSrcAppName();
    String uui = startEvent.getUui();
    // A call that is not new carries its GUID in session variables from the source application,
    // which the block further down looks for.
    boolean isNewCall = startEvent.isNewCall();
    // error and transfer counters of the new session start at 0
    Integer sessionErrorNum = 0;
    Integer sessionTransferNum = 0;
    // The logger's start date is the call start; it is reported in the message and also compared
    // with the event time to count hold.
    Date callStartDate = loggerApi.getStartDate();
    // Each value is a String array, one entry per repeated request parameter, and only the first
    // entry is read.
    HashMap initUrlParams = startEvent.getInitialURLParameters();

    if (initUrlParams != null && initUrlParams.size() > 0) {
      Iterator it = initUrlParams.entrySet().iterator();
      String key=null;
      String val=null;
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        key=entry.getKey().toString();
        val=((String[]) entry.getValue())[0]; // the request parameters: each name has its values
        // The name match ignores case, and the loop has no break, so if several keys match the
        // last one visited wins.
        if ("callid".equalsIgnoreCase(key)) {
          callGuid = val;
        }
      }
    }

    // store the values in scratch data.
    DatafeedElement dfElem = new DatafeedElement(
        elemId, elemName, 0, appName, "", eventTime, sessionName, sessionId);

    // The start element becomes both the current element and the entry under ElemDatafeed_start,
    // so hotlink, error or custom events that arrive before the first element enter still find a
    // parent.
    loggerApi.setLoggerScratchData("currentElemName", elemName);
    loggerApi.setLoggerScratchData("ElemDatafeed_" + elemName, dfElem);

    // A null GUID is stored as well; the publish step below and the GUID checks in the other
    // handlers deal with it.
    loggerApi.setLoggerScratchData("callGuid", callGuid);
    loggerApi.setLoggerScratchData("sessionLongId", sessionId);
    loggerApi.setLoggerScratchData("currentElemName", elemName);
    loggerApi.setLoggerScratchData("sessionStartDatetime", callStartDate);
    // The counters are stored as Integer objects; the transfer, error and end code reads them and
    // puts new objects back.
    loggerApi.setLoggerScratchData("numberOfErrors", sessionErrorNum);
    loggerApi.setLoggerScratchData("numberOfTransfers", sessionTransferNum);
    loggerApi.setLoggerScratchData("elementNames",elemNames);
    // The hold count is only ever 0 or 1: it becomes 1 when the start event comes more than 5000
    // ms after the call start.
    int numOnHold = 0;

    Date startDate = eventTime.getTime();
    // For example, a call start at 10:00:00.000 and a start event at 10:00:06.200 give 6200 ms,
    // which is over 5000, so numberOnHold is 1; a start event at 10:00:04.000 leaves it at 0.
    long lengthOfTime = startDate.getTime() - callStartDate.getTime();
    if (lengthOfTime > 5000L){
      numOnHold++;
    }
    loggerApi.setLoggerScratchData("numberOnHold", numOnHold);

    // session variables that were passed on
    HashMap allSessionDataMap = loggerApi.getAllSessionDataShallowClone();
    int sessionDataSize = allSessionDataMap.size();
    if (allSessionDataMap != null && sessionDataSize > 0) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "session data set size="
            + allSessionDataMap.size(), this, methodName);
      }
      // Creates or updates the session's stored variable set, which addSessionVarsToMessage later
      // copies into the start message.
      processSessionDataSet(appName, allSessionDataMap, loggerApi, filterMgr);

      // if this is not a new call then the originating app is passing in
      // the callID. This variable belongs to the originating app,
      // so it is looked up by the source application's name.
      if (!isNewCall) {
        // A key matches when it begins with the source application name and ends with _callid. The
        // break makes the first match in iteration order win, and its value replaces any GUID
        // taken from the URL parameters.
        Iterator it = allSessionDataMap.entrySet().iterator();
        String key=null;
        String val=null;
        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry) it.next();
          key=entry.getKey().toString();
          val=entry.getValue().toString();
          if (key.startsWith(srcAppName) && key.endsWith("_callid")){
            callGuid = val;
            loggerApi.setLoggerScratchData("callGuid", callGuid);
            if (_svcMgr.willTrace(16L)) {
              _svcMgr.trace("CLASSDUMP", "DFMgr set callGuid from passed in "
                  + "session variables, key=" + key + ", callGuid=" + callGuid
                  + " for application=" + appName, this, methodName);
            }
            break;
          }
        }
      }
    }

    // Dumps the element data names at trace level 16 only; a failure here is logged and does not
    // stop the start message.
    if (_svcMgr.willTrace(16L)) {
      Map allElemDataMap = null;
      try {
        allElemDataMap = loggerApi.getAllLogableElementData(elemName);
        _svcMgr.trace("CLASSDUMP", "--allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
      } catch (Exception e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr.unregisterApplication() encounter Lanrenor Exception e="
            + e });
        }
      }
      if (allElemDataMap != null && allElemDataMap.size() > 0) {
        Set keys = allElemDataMap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          _svcMgr.trace("CLASSDUMP", "allElemDataMap:"
              + (String) it.next(), this, methodName);
        }
      }
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");

    // Category 0 marks the start message; the end message uses category 9 with the same message
    // type.
    try {
      // 1st, we fill in common datafeed element fields
      msg.setInt("category", 0);
      msg.setString("appName", appName);

      // 2nd, we fill in CVP server specific fields
      if (callGuid == null) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        // Returning here leaves the session counted and its scratch seeded, so later events still
        // find their keys but their own GUID checks stop them from publishing.
        return;
      }
      msg.setString("callguid", callGuid);
      msg.setLong("elementid", elemId);
      msg.setString("elementName", elemName);
      msg.setInt("elementTypeID", 0);
      msg.setLong("sessionid", sessionId);
      msg.setString("sessionname", sessionName);
      msg.setInt("calltypeid", 6);
      msg.setString("elementName", "start");
      msg.setString("eventExitState", "next");
      msg.setDate("vxmldatetime", eventTime.getTime());

      // normal vxml event, no vxml error
      msg.setDate("callStartDatetime", callStartDate);
      msg.setInt("howEventExited", 1);
      // caller information of this started call
      if (ani != null) {
        msg.setString("ani", ani);
      }
      if (dnis != null) {
        msg.setString("dnis", dnis);
      }
      // iidigits is always present in the start message, as NA when the event has none, while ani,
      // dnis and uui are left out when null.
      if (iidigits != null) {
        msg.setString("iidigits", iidigits);
      }else {
        msg.setString("iidigits", "NA");
      }
      if (uui != null) {
        msg.setString("uui", uui);
      }
      msg.setBoolean("isNewCall", isNewCall);
      // The source application name is added only for a call that was handed over from another
      // application.
      if (!isNewCall) {
        msg.setString("sourceAppName", srcAppName);
      }

      // Session variables come from the set built above, and the router call key fields come from
      // the ICMInfoKeys URL parameter.
      addSessionVarsToMessage(loggerApi, msg);
      addICMInfoKeysToMessage(initUrlParams, msg);

      // The reporting-event counter goes up only after publish returns without throwing.
      _vxmlSS.publishMsg(REPORT_TOPIC, msg);
      if (_svcMgr.willTrace(1L)) {
        _svcMgr.trace("CALL", "VXML subsystem is processing a new call, callGuid="
            + callGuid + ", appName=" + appName, this, methodName);
      }

      _statsMgr.incrVXMLReportingEvents();

      if (_svcMgr.willTrace(512L)) {
        _svcMgr.trace("BUS_MESSAGE",
            "sent to topic (" + REPORT_TOPIC
            + ") a 'start element' msg=" + msg, this, methodName);
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }

  /**
   * Creates the subdialog start element's DatafeedElement with type 2 and a new element id and
   * makes it the current element. Nothing is published here; the message is sent when the element
   * exits.
   */
  public void handleSubdialogStartEnterEvent(ElementEnterEvent enterEvent,
      String elemName, String appName, String sessionName, Calendar eventTime,
      LoggerAPI loggerApi, DatafeedFilterMgr filterMgr ) {

    String methodName = "handleSubdialogStartEnterEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    // for each new element, generate a new long id.
    Long elemId = _vxmlSS.generateLongId();
    Long sessionId = (Long)loggerApi.getLoggerScratchData("sessionLongId");

    // Removing the previous element's entry means events that arrive late for it can no longer
    // find it; scratch only holds the current element.
    String lastElemName = (String) loggerApi.getLoggerScratchData("currentElemName");
    if (lastElemName != null) {
      loggerApi.removeLoggerScratchData("ElemDatafeed_" + lastElemName);
    }
    loggerApi.setLoggerScratchData("currentElemName", elemName);
    // The history list exists only after a start event; without it the name is simply not
    // recorded.
    Vector<String> elemNames = (Vector<String>) loggerApi.getLoggerScratchData("elementNames");
    int size = 0;
    if (elemNames != null) {
      size = elemNames.size();
      elemNames.add(size, elemName);
    }

    DatafeedElement dfElem = new DatafeedElement(
        elemId, elemName, 2, appName, "", eventTime, sessionName, sessionId);
    // add the elem into the scratch memory
    dfElem.setElemAlreadyPublished(false);
    loggerApi.setLoggerScratchData("ElemDatafeed_" + elemName, dfElem);

    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "put dfElem in scratch, dfElem=" + dfElem, this, methodName);
    }
  } // end of method


  /**
   * Publishes the subdialog start message at exit, with the element's enter time as vxmldatetime
   * and this event's time as the exit time, then flushes the messages held on the element. It
   * consults neither the filter nor _reportingDetailsOn.
   */
  public void handleSubdialogStartExitEvent(ElementExitEvent exitEvent,
      String elemName, String appName, String sessionName, Calendar eventTime,
      LoggerAPI loggerApi, DatafeedFilterMgr filterMgr ) {

    String methodName = "handleSubdialogStartExitEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    // we expect DatafeedElement object to exist in scratch.
    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + elemName });
      }
      return;
    }

    // Ids and start time come from the object created at enter, so the element's row carries the
    // id assigned when it was entered.
    long elemIdLong = dfElem.getElemIdValue();
    long sessionIdLong = dfElem.getSessionIdValue();
    Calendar startTime = dfElem.getStartTime();
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    loggerApi.setLoggerScratchData("currentElemName", elemName);

    String exitState = exitEvent.getExitState();
    if (exitState == null) {
      // A null exit state is reported as the string none.
      exitState = "none";
      if (_svcMgr.willTrace(8L)) {
        _svcMgr.trace("LOW", "DatafeedMgr returns an exitState of none",
            this, methodName);
      }
    }
    int howExited = exitEvent.getHowElementExited();

    HashMap allSessionDataMap = loggerApi.getAllSessionDataShallowClone();
    if (allSessionDataMap != null && allSessionDataMap.size() > 0) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "session data set size="
            + allSessionDataMap.size(), this, methodName);
      }
      // The stored session variables are updated before the message is built, so it carries their
      // values as of the exit.
      processSessionDataSet(appName, allSessionDataMap, loggerApi, filterMgr);
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SUBDIALOG_START");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for subdialog_start element", this, methodName);
    }

    if (_svcMgr.willTrace(8L)) {
      _svcMgr.trace("LOW", "elemIdLong=" + elemIdLong
          + " sessionIdLong=" + sessionIdLong
          + " callGuid=" + callGuid
          + " elemName=" + elemName
          + " exitState=" + exitState
          + " howExited=" + howExited
          + " startTime=" + startTime.getTime()
          + " exitTime=" + eventTime.getTime(), this, methodName);
    }

    if (_svcMgr.willTrace(16L)) {
      Map allElemDataMap = null;
      try {
        allElemDataMap = loggerApi.getAllLogableElementData(elemName);
        _svcMgr.trace("CLASSDUMP", "--allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
      } catch (Exception e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr.unregisterApplication() encounter Lanrenor Exception e="
            + e });
        }
      }
      if (allElemDataMap != null && allElemDataMap.size() > 0) {
        _svcMgr.trace("CLASSDUMP", "---allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
        Set keys = allElemDataMap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          _svcMgr.trace("CLASSDUMP", "allElemDataMap:"
              + (String) it.next(), this, methodName);
        }
      }
    }

    try {

      // we fill in CVP server specific fields
      if (callGuid == null) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        // Returning here for a null GUID leaves any held messages on the element without
        // publishing them.
        return;
      }
      msg.setString("callguid", callGuid);
      msg.setString("elementName", elemName);
      msg.setInt("elementTypeID", 2);
      msg.setLong("elementid", elemIdLong);
      msg.setLong("sessionid", sessionIdLong);
      msg.setDate("vxmldatetime", startTime.getTime());
      msg.setDate("eventExitTime", eventTime.getTime());
      msg.setString("eventExitState", exitState);
      msg.setInt("howEventExited", howExited);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "msg fields are set, going to add" 
            + " data sets", this, methodName);
      }

      // we add the sets into the message
      addElementDataSetsToMessage(dfElem, msg);
      addSessionVarsToMessage(loggerApi, msg);

      _vxmlSS.publishMsg(REPORT_TOPIC, msg);
      _statsMgr.incrVXMLReportingEvents();

      // Marked published before the flush so that any later child event of this element is sent
      // directly instead of being held.
      dfElem.setElemAlreadyPublished(true);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "sent a vxml subdialog_start msg",
            this, methodName);
      }

      if (_svcMgr.willTrace(512L)) {
        _svcMgr.trace("BUS_MESSAGE",
            "sent subdialog_start element msg=" + msg, this, methodName);
      }

      // messages queued on this element before it was published are sent here
      Vector<TabularMessage> assocMsgs = dfElem.getAssociatedMessages();
      // Held messages are sent in the order they were added, each counted as a reporting event,
      // and the list is cleared so they are not sent again.
      int assocMsgSize = assocMsgs.size();
      if (assocMsgSize > 0) {
        for (int i=0; i < assocMsgSize; i++) {
          TabularMessage tMsg = (TabularMessage) assocMsgs.elementAt(i);
          _vxmlSS.publishMsg(REPORT_TOPIC, tMsg);
          _statsMgr.incrVXMLReportingEvents();
          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "DFMgr sent associated msg="
                + tMsg, this, methodName);
          }
        }
        assocMsgs.clear();
      }

    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }

    return;
  } // end of method


  /**
   * Same as the subdialog start enter handler except that the element type is 3; nothing is
   * published until the element exits.
   */
  public void handleSubdialogReturnEnterEvent(ElementEnterEvent enterEvent,
      String elemName, String appName, String sessionName, Calendar eventTime,
      LoggerAPI loggerApi, DatafeedFilterMgr filterMgr ) {

    String methodName = "handleSubdialogReturnEnterEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    // for each new element, generate a new long id.
    Long elemId = _vxmlSS.generateLongId();
    Long sessionId = (Long)loggerApi.getLoggerScratchData("sessionLongId");

    String lastElemName = (String) loggerApi.getLoggerScratchData("currentElemName");
    if (lastElemName != null) {
      loggerApi.removeLoggerScratchData("ElemDatafeed_" + lastElemName);
    }
    loggerApi.setLoggerScratchData("currentElemName", elemName);
    Vector<String> elemNames = (Vector<String>) loggerApi.getLoggerScratchData("elementNames");
    int size = 0;
    if (elemNames != null) {
      size = elemNames.size();
      elemNames.add(size, elemName);
    }

    DatafeedElement dfElem = new DatafeedElement(
        elemId, elemName, 3, appName, "", eventTime, sessionName, sessionId);
    // add the elem into the scratch memory

    dfElem.setElemAlreadyPublished(false);
    loggerApi.setLoggerScratchData("ElemDatafeed_" + elemName, dfElem);

    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "put dfElem in scratch, dfElem=" + dfElem, this, methodName);
    }

  } // end of method


  /**
   * Counterpart of the subdialog start exit handler for type 3: it publishes the subdialog return
   * message type with the same fields, data sets and session variables, then flushes the held
   * messages. Like that handler, it ignores the filter and _reportingDetailsOn.
   */
  public void handleSubdialogReturnExitEvent(ElementExitEvent exitEvent,
      String elemName, String appName, String sessionName, Calendar eventTime,
      LoggerAPI loggerApi, DatafeedFilterMgr filterMgr ) {

    String methodName = "handleSubdialogReturnExitEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    // we expect DatafeedElement object to exist in scratch.
    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + elemName });
      }
      return;
    }

    // Ids and enter time come from the object stored at enter; the exit time is this event's
    // timestamp.
    long elemIdLong = dfElem.getElemIdValue();
    long sessionIdLong = dfElem.getSessionIdValue();
    Calendar startTime = dfElem.getStartTime();
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    loggerApi.setLoggerScratchData("currentElemName", elemName);

    String exitState = exitEvent.getExitState();
    if (exitState == null) {
      exitState = "none";
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "DatafeedMgr returns an exitState of none",
            this, methodName);
      }
    }
    int howExited = exitEvent.getHowElementExited();

    HashMap allSessionDataMap = loggerApi.getAllSessionDataShallowClone();
    if (allSessionDataMap != null && allSessionDataMap.size() > 0) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "session data set size="
            + allSessionDataMap.size(), this, methodName);
      }
      processSessionDataSet(appName, allSessionDataMap, loggerApi, filterMgr);
    }

    if (_svcMgr.willTrace(16L)) {
      Map allElemDataMap = null;
      try {
        allElemDataMap = loggerApi.getAllLogableElementData(elemName);
        _svcMgr.trace("CLASSDUMP", "--allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
      } catch (Exception e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr.unregisterApplication() encounter Lanrenor Exception e="
            + e });
        }
      }
      if (allElemDataMap != null && allElemDataMap.size() > 0) {
        _svcMgr.trace("CLASSDUMP", "--allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
        Set keys = allElemDataMap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          _svcMgr.trace("CLASSDUMP", "allElemDataMap:"
              + (String) it.next(), this, methodName);
        }
      }
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SUBDIALOG_RETURN");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for subdialog_start element", this, methodName);
    }

    if (_svcMgr.willTrace(8L)) {
      _svcMgr.trace("LOW", "elemIdLong=" + elemIdLong
          + " sessionIdLong=" + sessionIdLong
          + " callGuid=" + callGuid
          + " elemName=" + elemName
          + " exitState=" + exitState
          + " howExited=" + howExited
          + " startTime=" + startTime.getTime()
          + " exitTime=" + eventTime.getTime(), this, methodName);
    }

    try {

      // we fill in CVP server specific fields
      if (callGuid == null) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        return;
      }
      msg.setString("callguid", callGuid);
      msg.setString("elementName", elemName);
      msg.setInt("elementTypeID", 3);
      msg.setLong("elementid", elemIdLong);
      msg.setLong("sessionid", sessionIdLong);
      msg.setDate("vxmldatetime", startTime.getTime());
      msg.setDate("eventExitTime", eventTime.getTime());
      msg.setString("eventExitState", exitState);
      msg.setInt("howEventExited", howExited);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "msg fields are set, going to add" 
            + " data sets", this, methodName);
      }

      // we add the sets into the message
      addElementDataSetsToMessage(dfElem, msg);
      addSessionVarsToMessage(loggerApi, msg);

      _vxmlSS.publishMsg(REPORT_TOPIC, msg);
      _statsMgr.incrVXMLReportingEvents();

      dfElem.setElemAlreadyPublished(true);
      if (_svcMgr.willTrace(512L)) {
        _svcMgr.trace("BUS_MESSAGE",
            "sent a vxml subdialog_return msg=" + msg, this, methodName);
      }

      // Held messages are published after the element's own message so that the element's row is
      // sent before the rows that point to its id.
      Vector<TabularMessage> assocMsgs = dfElem.getAssociatedMessages();
      int assocMsgSize = assocMsgs.size();
      if (assocMsgSize > 0) {
        for (int i=0; i < assocMsgSize; i++) {
          TabularMessage tMsg = (TabularMessage) assocMsgs.elementAt(i);
          _vxmlSS.publishMsg(REPORT_TOPIC, tMsg);
          _statsMgr.incrVXMLReportingEvents();
          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE", "DFMgr sent associated msg="
                + tMsg, this, methodName);
          }
        }
        assocMsgs.clear();
      }

    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }

    return;
  }


  /**
   * Closes the session's reporting. It records an end element, traces the element path, computes
   * the duration, maps the call-result and how-ended strings to integers, and publishes a category
   * 9 message with the session's error, transfer and hold counts. It relies on the scratch keys
   * that the start handler seeded.
   */
  public void handleEndEvent(EndEvent endEvent, String appName,
      String sessionName, Calendar eventTime, LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleEndEvent";
    String elemName = "end";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
        + sessionName + ")'s end event", this, methodName);
    }

    // on the end, assign a new element long id, to which any incoming
    // ActivityEvent object must point that occurred after the endEvent
    Long elemId = _vxmlSS.generateLongId();

    // retrieve call result and call ended values
    String callResult = endEvent.getCallResult();
    String callEnded = endEvent.getHowCallEnded();

    // session and call variables
    Long sessionId = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // the previous element is removed from the scratch data
    String lastElemName = (String) loggerApi.getLoggerScratchData("currentElemName");
    // The last element's entry is removed and the end element takes its place as current, so
    // hotlink, custom or error events after the end attach to the end element's id.
    if (lastElemName != null) {
      loggerApi.removeLoggerScratchData("ElemDatafeed_" + lastElemName);
    }

    // set the current elem name to "end"
    loggerApi.setLoggerScratchData("currentElemName", elemName);
    DatafeedElement dfElem = new DatafeedElement(
        elemId, elemName, 1, appName, "", eventTime, sessionName, sessionId);
    loggerApi.setLoggerScratchData("ElemDatafeed_" + elemName, dfElem);
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "put dfElem in scratch, dfElem=" + dfElem, this, methodName);
    }

    // retrieve the history of the executed element sequence
    // and add the end element at the end.
    Vector<String> elemNames = (Vector<String>) loggerApi.getLoggerScratchData("elementNames");
    int vecLength = 0;
    // The history size is read before end is appended, so the trace loop below walks only the
    // earlier names.
    if (elemNames != null) {
      vecLength = elemNames.size();
      elemNames.add(vecLength, elemName);
    }

    if (_svcMgr.willTrace(16L)) {
      StringBuffer buf = new StringBuffer(40);
      String elemI = null;
      // For example, a history of start and A prints start->A->end, because end is appended once
      // after the loop.
      for (int i=0; i < vecLength; i++) {
        elemI = (String) elemNames.elementAt(i);
        buf.append(elemI);
        buf.append("->");
      }
      buf.append(elemName);
      _svcMgr.trace("CLASSDUMP", "session (" + sessionName + ")'s element"
          + " history=" + buf.toString(), this, methodName);
    }

    // retrieve session start datetime, 
    // so it is set into the end element's duration field
    Date sessionStart = (Date) loggerApi.getLoggerScratchData("sessionStartDatetime");
    // rounded to the nearest second
    int duration = 0;
    if (sessionStart != null) {
    	// Adding 500 before the integer division rounds to the nearest second: 61499 ms gives 61
    	// and 61500 ms gives 62. With no stored start time the duration is 0.
    	duration = (int) ((eventTime.getTimeInMillis() - sessionStart.getTime()+ 500L) / 1000L);  // measured in seconds
    }

    // These counters were set to 0 at start and raised by transfer elements and by both error
    // handlers.
    Integer numErrors = (Integer) loggerApi.getLoggerScratchData("numberOfErrors");
    Integer numTransfers = (Integer) loggerApi.getLoggerScratchData("numberOfTransfers");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "call " + callGuid + " in session "
          + sessionId.longValue() + ": total number of errors ="
          + numErrors.intValue()
          + " and total number of transfer=" 
          + numTransfers.intValue(), this, methodName);
    }

    // create tabular message
    TabularMessage msg = _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for end element", this, methodName);
    }

    try {
      //first fill in the common fields of datafeed element
      msg.setInt("category", 9);
      msg.setString("appName", appName);

      // next fill in CVP server specific fields
      if (callGuid == null) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        return;
      }
      msg.setString("callguid", callGuid);
      msg.setString("elementName", elemName);
      msg.setInt("elementTypeID", 1);
      if (elemId != null) {
        msg.setLong("elementid", elemId);
      }
      if (sessionId != null) {
        msg.setLong("sessionid", sessionId);
      }
      msg.setString("sessionname", sessionName);
      msg.setString("eventExitState", "done");

      msg.setDate("vxmldatetime", eventTime.getTime());
      msg.setInt("howEventExited", 1);
      msg.setInt("duration", duration);
      msg.setInt("callHoldNum", (Integer) loggerApi.getLoggerScratchData("numberOnHold"));

      // For example, timeout maps to 16 and normal to 1, while a string that is not in the table
      // leaves -1.
      int iCallResult = -1;
      if (callResult != null && _CallResult.containsKey(callResult)) {
        iCallResult = _CallResult.get(callResult).intValue();
      }
      int iCallEnded = -1;
      // A how-ended value that begins with application_transfer, whatever follows it, is reported
      // as application_transfer, which maps to 8.
      if (callEnded != null && callEnded.startsWith("application_transfer")) {
        callEnded = "application_transfer";
      }

      if (callEnded != null && _HowCallEnded.containsKey(callEnded)) {
        iCallEnded = _HowCallEnded.get(callEnded).intValue();
      }
      msg.setInt("callResult", iCallResult);
      msg.setInt("callEnded", iCallEnded);
      // Missing counters are reported as 0 instead of being left out.
      if (numErrors != null) {
        msg.setInt("sessionErrorNum", numErrors.intValue());
      }else {
        msg.setInt("sessionErrorNum", 0);
      }
      if (numTransfers != null) {
        msg.setInt("sessionTransferNum", numTransfers.intValue());
      }else {
        msg.setInt("sessionTransferNum", 0);
      }
      _vxmlSS.publishMsg(REPORT_TOPIC, msg);
      if (_svcMgr.willTrace(1L)) {
        _svcMgr.trace("CALL", "VXML subsystem has finished processing of the call, callGuid="
            + callGuid + ", appName=" + appName, this, methodName);
      }
      
      _statsMgr.incrVXMLReportingEvents();

      if (_svcMgr.willTrace(512L)) {
        _svcMgr.trace("BUS_MESSAGE",
            "sent 'end' msg and increment reporting Events, msg=="
            + msg, this, methodName);
      }
      // The end element is marked published only after a successful publish.
      dfElem.setElemAlreadyPublished(true);

    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
      String stackString = LogUtil.stackTrace(t);
      _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
          new Object[] { "DatafeedMgr." + methodName + "() e="
              + t.toString() });
      _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
          new Object[] { "DatafeedMgr." + methodName + "() "
              + stackString });
      }
    }
  }


  /**
   * Reports a hotlink as a category 4 message that carries the current element's id. The hotlink
   * is filtered as its own element of type 7, and its message is sent now if the parent has
   * published, or held on the parent otherwise.
   */
  public void handleHotlinkEvent(HotlinkEvent hotlinkEvent,
      String appName,
      String sessionName,
      Calendar eventTime,
      LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleHotlinkEvent";
    String elemName = hotlinkEvent.getHotlinkName();

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s Hotlink event", this, methodName);
    }

    Long sessionId = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // the current element is the parent of this hotlink event
    String parentElemName = (String) loggerApi.getLoggerScratchData("currentElemName");

    // in hotlink msg, the elemID field points to the parent elemID
    DatafeedElement parentDfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + parentElemName);

    if (parentDfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + parentElemName });
      }
      return;
    }

    // The hotlink reuses its parent's element id instead of generating one, which ties its row to
    // that element.
    Long parentElemId = parentDfElem.getElemId();

    // only this hotlink is checked for a datafeed, not the parent element;
    // it is filtered as a separate element
    DatafeedElement dfElem = new DatafeedElement(
        parentElemId, elemName, 7, appName, "", eventTime, sessionName, sessionId);

    // Filtering uses the hotlink's own name and type, so a hotlink can report even when its parent
    // was filtered out; the held message then makes the parent publish at exit.
    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(8L)) {
        _svcMgr.trace("LOW", "filtered out, " +  elemName + " will not provide datafeed",
            this, methodName);
      }
      return;
    }

    if (callGuid == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() cannot publish the"
          + " tabular message because the call GUID is NULL." });
      }
      return;
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for hotlink element", this, methodName);
    }

    try {
      // 1st, we fill in common datafeed element fields
      msg.setInt("category", 4);
      msg.setLong("elementid", parentElemId);
      msg.setDate("vxmldatetime", eventTime.getTime());

      // 2nd, we fill in CVP server specific fields
      msg.setString("elementName", elemName);
      msg.setString("callguid", callGuid);
      msg.setLong("sessionid", sessionId);

      // if the parent elem has sent its start message already, send it
      // otherwise add it to those associated items that will be sent
      // when parent sends its start elem message
      boolean alreadySent = parentDfElem.isElemAlreadyPublished();
      // Held messages are flushed by whichever exit handler next publishes the parent, and the
      // general exit handler publishes any element that holds at least one.
      if (alreadySent) {
        _vxmlSS.publishMsg(REPORT_TOPIC, msg);
        _statsMgr.incrVXMLReportingEvents();
        if (_svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE",
              "sent hotlink msg=" + msg, this, methodName);
        }
      } else {
        parentDfElem.addAssociatedMessage(msg);
        if (_svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE",
              "add associated hotevent message into parent element ("
              + parentDfElem.getElemName() + "), msg=" + msg, this, methodName);
        }
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }

  /**
   * Follows the hotlink pattern with category 5 and element type 8, and the message also carries
   * appName. The GUID check happens inside the try, after the message fields are set.
   */
  public void handleHoteventEvent(HoteventEvent hoteventEvent,
      String appName,
      String sessionName,
      Calendar eventTime,
      LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleHoteventEvent";
    String elemName = hoteventEvent.getHoteventName();

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s Hotevent event", this, methodName);
    }

    Long sessionId = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // the current element is the parent of this hotevent
    String parentElemName = (String) loggerApi.getLoggerScratchData("currentElemName");

    // in hotevent msg, the elemID field points to the parent elemID
    DatafeedElement parentDfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + parentElemName);
    if (parentDfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + parentElemName });
      }
      return;
    }

    // As with hotlinks, the parent's id is reused so that the hotevent's row points to the element
    // in which it fired.
    Long parentElemId = parentDfElem.getElemId();

    // only this hotevent is checked for a datafeed, not the parent element;
    // it is filtered as a separate element
    DatafeedElement dfElem = new DatafeedElement(
        parentElemId, elemName, 8, appName, "", eventTime, sessionName, sessionId);

    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "filtered out, " +  elemName + " will not provide datafeed",
            this, methodName);
      }
      return;
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for hotevent", this, methodName);
    }

    try {
      // 1st, we fill in common datafeed element fields
      msg.setInt("category", 5);
      msg.setString("appName", appName);

      msg.setLong("elementid", parentElemId);
      msg.setDate("vxmldatetime", eventTime.getTime());

      // 2nd, we fill in CVP server specific fields
      msg.setString("elementName", elemName);
      msg.setLong("sessionid", sessionId);

      if (callGuid != null) {
        msg.setString("callguid", callGuid);

        // if the parent elem has sent its start message already, send it
        // otherwise add it to those associated items that will be sent
        // when parent sends its start elem message
        boolean alreadySent = parentDfElem.isElemAlreadyPublished();
        if (alreadySent) {
          _vxmlSS.publishMsg(REPORT_TOPIC, msg);
          _statsMgr.incrVXMLReportingEvents();
          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE",
                "sent hotevent msg=" + msg, this, methodName);
          }
        } else {
          parentDfElem.addAssociatedMessage(msg);
          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE",
                "add associated hotevent message into parent element ("
                + parentDfElem.getElemName() + "), msg=" + msg, this, methodName);
          }
        }
        return;

      } // end of if (callGuid != null)

      else {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        return;
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**
   * Reports a flag raised in the current element as a category 6 message that carries the previous
   * element's name. The flagged element's own id and filter decision are used.
   */
  public void handleElementFlagEvent(ElementFlagEvent elementFlagEvent,
      String appName,
      String sessionName,
      Calendar eventTime,
      LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleElementFlagEvent";

    String elemName = elementFlagEvent.getElementName();
    String currentElemName = (String) loggerApi.getLoggerScratchData("currentElemName");

    // A name mismatch is only logged; processing goes on with the flagged element's own scratch
    // entry.
    if (!elemName.equals(currentElemName)) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "error in DatafeedMgr." + methodName + "():" + " element name ("
          + elemName + ") is not the same " + "as the current element name ("
          + currentElemName + ") in scratch data" });
      }
    }

    // previousElemName
    Vector<String> elemNames = (Vector<String>) loggerApi.getLoggerScratchData("elementNames");
    String prevElemName = "";
    int size = 0;
    if (elemNames != null) {
      size = elemNames.size();
      // Index size minus 2 is the element before the current one, since the current element was
      // appended last; for example, a history of start, A and B gives A when B is flagged.
      prevElemName = elemNames.elementAt(size - 2);
    }

    // retrieve elemId from scratch
    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "error in DatafeedMgr." + methodName + "():" + " could not find"
          + " dfElem in scratch for elemName." });
      }
      return;
    }

    long elemId = dfElem.getElemIdValue();

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s ElementFlag event", this, methodName);
    }

    Long sessionId = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // Unlike hotlinks, the filter decision here belongs to the flagged element itself, so a
    // filtered-out element sends no flag message.
    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(8L)) {
        _svcMgr.trace("LOW", "filtered out, " +  elemName + " will not provide datafeed",
            this, methodName);
      }
      return;
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg created for element flag",
          this, methodName);
    }

    try {

      // 1st, we fill in common datafeed element fields
      msg.setInt("category", 6);
      msg.setString("elementName", elemName);
      msg.setLong("elementid", elemId);
      msg.setDate("vxmldatetime", eventTime.getTime());

      // 2nd, we fill in CVP server specific fields
      msg.setString("previousElementName", prevElemName);
      msg.setLong("sessionid", sessionId);

      if (callGuid != null) {
        msg.setString("callguid", callGuid);

        // if elem which has the flag has sent its start message already, send it
        // otherwise add it to those associated items that will be sent
        // when elem sends its start elem message
        boolean alreadySent = dfElem.isElemAlreadyPublished();
        if (alreadySent) {
          _vxmlSS.publishMsg(REPORT_TOPIC, msg);
          _statsMgr.incrVXMLReportingEvents();
          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE",
                "sent flag msg=" + msg, this, methodName);
          }
        } else {
          dfElem.addAssociatedMessage(msg);
          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE",
                "add associated flag message into element ("
                + dfElem.getElemName() + "), msg=" + msg, this, methodName);
          }
        }
        return;
      } // end of if (callGuid != null)

      else {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        return;
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**
   * Adds one element variable to the current element's data set when the filter allows that
   * variable. Publishing happens later, when the element's message is built.
   */
  public void handleElementDataEvent(ElementDataEvent dataEvent,
      String appName, String sessionName,
      Calendar eventTime, LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleElementDataEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s ElementDataEvent", this, methodName);
    }

    String elemName = dataEvent.getElementName();
    String varName = dataEvent.getElementDataName();
    String varValue = dataEvent.getElementDataValue();
    int varType = dataEvent.getElementDataType();

    // Type 1 is ordinary element data, while caller_input in any case and names beginning with
    // FromExtVXML become type 4; for example, CALLER_INPUT gives 4 and result gives 1.
    int elemDataType = 1;
    if ("caller_input".equalsIgnoreCase(varName) || varName.startsWith("FromExtVXML")) {
      elemDataType = 4;
    }

    String currentElemName = (String) loggerApi.getLoggerScratchData("currentElemName");
    // A name mismatch is only logged; the item is still added to the element named in the event,
    // if it is found.
    if (!elemName.equals(currentElemName)) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "error in DatafeedMgr." + methodName + "(): element name ("
          + elemName + ") is not the same as the current element name ("
          + currentElemName + ") in scratch data" });
      }
    }

    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + elemName });
      }
      return;
    }

    String elemType = dfElem.getElemTypeString();

    // The variable-level filter takes the application, element, element type string and variable
    // name, so single variables can be chosen apart from whole elements.
    if (_reportingDetailsOn && filterMgr.filter(appName, elemName, elemType, varName)) {

      // Action type 1 with fromICM false matches the values the exit handler uses for items read
      // from element data.
      int actionType = 1;
      boolean fromICM = false;
      DatafeedDataItem dataItem = new DatafeedDataItem(
          elemDataType, varType, actionType, varName, varValue, fromICM);
      dfElem.addDataItem(dataItem);

      if (_svcMgr.willTrace(8L)) {
        _svcMgr.trace("LOW","DataItem is added to dfElem object for " + 
            elemName + " varName=" + varName + " varValue=" + varValue + " varDataType="
            + varType, this, methodName);
      }
    }

  } // end of method
  

  /**
   * Starts tracking a general element. It assigns a new element id, replaces the previous element
   * as current, appends to the history, counts a transfer for type 10 subtype 301, stores the
   * DatafeedElement, and, when detail reporting is on and the filter allows it, publishes a
   * category 1 enter message.
   */
  public void handleElementEnterEvent(ElementEnterEvent enterEvent,
      String elemName, int elemType,
      String appName, String sessionName,
      Calendar eventTime, LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr ) {

    String methodName = "handleElementEnterEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s ElementEnterEvent", this, methodName);
    }

    // for each new element, generate a new long id.
    Long elemId = _vxmlSS.generateLongId();
    Long sessionId = (Long)loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // the previous element is removed from the scratch data
    String lastElemName = (String) loggerApi.getLoggerScratchData("currentElemName");
    // Only the current element is kept in scratch; the previous element's entry is removed here.
    if (lastElemName != null) {
      loggerApi.removeLoggerScratchData("ElemDatafeed_" + lastElemName);
    }
    loggerApi.setLoggerScratchData("currentElemName", elemName);

    Vector<String> elemNames = (Vector<String>) loggerApi.getLoggerScratchData("elementNames");
    int size = 0;
    if (elemNames != null) {
      size = elemNames.size();
      elemNames.add(size, elemName);
    }

    // add the elem into the scratch memory
    DatafeedElement dfElem = new DatafeedElement(
        elemId, elemName, elemType, appName, "", eventTime, sessionName, sessionId);
    dfElem.setElemAlreadyPublished(false);

    // phone transfer elements are counted as transfers of the session
    if(10 == elemType){
      int elemSubType = filterMgr.getElemSubType(elemName);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", " The element " + elemName + " for "
            + callGuid + " subElemType=" + elemSubType, this, methodName);
      }
      // Only subtype 301 marks the element as a transfer, which on exit turns on the phone_error
      // check and the discard of repeated exit events.
      if(301 == elemSubType){
        dfElem.setTransferElement(true);
        // numberOfTransfers must already exist from the start handler; it is raised by one for
        // each transfer element entered.
        Integer numTransfer = (Integer) loggerApi.getLoggerScratchData("numberOfTransfers");
        int num_trans = numTransfer.intValue();
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", " The current number of transfer for "
              + callGuid + " is " + num_trans, this, methodName);
        }
        num_trans++; 
        Integer newNumTrans = num_trans; 
        loggerApi.setLoggerScratchData("numberOfTransfers", newNumTrans);
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", " The number of transfer for "
                        + callGuid + " now increases to "
                        + newNumTrans.intValue(), this, methodName);
        }
      }
    }

    // Stored after the transfer flag is set, so the exit handler sees the flag.
    loggerApi.setLoggerScratchData("ElemDatafeed_" + elemName, dfElem);
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "put dfElem in scratch, for call "
                    + callGuid + " elemName=" + elemName, this, methodName);
    }

    // Trace-only dump of the element and session variable names; it changes no state.
    if (_svcMgr.willTrace(16L)) {
      Map allElemDataMap = null;
      try {
        allElemDataMap = loggerApi.getAllLogableElementData(elemName);
        _svcMgr.trace("CLASSDUMP", "--allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
      } catch (Exception e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr.unregisterApplication() encounter Lanrenor Exception e="
            + e });
        }
      }

      _svcMgr.trace("CLASSDUMP", "call " + callGuid + ' ' + elemName
          + " allElemDataMap's size=" + allElemDataMap.size(), this, methodName);

      if (allElemDataMap != null && allElemDataMap.size() > 0) {
        _svcMgr.trace("CLASSDUMP", "element data HashMap for call "
            + callGuid + " element (" + elemName + ") size="
            + allElemDataMap.size(), this, methodName);
        Set keys = allElemDataMap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String elemVarName = it.next().toString();
          _svcMgr.trace("CLASSDUMP", "element data HashMap for elem ("
              + elemName + ") elemVarName="
              + elemVarName, this, methodName);
        }
      }

      HashMap allSessionDataMap = loggerApi.getAllSessionDataShallowClone();
      _svcMgr.trace("CLASSDUMP", "call " + callGuid + ", element="+ elemName
          + " allSessionDataMap's size="
          + allSessionDataMap.size(), this, methodName);

      if (allSessionDataMap != null && allSessionDataMap.size() > 0) {
        _svcMgr.trace("CLASSDUMP", "session data HashMap for call "
            + callGuid + "elem (" + elemName + ") size="
            + allSessionDataMap.size(), this, methodName);
        Set keys = allSessionDataMap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String sesVarName = it.next().toString();
          _svcMgr.trace("CLASSDUMP", "element data HashMap for elem ("
              + elemName + ") sesVarName="
              + sesVarName, this, methodName);
          _svcMgr.trace("CLASSDUMP", "allSessionDataMap:"
              + sesVarName, this, methodName);
        }
      }
    }

    // Published only when detail reporting is on and the element passes the filter; otherwise the
    // element stays unpublished and its exit decides what is sent.
    if (_reportingDetailsOn && filterMgr.filter(dfElem)) {

      // create tabular message
      TabularMessage msg = _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "tabular msg is created for call "
                      + callGuid + " ElementEnterEvent", this, methodName);
      }

      try {
        // 1st, we fill in common datafeed element fields
        msg.setInt("category", 1);
        msg.setString("appName", appName);
        msg.setLong("elementid", elemId);
        msg.setLong("sessionid", sessionId);

        // 2nd, we fill in CVP server specific fields
        if (callGuid != null) {
          msg.setString("callguid", callGuid);
          msg.setString("elementName", elemName);
          msg.setInt("elementTypeID", elemType);
          msg.setDate("vxmldatetime", eventTime.getTime());
          _vxmlSS.publishMsg(REPORT_TOPIC, msg);
          loggerApi.setLoggerScratchData("currentElemMsgSent", Boolean.TRUE);
          _statsMgr.incrVXMLReportingEvents();
          // Once the element is published, its child events publish directly instead of being
          // held.
          dfElem.setElemAlreadyPublished(true);

          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "DFMgr sent a vxml enter msg",
                this, methodName);
          }

          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE", "sent enter msg="
                + msg, this, methodName);
          }
        } else {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
              "DatafeedMgr." + methodName + "() cannot publish the tabular message "
              + "because the call GUID is NULL." });
          }
        }
      } catch (Throwable t) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          String stackString = LogUtil.stackTrace(t);
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, 
              new Object[] {"DatafeedMgr." + methodName + "() e=" 
              + t.toString() + " stack=" + stackString });
        }
      }
      
      return;

    } else {
      dfElem.setElemAlreadyPublished(false);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "call " + callGuid + " filtered out, "
            +  elemName + " does not send datafeed",
            this, methodName);
      }
    }
  } // end of method

  /**
   * Finishes a general element. It collects its logable element data as items, refreshes the
   * session variables, raises error messages for a failed label request or a transfer phone error,
   * and then publishes an exit message followed by any held messages. The message is category 3
   * when an enter message went out, and category 10 when this is the element's first message.
   */
  public void handleElementExitEvent(ElementExitEvent exitEvent,
      String elemName, int elemType, String appName, String sessionName,
      Calendar eventTime, LoggerAPI loggerApi, DatafeedFilterMgr filterMgr ) {

    String methodName = "handleElementExitEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s ElementExitEvent", this, methodName);
    }

    // we expect DatafeedElement object to exist in scratch.
    // created at the enter of the associated element
    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "error in DatafeedMgr." + methodName + "():" + " could not find"
          + " dfElem in scratch for call " + callGuid + " in elem="
          + elemName });
      }
      return;
    }

    long elemIdLong = dfElem.getElemIdValue();
    long sessionIdLong = dfElem.getSessionIdValue();
    Calendar startTime = dfElem.getStartTime();
    // Interaction count stored earlier by the default interaction handler, sent as
    // elemInteractNum.
    int numInteract = dfElem.getInteractionSize();

    loggerApi.setLoggerScratchData("currentElemName", elemName);

    // Transfer elements can receive more than one exit event; the exitProcessed flag set further
    // down turns every exit after the first into a no-op.
    if (dfElem.isTransferElement()){
      boolean exitEventAlreadyProcessed = dfElem.isExitProcessed();
      if(exitEventAlreadyProcessed){
        if (_svcMgr.willTrace(8L)) {
          _svcMgr.trace("LOW","Discard extra ElmentExitEvent received by DatafeedMgr for call "
              + callGuid + ", session=" + sessionName + ", element=" + elemName);
        }
        return;
      }
    }

    String exitState = exitEvent.getExitState();
    if (exitState == null) {
      exitState = "none";
      if (_svcMgr.willTrace(8L)) {
        _svcMgr.trace("LOW", "DatafeedMgr " + callGuid + " for elment "
            + elemName + " returns an exitState of none", this, methodName);
      }
    }else{
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", callGuid + " lement " + elemName
                      + "'s exitState=" + exitState, this, methodName);
      }
    }

    int howExited = exitEvent.getHowElementExited();
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", callGuid + " element " + elemName
                    + "'s howExited=" + howExited, this, methodName);
    }

    // retrieve the vxml element dataItems
    Map allElemDataMap = null;
    try {
      // A failure to read element data is logged and leaves the map null, so no items are added
      // but the exit still goes on.
      allElemDataMap = loggerApi.getAllLogableElementData(elemName);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "for call (" + callGuid
            + ") allElemDataMap's size="
            + allElemDataMap.size(), this, methodName);
      }
    } catch (Exception e) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr.unregisterApplication() encounter Lanrenor Exception e="
          + e });
      }
    }

    HashMap allSessionDataMap = loggerApi.getAllSessionDataShallowClone();

    if (allElemDataMap != null && allElemDataMap.size() > 0) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", callGuid + " in "
            + elemName + " got elmeDataMap size="
            + allElemDataMap.size(), this, methodName);
      }
      String elemVarName;
      String elemVarValue;
      int elemVarType;
      // Reset for each variable inside the loop, so one type 4 name does not change the type of
      // the names after it.
      int dataItemType = 1;

      Set keys = allElemDataMap.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext()) {
        elemVarName = it.next().toString();
        if ("caller_input".equalsIgnoreCase(elemVarName) || elemVarName.startsWith("FromExtVXML")) {
          dataItemType = 4;
          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "call " + callGuid
                + " got an ecc var=" + elemVarName, this, methodName);
          }
        }else {
          dataItemType = 1;
        }
        elemVarValue = (String) allElemDataMap.get(elemVarName);
        // The type defaults to -1 and stays at -1 if the type lookup throws.
        elemVarType = -1;
        // Null and empty values are skipped entirely; for example, a variable set to an empty
        // string adds no item.
        if (elemVarValue != null && !"".equals(elemVarValue)) {
          try {
            elemVarType = loggerApi.getElementDataType(elemName, elemVarName);
          } catch (Throwable e) {
            if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
              String stackString = LogUtil.stackTrace(e);
              _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
                "DatafeedMgr." + methodName + "() call "+callGuid+" got e="
                + e.toString() + ", stack=" + stackString});
            }
          }

          int actionType = 1;
          boolean fromICM = false;
          DatafeedDataItem item = new DatafeedDataItem(
              dataItemType, elemVarType, actionType,
              elemVarName, elemVarValue, fromICM);

          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "call=" + callGuid
                + ", elemName=" + elemName
                + ", elemVarName=" + elemVarName
                + " varValue=" + elemVarValue
                + " varType=" + elemVarType, this, methodName);
          }
          // Items are added even if the element is filtered out later, but they are copied into
          // the message only when the filter allows the element.
          dfElem.addDataItem(item);
        }
      } // end of while
    } // end of if (allElemDataMap != null && allElemDataMap.size() > 0)

    boolean sessionVarNeedElemMsg = false;
    if (allSessionDataMap != null && allSessionDataMap.size() > 0) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP",
            "call " + callGuid + ", element="+ elemName
            + " has session data set size="
            + allSessionDataMap.size(), this, methodName);
      }
      // The returned flag tells whether the session variables must go with an element message; it
      // can force a message for an element the filter rejects.
      sessionVarNeedElemMsg = processSessionDataSet(appName, allSessionDataMap, loggerApi, filterMgr);
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "call " + callGuid + ", "+ elemName
            + " after processSessionDataSet, needElemMsg="
            + sessionVarNeedElemMsg,this, methodName);
      }
    }

    // Element type 12 is matched by number; an error exit state with howExited 1 becomes a
    // ReqICMLabelError error message, which also raises the session's error count.
    if (elemType == 12) {
      // an "error" exit state of the ReqICMLabel element is reported as an error
      if ("error".equals(exitState) && howExited == 1) {
        String errorMsg = "ReqICMLabel Error ";
        handleErrorAction(appName, sessionName, "ReqICMLabelError",
            errorMsg, sessionIdLong, dfElem, eventTime, loggerApi, filterMgr);
      } else {
        if (_svcMgr.willTrace(1L)) {
        _svcMgr.trace("CALL", "call (" + callGuid
            + ") received an ICM Request Label.", this, methodName);
        }
      }
    }else if (dfElem.isTransferElement()) {
      // a "phone_error" exit state of a transfer element is reported as an error
      if ("phone_error".equals(exitState)) {
          String errorMsg = "In element " + elemName + ", encountered a phone error. "
            + "The element may try to transfer to a bad destination";
          handleErrorAction(appName, sessionName, "vxmlError", errorMsg,
                            sessionIdLong, dfElem, eventTime, loggerApi, filterMgr);
      }else {
        if (_svcMgr.willTrace(1L)) {
          _svcMgr.trace("CALL", "call (" + callGuid + ") has been transferred.",
                        this, methodName);
        }
      }
    } 
    // Set before the detail check so that the repeated-exit guard for transfer elements works even
    // when detail reporting is off.
    dfElem.setExitProcessed(true);

    if (!_reportingDetailsOn) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", " reportingDetailOn is false,"
            + " datafeed for " + elemName + " will not be sent", this, methodName);
      }
      // The error handling above has already run, so element errors are counted even when details
      // are off.
      return;
    }
    Vector<TabularMessage> assocMsgs = dfElem.getAssociatedMessages();
    int assocMsgSize = assocMsgs.size();
    boolean elemIsAllowed = filterMgr.filter(dfElem);

    // For example, a filtered-out element that holds one hotlink message still publishes, without
    // its element data, so the held message has a parent row.
    if (elemIsAllowed ||sessionVarNeedElemMsg || assocMsgSize > 0) {

      // create tabular message
      TabularMessage msg = 
        _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created "
            + "for ElementExitEvent", this, methodName);
      }
      try {
        //        We fill in common datafeed element fields
        boolean alreadySent = dfElem.isElemAlreadyPublished();
        // Category 3 when the enter message was already published, category 10 when this exit is
        // the element's first message.
        if (alreadySent){
          msg.setInt("category", 3);  
        }else{
          msg.setInt("category", 10);
        }

        msg.setString("appName", appName);
        msg.setLong("elementid", elemIdLong);
        msg.setLong("sessionid", sessionIdLong);

        // We fill in CVP server specific fields
        if (callGuid != null) {
          msg.setString("callguid", callGuid);
          msg.setString("elementName", elemName);
          // The type id comes from the stored element, which kept the type given at enter.
          msg.setInt("elementTypeID", dfElem.getElemTypeId());
          // vxmldatetime is the enter time and eventExitTime the exit time; entered at 10:00:01
          // and exited at 10:00:05 gives a four-second span.
          msg.setDate("vxmldatetime", startTime.getTime());
          msg.setDate("eventExitTime", eventTime.getTime());
          msg.setString("eventExitState", exitState);
          msg.setInt("howEventExited", howExited);
          msg.setInt("elemInteractNum", numInteract);

          // we add the sets into the message
          if (elemIsAllowed) {
            addElementDataSetsToMessage(dfElem, msg);
          }
          if (sessionVarNeedElemMsg ){
            addSessionVarsToMessage(loggerApi, msg);
          }

          _vxmlSS.publishMsg(REPORT_TOPIC, msg);
          _statsMgr.incrVXMLReportingEvents();
          // Marked published before the held messages are flushed, so the flag is set even if a
          // later publish fails.
          dfElem.setElemAlreadyPublished(true);
          if (_svcMgr.willTrace(8L)) {
            _svcMgr.trace("LOW", "DFMgr sent a vxml exit msg",
                this, methodName);
          }

          if (_svcMgr.willTrace(512L)) {
            _svcMgr.trace("BUS_MESSAGE", "sent exit msg="
                + msg, this, methodName);
          }

          if (assocMsgSize > 0) {
            for (int i=0; i < assocMsgSize; i++) {
              TabularMessage tMsg = (TabularMessage) assocMsgs.elementAt(i);
              _vxmlSS.publishMsg(REPORT_TOPIC, tMsg);
              _statsMgr.incrVXMLReportingEvents();
              if (_svcMgr.willTrace(512L)) {
                _svcMgr.trace("BUS_MESSAGE", "DFMgr sent associated msg=" + tMsg);
              }
            }
            assocMsgs.clear();
          }
        } else {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
          }
        } // end of if (callGuid != null)
      } catch (Throwable t) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          String stackString = LogUtil.stackTrace(t);
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
              new Object[] { "DatafeedMgr." + methodName + "() e="
                  + t.toString() });
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
              new Object[] { "DatafeedMgr." + methodName + "() "
                  + stackString });
        }
      }
    } // end of if (elemIsAllowed || sessionVarNeedElemMsg || assocMsgSize > 0)
  } // end of method


  /**
   * Reports a custom name and value against the current element as a category 11 message, held on
   * the element until it publishes if needed.
   */
  public void handleCustomEvent(
      CustomEvent customEvent,
      String appName,
      String sessionName,
      Calendar eventTime,
      LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleCustomEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s ElementDataEvent", this, methodName);
    }

    String elemName = (String) loggerApi.getLoggerScratchData("currentElemName");

    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "error in DatafeedMgr." + methodName + "():" + " could not find"
          + " dfElem in scratch for elem=" + elemName });
      }
      return;
    }

    Long sessionIdLong = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    long elemIdLong = dfElem.getElemIdValue();

    String varName = customEvent.getName();
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // The current element's filter result decides whether custom events are reported; the variable
    // name plays no part in the decision.
    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "filtered out, " +  varName + " will not be datafed",
            this, methodName);
      }
      return;
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created"
          + " for CustomEvent", this, methodName);
    }

    try {
      //first fill in the common fields of datafeed element
      msg.setInt("category", 11);
      msg.setString("appName", appName);

      //then fill in CVP server specific fields
      msg.setLong("sessionid", sessionIdLong);
      msg.setLong("elementid", elemIdLong);

      if (callGuid != null) {
        msg.setString("callguid", callGuid);
        msg.setDate("vxmldatetime", eventTime.getTime());

        if (varName != null) {
          msg.setString("customVarName", varName);
          Object objValue = customEvent.getValue();
          if (objValue != null) {
            Class objClass = objValue.getClass();
            // Each check asks whether a sample String, Integer or Boolean is an instance of the
            // value's class; other types leave customVarValue unset, but the message is still sent
            // or held.
            if (objClass.isInstance("")) {
              msg.setString("customVarValue",
                  (String) objValue);
            } else if (objClass.isInstance(new Integer(10))) {
              msg.setInt("customVarValue",
                  ((Integer) objValue).intValue());
            } else if (objClass.isInstance(true)) {
              msg.setBoolean("customVarValue",
                  ((Boolean) objValue).booleanValue());
            }
          }

          // if the parent elem has sent its start message already, send it
          // otherwise add it to those associated items that will be sent
          // when parent sends its start elem message
          boolean alreadySent = dfElem.isElemAlreadyPublished();
          if (alreadySent) {
            _vxmlSS.publishMsg(REPORT_TOPIC, msg);
            _statsMgr.incrVXMLReportingEvents();
            if ( _svcMgr.willTrace(512L)) {
              _svcMgr.trace("BUS_MESSAGE",
                  "sent custom msg=" + msg, this, methodName);
            }
          } else {
            dfElem.addAssociatedMessage(msg);

            if ( _svcMgr.willTrace(512L)) {
              _svcMgr.trace("BUS_MESSAGE",
                  "add associated custom message into parent element ("
                  + dfElem.getElemName() + "), msg=" + msg, this, methodName);
            }
          }
          return;
        } // end of if (varName != null)
        else {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
              "DatafeedMgr." + methodName + "() cannot process custom"
              + " element event because customVarName is NULL." });
          }
          return;
        }
      } // end of if (callGuid != null)
      else {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() cannot publish the"
            + " tabular message because the call GUID is NULL." });
        }
        return;
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**
   * Parses the element's interaction record, stores its entry count on the element, asks the
   * filter which actions to keep, and adds an interaction item for each kept entry. Nothing is
   * published here; the items go out with the element's exit message.
   */
  public void handleDefaultInteractionEvent(DefaultInteractionEvent interactEvent,
      String appName,
      String sessionName,
      Calendar eventTime,
      LoggerAPI loggerApi,
      DatafeedFilterMgr filterMgr) {

    String methodName = "handleDefaultInteractionEvent";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s handleDefaultInteractionEvent", this, methodName);
    }

    // without detail reporting the interaction report is not parsed
    if (!_reportingDetailsOn) {
      // Without detail reporting the record is not parsed, so the element's interaction count
      // keeps its previous value.
      return;
    }

    String elemName = interactEvent.getElementName();
    DatafeedElement dfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + elemName);
    if (dfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DFMgr." + methodName + "() could not get"
          + " DatafeedElement from scratch, elemName=" + elemName });
      }
      return;
    }
    String elemType = dfElem.getElemTypeString();

    try {
      // A parse failure is logged and processing goes on with whatever the event then reports.
      interactEvent.parseContent();  // it's not yet parsed here
    } catch (Throwable e) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(e);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + e.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }

    int numInteract = interactEvent.getNumberOfInteractions();
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "elemName=" + elemName
                    + ", numInteract=" + numInteract, this, methodName);
    }

    ArrayList contentList = interactEvent.getParsedData();
    // Each distinct action enters the map as FALSE. Only the entries that hold TRUE after the
    // filter call are added below, so an action the filter leaves alone is dropped.
    ConcurrentHashMap<String, Boolean> actionMap = new ConcurrentHashMap<String, Boolean>();
    int contentListSize = contentList.size();
    // The interaction size is the number of parsed entries, not the number kept.
    dfElem.setInteractionSize(contentListSize);
    String action;
    for (int i = 0; i < contentListSize; i++) {
      action = interactEvent.getAction(i);
      if (action != null) {
        // Repeated actions share one map key, so the filter decides once for each action name.
        actionMap.put(action, Boolean.FALSE);
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "elemID=" + dfElem.getElemIdValue()
                        + ", action=" + action, this, methodName);
        }
      }
    }

    // run the filter query to see what to accept
    if (filterMgr.filter(appName, elemName, elemType, actionMap)) {
      long elapsedTime;
      String value;

      for (int i=0; i < contentListSize; i++) {
        action = interactEvent.getAction(i); // get the action
        Boolean boolObj = (action != null) ? actionMap.get(action) : null; // whether this action is to be stored in the report
        // Boolean.TRUE.equals treats a missing or null entry as not selected.
        if (Boolean.TRUE.equals(boolObj)) {
          elapsedTime = interactEvent.getElapsedMilliseconds(i);
          value = interactEvent.getValue(i);
          DatafeedInteractionItem item = new DatafeedInteractionItem(action, value, elapsedTime);
          dfElem.addInterationItem(item);

          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "for ElementID="
                + dfElem.getElemIdValue() + " message will include action="
                + action + ", value=" + value + ", elapsedTime=" + elapsedTime, this, methodName);
          }
        } else if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "for ElementID="
              + dfElem.getElemIdValue() + "message will not include action="
              + action, this, methodName);
        }
      }
    } else if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "Content all filtered out, DefalutInteraction data"
                    + " will not be datafed", this, methodName);
    }
  }  // end of method

  /**
   * Counts the error, builds a log text specific to the error id and logs it, and, when detail
   * reporting and the filter allow it, sends a category 7 message tied to the current element's
   * id, held on that element if it has not yet published.
   */
  public void handleErrorEvent(ActivityEvent actEvent, String appName, String sessionName,
      Calendar eventTime, LoggerAPI loggerApi, DatafeedFilterMgr filterMgr) {

    String methodName = "handleErrorEvent";

    String eventId = actEvent.getID();
    String eventMsg = "";
    String errorMsg = "";
    String elemOccurred = "";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "processing session ("
          + sessionName + ")'s Error event", this, methodName);
    }

    Integer numError = (Integer) loggerApi.getLoggerScratchData("numberOfErrors");
    // The count goes up before any filtering or parent lookup, so every error event adds to the
    // sessionErrorNum sent in the end message.
    int errNum = numError.intValue() + 1;
    Integer newNumError = errNum;
    loggerApi.setLoggerScratchData("numberOfErrors", newNumError);

    Long sessionId = (Long) loggerApi.getLoggerScratchData("sessionLongId");
    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    // the current element is the parent of this error event
    String parentElemName = (String) loggerApi.getLoggerScratchData("currentElemName");

    // in the error msg, the elemID field points to the parent elemID
    DatafeedElement parentDfElem = (DatafeedElement) loggerApi.getLoggerScratchData("ElemDatafeed_" + parentElemName);
    if (parentDfElem == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
          "DatafeedMgr." + methodName + "() could not find"
          + " dfElem in scratch for " + parentElemName });
      }
      return;
    }

    Long parentElemId = parentDfElem.getElemId();

    // determine the specifics for the error block according to the type
    // of error eventId.

    if ("javaApiError".equals(eventId)) {
      JavaAPIErrorEvent javaAPIErrorEvt = (JavaAPIErrorEvent) actEvent;
      elemOccurred = javaAPIErrorEvt.getElementOccurredIn();
      eventMsg = javaAPIErrorEvt.getErrorMessage();
      // A mismatch between the element named in the event and the current element is only logged.
      if (!parentElemName.equalsIgnoreCase(elemOccurred)) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() JavaAPIError occured in "
            + elemOccurred + ", but datafeedMgr considers it occurred"
            + " in " + parentElemName });
        }
      }

      errorMsg = "Call " + callGuid + " in application " + appName + "'s element "
      + elemOccurred + " encountered JAVA_API_ERROR_EVENT with message: "
      + eventMsg + '.';

    } else if ("systemError".equals(eventId)) {
      SystemErrorEvent systemErrorEvt = (SystemErrorEvent) actEvent;
      eventMsg = systemErrorEvt.getErrorMessage();

      errorMsg = "Call " + callGuid + " in application " + appName
      + " encountered SYSTEM_ERROR_EVENT with message: " + eventMsg + '.';

    } else if ("vxmlError".equals(eventId)) {
      VoiceXMLErrorEvent vxmlErrorEvt = (VoiceXMLErrorEvent) actEvent;
      elemOccurred = vxmlErrorEvt.getElementOccurredIn();
      if (!parentElemName.equalsIgnoreCase(elemOccurred)) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() For call " + callGuid
            + ", JavaAPIError occured in " + elemOccurred
            + ", but datafeedMgr considers it occurred" + " in "
            + parentElemName });
        }
      }

      String vxmlEvent = vxmlErrorEvt.getVoiceXMLEvent();

      // The VoiceXML event name is prefixed to the error text, so the message carries both.
      eventMsg = "Error occurred in " + vxmlEvent + ": " + vxmlErrorEvt.getErrorMessage();
      errorMsg = "Call " + callGuid + " in application " + appName
      + "'s element " + elemOccurred + " encountered VXML_ERROR_EVENT with message: "
      + eventMsg + ". The name of the VoiceXML error event is " + vxmlEvent + '.';

    } else if ("xmlApiError".equals(eventId)) {
      XMLAPIErrorEvent xmlAPIErrorEvt = (XMLAPIErrorEvent) actEvent;
      elemOccurred = xmlAPIErrorEvt.getElementOccurredIn();
      if (!parentElemName.equalsIgnoreCase(elemOccurred)) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() For call " + callGuid
            + ", JavaAPIError occured in " + elemOccurred
            + ", but datafeedMgr considers it occurred" + " in "
            + parentElemName });
        }
      }
      eventMsg = xmlAPIErrorEvt.getErrorMessage();

      errorMsg = "Call " + callGuid + " in application " + appName
      + "'s element " + elemOccurred
      + " encountered XML_API_ERROR_EVENT with message: "
      + eventMsg + '.';
    } else {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, 
            new Object[] {"DatafeedMgr." + methodName + "(): For call " 
            + callGuid + ", received an Error Event for application " 
            + appName + " that is not supported  " + eventId});
      }
      return;
    }

    if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
      _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] {
        "DatafeedMgr." + methodName + "(): " + errorMsg });
    }

    // Filtered as a type 14 element named after the error id, under the parent's element id.
    DatafeedElement dfElem = new DatafeedElement(
        parentElemId, eventId, 14, 
        appName, "", eventTime, sessionName, sessionId);

    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "filtered out, " +  eventId
                      + " will not provide datafeed", this, methodName);
      }
      return;
    }

    if (callGuid == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() cannot publish the"
          + " tabular message because the call GUID is NULL." });
      }
      return;
    }

    // create tabular message
    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "tabular msg is going to be created for"
          + " VXML Server Error Event", this, methodName);
    }

    // A null message is sent as the text null.
    if (eventMsg == null) {
      eventMsg = "null";
    }

    try {
      // 1st, we fill in common datafeed element fields
      msg.setInt("category", 7);
      msg.setString("appName", appName);

      // 2nd, we fill in CVP server specific fields
      msg.setLong("elementid", parentElemId);
      msg.setDate("vxmldatetime", eventTime.getTime());

      msg.setString("errorName", eventId);
      msg.setString("errorEventMsg", eventMsg);

      msg.setString("callguid", callGuid);
      msg.setLong("sessionid", sessionId);

      // if the parent elem has sent its start message already, send it
      // otherwise add it to those associated items that will be sent
      // when parent sends its start elem message
      boolean alreadySent = parentDfElem.isElemAlreadyPublished();
      if (alreadySent) {
        _vxmlSS.publishMsg(REPORT_TOPIC, msg);
        _statsMgr.incrVXMLReportingEvents();
        if ( _svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE",
              "sent VXML Server Error Event msg=" + msg, this, methodName);
        }
      } else {
        parentDfElem.addAssociatedMessage(msg);
        if ( _svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE",
              "add associated VXML Server Error Event message into parent element ("
              + parentDfElem.getElemName() + "), msg=" + msg, this, methodName);
        }
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**This method handles two specific types of Errors.  1) ReqICMLabel errors
   * and 2) Transfer errors.
   * @param appName The name of the application that was used to create the call.
   * @param sessionName The name of the session
   * @param errorName Name of the error to report
   * @param errorMsg Error message to report
   * @param sessionId Id of the session to associate with the error event
   * @param parentDfElem DatafeedElement of the parent element
   * @param eventTime Current time
   * @param loggerApi The LoggerAPI
   * @param filterMgr The DatafeedFilterMgr
   */
  public void handleErrorAction(String appName, String sessionName, String errorName,
                                String errorMsg, long sessionId, DatafeedElement parentDfElem, 
                                Calendar eventTime, LoggerAPI loggerApi, DatafeedFilterMgr filterMgr) {

    // Called by the exit handler for a failed label request or a transfer phone error; unlike
    // handleErrorEvent it takes its parent element and session id from the caller.
    String methodName = "handleErrorAction";

    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "Processing application ("
          + appName + ")'s error", this, methodName);
    }

    // Counts toward numberOfErrors just as error events do, so an element error adds to the end
    // message's sessionErrorNum.
    Integer numError = (Integer) loggerApi.getLoggerScratchData("numberOfErrors");
    int errNum = numError.intValue() + 1;
    Integer newNumError = errNum;
    loggerApi.setLoggerScratchData("numberOfErrors", newNumError);

    String callGuid = (String) loggerApi.getLoggerScratchData("callGuid");

    String parentElemName = parentDfElem.getElemName();
    long parentElemId = parentDfElem.getElemIdValue();

    String logMsg = "Call " + callGuid + " in application " + appName
    + "'s element '" + parentElemName + "' has encountered " + errorName + ", error=" + errorMsg;

    // Filtered as a type 14 element named by errorName, the same way as error events.
    DatafeedElement dfElem = new DatafeedElement(parentElemId, errorName, 14, appName, "", eventTime, sessionName, sessionId);

    if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
      _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR, new Object[] {
        "DatafeedMgr." + methodName + "(): " + logMsg });
    }

    if (!_reportingDetailsOn || !filterMgr.filter(dfElem)) {
      if (_svcMgr.willTrace(16L)) {
        _svcMgr.trace("CLASSDUMP", "filtered out, " +  errorName
                      + " will not provide datafeed", this, methodName);
      }
      return;
    }

    if (callGuid == null) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) {
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() cannot publish the"
          + " tabular message because the call GUID is NULL." });
      }
      return;
    }

    TabularMessage msg = 
      _vxmlSS.createMessage("MsgBus:VXML_SCRIPT_DETAIL");
    if (_svcMgr.willTrace(512L)) {
      _svcMgr.trace("BUS_MESSAGE", "tabular msg is going to be" 
          + " created for VXML Server Error", this, methodName);
    }

    try {
      // We first fill in common datafeed element fields
      msg.setInt("category", 7);
      msg.setString("appName", appName);
      msg.setLong("elementid", parentElemId);
      msg.setDate("vxmldatetime", eventTime.getTime());

      msg.setString("errorName", errorName);
      msg.setString("errorEventMsg", errorMsg);

      msg.setString("callguid", callGuid);
      // The session id comes from the caller rather than from scratch.
      msg.setLong("sessionid", sessionId);

      // if the parent elem has sent its start message already, send it
      // otherwise add it to those associated items that will be sent
      // when parent sends its start elem message
      boolean alreadySent = parentDfElem.isElemAlreadyPublished();
      if (alreadySent) {
        _vxmlSS.publishMsg(REPORT_TOPIC, msg);
        _statsMgr.incrVXMLReportingEvents();
        if ( _svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE", "sent VXML Server Error Event msg="
              + msg, this, methodName);
        }
      } else {
        parentDfElem.addAssociatedMessage(msg);
        if ( _svcMgr.willTrace(512L)) {
          _svcMgr.trace("BUS_MESSAGE",
              "add associated VXML Server Error Event message into parent element ("
              + parentDfElem.getElemName() + "), msg=" + msg, this, methodName);
        }
      }
    } catch (Throwable t) {
      if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
        String stackString = LogUtil.stackTrace(t);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() e="
                + t.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
            new Object[] { "DatafeedMgr." + methodName + "() "
                + stackString });
      }
    }
  }


  /**
   * Takes effect from the next event that handleActEvent handles.
   */
  public void setReportingOn(boolean b) {
    _reportingOn = b;
  }

  /**
   * Takes effect for the next message decision; elements that were already held or published are
   * not revisited.
   */
  public void setReportingDetailsOn(boolean b) {
    _reportingDetailsOn = b;
  }
  
  /**
   * process session data set
   * 
   * @param appName
   * @param allSessionDataMap
   * @param loggerApi
   * @param filterMgr
   * @return whether the session variables need to be sent with the element message
   */
  public boolean processSessionDataSet(String appName, HashMap allSessionDataMap, LoggerAPI loggerApi, DatafeedFilterMgr filterMgr) {
    // The variable set is created on first use for each session and kept in scratch under
    // sessionVariableSet, so every later call updates the same object.
    DatafeedSessionVariableSet sessionDataSet = (DatafeedSessionVariableSet) loggerApi.getLoggerScratchData("sessionVariableSet");
    if (sessionDataSet == null) {
      sessionDataSet = new DatafeedSessionVariableSet(appName, _svcMgr, filterMgr);
      loggerApi.setLoggerScratchData("sessionVariableSet", sessionDataSet);
    }
    return sessionDataSet.updateSessionVariableSet(appName, allSessionDataMap);
  }

  /**
   * Does nothing when no variable set has been built yet for the session.
   */
  public void addSessionVarsToMessage(LoggerAPI loggerApi, TabularMessage msg) {
    DatafeedSessionVariableSet sessionDataSet = 
      (DatafeedSessionVariableSet) loggerApi.getLoggerScratchData("sessionVariableSet");
    if (sessionDataSet != null){
      sessionDataSet.addSessionVarsToMessage(msg);
    }
  }

  /**
   * Copies the element's data, interaction and ecc item lists into five-column object tables under
   * elementvars, interactionvars and eccvars; an empty list adds no key.
   */
  public void addElementDataSetsToMessage(DatafeedElement dfElem, TabularMessage msg) {

    String methodName = "addDataSetsToMessage";
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    Vector<DatafeedDataItem> elemDataVec = (Vector<DatafeedDataItem>) dfElem.getElemDataSet();
    int elemDataVecSize =  elemDataVec.size();
    Vector<DatafeedInteractionItem> interactVec = (Vector<DatafeedInteractionItem>) dfElem.getInteractionSet();
    int interactVecSize =  interactVec.size();
    Vector<DatafeedDataItem> eccDataVec = (Vector<DatafeedDataItem>) dfElem.getEccDataSet();
    int eccDataVecSize =  eccDataVec.size();

    if (_svcMgr.willTrace(16L)) {
      _svcMgr.trace("CLASSDUMP", "elemDataVecSize=" + elemDataVecSize
          + " interactVarSize=" + interactVecSize + " eccDataVecSize=" + eccDataVecSize, 
          this, methodName);
    }

    Object[][] elemDataArray = null;
    Object[][] interactArray = null;
    Object[][] eccDataArray = null;

    if (elemDataVecSize > 0) {
      Object item[];
      // Each row takes the first five entries of the item's array.
      elemDataArray = new Object[elemDataVecSize][5];
      int j;
      for (int i=0; i<elemDataVecSize; i++) {
        DatafeedDataItem item1 = (DatafeedDataItem)elemDataVec.elementAt(i);
        item = item1.toObjArray();
        for (j=0; j<5; j++) {
          elemDataArray[i][j] = item[j];
        }
      }
      try {
        msg.setObject("elementvars", elemDataArray);
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "elemDataArray is added to msg with key"
              + " MSGBUS_PARAM_VXML_ELEMENTVARS", this, methodName);
        }
      } catch (Throwable e) {
        String stackString = LogUtil.stackTrace(e);
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() e=" + e.toString() });
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
          "DatafeedMgr." + methodName + "() " + stackString });
      }
    }

    if (interactVecSize > 0) {
      Object item[];
      interactArray = new Object[interactVecSize][5];
      int j;
      for (int i=0; i<interactVecSize; i++) {
        DatafeedInteractionItem item2 = (DatafeedInteractionItem) interactVec.elementAt(i);
        item = item2.toObjArray();
        for (j=0; j<5; j++) {
          interactArray[i][j] = item[j];
        }
      }
      try {
        msg.setObject("interactionvars", interactArray);
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "interactArray is added to msg with key"
              + " MSGBUS_PARAM_VXML_INTERACTIONVARS", this, methodName);
        }
      } catch (Throwable e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          String stackString = LogUtil.stackTrace(e);
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() e=" + e.toString() });
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() " + stackString });
        }
      }
    }
    if (eccDataVecSize > 0) {
      Object item[];
      eccDataArray = new Object[eccDataVecSize][5];
      int j;
      for (int i=0; i<eccDataVecSize; i++) {
        DatafeedDataItem item3 = (DatafeedDataItem) eccDataVec.elementAt(i);
        item = item3.toObjArray();
        for (j=0; j<5; j++) {
          eccDataArray[i][j] = item[j];
        }
      }
      try {
        msg.setObject("eccvars", eccDataArray);
        if (_svcMgr.willTrace(16L)) {
          _svcMgr.trace("CLASSDUMP", "eccDataArray is added to msg with key "
              + "MSGBUS_PARAM_ECCVARS",this, methodName);
        }
      } catch (Throwable e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
          String stackString = LogUtil.stackTrace(e);
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() e=" + e.toString() });
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
            "DatafeedMgr." + methodName + "() " + stackString });
        }
      }
    }
  }


  // we expect value in this format:
  // <routerCallKey>-<routerCallKeyDay>-<routerCallKeySequenceNumber>
  public void addICMInfoKeysToMessage(HashMap initUrlParams, TabularMessage msg) {

    // Looks up ICMInfoKeys by name ignoring case in the initial URL parameters and, when its value
    // splits into three numbers, sets the three router call key fields.
    String methodName = "addICMInfoKeysToMessage";
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entered", this, methodName);
    }

    if (initUrlParams != null && initUrlParams.size() > 0) {
      String icmInfoKeys = null;
      Iterator it = initUrlParams.entrySet().iterator();
      String key=null;
      String val=null;
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        key=entry.getKey().toString();
        val=((String[]) entry.getValue())[0];
        if ("ICMInfoKeys".equalsIgnoreCase(key)) {
          icmInfoKeys = val;
          if (_svcMgr.willTrace(16L)) {
            _svcMgr.trace("CLASSDUMP", "icmInfoKeys = " + icmInfoKeys,
                this, methodName);
          }
          // The first matching key in iteration order wins.
          break;
        }
      }

      if (icmInfoKeys != null && !"".equals(icmInfoKeys)) {
        StringTokenizer token = new StringTokenizer(icmInfoKeys, "-");
        // For example, 12-34-56 gives three tokens; 12-34 logs and returns; 12-34-56-78 logs but
        // still uses the first three. Empty parts are skipped, so 12--34 counts as two tokens.
        if ((token.countTokens()) != 3) {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] { 
              "DatafeedMgr." + methodName + " wrong format for ICMInfoKeys: "
              + icmInfoKeys });
          }
          if (token.countTokens() < 3) {
            return;
          }
        }

        String routerCallKeyStr = token.nextToken();
        String routerCallKeyDayStr = token.nextToken();
        String routerCallKeySeqStr = token.nextToken();
        int routerCallKey = -1;
        int routerCallKeyDay = -1;
        int routerCallKeySeq = -1;
        try {
          // A non-numeric part such as 12-x-56 stops the method with no field set, because all
          // three values are parsed before any setInt call.
          routerCallKey = Integer.parseInt(routerCallKeyStr);
          routerCallKeyDay = Integer.parseInt(routerCallKeyDayStr);
          routerCallKeySeq = Integer.parseInt(routerCallKeySeqStr);
        } catch (NumberFormatException e) {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {
              "DatafeedMgr." + methodName + " error when parsing ICMInfoKeys: " + icmInfoKeys
              + ", e=" + e });
          }
          return;
        }
        try {
          msg.setInt("RouterCallKey", routerCallKey);
          msg.setInt("RouterCallKeyDay", routerCallKeyDay);
          msg.setInt("RouterCallKeySequenceNumber", routerCallKeySeq);
        } catch (Throwable t) {
          if (_svcMgr.isEnabled(CCBULevel.ERROR)) { 
            String stackString = LogUtil.stackTrace(t);
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
                new Object[] { "DatafeedMgr." + methodName + "() e="
                    + t.toString() });
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
                new Object[] { "DatafeedMgr." + methodName + "() "
                    + stackString });
          }
        }
      }
    }
  }

}
