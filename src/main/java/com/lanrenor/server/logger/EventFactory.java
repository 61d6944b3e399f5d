package com.lanrenor.server.logger;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.OnHoldCallRequestWrapper;
import com.lanrenor.server.debugger.event.ApplicationErrorDebugEvent;
import com.lanrenor.server.debugger.event.ApplicationWarningDebugEvent;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;
import com.lanrenor.server.debugger.event.CustomDataDebugEvent;
import com.lanrenor.server.debugger.event.DataContainer;
import com.lanrenor.server.debugger.event.ElementDataDebugEvent;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;
import com.lanrenor.server.debugger.event.ElementFlagDebugEvent;
import com.lanrenor.server.debugger.event.ElementInteractionDebugEvent;
import com.lanrenor.server.debugger.event.HoteventDebugEvent;
import com.lanrenor.server.debugger.event.HotlinkDebugEvent;
import com.lanrenor.server.debugger.event.HttpRequestDebugEvent;
import com.lanrenor.server.debugger.event.HttpResponseDebugEvent;
import com.lanrenor.server.debugger.event.SessionDataDebugEvent;
import com.lanrenor.server.debugger.util.DebugEventObservable;
import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationAdminEvent;
import com.lanrenor.server.logger.events.CatchEvent;
import com.lanrenor.server.logger.events.ContextServiceEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.logger.events.ElementDataEvent;
import com.lanrenor.server.logger.events.ElementEnterEvent;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.logger.events.ElementFlagEvent;
import com.lanrenor.server.logger.events.EndEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.GlobalAdminErrorEvent;
import com.lanrenor.server.logger.events.GlobalAdminEvent;
import com.lanrenor.server.logger.events.GlobalCallEvent;
import com.lanrenor.server.logger.events.GlobalRequestErrorEvent;
import com.lanrenor.server.logger.events.GlobalSystemErrorEvent;
import com.lanrenor.server.logger.events.HoteventEvent;
import com.lanrenor.server.logger.events.HotlinkEvent;
import com.lanrenor.server.logger.events.HttpRequestEvent;
import com.lanrenor.server.logger.events.HttpResponseEvent;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.OnCallEndEvent;
import com.lanrenor.server.logger.events.OnCallStartEvent;
import com.lanrenor.server.logger.events.SmsEvent;
import com.lanrenor.server.logger.events.StartEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VXMLSessionTimeoutEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;
import com.lanrenor.server.management.ApplicationEventActivityManager;
import com.lanrenor.server.management.ApplicationEventAdminManager;
import com.lanrenor.server.management.GlobalEventMetricsManager;
import com.lanrenor.server.management.event.ManagementApplicationAdminEvent;
import com.lanrenor.server.management.event.ManagementCallEndEvent;
import com.lanrenor.server.management.event.ManagementCallStartEvent;
import com.lanrenor.server.management.event.ManagementHttpResponseTimeEvent;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.session.ComponentAPI;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementDataStore;
import com.lanrenor.server.session.LoggerAPI;
import com.lanrenor.server.session.ManagementAPI;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.util.ParameterMap;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.cisco.ccbu.infra.util.LogUtil;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* EventFactory is an internal class that is used to make it easier to create 
* event objects and add them to the queue.  It contains quite a few large
* methods that are practically identical, except for the type of event they
* instantiate.
*/
public class EventFactory
{
    /**
     * Prefix of the message that validEvent sends to handleGlobalAdminError when it gets null
     * ControllerData; the event name is put between this prefix and
     * NULL_CONTROLLER_DATA_ERROR_PART2.
     */
    private static final String NULL_CONTROLLER_DATA_ERROR_PART1 = 
        "An attempt was made to log the application event '";
    
    /**
     * Same role as the application prefix above, used by validGlobalEvent so the reported text
     * says the event was a global one.
     */
    private static final String NULL_CONTROLLER_DATA_GLOBAL_ERROR_PART1 = 
        "An attempt was made to log the global event '";
    
    /**
     * Shared suffix for both null-data messages. It is joined after the quoted event name, so the
     * finished text reads as one sentence ending in "cancelled.".
     */
    private static final String NULL_CONTROLLER_DATA_ERROR_PART2 = 
        "' however the system no "  +
        "longer had information about the session and so the logging was " +
        "cancelled.";
        
    /**
     * Joins the current subflow name to an element name in getCurrentElementName, so an element
     * inside a subflow is reported under a dotted, qualified name.
     */
    private static final String DATA_SEPARATOR = ".";
    /**
     * Process-wide static switch read by the debug-capable handlers. While it is false they build
     * no debug event objects and never notify DebugEventObservable. It changes only through
     * setDebugMode.
     */
    private static boolean debugMode = false;

    
    /**
    * This method takes the current controller data as the argument and if
    * some loggers are attached to the start event it will create the events
    * for logging.        
    **/
    public static boolean handleStartCall(ControllerData data, HashMap initialParams) {
        
        // validEvent rejects null data, after it reports a global admin error, and also rejects a
        // call that is not inside an application. Either way this returns before any debug,
        // management or logger event is made.
        if (!validEvent(data)) {
        	return false;
        }
        
        String appName = data.getApplicationName();
        // One Calendar serves the debug event, the management event and every StartEvent, so all
        // records of this call start carry the same timestamp.
        Calendar date = Calendar.getInstance();
        
        if (debugMode) {
        	
            // Debug events get the time as epoch milliseconds from the shared Calendar. Management
            // and logger events get the Calendar object itself.
            CallStartDebugEvent callStartDebugEvent =
            	new CallStartDebugEvent(date.getTimeInMillis(),
                    				appName,
                                    new ApplicationAPI(data),
                                    new ManagementAPI(data),
            	                    data.getAni(), data.getDnis(),
			        				data.getUui(), data.getIIDigits(),
									data.getSrcAppName(), initialParams);
			
            DebugEventObservable.getInstance().notifyObservers(callStartDebugEvent);	                    
        }
	    
		// Set the activity.  It is important that this comes before checking for
		// the loggers to ensure that the main management subsystem always knows
		// this information.
		ManagementCallStartEvent msEvent = 
			new ManagementCallStartEvent( appName,
			                              date,
			                              new ApplicationAPI(data),
			                              new ManagementAPI(data),
			                              data.getAni(),
			                              data.getDnis(),
			                              data.getUui(),
			                              data.getIIDigits(),
			                              data.getSrcAppName(),
			                              initialParams );
			                     	    
		// Fresh ApplicationAPI and ManagementAPI wrappers are built for the management event
		// instead of reusing the ones given to the debug event, so each event holds its own
		// wrappers over the same ControllerData.
		ApplicationEventActivityManager.getInstance().notifyObservers(msEvent);
        
		// Obtain the loggers listening for this event.
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("start");
        // Loggers are looked up under the literal key "start". An empty list returns false even
        // though the debug and management notices above have already gone out, so false only means
        // that no logger event was queued.
        int size = loggers.size();
        
        if (size == 0) {
            
            return false;
        }
		        
        ApplicationLoggerBase theLogger = null;
        StartEvent event = null;
        
        // One StartEvent per listening logger. The LoggerApplicationAPI and the LoggerAPI taken
        // from ControllerData are both keyed by that logger's instance name; for example, loggers
        // named A and B get two separate events, each with its own API objects.
        for (int i = 0; i < size; ++i) {
            
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event =
                new StartEvent(
                    date,
                    new LoggerApplicationAPI(
				        appName, 
						theLogger.getLoggerInstanceName()
					),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
					data.getAni(), data.getDnis(), data.getUui(),
					data.getIIDigits(),
                    data.getSrcAppName(), initialParams);
                    
            // The event is only queued here for the given logger; this method never calls the
            // logger itself, unlike handleLoggerErrorEvent, which calls runLogger directly.
            LoggerManager.getInstance().addToList(event, theLogger);
        } // End for
        
        // Reached only after at least one StartEvent has been queued.
        return true;
    } // End handleStartCall
   
    
    /**
    * handleElapsedTime
    * 
    * Reports the time the http server took to respond to the metrics observers.
    * 
    * @param data - The controller data the event will be added to.
    * @param elapsedTime - The elapsed time in milliseconds for the http server
    *                      to respond to the last request.
    */    
    public static boolean handleElapsedTime(ControllerData data, long elapsedTime) 
    {
        if (!validEvent(data))
        {
            // Invalid or out-of-application data skips the metrics notice completely, so no
            // response time is recorded for it.
            return false;
        }
        
        // No logger list is read: the response time goes only to GlobalEventMetricsManager
        // observers. The event is stamped with the current time, not with the time the request
        // started.
        ManagementHttpResponseTimeEvent mtEvent = 
               new ManagementHttpResponseTimeEvent(data.getApplicationName(),
                                                   Calendar.getInstance(),
                                                   new ApplicationAPI(data),
                                                   new ManagementAPI(data),
                                                   elapsedTime);
        
        GlobalEventMetricsManager.getInstance().notifyObservers(mtEvent);         
        // True here means only that the data was valid and the metrics observers were notified.
        return true;
    }    
    
    /**
    * handleEndCall
    * 
    * This method takes the current controller data as the argument and if
    * some loggers are attached to the end event it will create the events
    * for logging.
    * 
    * @param data - <code>ControllerData</code> The controller data that the
    *                                          call information is associated with.
    **/
    public static boolean handleEndCall( ControllerData data,
                                         String howCallEnded,
                                         String result ) {

        // Same rejection rule as handleStartCall: null data is reported as a global admin error,
        // and a call outside an application is dropped without any notice.
        if (!validEvent(data)) {
            
           return false;
        }

        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();

        if (debugMode) {

        	// The call's start date is sent with the current time, both as epoch milliseconds, so
        	// a debug observer gets both ends of the call. getStartDate must not return null at
        	// this point.
        	CallEndDebugEvent callEndDebugEvent = 
        		new CallEndDebugEvent(date.getTimeInMillis(),
                                      appName,
							          new ApplicationAPI(data),
								      new ManagementAPI(data),
									  data.getStartDate().getTime(),
									  howCallEnded,
                                      result);
			
        	DebugEventObservable.getInstance().notifyObservers(callEndDebugEvent);
        }
        
        // Notify activity first to guarantee that this activity gets seen by
        // observers for activity.  That way the amount of times an end call
        // is triggered can be tracked regardless of whether a logger is
        // registered to catch the event.
	    ManagementCallEndEvent msEvent = 
    	    	new ManagementCallEndEvent(appName,
	        	                           date,
    	        	                       new ApplicationAPI(data),
    	        	                       new ManagementAPI(data),
    	        	                       data.getStartDate(),
    	        	                       howCallEnded,
                                           result );
			                     	    
		// Sent before the listener check, so call-end activity reaches management observers even
		// when no logger is set up for "end".
		ApplicationEventActivityManager.getInstance().notifyObservers(msEvent);
        
        ArrayList loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("end");
        // An empty "end" list returns false after the debug and management notices have already
        // been sent.
        int size = loggers.size();

        if (size == 0) {
            
            return false;
        }
        
        ApplicationLoggerBase theLogger = null;
        EndEvent event = null;
        
        for (int i = 0; i < size; ++i) {

            theLogger = (ApplicationLoggerBase)loggers.get(i);

            // Note the argument order: EndEvent takes result before howCallEnded, which is the
            // reverse of this method's parameters. Keep the two in step if either signature
            // changes.
            event = 
                new EndEvent(
                    date,
					new LoggerApplicationAPI(
					    appName, 
						theLogger.getLoggerInstanceName()),
					appName, 
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
					result,
					howCallEnded);
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }  // End for
        
        return true;
    } // End handleEndCall


    /**
    * This method handleGlobalCallHistory logs the call information to the
    * global loggers.  There are no debug entries here. 
    * 
    * @param data - <code>ControllerData</code> Information about a particular call.
    * @param changeType - <code>int</code>  The type of call information
    *                                       shared.    
    * @param onHoldCount - <code>String</code>  The on hold count.
    * @return <code>boolean</code> - True if logging event was created, false
    *                                not.   
    */
    public static boolean handleGlobalCallHistory( ControllerData data, 
                                                   int changeType,
                                                   String onHoldCount,
                                                   boolean transferToNewApp ) 
    {

        // validGlobalEvent rejects only null data. Unlike validEvent it does not require the call
        // to be inside an application, so global call records are still written for such calls.
        if (!validGlobalEvent(data)) 
        {
            
           return false;
        }
        
        List loggers = 
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalCall");
        // Global loggers come from a static lookup on LanrenorServerConfiguration, not from the
        // call's own configuration, under the key "globalCall".
        int size = loggers.size();

        if (size == 0) 
        {
            
            return false;
        }
        
        // Set the date to the start of the call.
        Calendar date = Calendar.getInstance();
        // The event time is the call's start date, not the present moment, so every history record
        // for one call is stamped with when that call began.
        date.setTime(data.getStartDate());
        
        GlobalLoggerBase theLogger = null;
        GlobalCallEvent event = null;
        
        // The events will all have the same information.  Get it once and set
        // the various global events based on it.
        String applicationName = data.getApplicationName();
        // Ports in use and order are Integer objects, turned once into decimal strings, e.g. 12
        // becomes "12". Both must be set, or unboxing with intValue throws NullPointerException.
        String startPorts = 
            Integer.toString(data.getPortsInUseAtCallStart().intValue());
        String order = Integer.toString(data.getOrder().intValue());
        String callID = data.getCallId();
        String sessionID = data.getSessionId();
        
        // Each global logger gets its own GlobalCallEvent. It holds only a LoggerGlobalAPI keyed
        // by the logger instance name, with no per-call LoggerAPI, and the fields from the call's
        // caller are passed through unchanged.
        for (int i = 0; i < size; ++i) 
        {

            theLogger = (GlobalLoggerBase)loggers.get(i);

            event = 
                new GlobalCallEvent(
                    date,
					new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
					changeType,
					applicationName,
					callID,
					sessionID,
					startPorts,
					order,
					onHoldCount,
					transferToNewApp);
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }  // End for
        
        return true;            
   
    } // End handleGlobalCallHistory    

    /**
    * handleElementEnter
    * 
    * @param data            - <code>ControllerData</code> Information on a
    *                                                      particular call.
    * @param elementEntering - <code>String</code>         The element that is about
    *                                                      to be processed.
    * @param currentCallFlow - <code>String</code>         The current callflow
    *                                                      being processed.                                                              
    * @return <code>boolean</code> - True if logging event was created, 
    *                                false otherwise.       
    */
    public static boolean handleElementEnter( ControllerData data,
                                              String elementEntering,
											  String currentCallFlow )
	    throws LanrenorException
    {
        // Rejected data returns false before the element name is built or any configuration is
        // read.
        if (!validEvent(data))
        {
            return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        // The qualified name, e.g. "Billing.Menu" for element "Menu" in subflow "Billing", is used
        // only for the debug and logger events. The type lookups below use the raw elementEntering
        // name.
        String currentElement = getCurrentElementName( data, elementEntering );
		
        if (debugMode)
        {
            // The container collects parallel name, value and type lists for element, argument,
            // return and session data. The update helpers below add to these lists in place.
            DataContainer dataContainer = new DataContainer();

            // First step: get all element and argument data from ControllerData.
            Map<String, ElementDataStore> map = data.getAllElementDataAndTypes( elementEntering );

            // Second step: if the elementEntering is a subflow call, then we
            // need to query the element for its parameters so that we know whether
            // the "subflow.varname" pair is actually an argument or a return:
			Map<String, String> subflowCallArgumentData = getSubflowCallArgumentData(data, elementEntering);
			
            // Third step: process and update data container object:
            for(Map.Entry<String, ElementDataStore> elementDataAndType : map.entrySet()) {

            	// The entries are the element data and types that ControllerData holds for the raw
            	// element name; the key is the data name, and the store holds a string value and
            	// an int type.
            	String elementDataName = elementDataAndType.getKey();
            	ElementDataStore dataStore = elementDataAndType.getValue();
            	
            	String currentVarValue = dataStore.value;
            	int currentVarType = dataStore.type;
            	
            	// isElementType reads the configuration again for each entry. Its inputs do not
            	// change inside the loop, so in practice every entry of one element takes the same
            	// branch. Type 10 splits entries by the subflow call parameter names, 9 files them
            	// all as argument data, 8 as return data, and any other type as element data.
            	if (isElementType(data, elementEntering, 10))
            	{
            		updateContainerForSubflowCallElement(subflowCallArgumentData, dataContainer,
            				elementDataName, currentVarValue, currentVarType);
            	}
            	else if (isElementType(data, elementEntering, 9))
            	{
            		updateContainerForArgumentData(dataContainer, elementDataName,
            				currentVarValue, currentVarType);
            	}
            	else if (isElementType(data, elementEntering, 8))
            	{
            		updateContainerForReturnData(dataContainer, elementDataName,
            				currentVarValue, currentVarType);
            	}
            	else
            	{
            		updateContainerForElementData(dataContainer, elementDataName,
            				currentVarValue, currentVarType);
            	}

            }

            // Fourth step: add session data to container:
            updateContainerForSessionData(dataContainer, data);
			
            // Only the debug event carries the filled container and the current callflow; the
            // logger events below get just the qualified element name.
            ElementEnterDebugEvent elementStateDebugEvent =
                new ElementEnterDebugEvent( date.getTimeInMillis(),
                                               appName,
                                               new ApplicationAPI(data),
                                               new ManagementAPI(data),
											   currentElement,
											   currentCallFlow,
											   dataContainer );
										 
            DebugEventObservable.getInstance().notifyObservers(elementStateDebugEvent);
        }
        
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("elementEnter");
        // Loggers listen under "elementEnter"; with none, false is returned after any debug event
        // has been sent.
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
        
        ApplicationLoggerBase theLogger = null;
        ElementEnterEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // Each ElementEnterEvent holds the same timestamp and qualified name and differs only
            // in the logger-specific API objects.
            event = new ElementEnterEvent(
                date,
                new LoggerApplicationAPI( appName, 
                                          theLogger.getLoggerInstanceName()),
                appName,
                data.getLoggerAPI(theLogger.getLoggerInstanceName()),
				currentElement);
                    
            LoggerManager.getInstance().addToList(event, theLogger);    
        }  // End for

        return true;
    }
    
    
	/**
	 * Adds one entry to each of the three session lists per session datum, so the lists stay
	 * index-aligned. For example, a datum "count" holding Integer 3 adds "count", "3" and
	 * "java.lang.Integer". Each value must be non-null, because toString and getClass are called
	 * on it.
	 */
	private static void updateContainerForSessionData(
			DataContainer dataContainer, ControllerData data) 
	{
		// The lists are fetched from the container and added to without being created here, so the
		// DataContainer must already hold a list under each of these keys.
		List<String> sessionDataNames = (List<String>)dataContainer.get("SESSION_DATA_NAMES");
		List<String> sessionDataValues = (List<String>)dataContainer.get("SESSION_DATA_VALUES");
		List<String> sessionDataTypes = (List<String>)dataContainer.get("SESSION_DATA_TYPES");
		for(Map.Entry<String, Object> entry : data.getAllSessionData().entrySet())
		{
			sessionDataNames.add(entry.getKey());
			Object value = entry.getValue();
			sessionDataValues.add(value.toString());
			sessionDataTypes.add(value.getClass().getName());
		}
	}


	/**
	 * Names and values go into the argument lists, but the type goes into the shared
	 * ELEMENT_DATA_TYPES list. That list holds one type per entry of every kind, in visit order;
	 * with two arguments and then one return value it holds three types.
	 */
	private static void updateContainerForArgumentData(
			DataContainer dataContainer, String argumentDataName,
			String currentVarValue, int currentVarType) {
		
		List<String> argumentDataNames = (List<String>)dataContainer.get("ARGUMENT_DATA_NAMES");
		List<String> argumentDataValues = (List<String>)dataContainer.get("ARGUMENT_DATA_VALUES");
		List<Integer> elementDataTypes = (List<Integer>)dataContainer.get("ELEMENT_DATA_TYPES");
		argumentDataNames.add(argumentDataName);
		argumentDataValues.add(currentVarValue);
		elementDataTypes.add(currentVarType);
	}


	/**
	 * Adds a plain element datum. Its type goes into the same ELEMENT_DATA_TYPES list that
	 * argument and return data also write to.
	 */
	private static void updateContainerForElementData(
			DataContainer dataContainer, String elementDataName,
			String currentVarValue, int currentVarType) {
		
		List<String> elementDataNames = (List<String>)dataContainer.get("ELEMENT_DATA_NAMES");
		List<String> elementDataValues = (List<String>)dataContainer.get("ELEMENT_DATA_VALUES");
		List<Integer> elementDataTypes = (List<Integer>)dataContainer.get("ELEMENT_DATA_TYPES");
		elementDataNames.add(elementDataName);
		elementDataValues.add(currentVarValue);
		elementDataTypes.add(currentVarType);
	}


	/**
	 * Return data keeps its own name and value lists but, like argument data, writes its type into
	 * ELEMENT_DATA_TYPES.
	 */
	private static void updateContainerForReturnData(
			DataContainer dataContainer, String returnDataName,
			String currentVarValue, int currentVarType) 
	{
		List<String> returnDataNames = (List<String>)dataContainer.get("RETURN_DATA_NAMES");
		List<String> returnDataValues = (List<String>)dataContainer.get("RETURN_DATA_VALUES");
		List<Integer> elementDataTypes = (List<Integer>)dataContainer.get("ELEMENT_DATA_TYPES");
		returnDataNames.add(returnDataName);
		returnDataValues.add(currentVarValue);
		elementDataTypes.add(currentVarType);
	}


	/**
	 * Checks whether the element in the current subflow has the given type.
	 * 
	 * @param data
	 * @param currentElementName
	 * @param currentElementType
	 */
	private static boolean isElementType(ControllerData data, String currentElementName, int currentElementType) 
	{
		// The type starts at 0 and stays there if the lookup fails, so a failed lookup only
		// matches a request for type 0. The callers here ask for 8, 9 or 10, so for them a failure
		// means false.
		boolean result = false;
		int elementType = 0;
		LanrenorServerConfiguration serverConfig = null;
		
		serverConfig = LanrenorServerConfiguration.get(data);
		try
		{
			// The element is looked up by its raw name in the call flow of the current subflow. A
			// name that exists only in another subflow fails here and falls back to 0.
			elementType = serverConfig.getCallFlow(data.getCurrentSubflow()).getType(currentElementName);
		}
		catch (Exception e)
		{
			// The exception is written to trace, if that trace level is on, and then dropped; the
			// caller only sees a false match.
			trace("Exception while getting type: " + e.getMessage());
		}
		
		result = (elementType == currentElementType);
		return result;
	}

	/**
    * handleElementInteraction
    * 
    * @param data - <code>ControllerData</code>  Information on a particular call.
    * @return <code>boolean</code>
    *         True, if logging event was created.  False otherwise.
    */
    public static boolean handleElementInteraction(ControllerData data)
        throws EventException
    {
        // Same validity rule as the other call handlers: null data is reported, and a call outside
        // an application is dropped.
        if (!validEvent(data))
        {    
            return false;
        }

        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        // The element name comes from ControllerData's current element, not from a parameter, and
        // is qualified with the subflow name if one is set.
        String currentElement =
            getCurrentElementName(data, data.getCurrentElement());
        
        if (debugMode)
        {
        	// The same VoiceXML history object is passed to the debug event and to every
        	// DefaultInteractionEvent.
        	ElementInteractionDebugEvent elementStateDebugEvent =
                new ElementInteractionDebugEvent(date.getTimeInMillis(),
                                                 appName,
                                                 new ApplicationAPI(data),
                                                 new ManagementAPI(data),
                                                 currentElement,
			 	                                 data.getVoiceXMLHistory());
			 			
			DebugEventObservable.getInstance().notifyObservers(elementStateDebugEvent);
        }
        
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("defaultInteraction");
        // Loggers listen under "defaultInteraction".
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }

        ApplicationLoggerBase theLogger = null;
        DefaultInteractionEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
                 
            event = 
                new DefaultInteractionEvent(
                    date,
                    new LoggerApplicationAPI(
                        appName, 
                        theLogger.getLoggerInstanceName()),
                        appName,
                        data.getLoggerAPI(theLogger.getLoggerInstanceName()),
				        currentElement,
			 	        data.getVoiceXMLHistory());
	
            LoggerManager.getInstance().addToList(event, theLogger);                    
        }
        
        return true;
    }                                 


    /**
    * handleElementData
    * 
    * @param data        - <code>ControllerData</code> Info on a particular call.
    * @param elementName - <code>String</code>
    * @param name        - <code>ArrayList</code>
    * @param value       - <code>ArrayList</code>
    * @param type        - <code>ArrayList</code>
    * @return <code>boolean</code>
    */
    public static boolean handleElementData( ControllerData data,
                                             String elementName,
                                             ArrayList name,
                                             ArrayList value,
                                             ArrayList type)
    {
        if (!validEvent(data))
        {
            return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        String currentElement =
            getCurrentElementName(data, elementName);
        
        if (debugMode)
        {

            // The debug view reads all element data that ControllerData holds for the element, not
            // the name, value and type lists passed in. Debug observers therefore see the
            // element's whole stored state, while loggers see only the entries passed to this
            // call.
            Map map = data.getAllElementDataAndTypes(elementName);
            Iterator iter = map.entrySet().iterator();

            // Three index-aligned lists, one entry per stored datum, in the map's iteration order.
            List<String> theElementDataNames = new ArrayList<String>(16);
            List<String> theElementDataValues = new ArrayList<String>(16);
            List<Integer> theElementDataTypes = new ArrayList<Integer>(16);
            
            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                ElementDataStore dataStore = (ElementDataStore)entry.getValue();
                
                String currentVarValue = dataStore.value;
                int currentVarType = dataStore.type;

                theElementDataNames.add(key);
                theElementDataValues.add(currentVarValue);
                theElementDataTypes.add(currentVarType);
            }
            ElementDataDebugEvent elementDataDebugEvent =
                new ElementDataDebugEvent( date.getTimeInMillis(),
                                           appName,
                                           new ApplicationAPI(data),
                                           new ManagementAPI(data),
                                           currentElement,  
                                           theElementDataNames,
                                           theElementDataValues,
                                           theElementDataTypes );
                                                         
            DebugEventObservable.getInstance().notifyObservers(elementDataDebugEvent);
        }        
        
        // The count comes from the name list alone. The value and type lists must have at least as
        // many entries, or the get calls below go out of range.
        int elementDataSize = name.size();
        
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("elementData");
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
        
        ApplicationLoggerBase theLogger = null;
        ElementDataEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // The nested loop makes loggers × entries events: two loggers and three data entries
            // queue six ElementDataEvents. An empty name list still returns true, with nothing
            // queued.
            for (int j = 0; j < elementDataSize; ++j)
            {
                // Names and values must be Strings and types must be Integer, or these casts throw
                // ClassCastException.
                event = 
                    new ElementDataEvent(
                        date, 
                        new LoggerApplicationAPI(
                            appName, 
                            theLogger.getLoggerInstanceName()),
                        appName,
                        data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                        currentElement,
                        (String)name.get(j),
                        (String)value.get(j),
                        (Integer)type.get(j));                        
                     
                LoggerManager.getInstance().addToList(event, theLogger);               
            }
        }
        
        return true;        
    }


    /**
    * handleSessionData
    * 
    * @param data - <code>ControllerData</code> Info on a particular call.
    * @return <code>boolean</code>
    */
	public static boolean handleSessionData(ControllerData data)
	{
		// Only the validity check can make this return false; no logger list is read, since
		// session data goes only to debug observers.
		if (!validEvent(data))
		{
			return false;
		}
		
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if (debugMode)
        {
            // Each datum adds its name, its toString value and the class name of its value. A null
            // value would throw NullPointerException at getClass.
            Map sessionMap = data.getAllSessionData();
            Set entries = sessionMap.entrySet();

            List<String> sessionDataNames = new ArrayList<String>(16);
            List<String> sessionDataValues = new ArrayList<String>(16);
            List<String> sessionDataTypes = new ArrayList<String>(16);
            
            Object value;
            String key, type;
            Iterator iterator = entries.iterator();
            
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                key = (String)entry.getKey();
                value = entry.getValue();
                type = value.getClass().getName();

                sessionDataNames.add(key);
                sessionDataValues.add(value.toString());
                sessionDataTypes.add(type);
            }

            // All three lists stay index-aligned, so position i of each describes the same session
            // datum.
            SessionDataDebugEvent sessionDataDebugEvent =
                new SessionDataDebugEvent( date.getTimeInMillis(),
                                           appName,
                                           new ApplicationAPI(data),
										   new ManagementAPI(data),
										   sessionDataNames,
										   sessionDataValues,
										   sessionDataTypes );
		
            DebugEventObservable.getInstance().notifyObservers(sessionDataDebugEvent);        }
            
            // Returns true for any valid call, whether or not debug mode is on.
            return true;
        }

    
	/**
    * handleCustomEvent  
    * 
    * @param data - <code>ControllerData</code> A particular call's information.
    * @param customEventName  - <code>String</code>
    * @param customEvent      - <code>String</code>
    * @param cacheEvent       - <code>boolean</code>
    * @return <code>boolean</code> True, unless the event was not valid.
    */
    public static boolean handleCustomEvent( ControllerData data, 
											 String customEventName,
                                             String customEvent, 
                                             boolean cacheEvent)
    {
        // Rejected data returns false before anything is cached or sent.
        if (!validEvent(data)) 
        {
		     
		    return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if (debugMode)
        {
            CustomDataDebugEvent customDataDebugEvent =
                new CustomDataDebugEvent(date.getTimeInMillis(),
                    appName,
                    new ApplicationAPI(data),
					new ManagementAPI(data),
					customEventName,
					customEvent);
			
            DebugEventObservable.getInstance().notifyObservers(customDataDebugEvent);
        }
 
	
   	    // When caching, the event goes into ControllerData with the same Calendar the debug event
   	    // used, so the recorded time is when the event was raised. Otherwise it goes straight to
   	    // the "custom" loggers.
   	    if (cacheEvent)
        {
            data.cacheLogEvent(date, customEventName, customEvent);
        }
        else
        {
            sendEventToLoggers( data,
                                date,
                                customEventName, 
                                customEvent);
        }

        // The result of sendEventToLoggers is ignored, so valid data returns true even when no
        // logger listens for custom events.
        return true;
    }

    /**
    * sendEventToLoggers
    * 
    * @param data             - <code>ControllerData</code> A particular call's
    *                                                       information.
    * @param date             - <code>Calendar</code>       Date event occurred.
    * @param customEventName  - <code>String</code>         Name of the custom event.
    * @param customEvent      - <code>String</code>         Custom event.
    * @return <code>boolean</code> - True, if logging was sent.  False otherwise.
    */
    public static boolean sendEventToLoggers( ControllerData data,
                                              Calendar date,
                                              String customEventName,
                                              String customEvent )
    {
        // This method does not validate data itself, so callers must pass non-null ControllerData.
        // handleCustomEvent does this by checking before the call.
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("custom");
        int size = loggers.size();

        

        // With no "custom" listeners the caller's event is dropped here and false is returned.
        if (size == 0)
        {
            return false;
        }
        
        String appName = data.getApplicationName();
        ApplicationLoggerBase theLogger = null;
        CustomEvent event = null;

        for (int i = 0; i < size; ++i)
        {
            // Each CustomEvent uses the caller's date, not a new one, so it keeps the time at
            // which the custom event was raised.
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new CustomEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
					customEventName,
					customEvent); 
			
            LoggerManager.getInstance().addToList(event, theLogger);
        }
        return true;
    }
    
    
    /**
    * handleElementFlag
    * 
    * @param data               - <code>ControllerData</code> A particular call's
    *                                                         information.
    * @param elementName - <code>String</code>  
    *		 		 			String containing the element name.
    * @return <code>boolean</code>
    *         True, if logging events were created, and false otherwise.
    */
    public static boolean handleElementFlag(ControllerData data, String elementName)
    {
        // Rejected data returns false before the element name is rewritten.
        if (!validEvent(data))
        {
			return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        // The parameter is overwritten with the subflow-qualified name, so both the debug event
        // and every ElementFlagEvent carry the qualified form.
        elementName = getCurrentElementName(data, elementName);
        
        if (debugMode)
        {
            ElementFlagDebugEvent elementStateDebugEvent =
                 new ElementFlagDebugEvent( date.getTimeInMillis(),
                                            appName,
                                            new ApplicationAPI(data),
                                            new ManagementAPI(data),
					                        elementName );
			
			DebugEventObservable.getInstance().notifyObservers(elementStateDebugEvent);
        }

        
        
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("elementFlag");
        // Loggers listen under "elementFlag".
        int size = loggers.size();
        
        if (size == 0)
        {
			return false;
        }

        ApplicationLoggerBase theLogger = null;
        ElementFlagEvent event = null;
		
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
   
            event =
                new ElementFlagEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
					elementName);
        
            LoggerManager.getInstance().addToList(event, theLogger);
        } // End for
        
        return true;
    } // End handleElementFlag
	
	
	
   /**
    * trace
    * 
    * This method traces the logger events. 
    * @param traceMessage - Message describing event
    * 
    */
   private static void trace(String traceMessage)
   {
    // The trace level is checked before the message is forwarded, so nothing is handed to the
    // trace output unless that level is active. Callers still build the message string before
    // calling.
    if (SvcMgrUtil.getSvcMgr().willTrace(1024L))
    {
     SvcMgrUtil.getSvcMgr().trace(
				"EventFactory",
				traceMessage);
			}	
   }
    

    
    /**
    * handleElementExit
    * 
    * Called after the element result has been determined.
    * 
    * @param data               - <code>ControllerData</code>  A particular call's
    *                                                          information.
    * @param elementExiting     - <code>String</code>          The element being
    *                                                          exited.
    * @param exitCondition      - <code>int</code>             Exit type.
    * @param exitConditionValue - <code>String</code>          Exit value.
    * @return <code>boolean</code>
    *         True, if logging event was created and false otherwise.
    */
    public static boolean handleElementExit( ControllerData data,
											 String elementExiting,
                                             int exitCondition,
                                             String exitConditionValue )
    {
        // Rejected data returns false. The cached custom events are then not purged, because
        // purgeLogEvents is only reached further down.
        if (!validEvent(data)) 
        {
			return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        // Qualified for the debug and logger events. The type checks and the data lookup below use
        // the raw elementExiting name.
        String currentElement = 
            getCurrentElementName(data, elementExiting);
    
	    if (debugMode)
	    {
			
			// The container is filled the same way as in handleElementEnter, so exit-time debug
			// data can be compared with entry-time debug data.
			DataContainer dataContainer = new DataContainer();
	    	
	    	// First step: get all element and argument data from ControllerData.
	    	Map<String, ElementDataStore> map = data.getAllElementDataAndTypes( elementExiting );
	
	        // Second step: if the elementExiting is a subflow call, then we
	        // need to query the element for its parameters so that we know whether
	        // the "subflow.varname" pair is actually an argument or a return:
			Map<String, String> subflowCallArgumentData = getSubflowCallArgumentData(data, elementExiting);
			
	        // Third step: process and update data container object:
	        for(Map.Entry<String, ElementDataStore> elementDataAndType : map.entrySet()) {
	
	        	String elementDataName = elementDataAndType.getKey();
	        	ElementDataStore dataStore = elementDataAndType.getValue();
	        	
	        	String currentVarValue = dataStore.value;
	        	int currentVarType = dataStore.type;
	        	
	        	// The branch rules are the same as on entry: type 10 splits entries by the subflow
	        	// call parameter names, 9 makes them argument data, 8 return data, and anything
	        	// else element data.
	        	if (isElementType(data, elementExiting, 10))
	        	{
	        		updateContainerForSubflowCallElement(subflowCallArgumentData, dataContainer,
	        				elementDataName, currentVarValue, currentVarType);
	        	}
	        	else if (isElementType(data, elementExiting, 9))
	        	{
	        		updateContainerForArgumentData(dataContainer, elementDataName,
	        				currentVarValue, currentVarType);
	        	}
	        	else if (isElementType(data, elementExiting, 8))
	        	{
	        		updateContainerForReturnData(dataContainer, elementDataName,
	        				currentVarValue, currentVarType);
	        	}
	        	else
	        	{
	        		updateContainerForElementData(dataContainer, elementDataName,
	        				currentVarValue, currentVarType);
	        	}
	
	        }
	
	        // Fourth step: add session data to container:
	        updateContainerForSessionData(dataContainer, data);
			
            // Besides the container, the exit debug event carries the exit condition and its value
            // as passed in.
            ElementExitDebugEvent elementStateDebugEvent = 
                new ElementExitDebugEvent(
                                date.getTimeInMillis(),
							    appName,
                                new ApplicationAPI(data),
								new ManagementAPI(data),
					            currentElement,
					            exitCondition,
					            exitConditionValue,
									dataContainer );
			
            DebugEventObservable.getInstance().notifyObservers(elementStateDebugEvent);
        }
       	
        // Purge any custom log events still cached for this element.
        data.purgeLogEvents();
        
        // The purge above runs before the listener lookup, so the cached events of the element are
        // purged whether or not any logger listens for "elementExit".
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("elementExit");
        
        int size = loggers.size();
    
        if (size == 0)
        {    
            return false;
        }
    
        ApplicationLoggerBase theLogger = null;
        ElementExitEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            // Every ElementExitEvent gets the same qualified name, exit condition and exit value;
            // only the logger-specific API objects differ.
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new ElementExitEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    currentElement,
                    exitCondition,                    
                    exitConditionValue);
            
            LoggerManager.getInstance().addToList(event, theLogger);
        }
       
        return true;
    }

	
	
	/**
	 * A name found among the subflow call's parameter names is filed as argument data, and any
	 * other name as return data. With parameters {a} and entries a and b, a becomes an argument
	 * and b a return value. A null parameter map makes every entry return data.
	 */
	private static void updateContainerForSubflowCallElement(
			Map<String, String> subflowCallArgumentData,
			DataContainer dataContainer, String argumentDataName,
			String currentVarValue, int currentVarType) 
	{
		if (isArgumentData(subflowCallArgumentData, argumentDataName))
		{
			updateContainerForArgumentData(dataContainer, argumentDataName,
					currentVarValue, currentVarType);
		}
		else
		{
			updateContainerForReturnData(dataContainer, argumentDataName,
					currentVarValue, currentVarType);
		}
	}


	/**
	 * @param subflowCallArgumentData
	 * @param argumentDataName
	 */
	private static boolean isArgumentData(
			Map<String, String> subflowCallArgumentData, String argumentDataName) 
	{
		// getSubflowCallArgumentData returns null for elements of another type and when the config
		// lookup fails, so null is treated as "no argument names".
		if (subflowCallArgumentData == null)
		{
			return false;
		}
		
		// Only the keys are compared; parameter values play no part in the choice.
		for (Map.Entry<String, String> entry : subflowCallArgumentData.entrySet())
		{
			if (argumentDataName.equals(entry.getKey()))
			{
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Returns the parameters of the subflow call element, or null if the
	 * element is not a subflow call.
	 * 
	 * @param data
	 * @param currentElement
	 */
	private static Map<String, String> getSubflowCallArgumentData(
			ControllerData data, String currentElement) 
	{
		Map<String, String> argumentDataNames = null;
		
		// Parameters are fetched only for type 10 elements; for other types null is returned
		// without touching the element configuration.
		if ( isElementType(data, currentElement, 10) )
		{
			try
			{
				// The element configuration resolves its parameters against the call's subflow
				// call element data taken from ControllerData.
				argumentDataNames = getSubflowCallElementConfig(data, currentElement).getAllParameters(
						data.getSubflowCallElementData());
			}
			catch (LanrenorException e)
			{
				// A failed lookup is printed to standard error and null is returned, so the caller
				// files every entry of the element as return data.
				e.printStackTrace();
			}
		}
		
		return argumentDataNames;
	}

	
	/**
	 * Returns the configuration of the subflow call element.
	 * @return
	 * @throws LanrenorException 
	 */
	private static SubflowCallElementConfig getSubflowCallElementConfig(ControllerData data, String currentElement) throws LanrenorException
	{		
		// This resolves the configuration through the HttpSession, where isElementType resolves it
		// through ControllerData.
		HttpSession session = data.getHttpSession();
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
		
		// The element object is cast to SubflowCallElement. Callers only get here after a type 10
		// check; an element of another class would throw ClassCastException.
		SubflowCallElement base = (SubflowCallElement)serverConfig.getElementObject(data.getCurrentSubflow(), currentElement);
		return base.getElementConfig(currentElement, session);
	}

    
	/**
    * handleHotlink
    * 
    * @param hotlinkName - <code>String</code> Name of the hotlink found.
    * @return <code>boolean</code>
    */
    public static boolean handleHotlink(ControllerData data, String hotlinkName)
    {
        // Same validity rule: a null or out-of-application call returns false.
        if (!validEvent(data))
        {
	        return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        // The hotlink name is used as given, with no subflow prefix, in both the debug event and
        // the logger events.
        if (debugMode)
        {

            HotlinkDebugEvent hotlinkDebugEvent =
                new HotlinkDebugEvent(date.getTimeInMillis(),
                    appName,
                    new ApplicationAPI(data),
					new ManagementAPI(data),
					hotlinkName);
									  
            DebugEventObservable.getInstance().notifyObservers(hotlinkDebugEvent);
        }        
		
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("hotlink");
        // Loggers listen under "hotlink".
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
        
        ApplicationLoggerBase theLogger = null;
        HotlinkEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
                             
            event = 
                new HotlinkEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    hotlinkName);
            
            LoggerManager.getInstance().addToList(event, theLogger);
        }
                  
        return true;
    }

    
	/**
    * handleHotevent
    * 
    * @param hoteventName - <code>String</code> Name of the hotevent found.
    * @return <code>boolean</code>
    */
    public static boolean handleHotevent(ControllerData data, String hoteventName)
    {
        // Same validity rule as handleHotlink.
        if (!validEvent(data))
        {
	        return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if(debugMode) {
        	
            // The hotevent name is used as given, with no subflow prefix.
            HoteventDebugEvent hoteventDebugEvent = 
                new HoteventDebugEvent(date.getTimeInMillis(),
                    appName,
                    new ApplicationAPI(data),
					new ManagementAPI(data),
					hoteventName);
				
            DebugEventObservable.getInstance().notifyObservers(hoteventDebugEvent);
        }
  
		
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("hotevent");
        
        // Loggers listen under "hotevent".
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
            
        ApplicationLoggerBase theLogger = null;
        HoteventEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new HoteventEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
				    appName,
				    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    hoteventName);

            LoggerManager.getInstance().addToList(event, theLogger);
        }        
        return true;
    }

    
	/**                 
    * handleOnNewCallEvent  
    * 
    * @return Boolean
    */
    public static boolean handleOnNewCallEvent(ControllerData data) 
    {
        // No validity check is made: data must be non-null, and its ports-in-use and order values
        // must be set, because they are unboxed below.
        List loggers = 
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalCall");
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
            
        String appName = data.getApplicationName();
        String callID = data.getCallId();
        // The session id here comes from the HTTP session accessor.
        String sessionID = data.getHttpSessionId();
        // The current time is used, not the call's start date as in handleGlobalCallHistory.
        Calendar date = Calendar.getInstance();
        String startPorts = Integer.toString(data.getPortsInUseAtCallStart().intValue());
        String order = Integer.toString(data.getOrder().intValue());
        
        GlobalLoggerBase theLogger = null;
        GlobalCallEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (GlobalLoggerBase)loggers.get(i);                      
            
            // The change type is fixed at 0, the on-hold count is an empty string and the transfer
            // flag is false, so the only variable fields are the application, call, session, ports
            // and order.
            event = 
                new GlobalCallEvent(
                    date,
                    new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
                    0, 
					appName,
					callID,
			        sessionID,
					startPorts,
                    order,
                    "",
                    false);
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }

        return true;
    }

    public static boolean handleOnCallStartEvent(ControllerData data, String name)
    {
        // No debug or management event is made here; only loggers registered under "onCallStart"
        // are served.
        if (!validEvent(data)) 
        {
            return false;
        }
            
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
     
        List loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("onCallStart");
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
            
        ApplicationLoggerBase theLogger = null;
        OnCallStartEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);   
            
            // The name argument is passed unchanged into each OnCallStartEvent.
            event = 
                new OnCallStartEvent(
                    date,
                    new LoggerApplicationAPI(
					    appName, 
							theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    name);
                        
            LoggerManager.getInstance().addToList(event, theLogger);
        }
                
        return true;
    }

    public static boolean handleOnCallEndEvent(ControllerData data, String name)
    {
        // Mirrors handleOnCallStartEvent with the key "onCallEnd" and OnCallEndEvent.
        if (!validEvent(data))
        {
            return false;
        }
    
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
       
        List loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("onCallEnd");
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
            
        ApplicationLoggerBase theLogger = null;
        OnCallEndEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // The name argument is passed unchanged into each OnCallEndEvent.
            event = 
                new OnCallEndEvent( 
                    date,
                    new LoggerApplicationAPI(
                        appName, 
					    theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    name);

            LoggerManager.getInstance().addToList(event, theLogger);
        }
        
        return true;
    }

	/**
    * Logs an http request to the loggers attached to the event.
    * 
    * @return <code>boolean</code>
    *     True if a HTTPRequestEvent was created,
    *         false otherwise.
    */
    public static boolean handleHttpRequest(ControllerData data, 
                                            HttpServletRequest req)
    {
        if (!validEvent(data))
        {
	        return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if (debugMode)
        {	
            // The debug branch builds its own header and parameter maps. When loggers also listen,
            // the request is read a second time below, so the debug event and the logger events
            // never share map objects.
            Map<String, String[]> headers = getHttpHeaders(req);
	        Map<String, String[]> params = getHttpParameters(req);
            
            // The debug event gets the single preferred locale from getLocale; logger events get
            // the full getLocales enumeration.
            HttpRequestDebugEvent httpRequestDebugEvent =
                new HttpRequestDebugEvent(date.getTimeInMillis(),
                                          appName,
                                          new ApplicationAPI(data),
                                          new ManagementAPI(data),
	                                      headers,
                                          params,
                                          req.getMethod(),
                                          data.getHttpSessionId(),
                                          req.getContentLength(),
                                          req.getContentType(),
                                          req.getCharacterEncoding(),
                                          req.getLocale(),
                                          req.getProtocol(),
                                          req.getRemoteAddr(),
                                          req.getRemoteHost(),
                                          req.getScheme(),
                                          req.getServerPort());
			
            DebugEventObservable.getInstance().notifyObservers(httpRequestDebugEvent);
        }
		
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("httpRequest");
        // Loggers listen under "httpRequest".
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
        
        // Headers and parameters are built once and the same map objects go to every
        // HttpRequestEvent, so any change a logger makes to them is seen by the other loggers'
        // events.
        HashMap headers = getHttpHeaders(req);
        HashMap params = getHttpParameters(req);
        ApplicationLoggerBase theLogger = null;
        HttpRequestEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // getLocales is called for each logger, so each event gets its own enumeration rather
            // than sharing one that another logger could use up.
            event = 
                new HttpRequestEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    headers,
                    params,
                    req.getMethod(),
                    data.getHttpSessionId(),
                    req.getContentLength(),
                    req.getContentType(),
                    req.getCharacterEncoding(),
                    req.getLocales(),
                    req.getProtocol(),
                    req.getRemoteAddr(),
                    req.getRemoteHost(),
                    req.getScheme(),
                    req.getServerPort());
                  
            LoggerManager.getInstance().addToList(event, theLogger);
        }
        return true;
    }

    
	/**
	 * Same flow as the servlet-request overload, but every request field comes from the
	 * OnHoldCallRequestWrapper instead of a live HttpServletRequest.
	 */
	public static boolean handleHttpRequest(ControllerData data, 
                                            OnHoldCallRequestWrapper initialOnHoldRequest)
    {
        if (!validEvent(data))
        {
	        return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if (debugMode)
        {	
            // Whatever map objects the wrapper returns go directly into the debug event.
            Map<String, String[]> headers = initialOnHoldRequest.getHeaders();
	        Map<String, String[]> params = initialOnHoldRequest.getHttpParameters();
            
            HttpRequestDebugEvent httpRequestDebugEvent =
                new HttpRequestDebugEvent(date.getTimeInMillis(),
                                          appName,
                                          new ApplicationAPI(data),
                                          new ManagementAPI(data),
	                                      headers,
                                          params,
                                          initialOnHoldRequest.getMethod(),
                                          data.getHttpSessionId(),
                                          initialOnHoldRequest.getContentLength(),
                                          initialOnHoldRequest.getContentType(),
                                          initialOnHoldRequest.getCharacterEncoding(),
                                          initialOnHoldRequest.getLocale(),
                                          initialOnHoldRequest.getProtocol(),
                                          initialOnHoldRequest.getRemoteAddr(),
                                          initialOnHoldRequest.getRemoteHost(),
                                          initialOnHoldRequest.getScheme(),
                                          initialOnHoldRequest.getServerPort());
			
            DebugEventObservable.getInstance().notifyObservers(httpRequestDebugEvent);
        }
		
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("httpRequest");
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
        
        // The wrapper's maps are read again and passed to every logger event; unlike the servlet
        // overload, nothing is rebuilt from a request here.
        HashMap headers = initialOnHoldRequest.getHeaders();
        HashMap params = initialOnHoldRequest.getHttpParameters();
        ApplicationLoggerBase theLogger = null;
        HttpRequestEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new HttpRequestEvent(
                    date,
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    headers,
                    params,
                    initialOnHoldRequest.getMethod(),
                    data.getHttpSessionId(),
                    initialOnHoldRequest.getContentLength(),
                    initialOnHoldRequest.getContentType(),
                    initialOnHoldRequest.getCharacterEncoding(),
                    initialOnHoldRequest.getLocales(),
                    initialOnHoldRequest.getProtocol(),
                    initialOnHoldRequest.getRemoteAddr(),
                    initialOnHoldRequest.getRemoteHost(),
                    initialOnHoldRequest.getScheme(),
                    initialOnHoldRequest.getServerPort());
                  
            LoggerManager.getInstance().addToList(event, theLogger);
        }
        return true;
    }

    
	/**
    * handleHttpResponse
    * 
    * @param data        - <code>ControllerData</code> A particular session's 
    *                                                 information.  (Where the
    *                                                 page reponse to belongs to).
	* @param res         - <code>HttpServetResponse</code> The response object 
    *                                                      for the request.
    * @param vxmlPage    - <code>VMain</code> The VoiceXML response object for 
    *                                         the request.
    * @return <code>boolean</code>                                      
	*     True if sent to loggers, false otherwise.
    */
    public static boolean handleHttpResponse( ControllerData data,      
                                              HttpServletResponse res,
			                                  VMain vxmlPage)
    {
        if (!validEvent(data))
        {
	        return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if(debugMode)
        {
	        // The page is printed into an in-memory writer, and the content handed on is that
	        // writer's own StringBuffer, not a separate String copy.
	        StringWriter tempWriter = new StringWriter();
	        StringBuffer fullVxmlContent = null;
            // Without a VoiceXML page the debug event gets null content.
            if(vxmlPage != null)
            {
		try {
                    vxmlPage.print(new PrintWriter(tempWriter));
                    fullVxmlContent = 
			tempWriter.getBuffer();
		}
		catch(Exception ex) {
		    // A print failure is passed to handleSystemError, which writes to the serviceability
		    // error log and may queue system error events; the content stays null.
		    handleSystemError(data, "This error message is from vmain page printing.", ex);
		}
            }
                 
            
            HttpResponseDebugEvent httpResponseDebugEvent =
                new HttpResponseDebugEvent(date.getTimeInMillis(),
                                           appName,
                                           new ApplicationAPI(data),
                                           new ManagementAPI(data),
										   res.getCharacterEncoding(), 
                                           res.getLocale(),
										   fullVxmlContent);
			
            // The session-data debug event that follows this notice is only made in debug mode.
            DebugEventObservable.getInstance().notifyObservers(httpResponseDebugEvent);
            
			// Also process the session data at this time.
			handleSessionData(data);
        }
		
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("httpResponse");
        // Loggers listen under "httpResponse". With none, the page is not printed a second time.
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
    
        // The VxML page may not be set, in which case the content stays null.
        StringWriter tempWriter = new StringWriter();
        // The page is printed again for the logger events, separately from the debug copy, so
        // every HttpResponseEvent of this call shares one buffer.
        StringBuffer fullVxmlContent = null;
        
        if (vxmlPage != null) 
        {
            try 
            {
                vxmlPage.print(new PrintWriter(tempWriter));
                fullVxmlContent = tempWriter.getBuffer();
            }
            catch(Exception e) 
            {
                // A print failure here leaves the content null and is not reported, unlike the
                // debug branch, which passes it to handleSystemError.
                ;
            } // End catch
        } // End if         
        
        ApplicationLoggerBase theLogger = null;
        HttpResponseEvent event = null;
        
        for (int i = 0; i < size; ++i)
        {
            // Each HttpResponseEvent reads the character encoding and locale from the response as
            // they are when this loop runs.
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new HttpResponseEvent(
                    date, 
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    res.getCharacterEncoding(),
                    res.getLocale(),
                    fullVxmlContent);

            LoggerManager.getInstance().addToList(event, theLogger);
        }
        return true;
    }

    
	/**
	* Sends a JavaAPIErrorEvent to Loggers.
	*
	* @param data	       - <code>ControllerData</code> Info on a particular 
    *                                                   call.
	* @param componentType - <code>int</code>  The component type that may have 
    *                            caused the error. 
	* @param currentElement - <code>String</code>  The current element.
	* @param message       - <code>String</code>  The error information
	* @param exception     - <code>Throwable</code>  An exception etc.
    * @return <code>boolean</code> True if sent to loggers, false otherwise
	*/
	public static boolean handleJavaAPIError(ControllerData data, 
                                             int componentType, 
									         String currentElement,
									         String message, 
                                             Throwable exception)
	{

        // Rejected data returns false; the overload that takes a ComponentAPI also ends up here.
        if(!validEvent(data))
        {
			return false;
        }
        
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if (debugMode)
        {
            // The element name is used as given, with no subflow prefix, in both the debug and the
            // logger events.
            ApplicationErrorDebugEvent applicationErrorDebugEvent =
                new ApplicationErrorDebugEvent(date.getTimeInMillis(),
                                               appName,
                                               new ApplicationAPI(data),
											   new ManagementAPI(data),
                                               currentElement,
                                               message,
                                               exception);
			
            DebugEventObservable.getInstance().notifyObservers(applicationErrorDebugEvent);        
        }
    
		ArrayList loggers =
			LanrenorServerConfiguration.get(data).getLoggersListeningFor("javaApiError");
		
		// Loggers listen under "javaApiError", the same key that handleLoggerErrorEvent uses.
		int size = loggers.size();
		
        if (size == 0)
        {
            return false;
        }
    
		ApplicationLoggerBase theLogger = null;
		JavaAPIErrorEvent event = null;
		
		for (int i = 0; i < size; ++i)
		{    
		    theLogger = (ApplicationLoggerBase)loggers.get(i);
		    
		    // JavaAPIErrorEvent takes message, element and component type in a different order
		    // from this method's parameters; keep them matched if either changes.
		    event =
                new JavaAPIErrorEvent(
                    date, 
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
				    message,
				    currentElement,
				    componentType,
			        exception );
			        
			LoggerManager.getInstance().addToList(event, theLogger);
		}	
		return true;
	}
	
	
	/**
	* Sends a JavaAPIErrorEvent to Loggers.
	*
	* @param apiBase       - <code>ComponentAPI</code> Info on a particular 
    *                                                   call.
	* @param componentType - <code>int</code>  The component type that may have 
    *                            caused the error. 
	* @param currentElement - <code>String</code>  The current element.
	* @param message       - <code>String</code>  The error information
	* @param exception     - <code>Throwable</code>  An exception etc.
    * @return <code>boolean</code> True if sent to loggers, false otherwise
	*/
	public static boolean handleJavaAPIError(ComponentAPI apiBase, 
                                             int componentType, 
		 						             String currentElement,
								             String message, 
                                             Throwable exception)
	{
	    // The ControllerData is resolved from the component API. If the lookup returns null, the
	    // delegate's validEvent reports it as a global admin error.
	    ControllerData data = ControllerData.get(apiBase);
	    
	    return handleJavaAPIError(data, componentType, currentElement, 
	        message, exception);
	}	

    /**
    * handleVXMLError
    * 
	* Logs a VoiceXML error to loggers attached to the event
    * 
    * @param data         - <code>ControllerData</code> Info on a particular 
    *                                                   call.
    * @param currentElement - <code>String</code> The current element.
    * @param eventName    - <code>String</code> The event name. 
	* @param message      - <code>String</code>  The error information
    * @return <code>boolean</code> True, if logger created now, false otherwise.
    */
    public static boolean handleVXMLError(ControllerData data,
										             String currentElement,
                                             String eventName,
										             String message)
    {      
        // Rejected data returns false before any debug or logger event.
        if (!validEvent(data))
        {
            return false;
	    }

        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
      
    	if(debugMode) 
        {
            // This debug event form carries the VoiceXML event name and the message instead of a
            // Throwable.
            ApplicationErrorDebugEvent applicationErrorDebugEvent =
                new ApplicationErrorDebugEvent(date.getTimeInMillis(),
                                               appName,
                                               new ApplicationAPI(data),
											                         new ManagementAPI(data),
                                               currentElement,
											                        eventName,
											                        message);
			
            DebugEventObservable.getInstance().notifyObservers(applicationErrorDebugEvent);        
        }
        
        ArrayList loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("vxmlError");
        // Loggers listen under "vxmlError".
        int size = loggers.size();        
        
        if(size == 0)
        {
            return false;
        }    

		ApplicationLoggerBase theLogger = null;
		VoiceXMLErrorEvent event = null;

        for(int i = 0; i < size; ++i)
        {     
		    theLogger = (ApplicationLoggerBase)loggers.get(i);
	
            // VoiceXMLErrorEvent takes the message first, then the element, then the event name.
            event = 
                new VoiceXMLErrorEvent(
                    date, 
					new LoggerApplicationAPI(appName, 
					    theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    message,
					currentElement,
			        eventName );
			        
			LoggerManager.getInstance().addToList(event, theLogger);					
        }            
        return true;
    }

    /**
    * handleSystemError
    * 
	* Logs a system error to loggers attached to the event
    * 
    * @param data         - <code>ControllerData</code> Info on a particular 
    *                                                   call.
	* @param message      - <code>String</code>  The error information
	* @param exception    - <code>Throwable</code>  An exception etc.
    * @return <code>boolean</code> True, if logger created now, false otherwise.
    */
    public static boolean handleSystemError( ControllerData data,
                                             String message, 
                                             Throwable exception)
    {  
    
        // Only valid data reaches the serviceability log below; null data is reported as a global
        // admin error instead.
        if (!validEvent(data)) 
        {      
	        return false;
	    }

        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        String callguid = null;
        String dnis = null;
        String ani = null;
        if (data != null){
            callguid = data.getCallGuid();
            dnis = data.getDnis();
            ani = data.getAni();
        }
        
        // The error goes to the serviceability log before the debug and logger steps, so it is
        // recorded even when no logger listens. The text reads, for example, "CALLGUID= g1,
        // DNIS=5000, ANI=4000, APPNAME = app - msg", with the spacing exactly as built here.
        SvcMgrUtil.getSvcMgr().error( CVPLogMessages.VXML_SERVER_ERROR,
                new Object[]{"CALLGUID= " + callguid + ", DNIS=" + dnis + ", ANI=" + ani + ", APPNAME = " + appName +
                " - " + message});
        

        if(debugMode)
        {
            // This debug event form carries only the Throwable, not the message text.
            ApplicationErrorDebugEvent applicationErrorDebugEvent =
                new ApplicationErrorDebugEvent(date.getTimeInMillis(),
                                               appName,
                                               new ApplicationAPI(data),
											   new ManagementAPI(data),
                                               exception);
			
            DebugEventObservable.getInstance().notifyObservers(applicationErrorDebugEvent);                    
        }

        ArrayList loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("systemError");
        // Loggers listen under "systemError".
        int size = loggers.size();
        
        if (size == 0)
        {
            return false;
        }
                
		ApplicationLoggerBase theLogger = null;
		SystemErrorEvent event = null;

        for(int i = 0; i < size; ++i)
        {   
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // Each SystemErrorEvent carries both the message and the Throwable as passed in.
            event = 
                new SystemErrorEvent(
                    date,
                    new LoggerApplicationAPI(
					    appName,
					    theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    message,
					exception);
					    
		    LoggerManager.getInstance().addToList(event, theLogger);   
		}
        return true;
    }

    /**
    * handleWarning
    * 
	* Logs a warning to loggers attached to the event
    * 
    * @param data           - The call's information
    * @param currentElement - The current element
    * @param message        - The warning text
    * @return Boolean: true if handled, false otherwise
    */
    public static boolean handleWarning(ControllerData data, 
										String currentElement,
                                        String message)
    {       
        // Rejected data returns false; the facade overload checks validity too, before it
        // delegates here.
        if (!validEvent(data)) 
        {
		     return false;
	    }

        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        if(debugMode)
        {
            // The element name is used as given, with no subflow prefix.
            ApplicationWarningDebugEvent applicationWarningDebugEvent =
                new ApplicationWarningDebugEvent(date.getTimeInMillis(),
                                                 appName,
                                                 new ApplicationAPI(data),
											                           new ManagementAPI(data),
                                                 currentElement,
                                                 message);
			
            DebugEventObservable.getInstance().notifyObservers(applicationWarningDebugEvent);        
        }  
      
        ArrayList loggers = 
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("warning");
        // Loggers listen under "warning".
        int size = loggers.size();
        
        if (size == 0)
        {
			return false;
        }
    
		ApplicationLoggerBase theLogger = null;
		WarningEvent event = null;

        for(int i = 0; i < size; ++i)
        {    
		    theLogger = (ApplicationLoggerBase)loggers.get(i);
		    
		    event = 
                new WarningEvent(
                    date,
                    new LoggerApplicationAPI(
					    appName,
                        theLogger.getLoggerInstanceName()),
					appName,
					data.getLoggerAPI(theLogger.getLoggerInstanceName()),
					currentElement,
					message);
			
            LoggerManager.getInstance().addToList(event, theLogger);	    
        }        
        return true;
    }

    /**
    * handleCatchEvent                   
    * 
    * @param data               - <code>ControllerData</code> Info on a
    *                                                         particular call.
    * @param currentElement - <code>String</code>
    *		 		 			The current element executing.
    * @return <code>boolean</code> True if there are loggers for the catch
    * event, false otherwise
    */
   public static boolean handleCatchEvent(ControllerData data,
										                      String currentElement)
   {
       // No validity check is made here: data must be non-null and its application must have a
       // configuration.
       String appName = data.getApplicationName();
       Calendar date = Calendar.getInstance();

       // The element name is qualified with the current subflow, as in the element handlers.
       currentElement = 
           getCurrentElementName(data, currentElement);
           
       ArrayList loggers = 
           LanrenorServerConfiguration.get(data).getLoggersListeningFor("catch");
       // Loggers listen under "catch"; the session data is read only once some logger listens.
       int size = loggers.size();
     
       if (size == 0) 
       {
           return false;
       }       

	   String excpMessage = null;
	   String excpErrorCode = null;
       String excpCustomField1 = null;
       String excpCustomField2 = null;
       String excpCustomField3 = null;
       // The type is read from session data and equals is called on it, so "lastException.type"
       // must be set whenever a "catch" logger exists.
       String conditionValue = (String)data.getSessionData("lastException.type");

       // Only the type "Custom Exception" produces CatchEvents. Any other type returns true with
       // nothing queued.
       if(conditionValue.equals("Custom Exception"))
	   {
	       // The message, code and three custom fields are read from session data; any of them may
	       // be null and is passed on as it is.
	       excpMessage = (String)data.getSessionData("lastException.message");
	       excpErrorCode = (String)data.getSessionData("lastException.code");
	       excpCustomField1 = (String)data.getSessionData("lastException.custom_field1");
	       excpCustomField2 = (String)data.getSessionData("lastException.custom_field2");
	       excpCustomField3 = (String)data.getSessionData("lastException.custom_field3");
           
	       ApplicationLoggerBase theLogger = null;
	       CatchEvent event = null;
	       
	       for(int i = 0; i < size; ++i)
	       {    
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            event = 
                new CatchEvent(
                    date, 
                    new LoggerApplicationAPI(
                        appName,
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                    currentElement,
                    excpMessage,
                    conditionValue,
                    excpErrorCode,
                    excpCustomField1,
                    excpCustomField2,
                    excpCustomField3
                    );
            
            LoggerManager.getInstance().addToList(event, theLogger);
	       }
	   }       
       
       return true;
   }
    
    /**
    * Logs a warning to loggers attached to the event, will retrieve 
    * needed information from facade
    * 
    * @param facade       - The component's invocation context
    * @param message       The warning text
    * @return Boolean: true if handled, false otherwise
    */
    public static boolean handleWarning(SessionAPIFacade facade, String message)
    {
        // The ControllerData is resolved through the facade's component API and checked here,
        // before the shared handleWarning runs.
        ControllerData data = ControllerData.get(facade.getComponentAPI());
        
        if (!validEvent(data)) {
            return false;
        }
       
       // The element comes from the call's current element, without a subflow prefix.
       return handleWarning(data, data.getCurrentElement(), message);
    }

    public static boolean handleVXMLSessionTimeout(ControllerData data, 
												   String currentElement,
                                                   String message)
	{    
        // No validity check is made and no debug event is built: data must be non-null, and the
        // element name is used without a subflow prefix.
        String appName = data.getApplicationName();
        Calendar date = Calendar.getInstance();
        
        ArrayList loggers =
            LanrenorServerConfiguration.get(data).getLoggersListeningFor("vxmlSessionTimeout"); 
        // Loggers listen under "vxmlSessionTimeout".
        int size = loggers.size();

        if (size == 0)
        {
            return false;
        }
        
       ApplicationLoggerBase theLogger = null;
       VXMLSessionTimeoutEvent event = null;
         
       for(int i = 0; i < size; ++i)
       {   
           theLogger = (ApplicationLoggerBase)loggers.get(i);
           
           event = 
               new VXMLSessionTimeoutEvent(
                   date,
                   new LoggerApplicationAPI(
                       appName,
                       theLogger.getLoggerInstanceName()),
                   appName,
                   data.getLoggerAPI(theLogger.getLoggerInstanceName()),
                   currentElement,
                   message);
            LoggerManager.getInstance().addToList(event, theLogger);
       }
        
       return true; 
    }

    
	public static boolean handleAdmin( String applicationName,
                                       int activityType,
                                       String activityValue) 
    {
        // Admin activity has no call, so there is no ControllerData: the management event gets
        // null where the call handlers pass an API object.
        Calendar date = Calendar.getInstance();
       
        ManagementApplicationAdminEvent maaEvent = 
            new ManagementApplicationAdminEvent(date, 
                                                null, 
                                                applicationName,
                                                activityType,
                                                activityValue);
                                                                                  
        // Admin observers are notified before the listener check, so they hear of the activity
        // whether or not any logger listens for "appAdmin".
        ApplicationEventAdminManager.getInstance().notifyObservers(maaEvent);

        // The configuration is looked up by application name, not through ControllerData.
        ArrayList loggers = 
            LanrenorServerConfiguration.get(applicationName).getLoggersListeningFor("appAdmin");
        int size = loggers.size();

        if(size == 0)
        {
            return false;
        }
        
        ApplicationLoggerBase theLogger = null;
        ApplicationAdminEvent event = null;

        for(int i = 0; i < size; ++i)
        {   
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // ApplicationAdminEvent gets no per-call LoggerAPI, only the logger-scoped application
            // API, the application name and the activity details.
            event = 
                new ApplicationAdminEvent(
                    date, 
                    new LoggerApplicationAPI(
                        applicationName, 
                        theLogger.getLoggerInstanceName()),
                    applicationName,
                    activityType,
                    activityValue );
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }        
        return true;
    }

    
	/**
     * handleGlobalAdminAction
     * 
     * @param activityType
     * @param activityValue
     * @return <code>boolean</code>
     */
    public static boolean handleGlobalAdminAction(int activityType, String activityValue)
    {
        // Global loggers registered under "globalAdmin" are used; no application or call data is
        // involved.
        List loggers = 
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalAdmin");
        int size = loggers.size();
        
        if(size == 0)
        {
            return false;
        }
        
        Calendar date = Calendar.getInstance();
        GlobalLoggerBase theLogger = null;
        GlobalAdminEvent event = null;

        for(int i = 0; i < size; ++i)
        {   
            theLogger = (GlobalLoggerBase)loggers.get(i);
            
            // Each logger gets an event with the same activity type and value; only the
            // LoggerGlobalAPI differs.
            event = 
                new GlobalAdminEvent(
                    date, 
                    new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),  
                    activityType, 
                    activityValue);
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }        
        return true;        
    }
    
    
	public static boolean handleAdminError( String applicationName, 
                                            int activityType, 
	                                        String adminValue,
											String message, 
                                            Throwable throwable ) 
	{
	    // Resolves the application's configuration by name and delegates to the overload that
	    // takes the configuration.
	    return handleAdminError(LanrenorServerConfiguration.get(applicationName),
	        activityType,
			adminValue,
			message,
			throwable );
	}

	
     /**
	 * handleAdminError
	 * 
	 * @param applicationData
	 * @param activityType
	 * @param adminValue
	 * @param message
	 * @param throwable
	 * @return <code>boolean</code>
	 */
	public static boolean handleAdminError(LanrenorServerConfiguration applicationData,
										   int activityType, 
                                           String adminValue,
		 			                       String message, 
                                           Throwable throwable) 
	{      
	    // Loggers come straight from the given configuration, so this works without a call or an
	    // application name lookup.
	    ArrayList loggers = 
	        applicationData.getLoggersListeningFor("appAdminError");
		String applicationName = applicationData.getAppName();

		int size = loggers.size();
        
        if(size == 0)
        {
            return false;
        }
        
        Calendar date = Calendar.getInstance();
        ApplicationLoggerBase theLogger = null;
        ApplicationAdminEvent event = null;

        for(int i = 0; i < size; ++i)
        {  
            theLogger = (ApplicationLoggerBase)loggers.get(i);
            
            // The error event goes into an ApplicationAdminEvent variable, so it must stay
            // assignable to that type. Its API object is built from the configuration rather than
            // from a name.
            event = 
                new ApplicationAdminErrorEvent(
                    date, 
                    new LoggerApplicationAPI(
					    applicationData,
                        theLogger.getLoggerInstanceName()),
                    applicationName,
                    activityType,
                    adminValue,
					message,
                    throwable );
                    
            // This addToList overload also receives the configuration; the other handlers pass
            // only the event and the logger.
            LoggerManager.getInstance().addToList(
			    event, 
				theLogger,
				applicationData);
        }        
        return true;
    }

    
     /**
     * handleGlobalAdminError
     * 
     * @param message
     * @return <code>boolean</code>
     */
    public static boolean handleGlobalAdminError(String message)
    {
        // Needs no ControllerData, which is why validEvent and validGlobalEvent can use it to
        // report missing data.
        List loggers =
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalAdminError");
        int size = loggers.size();        
        
        if(size == 0)
        {
            return false;
        }
        
        // Timestamped only once a listener exists; with none, the message is dropped and false is
        // returned.
        Calendar date = Calendar.getInstance();
        GlobalLoggerBase theLogger = null;
        GlobalAdminErrorEvent event = null;

        for(int i = 0; i < size; ++i)
        {    
            theLogger = (GlobalLoggerBase)loggers.get(i);
            
            event = 
                new GlobalAdminErrorEvent(
                    date, 
                    new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
                    message);
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }        
        return true;
    }

    /**
     * handleGlobalSystemError
     * 
     * @param message
     * @param throwable
     * @return <code>boolean</code>
     */
    public static boolean handleGlobalSystemError( 
			String message, Throwable throwable)
    {
		// "globalError" is also the key that handleGlobalLoggerErrorEvent uses, so both kinds of
		// global failure reach the same loggers.
		List loggers = LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalError");
		int size = loggers.size();
        
        // The message and the stack trace are written to the serviceability error and trace
        // outputs before the listener check, so they are kept even with no global loggers.
        SvcMgrUtil.getSvcMgr().error( CVPLogMessages.VXML_SERVER_ERROR,
				new Object[]{message});
        SvcMgrUtil.getSvcMgr().trace(
                "HANDLED_EXCEPTION", LogUtil.stackTrace(throwable));
        
        
        if(size == 0)
        {
            return false;
        }
        
        Calendar date = Calendar.getInstance();
        GlobalLoggerBase theLogger = null;
        GlobalSystemErrorEvent event = null;

        for(int i = 0; i < size; ++i)
        {
            theLogger = (GlobalLoggerBase)loggers.get(i);
            
            // Each GlobalSystemErrorEvent carries both the message and the Throwable as passed in.
            event = 
                new GlobalSystemErrorEvent(
                    date, 
                    new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
                    message,
					throwable );
                    
            LoggerManager.getInstance().addToList(event, theLogger);
        }        
        return true;
    }
    
	
     /**
     * handleGlobalInvalidRequest
     * 
     * @param message
     * @param request
     * @return <code>boolean</code>
     */
    public static boolean handleGlobalInvalidRequest( String message,
                                                      HttpServletRequest request )
    {
        // Global loggers registered under "globalInvalidRequest" are used; no ControllerData is
        // needed, since the request may not belong to any call.
        List loggers = 
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalInvalidRequest");
        int size = loggers.size();

        if(size == 0)
        {
            return false;
        }

        // The request is read once, outside the loop, and the same header and parameter maps go to
        // every logger's event.
        Calendar date = Calendar.getInstance();        
        HashMap httpHeaders = getHttpHeaders(request);
        HashMap httpParams = getHttpParameters(request);
        String requestedURI = getRequestedURI(request);
        // getRequestedSessionId is the id the client sent, which the servlet API does not
        // guarantee to match a live session.
        String sessionId = request.getRequestedSessionId();
        GlobalLoggerBase theLogger = null;
        GlobalRequestErrorEvent event = null;
        
        for(int i = 0; i < size; ++i)
        {
            theLogger = (GlobalLoggerBase)loggers.get(i);
            
            event =
                 new GlobalRequestErrorEvent( date,
                                              new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
                                              message,
                                              requestedURI,
                                              httpParams,
                                              httpHeaders,
                                              sessionId );
                                              
            LoggerManager.getInstance().addToList(event, theLogger);
        }                               
        return true;
    }

	
     /**
     * getRequestedURI
     * 
     * @param request
     * @return <code>String</code>
     */
    private static String getRequestedURI(HttpServletRequest request)
    {
		// Rebuilds the address from the URI and the query string; "/app/start" with query "a=1"
		// gives "/app/start?a=1". Without a query string there is no "?".
		StringBuffer requestedURI = new StringBuffer(request.getRequestURI());
        String queryStr = request.getQueryString();
        
        if(queryStr != null)
        {
            requestedURI.append('?' + queryStr);
        }
        return requestedURI.toString();
	}

	
    /**
     * getHttpParameters
     * 
     * @param request
     * @return <code>HashMap</code>
     */
    public static HashMap<String, String[]> getHttpParameters(HttpServletRequest request) 
    {
        String name = null;
	    
	    // Parameters are read through ParameterMap.get rather than the request's own parameter
	    // methods. Each name maps to the value array that ParameterMap returns.
	    HashMap<String, String[]> httpParams = new HashMap<String, String[]>(0);
	    ParameterMap theMap = ParameterMap.get(request);
        Enumeration paramNames = theMap.getParameterNames();
	    
        while (paramNames.hasMoreElements()) 
        {
            name = (String)paramNames.nextElement();
            httpParams.put(name, theMap.getParameterValues(name));
        }
        return httpParams;
    }

	
     /**
     * getHttpHeaders
     * 
     * @param request
     * @return <code>HashMap</code>
     */
    public static HashMap<String, String[]> getHttpHeaders(HttpServletRequest request) 
    {	
        HashMap<String, String[]> httpHeaders = new HashMap<String, String[]>(5);
        // The servlet API lets getHeaderNames return null, so that case is checked and yields an
        // empty map.
        Enumeration headerNames = request.getHeaderNames();
	    List headerValues = null;
	    String name = null;
	    Enumeration valueEnum = null;
	    String[] headerValuesAsArray = null;
	    
        if(headerNames != null) 
        {
            while(headerNames.hasMoreElements()) 
            {
                name = (String)headerNames.nextElement();
                valueEnum = request.getHeaders(name);
                // A fresh list is made for each header name, so values never carry over from one
                // header to the next.
                headerValues = new ArrayList(1);
                
                // If getHeaders returns null, the single value from getHeader is used, giving a
                // one-element array.
                if(valueEnum != null) 
                {
                    while(valueEnum.hasMoreElements()) 
                    {
                        headerValues.add(valueEnum.nextElement());
                    }
                }
                else 
                {
                    headerValues.add(request.getHeader(name));
                }
			    // The values are copied into a String array; a header sent twice, such as two
			    // Accept lines, becomes an array of length two.
			    headerValuesAsArray = new String[headerValues.size()];
			    
                for(int i = 0; i < headerValuesAsArray.length; ++i) 
                {
                    headerValuesAsArray[i] = (String)headerValues.get(i);    
                }
                httpHeaders.put(name, headerValuesAsArray);
            }
        }
        return httpHeaders;
    }

    
    /**
    * handleLoggerErrorEvent
    *
    * @param loggerAPI - <code>LoggerAPI</code>   The logger's call info.
    * @param message   - <code>String</code>      The error information.
    * @param exception - <code>Throwable</code>   An exception etc.
    * @return <code>boolean</code>
    *         True, if logging was done.  False, otherwise.
    */    
    public static boolean handleLoggerErrorEvent( LoggerAPI loggerAPI,
                                                  String message,
                                                  Throwable exception)
        throws EventException
    {
	    // The ControllerData is resolved from the LoggerAPI, so a logger can report its own
	    // failure through the call it was serving.
	    ControllerData data = ControllerData.get(loggerAPI);
        
		if (!validEvent(data))
		{
		    return false;
		}
		
        // Unlike handleJavaAPIError, no debug event is built here.
        String appName = data.getApplicationName();
    
    	ArrayList loggers =
    		LanrenorServerConfiguration.get(data).getLoggersListeningFor("javaApiError");
    
    	int size = loggers.size();
    
        if (size == 0)
        {
            return false;
        }
        
        Calendar date = Calendar.getInstance();
        String currentElement = null;
        
        // getCurrentElement may throw IllegalStateException; the element name then stays null and
        // is passed on as null.
        try
        {
            currentElement = data.getCurrentElement();
        }
        catch(IllegalStateException ise)
        {
        }
    
		ApplicationLoggerBase theLogger = null;
		JavaAPIErrorEvent event = null;
     
		for (int i = 0; i < size; ++i)
		{     
		    theLogger = (ApplicationLoggerBase)loggers.get(i);
		    
		    event =
                new JavaAPIErrorEvent(
                    date, 
                    new LoggerApplicationAPI(appName, 
                        theLogger.getLoggerInstanceName()),
                    appName,
                    data.getLoggerAPI(theLogger.getLoggerInstanceName()),
			        message,
				    currentElement,
					8,
                    exception );

			// The logger runs at once on the calling thread instead of being queued. Any
			// EventException it throws passes straight out of this method.
			theLogger.runLogger(event);
		}	
		return true;
    }
    
    
    /**
    * handleGlobalLoggerErrorEvent
    *
    * @param message   - <code>String</code>      The error information.
    * @param exception - <code>Throwable</code>   An exception etc.
    * @return <code>boolean</code>
    *         True, if logging was done.  False, otherwise.
    */
    public static boolean handleGlobalLoggerErrorEvent(String message, Throwable exception) 
        throws EventException
    {
        // Shares the "globalError" key with handleGlobalSystemError, but writes nothing to the
        // serviceability log.
        List loggers = 
            LanrenorServerConfiguration.getGlobalLoggersListeningFor("globalError");
        int size = loggers.size();

        if(size == 0)
        {
            return false;
        }
        
        Calendar date = Calendar.getInstance();
        GlobalLoggerBase theLogger = null;
        GlobalSystemErrorEvent event = null;

        for(int i = 0; i < size; ++i)
        {
            theLogger = (GlobalLoggerBase)loggers.get(i);
            
            event = 
                new GlobalSystemErrorEvent(
                    date, 
                    new LoggerGlobalAPI(theLogger.getLoggerInstanceName()),
                    message,
					exception );
													  
            // Runs each global logger directly on the calling thread instead of queueing; an
            // EventException stops the loop and passes to the caller.
            theLogger.runLogger(event);
        }
        
        return true;
    }
    
    
    private static boolean validEvent(ControllerData data)
    {
    	// Null data is reported to the global admin error loggers before false is returned.
    	if(data == null) 
        {
            handleGlobalAdminError(
                NULL_CONTROLLER_DATA_ERROR_PART1 + "start" + NULL_CONTROLLER_DATA_ERROR_PART2);

    	    return false;
    	}

        // Only a call that is inside an application passes; otherwise false is returned without
        // any report.
        if (!data.isCallInsideApplication()) {
            return false;
        }
        else
        {    
            return true;
        } // End if
    } // End validEvent
    
    
    private static boolean validGlobalEvent(ControllerData data)
    {
    	// Null data is reported with the global prefix; no other condition is checked.
    	if(data == null) 
        {
            handleGlobalAdminError(
                NULL_CONTROLLER_DATA_GLOBAL_ERROR_PART1 + "start" + NULL_CONTROLLER_DATA_ERROR_PART2);
            
    	    return false;
    	}
        else
        {
            return true;
        } // End if
    } // End validGlobalEvent
    
    
	/**
	 * The flag is static, so turning it on enables debug events for every call handled by this
	 * class.
	 */
	public static void setDebugMode(boolean theDebugMode) {
		
        debugMode = theDebugMode;
    }
	
	
	/**
	 * Returns the current value of the static flag.
	 */
	public static boolean isDebugMode() {
		
        return debugMode;
    }

	
	/**
	* getCurrentElementName
	* 
	* @param data 			  - <code>ControllerData</code>
	* @param currentElementName  - <code>String</code>
	* @return returns the element name with subflow name
	**/
	private static String getCurrentElementName( ControllerData data, 
											     String currentElementName)
	{
		// With no current subflow the name is returned unchanged. Otherwise the subflow name and a
		// dot are prefixed, e.g. "Billing.Menu".
		if(data.getCurrentSubflow() != null)	
		{	 
		    currentElementName =
		        data.getCurrentSubflow() + DATA_SEPARATOR + currentElementName;
		}
		
		return currentElementName; 	
	} // End getCurrentElementName 
	
	
	/**
	* handleContextServiceStatistics
	* 
	* @param data 			  - <code>ActionElementData</code>
	* @param podOperationResult  - <code>String</code>
	**/
	public static void handleContextServiceStatistics( ActionElementData data,
                                                       String podOperationResult)
	{

		// The configuration is looked up by the action element's application name. A null result
		// skips logging silently, and there is no return value.
		LanrenorServerConfiguration serverConfig = 
		    LanrenorServerConfiguration.get(data.getApplicationName());

        // The ControllerData is resolved before the null check, and the event's application name
        // is taken from it rather than from the action element.
        ControllerData cd = ControllerData.get(data);
		if(serverConfig != null)
        {
		    ArrayList loggers =
		        serverConfig.getLoggersListeningFor("contextService");
            // Loggers listen under "contextService". An empty list just skips the loop, since this
            // method returns nothing.
            int size = loggers.size();

			String appName = cd.getApplicationName();
	        Calendar date = Calendar.getInstance();
	        ApplicationLoggerBase theLogger = null;
	        ContextServiceEvent event = null;
			
			for(int i = 0; i < size; ++i)
	        {   
	            theLogger = (ApplicationLoggerBase)loggers.get(i);
	            
	            // Each ContextServiceEvent carries the operation result string unchanged.
	            event =
	                new ContextServiceEvent(
	                    date, 
	                    new LoggerApplicationAPI(appName,
                            theLogger.getLoggerInstanceName()),
	                    appName, 
	                    cd.getLoggerAPI(theLogger.getLoggerInstanceName()),
	                    podOperationResult);
				
	            LoggerManager.getInstance().addToList(event, theLogger);
			}
	    }
	}
	
	
	/**
	* handleSmsStatistics
	* 
	* @param data 			  - <code>ActionElementData</code>
	* @param smsOperationResult  - <code>String</code>
	**/
	public static void handleSmsStatistics( ActionElementData data,
                                            String smsOperationResult )
	{
		// Same flow as handleContextServiceStatistics: a missing configuration skips logging
		// silently.
		LanrenorServerConfiguration serverConfig = 
		    LanrenorServerConfiguration.get(data.getApplicationName());
        
        // The ControllerData supplies the application name and the per-logger LoggerAPI for each
        // event.
        ControllerData cd = ControllerData.get(data);
		if(serverConfig != null)
        {
		    ArrayList loggers =
		        serverConfig.getLoggersListeningFor("sms");
            // Loggers listen under "sms"; with none, the loop does not run and nothing is queued.
            int size = loggers.size();
            
	        String appName = cd.getApplicationName();
	        Calendar date = Calendar.getInstance();
	        ApplicationLoggerBase theLogger = null;
	        SmsEvent event = null;
			
	        for(int i = 0; i < size; ++i)
	        {   
	            theLogger = (ApplicationLoggerBase)loggers.get(i);
	            
	            // Each SmsEvent carries the operation result string unchanged.
	            event =
	                new SmsEvent(
	                    date, 
	                    new LoggerApplicationAPI(appName,
	                        theLogger.getLoggerInstanceName()),
					    appName, 
					    cd.getLoggerAPI(theLogger.getLoggerInstanceName()),
	                    smsOperationResult);
					 
	            LoggerManager.getInstance().addToList(event, theLogger);
			}
		}
	}
}
