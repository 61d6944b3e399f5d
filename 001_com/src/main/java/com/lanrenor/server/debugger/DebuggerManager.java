package com.lanrenor.server.debugger;

import com.lanrenor.server.session.ControllerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class DebuggerManager
{
	List <Observer> bpObservers = null;
	
	private static DebuggerManager instance = null;
	
	private static final int INDEX_ZERO = 0;
	
	private ControllerData currentControllerData = null;
	 
	public void setCurrentControllerData(ControllerData currentControllerData) {
		this.currentControllerData = currentControllerData;
	}

	public synchronized static DebuggerManager getInstance()
	{
		if (instance == null)
		{
			instance = new DebuggerManager();
		}

		return instance;
	}

	private DebuggerManager()
	{
		bpObservers = new ArrayList<Observer> (); 
	}
	
	public void addBreakpointObserver(Observer obs)
	{
		if (obs != null)
		{
			bpObservers.add(obs);
		}
	}
	
	public void removeBreakpointObserver(Observer obs)
	{
		if (obs != null)
		{
			bpObservers.remove(obs);
		}
	}
	
	public void resumeThreadExecution()
	{		
		for ( int indx = 0; indx < bpObservers.size(); indx++)
		{
			SuspendedThread observer = (SuspendedThread)bpObservers.get(indx);
			observer.update(null, null);
		}		
	}
	
	public boolean isSuspended()
	{
		return observersAvailable();
	}
	
	public String getCurrentElementName()
	{
		String name = "";
		if(observersAvailable())
		{ 
			SuspendedThread observer = (SuspendedThread)bpObservers.get(INDEX_ZERO);
			name = observer.getCurrentElementName();			
		}
		
		return name;
	}
	
	public String getCurrentSubflowName()
	{
		String name = "";
		if(observersAvailable())
		{ 
			SuspendedThread observer = (SuspendedThread)bpObservers.get(INDEX_ZERO);
			name = observer.getCurrentSubflowName();			
		}
		
		return name;
	}

	private boolean observersAvailable()
	{
		return (bpObservers != null && bpObservers.size() > INDEX_ZERO);
	}
	
	public String getCurrentApplicationName()
	{
		String name = "";
		if(observersAvailable())
		{ 
			SuspendedThread observer = (SuspendedThread)bpObservers.get(INDEX_ZERO);
			name = observer.getCurrentApplicationName();			
		}
		
		return name;
	}

	public ControllerData getCurrentControllerData() {
		return currentControllerData;
	}
	
}
