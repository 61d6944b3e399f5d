/*
 * Drains one logger instance's event queue on its own thread. Each event goes, in queue order, to
 * DatafeedMgr.handleActEvent together with the logger id and the application name. Clearing the
 * flag alone cannot stop a thread that is blocked in take, so the interrupt is what wakes it.
 */
package com.cisco.cvp.vxml.datafeed;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.cisco.cvp.vxml.DatafeedMgr;
import com.lanrenor.server.logger.events.ActivityEvent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The thread of one logger instance's datafeed: it takes the activity events from the logger's queue, in
 * order, and hands each to the DatafeedMgr, until it is told to stop (setRun(false) and interrupt()).
 */
public class DatafeedQueueThread extends Thread {

  private final DatafeedMgr _dfMgr;
  private final ServiceabilityManager _svcMgr;
  private final String _loggerId;
  private final String _appName;
  private final LinkedBlockingQueue<ActivityEvent> _queue;
  /**
   * Volatile, so the loop sees a value set from another thread.
   */
  private volatile boolean _run = true;

  public DatafeedQueueThread(DatafeedMgr dfMgr, ServiceabilityManager svcMgr, String loggerId, String appName,
      LinkedBlockingQueue<ActivityEvent> queue) {
    super("DatafeedQueueThread-" + loggerId);
    // A daemon thread that is never stopped does not keep the JVM alive.
    setDaemon(true);
    _dfMgr = dfMgr;
    _svcMgr = svcMgr;
    _loggerId = loggerId;
    _appName = appName;
    _queue = queue;
  }

  public void setRun(boolean run) {
    _run = run;
  }

  @Override
  public void run() {
    while (_run) {
      ActivityEvent event;
      try {
        event = _queue.take();
      } catch (InterruptedException e) {
        // An interrupt during the wait ends the thread at once, and any events still queued are
        // left unhandled.
        break;
      }
      // A runtime failure on one event is logged and the loop goes on, so a single bad event does
      // not end the feed.
      try {
        _dfMgr.handleActEvent(_loggerId, _appName, event);
      } catch (RuntimeException e) {
        if (_svcMgr.isEnabled(CCBULevel.ERROR)) {
          _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR,
              new Object[] { "DatafeedQueueThread for " + _loggerId + " could not handle an activity event: " + e });
        }
      }
    }
  }
}
