package com.lanrenor.server.debugger;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.activity.callend.CallEndActivity;
import com.lanrenor.server.debugger.activity.callend.CallEndActivityMBean;
import com.lanrenor.server.debugger.activity.callend.CallEndActivityObject;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivity;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivityMBean;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivityObject;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivity;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityObject;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivity;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivityMBean;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivityObject;
import com.lanrenor.server.debugger.api.impl.BreakpointStateManager;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;
import com.lanrenor.server.debugger.util.DebugEventObservable;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The server side of the debugger: in debug mode it shows the calls' activity
 * in the activity MBeans at the debugger port, and keeps the calls suspended
 * at breakpoints.
 */
public class DebuggerManager
{
	/**
	 * Holds the SuspendedThread of every call parked at a breakpoint. The getters below cast the
	 * entries to SuspendedThread and read only the first one.
	 */
	List <Observer> bpObservers = null;

	private Registry registry = null;

	private JMXConnectorServer connectorServer = null;

	private Observer activityObserver = null;
	
	private static DebuggerManager instance = null;
	
	private static final int INDEX_ZERO = 0;
	
	private ControllerData currentControllerData = null;
	 
	public void setCurrentControllerData(ControllerData currentControllerData) {
		this.currentControllerData = currentControllerData;
	}

	/**
	 * Synchronized so that call threads and the REST side, arriving at once on first use, still
	 * share one manager.
	 */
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
	
	/**
	 * Null observers are ignored, so the list never holds null.
	 */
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
	
	/**
	 * Wakes every suspended call, not only the one the getters report. Each woken thread removes
	 * itself from the list on its way out of suspend.
	 */
	public void resumeThreadExecution()
	{		
		for ( int indx = 0; indx < bpObservers.size(); indx++)
		{
			SuspendedThread observer = (SuspendedThread)bpObservers.get(indx);
			observer.update(null, null);
		}		
	}
	
	/**
	 * A call counts as suspended while at least one SuspendedThread is registered.
	 */
	public boolean isSuspended()
	{
		return observersAvailable();
	}
	
	/**
	 * Returns "" when no call is suspended. Otherwise returns the element of the first registered
	 * call.
	 */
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

	/**
	 * In debug mode (a debugger section in the global configuration), registers
	 * the activity MBeans in an MBean server of their own, keeps them up to date
	 * from the debug events, and opens a JMX RMI connector to them at the
	 * debugger port.
	 *
	 * @throws Exception if the MBeans or the connector cannot be started
	 */
	public void startDebugMode() throws Exception
	{
		// Outside debug mode nothing is started and connectorServer stays null, so stopDebugMode
		// returns at once.
		if (!EventFactory.isDebugMode())
		{
			return;
		}
		CallStartActivity callStart = new CallStartActivity();
		CallEndActivity callEnd = new CallEndActivity();
		ElementEnterActivity elementEnter = new ElementEnterActivity();
		ElementExitActivity elementExit = new ElementExitActivity();
		// A new MBean server of its own, so these MBeans are reachable only through the connector
		// opened below.
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(callStart, new ObjectName(CallStartActivityMBean.NAME));
		server.registerMBean(callEnd, new ObjectName(CallEndActivityMBean.NAME));
		server.registerMBean(elementEnter, new ObjectName(ElementEnterActivityMBean.NAME));
		server.registerMBean(elementExit, new ObjectName(ElementExitActivityMBean.NAME));
		// Each event replaces the object in the MBean of its kind, so a client sees only the
		// latest activity of each kind. Events of other types are ignored.
		activityObserver = (observable, event) -> {
			if (event instanceof CallStartDebugEvent)
			{
				callStart.setActivityObject(new CallStartActivityObject((CallStartDebugEvent) event));
			}
			else if (event instanceof CallEndDebugEvent)
			{
				callEnd.setActivityObject(new CallEndActivityObject((CallEndDebugEvent) event));
			}
			else if (event instanceof ElementEnterDebugEvent)
			{
				elementEnter.setActivityObject(new ElementEnterActivityObject((ElementEnterDebugEvent) event));
			}
			else if (event instanceof ElementExitDebugEvent)
			{
				elementExit.setActivityObject(new ElementExitActivityObject((ElementExitDebugEvent) event));
			}
		};
		// The MBeans follow the events before the connector opens, so the first client already
		// sees live data.
		DebugEventObservable.getInstance().addObserver(activityObserver);
		// The connector stub is bound in this registry under "jmxrmi", the name in the URL that
		// ActivityRemote connects to. createRegistry fails if this JVM already exports a registry
		// on the port, so each start needs a stop before the next.
		registry = LocateRegistry.createRegistry(GlobalConfigLoader.debuggerPort);
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://localhost:" + GlobalConfigLoader.debuggerPort + "/jmxrmi"), null, server);
		connectorServer.start();
	}

	/**
	 * Stops what startDebugMode started.
	 *
	 * @throws Exception if the connector cannot be stopped
	 */
	public void stopDebugMode() throws Exception
	{
		// connectorServer is set only by a completed start, so a repeated stop, or a stop outside
		// debug mode, returns here.
		if (connectorServer == null)
		{
			return;
		}
		connectorServer.stop();
		// With force set to true the registry is unexported even while calls are in progress,
		// which frees the port for a later start.
		UnicastRemoteObject.unexportObject(registry, true);
		DebugEventObservable.getInstance().deleteObserver(activityObserver);
		// Cleared so that a second stop returns early.
		connectorServer = null;
	}

	/**
	 * In debug mode, suspends the call's request thread before the current
	 * element runs when a breakpoint is set on the element or the debugger's
	 * last step stops there, until the debugger resumes or steps.
	 *
	 * @param asc	the configuration of the call's application
	 * @param data	the call
	 * @throws LanrenorException		if the element is not in the call flow
	 * @throws InterruptedException	if the thread is interrupted while it is suspended
	 */
	public void suspendAtBreakpoint(LanrenorServerConfiguration asc, ControllerData data)
			throws LanrenorException, InterruptedException
	{
		if (!EventFactory.isDebugMode())
		{
			return;
		}
		// The main flow is keyed by the empty name, the same as
		// BreakpointStateManager.getSubflowName.
		String subflowName = data.getCurrentSubflow() == null ? "" : data.getCurrentSubflow();
		String elementName = data.getCurrentElement();
		BreakpointStateManager state = BreakpointStateManager.getInstance();
		// Exit must run before enter. When this element both closes a subflow and is itself a
		// subflow call, the old return entry has to be popped before the new one is pushed on top
		// of it.
		state.updateSubflowExitState(asc, subflowName, elementName);
		state.updateSubflowEnterState(asc, subflowName, elementName);
		// Skip-all turns off only the set breakpoints. A pending step in shouldSuspend still stops
		// the call.
		boolean breakpoint = !state.isSkipAllBreakPoints()
				&& asc.getCallFlow(subflowName).getBreakpoint(elementName, subflowName) != null;
		if (breakpoint || state.shouldSuspend(asc, subflowName, elementName))
		{
			// Recorded before blocking, because the step handlers read the suspended node while
			// this thread waits.
			state.setCurrentSuspendedNode(asc, subflowName, elementName);
			setCurrentControllerData(data);
			// Blocks this request thread until a resume or step command arrives.
			new SuspendedThread(data.getApplicationName(), subflowName, elementName).suspend();
		}
	}
}
