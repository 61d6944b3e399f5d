package com.cisco.cvp.vxml.datafeed;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.vxml.DatafeedMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The CVP data feed logger: an application logger that hands the activity events of the application's
 * calls to the VXML subsystem's DatafeedMgr, which publishes them on the reporting topic. Its optional
 * configuration file, in data/application, is an XML properties file: "include" and "exclude" hold the
 * data feed filters (app.type.element.variable;...), and an element type's name (voice, decision, ...,
 * ReqICMLabel) the element name patterns of that type, in place of the subsystem's default patterns.
 */
public class CVPDatafeedLogger
  extends ApplicationLoggerBase
{
  transient ServiceabilityManager _svcMgr = null;
  transient DatafeedMgr _dfMgr = null;
  String _loggerId = null;

  public CVPDatafeedLogger() {}

  public void initialize(File configFile, LoggerApplicationAPI api) throws EventException
  {
    // Fetched first because the entry trace and the filter manager built below both use it.
    _svcMgr = ServiceabilityManager.getManager("VXML");
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_ENTRY", "entering", this, "initialize");
    }
    Properties config = new Properties();
    // Without a configuration file every property below is absent. setFilter then gets null and
    // leaves its patterns unset, so no item passes the filter, and each element type keeps the
    // subsystem's default patterns.
    if (configFile != null) {
      try (InputStream in = new FileInputStream(configFile)) {
        config.loadFromXML(in);
      } catch (IOException e) {
        throw new EventException("The CVPDatafeedLogger cannot read its configuration " + configFile, e);
      }
    }
    eventsToListenFor.add("start");
    eventsToListenFor.add("end");
    eventsToListenFor.add("elementEnter");
    eventsToListenFor.add("elementExit");
    eventsToListenFor.add("elementData");
    eventsToListenFor.add("elementFlag");
    eventsToListenFor.add("hotlink");
    eventsToListenFor.add("hotevent");
    eventsToListenFor.add("custom");
    eventsToListenFor.add("defaultInteraction");
    eventsToListenFor.add("warning");
    eventsToListenFor.add("javaApiError");
    eventsToListenFor.add("systemError");
    eventsToListenFor.add("vxmlError");
    eventsToListenFor.add("xmlApiError");

    VXMLSubsystem vxmlSS = VXMLSubsystem.getSingleton();
    _dfMgr = vxmlSS.getDatafeedMgr();
    DatafeedFilterMgr filterMgr = new DatafeedFilterMgr(vxmlSS, _dfMgr, _dfMgr.getStatisticMgr(), _svcMgr);
    filterMgr.setFilter(config.getProperty("include"), true);
    filterMgr.setFilter(config.getProperty("exclude"), false);
    // A type's entry in the configuration replaces its default pattern. A type with neither is
    // skipped, because addElemPattern returns -1 for a null pattern.
    for (String type : VXMLSubsystem._elemTypeMap.keySet()) {
      filterMgr.addElemPattern(VXMLSubsystem._elemTypeMap.get(type),
          config.getProperty(type, VXMLSubsystem._defaultPatternMap.get(type)));
    }
    // each logger instance has its own id: an updated application's new logger starts before the old one stops
    _loggerId = getApplicationName() + '.' + getLoggerInstanceName() + '@' + Integer.toHexString(hashCode());
    // Registration comes last, so the filter manager handed over already holds every filter and
    // element pattern.
    _dfMgr.registerApplication(_loggerId, getApplicationName(), filterMgr);
    if (_svcMgr.willTrace(2L)) {
      _svcMgr.trace("METHOD_EXIT", "exiting", this, "initialize");
    }
  }

  public void destroy(LoggerApplicationAPI api) {
    // Uses the same per-instance id as registration, so the logger of an updated application stays
    // registered.
    _dfMgr.unregisterApplication(_loggerId);
  }

  public void log(ApplicationEvent event) throws EventException {
    // The cast assumes every delivered event is an ActivityEvent; any other kind throws a
    // ClassCastException.
    _dfMgr.dispatch((ActivityEvent) event, _loggerId);
  }
}
