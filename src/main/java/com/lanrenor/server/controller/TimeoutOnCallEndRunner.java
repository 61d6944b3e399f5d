/*
 * Runs end-of-call handling for timed-out sessions on a background thread pool, so the caller
 * returns at once instead of waiting for that work. One instance is created eagerly and owns the
 * executor. init must have run before tasks are submitted. destroy shuts the pool down and clears
 * it, so a later init can build a fresh one. runAsyncOnEndCallTask wraps each request in an
 * OnEndCallTaskRunner and hands it to the pool. That runner calls Controller.runOnEndCall on a
 * pool thread and traces any failure instead of propagating it.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.session.ControllerData;
import com.cisco.ccbu.infra.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Supports asynchronous execution of the <code>LanrenorEndOfCall</code> interface for timed-out
 * sessions.
 */
public class TimeoutOnCallEndRunner {
    static final int POOL_CORE_SIZE = 1;
    static final int POOL_MAX_SIZE = 5;
    static final long POOL_KEEP_ALIVE = 10; // keep alive seconds

    private static final String THREAD_NAME_PREFIX = "VXMLServer: ";

    // The single global instance
    private static TimeoutOnCallEndRunner theInstance = new TimeoutOnCallEndRunner();

    // thread pool executor
    private ThreadPoolExecutor _executor = null;

    /**
     * Set by destroy so that a second destroy returns false without touching the pool; init clears
     * it again when it builds a new executor.
     */
    private volatile boolean _stopRequested = false;

    public static TimeoutOnCallEndRunner getInstance() {
        return theInstance;
    }

    private TimeoutOnCallEndRunner() {
        super();
    }

    /**
     * Creates the executor only if none exists and returns true when it did, false when a pool was
     * already in place. It is synchronized with destroy so the two never interleave their updates
     * to the executor field and the stop flag.
     */
    synchronized boolean init() {
        if (_executor == null) {
            _stopRequested = false;
            // Because the queue is unbounded, it never refuses a task, so the pool never starts
            // threads beyond the core size of one and queued tasks run one at a time in submission
            // order.
            _executor = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE,
                    POOL_KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            return true;
        }
        return false;
    }

    /**
     * Destroys the TimeoutOnCallEndRunner, waiting up to 5 seconds for running tasks to finish.
     *
     * @return false if already destroyed before calling this
     */
    synchronized boolean destroy() {
        // A repeat call returns here without waiting again; the flag is only cleared by a later
        // init that creates a new pool.
        if (_stopRequested) {
            return false;
        }
        _stopRequested = true;
        if (_executor != null) {
            try {
                // shutdown stops new submissions but does not interrupt tasks already queued or
                // running. The wait then blocks the caller for at most five seconds, and tasks
                // still running after that keep going on their own.
                _executor.shutdown();
                _executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // swallow -- we've done our best to wait above.
            }
        }
        // Cleared even when the wait timed out or was interrupted, so init can create a new pool
        // afterwards.
        _executor = null;
        return true;
    }

    /**
     * Runs the actual implementation as a task in the thread pool and returns.
     *
     * @param endInterface the implementation of the LanrenorEndOfCall to execute
     * @param contData     the controller data
     */
    public void runAsyncOnEndCallTask(EndCallInterface endInterface, ControllerData contData) {
        // Rejected here so the caller gets the failure, instead of it surfacing later inside the
        // pooled task.
        if (endInterface == null || contData == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        final String METHOD_NAME = "runOnEndCallTask";

        if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {
            SvcMgrUtil.getSvcMgr().trace("METHOD_ENTRY", Thread.currentThread().getName() + " started", this, METHOD_NAME);
        }
        // The call GUID only labels the trace entry if submission fails; a missing one is shown as
        // a placeholder.
        String callGuid = contData.getCallGuid();
        if (callGuid == null) {
            callGuid = "<unknown>";
        }
        try {
            // Submission failures are traced and not rethrown, and the end-of-call work for that
            // session then never runs. These include a rejection after shutdown, or a null
            // executor before init or after destroy.
            _executor.execute(new OnEndCallTaskRunner(endInterface, contData));
        } catch (Exception e) {
            if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {

                SvcMgrUtil
                        .getSvcMgr()
                        .trace("HANDLED_EXCEPTION",
                                callGuid,
                                new Object[]{
                                        String.format("Exception from running end of call class on timed-out session: %s%n%s", e,
                                                LogUtil.stackTrace(e)), this, METHOD_NAME});
            }
        }
        if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {

            SvcMgrUtil.getSvcMgr().trace("METHOD_EXIT", Thread.currentThread().getName() + " terminated", this, "run");
        }
    }

    /**
     * Synchronized so the caller sees the executor as last set by init or destroy; it is null
     * before init and after destroy.
     */
    synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        return _executor;
    }

    /**
     * This class provides the implementation of the end of call task so as to fit into a task that
     * can be submitted to a ThreadPoolExecutor
     */
    static class OnEndCallTaskRunner implements Runnable {
        private static final String RUN_METHOD_NAME = "run";
        private final EndCallInterface _endInterface;
        private final ControllerData _contData;

        OnEndCallTaskRunner(EndCallInterface endInterface, ControllerData contData) {
            _endInterface = endInterface;
            _contData = contData;
        }

        @Override
        public void run() {
            final String threadName = Thread.currentThread().getName();
            // Pool threads are reused across tasks, so checking for the prefix keeps the name from
            // growing longer with each task run on the same thread.
            if (!threadName.contains(THREAD_NAME_PREFIX)) {
                Thread.currentThread().setName(THREAD_NAME_PREFIX + "Time-out EndCallRunner " + threadName);
            }
            if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {

                SvcMgrUtil.getSvcMgr().trace(
                        "METHOD_ENTRY",
                        Thread.currentThread().getName() + " started for callGuid: " + _contData.getCallGuid(),
                        this, RUN_METHOD_NAME);
            }
            // Throwable is caught, not just Exception, so an error from the end-of-call code is
            // traced instead of ending the pool thread, and the exit trace below still runs.
            try {
                Controller.runOnEndCall(_endInterface, _contData);
            } catch (Throwable t) {
                if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {
                    SvcMgrUtil
                            .getSvcMgr()
                            .trace("HANDLED_EXCEPTION",
                                    _contData.getCallGuid(),
                                    new Object[]{
                                            String.format("Exception from running end of call class on timed-out session: %s%n%s", t,
                                                    LogUtil.stackTrace(t)), this, RUN_METHOD_NAME});
                }
            }
            if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {

                SvcMgrUtil.getSvcMgr().trace(
                        "METHOD_EXIT",
                        Thread.currentThread().getName() + " terminated  for callGuid: " + _contData.getCallGuid(),
                        this, RUN_METHOD_NAME);
            }
        }
    }
}
