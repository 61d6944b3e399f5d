package com.lanrenor.server.debugger.util;

import java.util.Observable;

/**
 * Passes the debug events that the EventFactory builds in debug mode to the
 * debugger's observers.
 */
public class DebugEventObservable extends Observable
{
	private static final DebugEventObservable instance = new DebugEventObservable();

	private DebugEventObservable()
	{
	}

	public static DebugEventObservable getInstance()
	{
		return instance;
	}

	/**
	 * Passes the event to every observer.
	 */
	@Override
	public void notifyObservers(Object arg)
	{
		// Observable only notifies once the changed flag is set, and it clears the flag
		// afterwards. Without this line no event would reach an observer. Observers run one after
		// another on the caller's thread. The no-argument notifyObservers() passes through here
		// with a null argument.
		setChanged();
		super.notifyObservers(arg);
	}
}
