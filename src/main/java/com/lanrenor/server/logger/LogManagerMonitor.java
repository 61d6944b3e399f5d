/*
 * Samples the JVM thread count and the LoggerManager's event and writer queue sizes every 15
 * seconds. It asks ThreadDumper for a thread dump when threads climb quickly between the water
 * marks, pass 80% of the high mark, or when either queue passes 70% of its configured overflow
 * size. Every fourth sample it traces the queue statistics. Callers reporting exhausted workers,
 * dropped events, dropped tasks or a user request also ask for dumps. All of these share the
 * counters under the lock on this, and dumpThreads spaces dumps by an interval that adapts between
 * two and 32 minutes.
 */
package com.lanrenor.server.logger;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.util.ThreadDumper;
import com.cisco.ccbu.infra.properties.PropertyManager;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Calendar;

public final class LogManagerMonitor implements Runnable {
    private static final String PROP_VXML_THREADS_LOW_WATER_MARK = "VXML.ThreadsLowWaterMark";
    private static final String PROP_VXML_THREADS_HIGH_WATER_MARK = "VXML.ThreadsHighWaterMark";
    private static final int DEFAULT_VXML_THREADS_LOW_WATER_MARK = 300;
    private static final int DEFAULT_VXML_THREADS_HIGH_WATER_MARK = 700;

    private static final String TASK_DROPPED = "Task_Dropped";
    private static final String WORKER_THREADS_EXAUSTED = "Worker_Threads_Exausted";
    private static final String EVENT_DROPPED = "Event_Dropped";
    private static final String USER_REQUEST = "User_Request";
    private static final int MAX_DUMP_DURATION = 32 * 60000;
    private static final long FIFTEEN_SECONDS_IN_MILLISECONDS = 15000;
    private static final long LOG_MGR_STATS_DURATION = FIFTEEN_SECONDS_IN_MILLISECONDS;

	private static final String LOG_MANAGER_MONITOR = "LOG_MANAGER_MONITOR";

    /**
     * Only counts inside this band count as rapid growth; the high mark also sets the 80% danger
     * level.
     */
    private int THREADS_LOW_WATER_MARK = DEFAULT_VXML_THREADS_LOW_WATER_MARK;
	private int THREADS_HIGH_WATER_MARK = DEFAULT_VXML_THREADS_HIGH_WATER_MARK;
	private static final int RAMP_UP_RATE = 50;
	private static final int DEFAULT_DURATION = 2 * 60000;

	private ThreadMXBean bean = ManagementFactory.getThreadMXBean();
	private int lastThreadCount;
	private long lastThreadDumpTime = 0;
	/**
	 * Four ticks of 15 seconds, so statistics are traced about once a minute.
	 */
	private int tickForMinute = 4 ;
	/**
	 * Minimum gap in milliseconds between two dumps; it starts at two minutes and is resized after
	 * every dump.
	 */
	private int nextDumpDuration = DEFAULT_DURATION;
	private int logMgrQSize;
	private int logWriterQSize;
	private int currentCount;
	private long lastMessageDroppedTime = 0;
	private long lastTaskDroppedTime = 0;
	private long lastThreadExaustTime = 0;

	public LogManagerMonitor () {
        THREADS_LOW_WATER_MARK = PropertyManager.getIntProperty(PROP_VXML_THREADS_LOW_WATER_MARK,
                DEFAULT_VXML_THREADS_LOW_WATER_MARK);
        THREADS_HIGH_WATER_MARK = PropertyManager.getIntProperty(PROP_VXML_THREADS_HIGH_WATER_MARK,
                DEFAULT_VXML_THREADS_HIGH_WATER_MARK);


		SvcMgrUtil.trace(LOG_MANAGER_MONITOR,
				"LogManagerMonitor Thread started with " +
					" THREADS_LOW_WATER_MARK =" + THREADS_LOW_WATER_MARK +
					", THREADS_HIGH_WATER_MARK=" + THREADS_HIGH_WATER_MARK);
	}

	@Override
	public void run () {
		while(true){
			try {
				checkHealthAndDumpThreads();
				Thread.sleep(LOG_MGR_STATS_DURATION);
			} catch (InterruptedException er) {
				// An interrupt ends the thread; any other exception is traced, and because the
				// sleep is skipped the loop samples again at once.
				return; //return from thread

			} catch (Exception ex) {
				SvcMgrUtil.trace(LOG_MANAGER_MONITOR,
						"LogManagerMonitor Thread encountered Error " + ex.getMessage());
			}
		}
	}

	private void checkHealthAndDumpThreads() {
		synchronized(this){
			StringBuffer reasonForDump = new StringBuffer(1000);

			boolean dumpNow = false;

			currentCount = bean.getThreadCount();

			// Every check runs even after one has fired, so each reason is appended to
			// reasonForDump; dumpNow is true if any check fired.
			dumpNow = checkIfDumpNeededDueToRapidGrowth(currentCount, reasonForDump);

			boolean dumpThreadCount = checkIfThreadCountIsInDangerMark(currentCount, reasonForDump);
			if(!dumpNow)
				dumpNow = dumpThreadCount;

			// Saved after the growth check so that the next sample compares against this one; the
			// first sample compares against 0, so with default marks 350 threads fire a growth
			// dump at once.
			lastThreadCount = currentCount;

			LoggerManager lgrManager = LoggerManager.getInstance();
			logMgrQSize = lgrManager.getQueueSize();
			logWriterQSize = lgrManager.getWriterQueSize();

			boolean isEventQueueBig = checkIfEventQueueIsLarge(logMgrQSize, reasonForDump);
			if(!dumpNow)
				dumpNow = isEventQueueBig;

			boolean isTaskQueueBig = checkIfEventTaskQIsLarge(logWriterQSize, reasonForDump);
			if(!dumpNow)
				dumpNow = isTaskQueueBig;

			tickForMinute --;
			if(tickForMinute <= 0) {
				tickForMinute = 4;
				this.traceQueueStatistics(Calendar.getInstance().getTimeInMillis());
			}

			if(dumpNow)
				dumpThreads(reasonForDump.toString());
		}
	}

	private String dumpThreads(String reasonForDump) {
		long currentTime = Calendar.getInstance().getTimeInMillis();

		long timeFromLastDump = currentTime - lastThreadDumpTime;

		String dumpResult = "Dumped already";

		// Dumps are suppressed, returning "Dumped already", until more than nextDumpDuration has
		// passed; the first call always dumps because lastThreadDumpTime starts at 0.
		if(timeFromLastDump > nextDumpDuration){
			traceQueueStatistics(currentTime);
			SvcMgrUtil.trace(LOG_MANAGER_MONITOR, "Dumping threads - reason = " + reasonForDump);

			dumpResult = ThreadDumper.execute("start", reasonForDump, currentTime);

			lastThreadDumpTime = currentTime;
			// The interval doubles, up to 32 minutes, when this dump came within twice the
			// interval, and otherwise halves, not below two minutes: with a 4-minute interval a
			// 6-minute gap makes it 8, while a 20-minute gap at 8 minutes makes it 4.
			if(timeFromLastDump <= 2L * nextDumpDuration) {
				nextDumpDuration *= 2;

				nextDumpDuration = (nextDumpDuration > MAX_DUMP_DURATION) ? MAX_DUMP_DURATION : nextDumpDuration;
			} else {
				nextDumpDuration /= 2;
				nextDumpDuration = (nextDumpDuration > DEFAULT_DURATION) ? nextDumpDuration : DEFAULT_DURATION;
			}
		}

			return dumpResult;
	}

	private boolean checkIfDumpNeededDueToRapidGrowth(int currentCount, StringBuffer reasonForDump) {
		boolean dumpNow = threadsClimbingWithinWaterMark(currentCount);
		if(dumpNow){
			reasonForDump.append("[Higher_Thread_Rate, Last Count = " + lastThreadCount + " Current count = " + currentCount + "]");
			return dumpNow;
		}
		return false;
	}

	private boolean threadsClimbingWithinWaterMark(int currentCount) {
		if(currentCount < THREADS_LOW_WATER_MARK || currentCount > THREADS_HIGH_WATER_MARK)
			return false;

		// Growth means more than RAMP_UP_RATE new threads since the last sample: from 320, 371
		// fires but 370 does not.
		return (currentCount > lastThreadCount + RAMP_UP_RATE);
	}

	private boolean checkIfThreadCountIsInDangerMark(int currentCount, StringBuffer reasonForDump) {
		// Integer math multiplies first: with the high mark at 700 the danger level is 560, so 561
		// threads fire.
		boolean dangerMark = currentCount > THREADS_HIGH_WATER_MARK * 80/100;

		if(dangerMark) {
			reasonForDump.append(",[Threads_TooMany, Current Thread Count = " + currentCount + " DangerMark = " + "]");
			return true;
		}

		return false;
	}

	private boolean checkIfEventQueueIsLarge(int logMgrQSize, StringBuffer reasonForDump) {
		int maxQueueLimit = GlobalConfigLoader.getQueueOverflowSize();

		// With an overflow size of 1000 the limit is 700, so a queue of 701 fires; the task queue
		// check below works the same way.
		boolean dangerMark = logMgrQSize > maxQueueLimit * 70/100;

		if(dangerMark){
			reasonForDump.append(",[Event_Queue_Size, Event Size = " + logMgrQSize + " DangerMark = " + dangerMark + "]");
			return true;
		}

		return false;
	}

	private boolean checkIfEventTaskQIsLarge(int logWriterQSize, StringBuffer reasonForDump) {
		int maxTaskLimit = GlobalConfigLoader.getTaskOverflowSize();

		boolean dangerMark = logWriterQSize > maxTaskLimit * 70/100;

		if(dangerMark){
			reasonForDump.append(",[Task_Queue_Size, TaskQSize " + logWriterQSize + " DangerMark =  " + dangerMark + "]");
			return true;
		}

		return false;
	}

	private void traceQueueStatistics(long dateTime) {

		SvcMgrUtil.trace(LOG_MANAGER_MONITOR, dateTime +
				" Statistics LoggerManagerQ = " + logMgrQSize
				+ " DiskWriterQ = " + logWriterQSize
				+ " Total threads = " + currentCount
				+ " LastMessageDroppedTime = " + lastMessageDroppedTime
				+ " LastTaskDroppedTime = " + lastTaskDroppedTime
				+ " LastThreadExaustedTime = " + lastThreadExaustTime
		);
	}

	public void workerThreadsExausted() {
		synchronized(this){
			lastThreadExaustTime = Calendar.getInstance().getTimeInMillis();
			dumpThreads(WORKER_THREADS_EXAUSTED);
		}
	}
	public void messageDropped() {
		synchronized(this){
			// Refreshed so that, if a dump is taken, the statistics traced with it show the queue
			// size at the drop.
			logMgrQSize = LoggerManager.getInstance().getQueueSize();
			lastMessageDroppedTime = Calendar.getInstance().getTimeInMillis();
			dumpThreads(EVENT_DROPPED);
		}
	}
	public void writeTasksDropped() {
		synchronized(this){
			logWriterQSize = LoggerManager.getInstance().getWriterQueSize();
			lastTaskDroppedTime = Calendar.getInstance().getTimeInMillis();
			dumpThreads(TASK_DROPPED);
		}
	}

	public String threadDumpOnUserRequest(String command) {
		String dumpResult = "";

		synchronized(this){
			dumpResult = dumpThreads(USER_REQUEST);
		}

		return dumpResult;
	}


}
