/*
 * Drains a LinkedMessageQueue on its own thread, waiting up to one second per poll, and hands each
 * queued TaskEntry to the application logger it carries so that its buffered logs are written to
 * disk. An interruption stops the loop; any other failure is traced or printed, and polling goes
 * on.
 */
package com.lanrenor.server.logger;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.cvp.callserver.queue.AbstractQueueWorker;
import com.cisco.cvp.callserver.queue.LinkedMessageQueue;

import java.util.concurrent.TimeUnit;

public class CacheToDiskWriter extends AbstractQueueWorker implements Runnable {
	LinkedMessageQueue queue;
	
	public CacheToDiskWriter(LinkedMessageQueue queue) {
		this.queue = queue;
		setRunning(true);
	}
	
	@Override
	public void run() {
		setRunning(true);
		while (isRunning()) {
			Object obj = null;
			try {
				// Null results are skipped, so an idle writer comes back to the isRunning check
				// after each poll.
				obj = singlePoll();
				
                if (obj != null) {
                    process(obj);
                }
				
			} catch (InterruptedException er) {
				this.setRunning(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the buffered logs of a queued task to disk through its application logger.
	 * 
	 * @param obj must be an instance of TaskEntry; anything else is ignored
	 */
	private void execute(Object obj) throws Exception {
		
		if(!(obj instanceof TaskEntry))
			return;

		TaskEntry task = (TaskEntry)obj;
		if(task != null){
			ApplicationLoggerBase apLogger = task.appLogger;
			apLogger.writeAllLogsToDisk(task.event, task.logBuffer);
		}
	}
	
	public void process(Object obj) throws Exception {

		try {			
			execute(obj);
			
		} catch (InterruptedException ie) {
			// Rethrown so that run sees it and clears the running flag; any other exception is
			// only traced, so one bad task does not stop the writer.
			throw ie;
		} catch (Exception ex) {

			SvcMgrUtil.trace("CACHE_TO_DISK_WRITER", String.format("Exception occurred while processing error logger events: %s", ex.toString()));
		}
	}
	
	public int getQueueSize() {
        return queue.numberOfMessages();
	}
	
	private Object singlePoll() throws Exception {
		
		Object object = queue.dequeue(1000L, TimeUnit.MILLISECONDS);
		
		return object;
	}
}
