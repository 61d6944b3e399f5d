/*
 * Tracks per-session timeout stamps and sends timeout events to the ControllerData objects
 * registered for each session. One shared instance holds two concurrent maps keyed by session id.
 * stamps is updated by addStamp, resetStamp and remove, and sessions by addObserver and
 * deleteObserver. After init, a TheTimer task scans stamps at a fixed interval. For each expired
 * stamp, notifyObserver submits one NotifierThread per registered ControllerData to a thread pool,
 * and each one calls update with the TimeObject. destroy stops the scan and shuts down the pool.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.callserver.thread.BlockingPolicy;
import com.cisco.util.Collections;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *	This is used to track active sessions and to time out. The life cycle for this bean should be
 *	all of project life time.
 *
 */ 


public class TimeoutManager extends Observable
{
	private static final String ERROR_DURING_SESSION_ENDING_PROCESS =
		"An error occurred when processing sessions in preparation for " +
		"invalidation. This is not a severe error as it only delays the process " +
		"a short time. If this error appears repeatedly, then this is an " +
		"indication of a severe issue that could prevent sessions from " +
		"being invalidated, hence causing all memory to be used up.";
	
    /**
     * Created lazily under the class lock in getInstance, so all callers share one instance.
     */
    private static TimeoutManager theInstance = null;
    private TimerTask theTask = null;
    /**
     * Both maps use the same session id string as their key. A stamp reaches only those observers
     * whose getHttpSessionId equals the id passed to addStamp or resetStamp.
     */
    private ConcurrentHashMap<String,TimeObject> stamps = new ConcurrentHashMap<String,TimeObject>(10000);
    private ConcurrentHashMap<String, List<ControllerData>> sessions = new ConcurrentHashMap<String, List<ControllerData>>(10000);
    ExecutorService exService;

    private TimeoutManager()
    {}

    public static synchronized TimeoutManager getInstance()
    {
        if(theInstance == null) theInstance = new TimeoutManager();
        return theInstance;
    }
    
    /**
     * Must run before any scan or dispatch, because it creates both the timer task and the
     * executor. A second call keeps the existing task but builds a new executor.
     */
    public void init(int loopIntervalSecs)
    {
        if(theTask == null) theTask = new TheTimer(loopIntervalSecs,stamps);
		ThreadFactoryBuilder tfb = new ThreadFactoryBuilder();
		tfb.setDaemon(true);
		tfb.setNameFormat("timer-%d");
		tfb.setPriority(Thread.NORM_PRIORITY);
		// One core thread that can grow to five, with a 100-slot queue. Threads above the core
		// exit after one idle minute, and rejected tasks go to BlockingPolicy.
		exService = new ThreadPoolExecutor(1, 5,
                1L, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(100),tfb.build(),new BlockingPolicy());
    }
    
    public void destroy()
    {
        // Cancelling stops further scans; clearing the field lets a later init create a new task.
        if(theTask != null)
            theTask.cancel();
        theTask = null;
        if(exService != null)
            exService.shutdown();
    }
    
    /**
     * Replaces Observable's own registration. Only ControllerData is accepted and other observers
     * are ignored. Observers are grouped by HTTP session id, and an object already in its list is
     * not added again.
     */
    public void addObserver(Observer o)
    {
        if(o instanceof ControllerData)
        {
            ControllerData cData = (ControllerData)o;
            List<ControllerData> list = sessions.get(cData.getHttpSessionId());
            if(list == null)
            {
            	list = Collections.synchronizedList(new ArrayList<ControllerData>());
            	list.add(cData);
                sessions.put(cData.getHttpSessionId(), list);
            }
            else if(list.contains(cData) == false)
                list.add(cData);
            SvcMgrUtil.getSvcMgr().trace("LOW_LEVEL", "TimeOutManager:addObserver(), callGuid = " + cData.getCallGuid() + " , key = " + cData.getHttpSessionId() + ", Application name="+ cData.getApplicationName() + ",SessionMap size = " + sessions.size(), new Object[]{""});
        }
    }

    public void deleteObserver(Observer o)
    {
        if(o instanceof ControllerData)
        {
            ControllerData cData = (ControllerData)o;
            List<ControllerData> list = sessions.get(cData.getHttpSessionId());
            if(list != null)
            {
            	list.remove(cData);
                // An emptied list is dropped so the sessions map keeps no entries for sessions
                // that have no observers left.
                if(list.size() == 0)
                    sessions.remove(cData.getHttpSessionId());
            }
            SvcMgrUtil.getSvcMgr().trace("LOW_LEVEL", "TimeOutManager:deleteObserver(), callGuid = " + cData.getCallGuid() + " , key = " + cData.getHttpSessionId() + ", Application name="+ cData.getApplicationName() + ",SessionMap size = " + sessions.size(), new Object[]{""});
        }
    }

    
    public void addStamp(String sessionId,int timeoutInSecs)
    {
        // Records the current time as the start. A later call for the same id replaces the earlier
        // stamp, which restarts its countdown.
        stamps.put(sessionId,new TimeObject(sessionId,Calendar.getInstance().getTime().getTime(),timeoutInSecs,false));
    }

    public void resetStamp(String sessionId,int timeoutInSecs)
    {
        resetStamp(sessionId, timeoutInSecs, false);
    }
    
    public void resetStamp(String sessionId,
                           int timeoutInSecs,
                           boolean invalidateWhenTriggered)
    {
        stamps.put(sessionId,
                   new TimeObject(sessionId,
                                  Calendar.getInstance().getTime().getTime(),
                                  timeoutInSecs,
                                  invalidateWhenTriggered));
    }
    
    public void remove(String sessionId)
    {
        stamps.remove(sessionId);
    }
    
    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set.
     */
    public void notifyObservers(Object arg)
    {
        setChanged();
        super.notifyObservers(arg);
    }
    
//	Notifies the observers registered for the session of the given time object
//	@param Object arg is parameter passed into the update method
    public void notifyObserver(Object arg)
    {
    	try
    	{
            setChanged();
           // Loop through the session's observers and notify them of the change.
      
            if (arg instanceof TimeObject)
            {
                TimeObject timeObj = (TimeObject)arg;

                String sessionId = timeObj.sessionID;
                List<ControllerData> cDataList = sessions.get(sessionId);
                if(cDataList != null){
                    // Iterates over a copy, so observers added or removed while tasks are being
                    // submitted do not disturb this loop. Each update runs on a pool thread rather
                    // than the timer thread, and any exception here is swallowed.
                    List<ControllerData> cDataList1 = new ArrayList<ControllerData>(cDataList);
                	for (ControllerData cData : cDataList1)
                    {
                        NotifierThread task = new NotifierThread(cData, arg, this);
                        exService.submit(task);
                    }
                }
            }      	    
          
      	}
    	catch(Exception e)
    	{
    	}
    }

    
	class TheTimer extends TimerTask
    {
        ConcurrentHashMap<String,TimeObject> stamps = null;
        
        public TheTimer(int loopIntervalSecs,ConcurrentHashMap<String,TimeObject> stamps)
        {
            // The task schedules itself here, with its first run immediately and then one every
            // loopIntervalSecs seconds. A value of zero or less makes scheduleAtFixedRate throw
            // IllegalArgumentException.
            this.stamps = stamps;
            (new Timer()).scheduleAtFixedRate(this,new Date(),loopIntervalSecs * 1000L);
        }
        
        public void run()
        {
            // Use global catch only on this method since it is
            // expected not to fail, but if it does, then something
            // major like memory has gone really wrong.
            try
            {
                // Expired stamps are not removed here, so each one is reported again on every scan
                // until remove or resetStamp replaces it.
                for (Map.Entry<String,TimeObject> entry : stamps.entrySet())
                {
    	        	TimeObject to = entry.getValue();
    	        	if(to.isTimedout())
    	            {
    	        		notifyObserver(to);
    	            }
                }
            }
            catch(Throwable t)
            {
                // An exception escaping run would cancel the java.util.Timer and end all later
                // scans. Catching Throwable and reporting it keeps the timer running.
                EventFactory.handleGlobalSystemError(
                    ERROR_DURING_SESSION_ENDING_PROCESS, t);
            }
        }
    }
	
    public static class TimeObject
    {
        public long start;
        public long timeoutInMilliSecs;
        public boolean invalidateWhenTriggered;
        public String sessionID = null;

        public TimeObject(String sessionID, long start, int timeoutInSecs, boolean invalidateWhenTriggered)
        {
            this.sessionID = sessionID;
            this.start = start;
            // The 1000L makes the multiplication a long, so large second counts do not overflow an
            // int.
            this.timeoutInMilliSecs = timeoutInSecs * 1000L;
            this.invalidateWhenTriggered = invalidateWhenTriggered;            
        }
        
        public boolean isTimedout()
        {
            long end = Calendar.getInstance().getTime().getTime();
            // The test is strictly greater: with a 30 s timeout, 30000 ms elapsed is not yet timed
            // out, while 30001 ms is.
            return ((end - start) > timeoutInMilliSecs);
        }
    }
    
    
    /**
     * Despite its name, a Runnable executed by the pool rather than a thread of its own.
     */
    static class NotifierThread implements Runnable
	{
		ControllerData contData;
		Object event;
		TimeoutManager manager;


		public NotifierThread(ControllerData cData, Object arg,
			TimeoutManager mgr) {
			this.contData = cData;
			this.event = arg;
			this.manager = mgr;
		}

		public void run()
		{
			if(contData != null) contData.update(manager, event);
		}
			
	}
    
}
