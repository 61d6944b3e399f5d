package com.lanrenor.server.logger;

import com.cisco.cvp.callserver.queue.AbstractQueueWorker;
import com.cisco.cvp.callserver.queue.LinkedMessageQueue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LoggerManagerReaderWorker extends AbstractQueueWorker implements Runnable
{
	LinkedMessageQueue queue;
	LoggerManager manager;
	
	/*map of sessionId and queue of logger instances with same id */
	ConcurrentHashMap<String,LinkedBlockingQueue<Object>> blockedSessions;
	
	
	public LoggerManagerReaderWorker( LinkedMessageQueue queue, LoggerManager manager )
	{
			this.queue = queue;
			this.manager = manager;
			// The map starts with room for 1000 sessions.
			blockedSessions = new ConcurrentHashMap<String, LinkedBlockingQueue<Object>>(1000);
			setRunning( true );
	}
	
	/**
	 * Holds back a session's events while a logger works for it. Each session's queue keeps its
	 * events in arrival order.
	 */
	public void addToBlockedSessions(String sessionId,Object data)
	{
		LinkedBlockingQueue<Object> queue = blockedSessions.get(sessionId);
		
		if(queue == null)
		{
			/* first blocked event for this session: create its queue */
			queue = new LinkedBlockingQueue<Object>();
			queue.add(data);
			blockedSessions.putIfAbsent(sessionId, queue);
		}
		else
		{
			queue.add(data);
		}
	}//addToBlockedSessions
	
	public void removeFromBlockedSessions(String sessionId)
	{
		blockedSessions.remove(sessionId);
	}//removeFromBlockedSessions
	
	/*
	 * Take the next blocked logger event for a given session id, if any.
	 */
	public Object getBlockedEvent(String sessionId)
	{
		Object obj = null;
		LinkedBlockingQueue<Object> queue = blockedSessions.get(sessionId);
		if(queue != null)
		{
			// An emptied queue is removed, so the map only holds sessions with events still
			// waiting.
			obj = queue.poll();
			if(queue.size() == 0)
				 removeFromBlockedSessions(sessionId);//for memory leak
		}
		return obj;
	}//getBlockedEvent

	/**
	 * The oldest held event is released only when its logger no longer works for the session.
	 * Otherwise null is returned, and later events stay behind it in the queue.
	 */
	public Object getEligibleEventsForLogging(String sessionId)
	{
		LinkedBlockingQueue<Object> blocked = blockedSessions.get(sessionId);
		Object obj = (blocked != null) ? blocked.peek() : null;
		Object returnObj = null;
		if(obj!= null)
		{
			Content entry = (Content)obj;
			String loggerInstanceName = entry.logger.getLoggerInstanceName();
			if(!entry.data.isLoggerWorkingForThisSession(loggerInstanceName))
				returnObj = getBlockedEvent(sessionId);
		}
		return returnObj;
	}//getEligibleEventsForLogging
	
	public void run() 
	{
		this.setRunning( true );

		while( this.isRunning() )
		{
			try 
			{
				Object obj = this.singlePoll();

				if( obj != null )
				{
					this.process( obj );
				}
			} 
			catch (InterruptedException er) 
			{
				setRunning( false );
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}

	}//run

	private void execute(Object obj) throws Exception 
	{
		// Anything other than a Content is dropped without a trace.
		if( !(obj instanceof Content) )
		{
			return;
		}
		
		Content entry = (Content)obj;
		
		// logger type 1 is an application logger
		boolean isApplicationLogger = (entry.logger.getLoggerType() == 1);
		
		/*
		 * Session-bound events of global loggers, and of application loggers that enforce call event order,
		 * mark the logger as working for the session before being submitted.
		 */
		if( entry.data != null && (!isApplicationLogger || ((ApplicationLoggerBase)entry.logger).enforceCallEventOrder()))
		{
			/* mark the logger as working for this session */
			entry.data.setLoggerWorkingFlag(entry.logger.getLoggerInstanceName());
			LoggerRunner task = new LoggerRunner(entry);
			manager.getExService().submit(task);
		}
		else
		{
			/*Any global level logger or app logger entry which does not block their order of execution of log messages */	
			LoggerRunner task = new LoggerRunner(entry);
			manager.getExService().submit(task);
		}
	}//execute
	
	public void process(Object obj) throws Exception 
	{
		try {
			execute(obj);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//process
	
	
	
	private Object singlePoll() throws Exception 
	{
		// Waits at most a second, so isRunning is checked again at least once a second.
		Object object = queue.dequeue(1000L, TimeUnit.MILLISECONDS);
		return object;
	}//singlePoll
	
}//LoggerManagerReaderWorker
