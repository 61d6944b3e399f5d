/*
 * Runs one dequeued Content on the worker executor's thread by calling its logger with the event.
 * If the logger throws, it reports the failure through EventFactory, falls back to the global
 * error log, and then to standard error. Afterwards it always clears the session's logger-working
 * flag for activity events and decrements the configuration's pending count.
 */
package com.lanrenor.server.logger;

import com.lanrenor.server.logger.events.ActivityEvent;

public class LoggerRunner implements Runnable {
	
	Content entry = null;
	
	public LoggerRunner(Content entry)
	{
		this.entry = entry;
	}
	
	public void run(){
		try {
			if(entry!=null){
				execute(entry);
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
public void execute( Content entry ) {
		
		Throwable t = null;
		
		try 
		{
			entry.logger.runLogger( entry.event );
		}
		catch( Throwable loggerError )
		{
			t = loggerError;
		}
		
		if( t != null )
		{
			// For event ID "start" and an IOException "disk full", this reads: An error was
			// encountered while attempting to log an event with the ID "start". The error was:
			// java.io.IOException: disk full.
			String message = LoggerManager.ERROR_WITH_LOGGER + 
				entry.event.getID() + "\". " +
				"The error was: " + t.getClass().getName() + ": " + 
				t.getMessage();
			
			if(entry.event instanceof ActivityEvent)
			{
				try
				{				
					EventFactory.handleLoggerErrorEvent( 
						((ActivityEvent)entry.event).getLoggerAPI(), 
						message, 
						t );
				}
				catch(Throwable newT)
				{
					try
					{
						EventFactory.handleGlobalLoggerErrorEvent( 
							LoggerManager.ERROR_WITH_LOGGER_ERROR, 
								newT );
					
						//Also log the original error to the global error log.
						EventFactory.handleGlobalLoggerErrorEvent( 
								message, 
									t );					
					}
					catch(Throwable myFinalThrowable)
					{
						System.err.println( LoggerManager.ERROR_WITH_GLOBAL_LOGGER_ERROR
							+ myFinalThrowable.getMessage() );
						
						System.err.println( "The error was: " + newT.getMessage() );
						System.err.println( message );
						System.err.println( t.getMessage() );					
					}
				}
				
			}//instanceof ActivityEvent
			else // application or global logger error
			{
				try
				{
					EventFactory.handleGlobalLoggerErrorEvent( 
						message, 
							t );
				}
				catch( Throwable finalThrowable )
				{
					System.err.println( LoggerManager.ERROR_WITH_GLOBAL_LOGGER_ERROR 
						+ finalThrowable.getMessage() );
				}
			}
		}
		
		// Reached whether or not the logger failed, because every throwable above is caught.
		if(entry.activityEvent)
		 entry.data.unsetLoggerWorkingFlag(entry.logger.getLoggerInstanceName());
		if(entry.serverConfig != null)
			entry.serverConfig.decrementLoggerEvents();
	}//execute
}
