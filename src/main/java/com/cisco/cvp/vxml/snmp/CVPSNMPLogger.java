/*
 * Forwards the error events that a voice application's logger receives to a shared serviceability
 * manager as alert-level or error-level log messages. Each application that initializes this
 * logger increments a static counter, and each destroy decrements it. An alert is raised at
 * startup for every application and at shutdown only when the counter falls to zero. initialize
 * must run before destroy or log, because it assigns the manager that both of them use.
 */
package com.cisco.cvp.vxml.snmp;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.XMLAPIErrorEvent;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class CVPSNMPLogger
  extends ApplicationLoggerBase
{
  /**
   * Assigned only in initialize; destroy and log dereference it without a null check, so calling
   * either first throws NullPointerException.
   */
  transient ServiceabilityManager _svcMgr = null;
  LoggerApplicationAPI _loggerAppApi = null;
  /**
   * Static, so one count is shared by every instance in the class loader. Atomic updates keep it
   * correct when applications start or stop concurrently.
   */
  static AtomicLong _numApplications = new AtomicLong(0L);
  
  public CVPSNMPLogger() {}
  
  public void initialize(File configFile, LoggerApplicationAPI api) throws EventException
  {
    _svcMgr = ServiceabilityManager.getManager("VXML");
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entering", this, "initialize");
    }
    // Only these IDs are delivered to log. "warning" has no branch of its own there, so it falls
    // through to the generic other-error message.
    eventsToListenFor.add("appAdminError");
    eventsToListenFor.add("javaApiError");
    eventsToListenFor.add("systemError");
    eventsToListenFor.add("vxmlError");
    eventsToListenFor.add("warning");
    eventsToListenFor.add("xmlApiError");
    if (_svcMgr.isAlertEnabled()) {
      _svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SERVER_APP_STARTUP, new Object[] { "The application (" + getApplicationName() + ") is initialized with CVPSNMPLogger." });
    }
    // Incremented after the startup alert. If the alert call throws, the count is not raised.
    _numApplications.incrementAndGet();
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_EXIT", "exiting", this, "initialize");
    }
  }
  
  public void destroy(LoggerApplicationAPI api) {
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entering", this, "destroy");
    }
    // Example: two applications initialize, so the count is 2. The first destroy leaves 1 and
    // raises no alert. The second leaves 0 and logs the shutdown alert naming that application.
    _numApplications.decrementAndGet();
    // The value is re-read after the decrement rather than using decrementAndGet's return value. A
    // concurrent initialize between the two steps can therefore suppress the alert.
    if (_numApplications.longValue() == 0L) {
      if (_svcMgr.isAlertEnabled()) {
        _svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SERVER_APP_SHUTDOWN, new Object[] { "Stopping the last application (" + getApplicationName() + ") that uses the CVPSNMPLogger." });
      }
    }
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_EXIT", "exiting", this, "destroy");
    }
  }
  
  public void log(ApplicationEvent event) throws EventException {
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entering", this, "log");
    }
    // Dispatch is by string ID, and each branch casts to the matching event class. An event whose
    // ID does not match its runtime class would throw ClassCastException.
    String eventId = event.getID();
    if ("appAdminError".equals(eventId)) {
      // The level is checked before the cast and message building, so a disabled level skips all
      // string work. Administrative and system errors use ALERT, while API and VoiceXML errors use
      // ERROR.
      if (_svcMgr.isAlertEnabled())
      {
        ApplicationAdminErrorEvent appAdminErrorEvt = (ApplicationAdminErrorEvent)event;
        String eventMsg = appAdminErrorEvt.getErrorMessage();
        String appName = appAdminErrorEvt.getApplicationName();
        

        _svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SERVER_APPADMIN_ERROR, new Object[] { "In application " + appName + " encountered APPLICATON_ADMINISTRATION_ERROR_EVENT with message: " + eventMsg + '.' });
      }
    } else if ("javaApiError".equals(eventId)) {
      if (_svcMgr.isErrorEnabled())
      {
        JavaAPIErrorEvent javaAPIErrorEvt = (JavaAPIErrorEvent)event;
        String elemName = javaAPIErrorEvt.getElementOccurredIn();
        String eventMsg = javaAPIErrorEvt.getErrorMessage();
        
        // Java API errors carry only the element name, not the application name, so the message
        // identifies the element alone.
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SERVER_VXML_API_ERROR, new Object[] { "In element " + elemName + " encountered JAVA_API_ERROR_EVENT with message: " + eventMsg + '.' });
      }
    } else if ("systemError".equals(eventId)) {
      if (_svcMgr.isAlertEnabled())
      {
        SystemErrorEvent systemErrorEvt = (SystemErrorEvent)event;
        String appName = systemErrorEvt.getApplicationName();
        String eventMsg = systemErrorEvt.getErrorMessage();
        
        _svcMgr.log(CCBULevel.ALERT, CVPLogMessages.VXML_SERVER_SYSTEM_ERROR, new Object[] { "In application " + appName + " encountered SYSTEM_ERROR_EVENT with message: " + eventMsg + '.' });
      }
    } else if ("vxmlError".equals(eventId)) {
      if (_svcMgr.isErrorEnabled())
      {
        VoiceXMLErrorEvent vxmlErrorEvt = (VoiceXMLErrorEvent)event;
        String elemName = vxmlErrorEvt.getElementOccurredIn();
        String vxmlEvent = vxmlErrorEvt.getVoiceXMLEvent();
        String eventMsg = vxmlErrorEvt.getErrorMessage();
        
        // The VoiceXML event name is appended after the error message so both appear in a single
        // log entry.
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SERVER_VXML_API_ERROR, new Object[] { "In element " + elemName + " encountered VXML_ERROR_EVENT with message: " + eventMsg + ". The The name of the VoiceXML error event is " + vxmlEvent + '.' });
      }
    } else if ("xmlApiError".equals(eventId)) {
      if (_svcMgr.isErrorEnabled())
      {
        XMLAPIErrorEvent xmlAPIErrorEvt = (XMLAPIErrorEvent)event;
        String appName = xmlAPIErrorEvt.getApplicationName();
        String elemName = xmlAPIErrorEvt.getElementOccurredIn();
        String eventMsg = xmlAPIErrorEvt.getErrorMessage();
        
        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SERVER_VXML_API_ERROR, new Object[] { "In application " + appName + " for element " + elemName + " encountered " + "XML_API_ERROR_EVENT with message: " + eventMsg + '.' });
      }
    } else if (_svcMgr.isErrorEnabled()) {
      _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_SERVER_OTHER_ERROR, new Object[] { "The CVPSNMPLogger has caught an error event: " + eventId + '.' });
    }
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_EXIT", "exiting", this, "log");
    }
  }
}
