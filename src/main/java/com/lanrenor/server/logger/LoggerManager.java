/*
 * Accepts logger events from callers and hands them to background threads. addToList counts each
 * event against its server configuration and enqueues a Content on the logger queue. The reader
 * worker drains that queue on its own thread and submits each entry as a LoggerRunner to the
 * one-thread worker executor, and the runner decrements the count when it finishes. Disk-write
 * tasks go through a second queue that the CacheToDiskWriter thread drains. A single lazily built
 * instance owns both queues, three executors, a thread pool and a monitor thread, all started in
 * the constructor.
 */
package com.lanrenor.server.logger;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.LoggerEvent;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.util.ThreadPool;
import com.cisco.cvp.callserver.queue.LinkedMessageQueue;
import com.cisco.cvp.callserver.thread.BlockingPolicy;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggerManager extends Observable
{
	public static final String ERROR_WITH_LOGGER = "An error was encountered while attempting to log an event with the ID \"";
	
	public static final String ERROR_WITH_LOGGER_ERROR = "An error occurred while trying to log a different " +
			"error encountered while attempting to log an event. A listing of the original error follows " +
			"this one in the error log.";
	
	public static final String ERROR_WITH_GLOBAL_LOGGER_ERROR = "An error occurred while trying to log a different " +
			"error encountered while attempting to log an event. A listing of the original error follows " +
			"this one. The error was: ";
	
	public static final String LOGGER_QUEUE_SIZE_MARKER = "logger queue size marker";
	public static final String LOGGER_THREAD_COUNT_MARKER = "logger thread count marker";
	public static final String LOGGER_MANAGER = "LOGGER_MANAGER";
	public static final String LOGGER_MANAGER_WORKER= "LOGGER_MANAGER_WORKER";
	public static final String Cisco_Unified_CVP_VXML_Server = "Cisco Unified CVP VXML Server";
	public static final String CACHE_TO_DISK_WRITER = "CACHE_TO_DISK_WRITER";
	
	private static LoggerManager mInstance = null;
	private CacheToDiskWriter diskWriter = null;
	
	
	
	private LinkedMessageQueue m_LoggerMessageQueue = null;
	private LinkedMessageQueue m_DiskWriteMessageQueue = null;
	private ExecutorService exService = null;
	
	private ExecutorService messageReaderExecutor;
	private ExecutorService diskWriterExecutor;
	private LoggerManagerReaderWorker readerWorker;
	private ThreadPool threadPool;
	private LogManagerMonitor logMgrMonitor;
	
	private Thread logMgrMonitorThread = null;
	
	/**
	 * Synchronized, so concurrent first callers cannot build two instances; the first call starts
	 * every background thread, and later calls return that same object.
	 */
	public static synchronized LoggerManager getInstance()
	{
		if( mInstance != null )
		{
			return mInstance;
		}
			
		mInstance = new LoggerManager();
		return mInstance;
	}
	private LoggerManager()
	{
		
		// Queue that addToList fills and the reader worker drains.
		m_LoggerMessageQueue = new LinkedMessageQueue( 
				"VXMLSERVER_LOGGER_MANAGER", 
				0x8000, //32k
				false,
				null);
		
	
		
		// Separate queue fed only by addTasktoQueue and drained by the disk writer, so slow disk
		// writes do not hold up event dispatch.
		m_DiskWriteMessageQueue = new LinkedMessageQueue( 
				"VXMLSERVER_LOGGER_MANAGER", 
				0x8000, //32k
				false,
				null);
		

		
		// Built before the reader worker starts, because the worker submits every entry through
		// getExService(); if this were still null, each dequeued event would fail with a
		// NullPointerException.
		exService=getExecutorService();
		
		messageReaderExecutor =getMessageReaderService( Cisco_Unified_CVP_VXML_Server + ": Logger Manager" );
		readerWorker = new LoggerManagerReaderWorker( m_LoggerMessageQueue, this );
		
		diskWriter = new CacheToDiskWriter( m_DiskWriteMessageQueue);
		
		
		
		
		messageReaderExecutor.execute(readerWorker);
		
		diskWriterExecutor =getMessageReaderService( CACHE_TO_DISK_WRITER );
		
		diskWriterExecutor.execute(diskWriter);
			
      // Both size arguments come from minThreadPoolSize, and the keep-alive setting is multiplied
      // by 1000, so a configured 30 is passed on as 30000.
      threadPool = new ThreadPool(GlobalConfigLoader.minThreadPoolSize, GlobalConfigLoader.minThreadPoolSize);
      threadPool.setKeepAliveTime(1000L*GlobalConfigLoader.keepAliveTime);
		
		logMgrMonitor = new LogManagerMonitor();
		logMgrMonitorThread = new Thread(logMgrMonitor, "LogManagerMonitor thread");
		// Daemon, so the monitor alone does not keep the JVM running.
		logMgrMonitorThread.setDaemon(true);
		logMgrMonitorThread.start();
	}//LoggerManager
	
	/**
	 * Builds a one-thread executor whose daemon threads are named from the given prefix, such as
	 * "CACHE_TO_DISK_WRITER-0".
	 */
	private ExecutorService getMessageReaderService(String name)
	{
		ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
		tfb.setDaemon(true);
		tfb.setPriority(Thread.NORM_PRIORITY);
		tfb.setNameFormat(name + "-%d");
		ExecutorService exService = Executors.newSingleThreadExecutor(tfb.build());
		return exService;
	}
	
	private ExecutorService getExecutorService()
	{
		ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
		tfb.setDaemon(true);
		tfb.setNameFormat(LOGGER_MANAGER_WORKER + "-%d");
		tfb.setPriority(Thread.NORM_PRIORITY);
		// One core thread and one maximum thread, with room for 100 queued tasks; when a submit
		// finds one task running and 100 waiting, BlockingPolicy handles it. Because there is only
		// one thread, LoggerRunner tasks run one at a time in submission order.
		ExecutorService exService=new ThreadPoolExecutor(1,1,1,TimeUnit.MINUTES , new LinkedBlockingQueue<Runnable>(100), tfb.build(),new BlockingPolicy());
		return exService;
	}
	
	
	
	public void gracefulShutdown() 
		throws com.cisco.cvp.callserver.exception.IllegalStateException
	{
	}//gracefulShutdown
	
	/**
	 * Queues are cleared first, so pending events are discarded rather than processed. The worker
	 * loops are then told to stop, and shutdownNow interrupts their threads; an interrupt in the
	 * reader's blocking dequeue also ends its loop. Each field is null-checked.
	 */
	public void forcedShutdown() throws com.cisco.cvp.callserver.exception.IllegalStateException {
		
				if (m_LoggerMessageQueue != null)
					m_LoggerMessageQueue.getMessageQueue().clear();
				if (m_DiskWriteMessageQueue != null)
					m_DiskWriteMessageQueue.getMessageQueue().clear();
				if (readerWorker != null)
					readerWorker.setRunning(false);
				if (diskWriter != null)
					diskWriter.setRunning(false);
				if (messageReaderExecutor != null)
					messageReaderExecutor.shutdownNow();
				if (diskWriterExecutor != null)
					diskWriterExecutor.shutdownNow();
				if (exService != null)
					exService.shutdownNow();
				if (threadPool != null)
					threadPool.shutdownNow();
				if (logMgrMonitorThread != null)
					logMgrMonitorThread.interrupt();
	}
	
	public ExecutorService getExService()
	{
			
		return exService;
	}
	
	/**
	 * A false return from enqueue means the task was not accepted; it is dropped with only a trace
	 * and is not retried.
	 */
	public void addTasktoQueue(TaskEntry task){
		boolean flag = m_DiskWriteMessageQueue.enqueue(task);
		
		if (!flag)
			SvcMgrUtil.trace(LOGGER_MANAGER, String.format("Diskwrite choked, so dropping logger event"));
	
	}
	
	/**
	 * Activity events resolve their ControllerData and configuration from the event's logger API,
	 * and application events look up the configuration by application name. Any other event leaves
	 * serverConfig null, so nothing is counted and LoggerRunner skips the decrement. The
	 * activityEvent flag tells LoggerRunner to clear the session's logger-working flag afterwards.
	 */
	public void addToList( LoggerEvent event, LoggerBase logger )
	{
		boolean activityEvent = false;
		ActivityEvent ac = null;
		ControllerData contData = null;
		LanrenorServerConfiguration serverConfig = null;
		if( event instanceof ActivityEvent )
		{
			ac = ( ActivityEvent ) event;
			activityEvent = true;
			contData = ControllerData.get( ac.getLoggerAPI());
			serverConfig = LanrenorServerConfiguration.get(contData);
			serverConfig.incrementLoggerEvents();
		}
		else if(event instanceof ApplicationEvent)
		{
			serverConfig= LanrenorServerConfiguration.get(((ApplicationEvent)event).getApplicationName());
			serverConfig.incrementLoggerEvents();
		}
		boolean flag = m_LoggerMessageQueue.enqueue( new Content( event, logger, activityEvent, serverConfig, contData ));
		if(!flag)
			SvcMgrUtil.trace(LOGGER_MANAGER, String.format(
                	"LoggerManager choked, so dropping logger event%s.",getApplicationName(event)));
	}//addToList
	
	/**
	 * The caller supplies the configuration, which must be non-null. With no ControllerData, the
	 * reader worker submits the entry without marking any session, and LoggerRunner clears no
	 * flag.
	 */
	public void addToList( LoggerEvent event, LoggerBase logger,LanrenorServerConfiguration serverConfig )
	{
		
		serverConfig.incrementLoggerEvents();
		boolean flag = m_LoggerMessageQueue.enqueue( new Content( event, logger, false, serverConfig, null ));
		if(!flag)
			SvcMgrUtil.trace(LOGGER_MANAGER, String.format(
                	"LoggerManager choked, so dropping logger event%s.",getApplicationName(event)));
	}//addToList
	/**
	 * Builds the trace suffix: empty for events that are not application events, or " [from
	 * application: X]" for an application named X.
	 */
	private StringBuffer getApplicationName(LoggerEvent event)
    {
         StringBuffer appName = new StringBuffer("");
         if(!(event instanceof ApplicationEvent))
             return appName;
         appName.append(" [from application: ");
         ApplicationEvent appEvent = (ApplicationEvent)event;
         appName.append(appEvent.getApplicationName());
         appName.append("]");
         return appName;
    }

	/**
	 * Counts only events waiting on the logger queue; getWriterQueSize reports the disk-writer
	 * side.
	 */
	public int getQueueSize() 
	{
		return this.m_LoggerMessageQueue.numberOfMessages();
	}
	
	public void notifyObservers( Object arg )
	{
		// Observable only notifies when its changed flag is set, so it is set on every call here,
		// and every registered observer gets each argument.
		setChanged();
		super.notifyObservers( arg );
	}
	
	public CacheToDiskWriter getDiskWriterForLog(){
		return this.diskWriter;
	}
	
	public ThreadPool getThreadPool()
	{
		return this.threadPool;
	}//getThreadPool
	
	public String threadDumpOnUserRequest(String command)
	{
		return this.logMgrMonitor.threadDumpOnUserRequest(command);
	}//threadDumpOnUserRequest

public int getWriterQueSize(){
		
		return diskWriter.getQueueSize();
		
	}
}
