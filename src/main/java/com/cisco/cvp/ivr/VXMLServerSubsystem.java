/*
 * Builds and owns the shared infrastructure for the voice server process: init creates a thread
 * manager, takes a scheduled task executor and a listening system-event executor from it, then
 * creates the queue and transport managers and looks up a serviceability manager. The ISubsystem
 * getters hand these objects to other components, and the call-control managers this subsystem
 * does not supply come back as null. shutdown forces the transport down, stops both executors,
 * then stops process-wide static services such as SNMP dispatching, statistics, the license
 * checker and log grooming.
 */
package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.licensing.LicenseInfo;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.snmp.SNMPDispatcher;
import com.cisco.ccbu.infra.statistics.StatsManager;
import com.cisco.cvp.callserver.ivr.IvrStatsManager;
import com.cisco.cvp.callserver.properties.SystemPropertyManager;
import com.cisco.cvp.callserver.provider.ProviderManager;
import com.cisco.cvp.callserver.queue.LinkedMessageQueue;
import com.cisco.cvp.callserver.queue.QueueManager;
import com.cisco.cvp.callserver.router.EventRouter;
import com.cisco.cvp.callserver.session.SessionManager;
import com.cisco.cvp.callserver.subsystem.ISubsystem;
import com.cisco.cvp.callserver.thread.CsThreadManager;
import com.cisco.cvp.callserver.timer.CallServerTimerManager;
import com.cisco.cvp.callserver.transport.CsTransportManager;
import com.cisco.cvp.callserver.transport.TransportManager;
import com.cisco.cvp.security.CVPSecurity;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public class VXMLServerSubsystem implements ISubsystem
{

  private CsTransportManager                      csTransportMgr        = null;
  private QueueManager                            csQueueMgr            = null;
  private CsThreadManager                         csThreadManager       = null;
  private ScheduledExecutorService  globalTaskExeutor = null;
  private ListeningExecutorService  globalSystemEvtExecutor = null;
  private ServiceabilityManager                   m_svcMgr              = null;
  
  private static final Logger log= Logger.getLogger(VXMLServerSubsystem.class.getName()); 
  
  
  /**
   * Nothing is built here; every getter returns null until init has run.
   */
  public VXMLServerSubsystem()
  {
    
  }
  
  @Override
  public void init() throws Exception
  {
    SvcMgrUtil.getSvcMgr().info(CVPLogMessages.LOGMSG_SECURITY_INFO,
            new Object[] { "FIPS mode is: " + CVPSecurity.isFipsModeEnabled() });
    
    // Each step is guarded by a null check, so calling init again reuses what already exists
    // instead of creating a second set.
    if (csThreadManager == null)
    {
      csThreadManager = new CsThreadManager(50);
      csThreadManager.init();
    }
    
    // The thread manager has to exist first because both executors are obtained from it by name.
    if (globalTaskExeutor == null)
    {
        globalTaskExeutor = (ScheduledExecutorService) csThreadManager
                .getScheduledThreadPool("Global-task-executor-group"
                        , 1);
    } 
    
    if (globalSystemEvtExecutor == null)
    {
      globalSystemEvtExecutor = (ListeningExecutorService)csThreadManager.getListeningExecutorService("Global-system-event-executor-group"
          , 1, 5, 20);
    }
    
    // The queue and transport managers receive this subsystem and are created after the thread
    // manager and executors, so any getter they call while initializing already returns a live
    // object.
    if (csQueueMgr == null)
    {
      csQueueMgr = new QueueManager(this);
      csQueueMgr.init();
    }

      if (csTransportMgr == null)
      {
        csTransportMgr = new CsTransportManager(this);
        csTransportMgr.init();
      }
      
      if (m_svcMgr == null)
      {
        m_svcMgr = ServiceabilityManager.getManager("VXML_SERVER");
      }

  }

  @Override
  public void shutdown() throws Exception
  {
    // All steps share one try block: an exception in an earlier step skips the later ones and is
    // logged at info level only, so shutdown does not throw to its caller.
    try
    {
      if (csTransportMgr != null)
      {
        csTransportMgr.forcedShutdown();
      }
      
      if (globalTaskExeutor != null)
      {
        globalTaskExeutor.shutdown();
      }
      
      if (globalSystemEvtExecutor != null)
      {
        globalSystemEvtExecutor.shutdown();
      }
      
      // Executors are stopped before the static services, which are reached through static calls
      // rather than through this instance.
      killRunningThreads();
    }
    catch (Exception e)
    {
      log.info("Exception in VXML server subsystem shutdown");
    }
  }

  private void killRunningThreads(){
    log.info("Stopping SNMP dispatcher threads...");
    SNMPDispatcher.shutdown();

    log.info("Stopping stats manager threads...");
    StatsManager.shutdown();

    log.info("Stopping VXML license checker thread...");
    LicenseInfo.getInstance().shutdown();

    log.info("Stopping Serviceability Manager thread...");
    killLoggingAndPurgingThreads();
  }
  
  /**
   * The log groomer may not exist, hence the null check; the purge timer is stopped
   * unconditionally.
   */
  private void killLoggingAndPurgingThreads() {
    if (ServiceabilityManager.getLogGroomer() != null) {
        ServiceabilityManager.getLogGroomer().cancel();
    }
    ServiceabilityManager.stopPurgeTimer();
}

  @Override
  public TransportManager getCsTransportManager()
  {
    return csTransportMgr;
  }

  @Override
  public QueueManager getCsQueueManager()
  {
    return csQueueMgr;
  }

  @Override
  public CsThreadManager getCsThreadManager()
  {
    return csThreadManager;
  }
  
  @Override
  public ScheduledExecutorService getCsGlobalTaskExecutor()
  {
    return globalTaskExeutor;
  }
  
  @Override
  public ExecutorService getCsGlobalSystemEventExecutor()
  {
    return globalSystemEvtExecutor;
  }

  /**
   * This subsystem supplies no provider, session, event-router, timer, SIP queue or IVR statistics
   * manager; those getters return null and callers must allow for it.
   */
  @Override
  public ProviderManager getCsProviderManager()
  {
    return null;
  }
  
  @Override
  public SessionManager getCsSessionManager()
  {
    return null;
  }
  
  @Override
  public EventRouter getCsEventRouter()
  {
    return null;
  }

  @Override
  public CallServerTimerManager getCsTimerManager()
  {
    return null;
  }

  @Override
  public SystemPropertyManager getCsPropertyManager()
  {
    // Unlike the other getters, this builds and initializes a fresh SystemPropertyManager on every
    // call; if init throws, the exception is dropped and null is returned.
    try
    {
      SystemPropertyManager systemPropertyManager = new SystemPropertyManager();
      systemPropertyManager.init();
      return systemPropertyManager;
    }
    catch (Exception ex)
    {
    }
    return null;
  }

  @Override
  public LinkedMessageQueue getSipEventQueue()
  {
    return null;
  }

  @Override
  public IvrStatsManager getCsIvrStatsManager()
  {
    return null;
  }
}
