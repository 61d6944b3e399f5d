package com.lanrenor.server.debugger;

import java.util.Observable;
import java.util.Observer;

/**
 * A call thread parked at a breakpoint of the debugger. <code>suspend()</code>
 * registers it with the DebuggerManager and blocks the calling thread until the
 * debugger resumes it (DebuggerManager.resumeThreadExecution calls
 * <code>update</code>); the REST side reads where the call stands through the
 * getters.
 */
public class SuspendedThread implements Observer
{
	private final String applicationName;
	private final String subflowName;
	private final String elementName;

	private boolean resumed = false;

	/**
	 * @param applicationName	the application of the suspended call
	 * @param subflowName		the subflow the element is in, or an empty name for the main flow
	 * @param elementName		the element the call is suspended at
	 */
	public SuspendedThread(String applicationName, String subflowName, String elementName)
	{
		this.applicationName = applicationName;
		this.subflowName = subflowName;
		this.elementName = elementName;
	}

	/**
	 * Blocks the calling thread until the debugger resumes it.
	 *
	 * @throws InterruptedException if the thread is interrupted while it waits
	 */
	public void suspend() throws InterruptedException
	{
		DebuggerManager manager = DebuggerManager.getInstance();
		// Registered before waiting so that isSuspended and the getters see this call. The finally
		// block removes it even if the wait is interrupted.
		manager.addBreakpointObserver(this);
		try
		{
			synchronized (this)
			{
				// The loop covers spurious wakeups. It also covers an update that lands before the
				// wait starts: resumed is already true, so the thread does not block.
				while (!resumed)
				{
					wait();
				}
			}
		}
		finally
		{
			manager.removeBreakpointObserver(this);
		}
	}

	/**
	 * Resumes the suspended thread.
	 */
	@Override
	public synchronized void update(Observable o, Object arg)
	{
		// One-way: an instance suspends its thread only once.
		resumed = true;
		notifyAll();
	}

	public String getCurrentElementName()
	{
		return elementName;
	}

	public String getCurrentSubflowName()
	{
		return subflowName;
	}

	public String getCurrentApplicationName()
	{
		return applicationName;
	}
}
