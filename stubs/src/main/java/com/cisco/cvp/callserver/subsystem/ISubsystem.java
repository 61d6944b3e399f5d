// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the interface a subsystem implements so that the framework's managers and the client provider can reach its parts.
package com.cisco.cvp.callserver.subsystem;

import com.cisco.cvp.callserver.ivr.IvrStatsManager;
import com.cisco.cvp.callserver.properties.SystemPropertyManager;
import com.cisco.cvp.callserver.provider.ProviderManager;
import com.cisco.cvp.callserver.queue.LinkedMessageQueue;
import com.cisco.cvp.callserver.queue.QueueManager;
import com.cisco.cvp.callserver.router.EventRouter;
import com.cisco.cvp.callserver.session.SessionManager;
import com.cisco.cvp.callserver.thread.CsThreadManager;
import com.cisco.cvp.callserver.timer.CallServerTimerManager;
import com.cisco.cvp.callserver.transport.TransportManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A call-server subsystem: its life cycle and the managers and executors it owns.
 */
public interface ISubsystem {

	void init() throws Exception;

	void shutdown() throws Exception;

	TransportManager getCsTransportManager();

	QueueManager getCsQueueManager();

	CsThreadManager getCsThreadManager();

	ScheduledExecutorService getCsGlobalTaskExecutor();

	ExecutorService getCsGlobalSystemEventExecutor();

	ProviderManager getCsProviderManager();

	SessionManager getCsSessionManager();

	EventRouter getCsEventRouter();

	CallServerTimerManager getCsTimerManager();

	SystemPropertyManager getCsPropertyManager();

	LinkedMessageQueue getSipEventQueue();

	IvrStatsManager getCsIvrStatsManager();
}
