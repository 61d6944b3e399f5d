package com.lanrenor.server.xml;

import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.voiceElement.VxmlEventException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class stores the event handlers (exit states) of a flow, grouped by
 * event type, and finds the handler that matches an event or exception.
 */
public class FlowRoot {

	/**
	 * The type strings select which handler map an exit state goes into. A type matching none of
	 * the four constants is dropped by addEvent without an error.
	 */
	public static final String VXML_EVENT = "VXML Event";
	public static final String JAVA_EVENT = "Java Exception";
	public static final String CUSTOM_EVENT = "Custom Exception";
	public static final String LOCAL_HOTLINK = "Local Hotlink";

	/*
	 * Separator used in Java class names
	 */
	private static final String DOT = ".";

	/** Best Match flag variable when the string is matching */
	private static int bestMatchStringFound = -1;

	/** Best Match flag variable is when no new exit state is found */
	private static int noNewBestMatch = 1;

	/** Best Match flag variable when two strings are same */
	private static int equalStrings = 0;

	/**
	 * Each map is keyed by exit state name, so adding a second handler under the same name
	 * replaces the first.
	 */
	Map<String, EventHandler> vxmlHandlers = new HashMap<>();
	Map<String, EventHandler> javaHandlers = new HashMap<>();
	Map<String, EventHandler> localHotLinkHandlers = new HashMap<>();
	Map<String, EventHandler> customHandlers = new HashMap<>();

	/**
	 * Method to stores all Vxml Handlers
	 * 
	 * @param name
	 * @param handler
	 */
	public void addVxmlHandler(String name, EventHandler handler) {
		vxmlHandlers.put(name, handler);
	}

	/**
	 * Method to add Java Handlers
	 * 
	 * @param name
	 * @param handler
	 */
	public void addJavaHandler(String name, EventHandler handler) {
		javaHandlers.put(name, handler);
	}

	/**
	 * Method to add Local Hotlink handler
	 * 
	 * @param name
	 * @param handler
	 */
	public void addLocalHotLinkHandler(String name, EventHandler handler) {
		localHotLinkHandlers.put(name, handler);
	}

	/**
	 * Method to add Custom Handlers
	 * 
	 * @param name
	 * @param handler
	 */
	public void addCustomHandler(String name, EventHandler handler) {
		customHandlers.put(name, handler);
	}

	/**
	 * Method to add the exit state to flow root
	 * 
	 * @param exitNode
	 */
	public void addExitStateToFlowRoot(Node exitNode) {
		String name = null;
		String type = null;
		String events = null;
		String nextElement = null;

		// Missing name, type or eventlist attributes leave the value null rather than failing.
		Node namedNode = exitNode.getAttributes().getNamedItem("name");
		if (namedNode != null) {
			name = namedNode.getNodeValue();
		}
		namedNode = exitNode.getAttributes().getNamedItem("type");
		if (namedNode != null) {
			type = namedNode.getNodeValue();
		}

		namedNode = exitNode.getAttributes().getNamedItem("eventlist");
		if (namedNode != null) {
			events = namedNode.getNodeValue();
		}

		NodeList nl3 = exitNode.getChildNodes();
		// If several next_element children exist, the last one wins.
		for (int i = 0; i < nl3.getLength(); ++i) {
			Node nextNode = nl3.item(i);
			String tempNext = nextNode.getNodeName();
			if (tempNext.equals("next_element")) {
				Node valueNode = nextNode.getFirstChild();
				nextElement = valueNode != null ? valueNode.getNodeValue() : "";
			}
		}
		// An empty or text-less next_element counts as having no next element.
		if ("".equals(nextElement)) {
			nextElement = null;
		}
		addEvent(name, new EventHandler(type, getEventList(events), nextElement));
	}

	/**
	 * Method to add the Event to each specific handler
	 * 
	 * @param name
	 * @param handler
	 */
	private void addEvent(String name, EventHandler handler) {
		if (handler.getType().equals(VXML_EVENT)) {
			addVxmlHandler(name, handler);
		} else if (handler.getType().equals(JAVA_EVENT)) {
			addJavaHandler(name, handler);
		} else if (handler.getType().equals(CUSTOM_EVENT)) {
			addCustomHandler(name, handler);
		} else if (handler.getType().equals(LOCAL_HOTLINK)) {
			addLocalHotLinkHandler(name, handler);
		}
	}

	/**
	 * Method to parse each comma separated event string and convert them to a
	 * List
	 * 
	 * @param events
	 * @return
	 */
	private List<String> getEventList(String events) {
		List<String> list = new ArrayList<>();
		if (events == null || events.isEmpty()) {
			return list;
		}
		// Tokens are not trimmed, so "a, b" yields "a" and " b". Trailing empty tokens are dropped
		// by split, so "a,b," gives two entries.
		String[] tokens = events.split(",");
		for (int indx = 0; indx < tokens.length; indx++) {
			list.add(tokens[indx]);
		}
		return list;
	}

	/**
	 * Method to get the vxml Event handlers
	 * 
	 * @return
	 */
	private Map<String, EventHandler> getVxmlEventHandlers() {
		return vxmlHandlers;
	}

	/**
	 * Method to get the Java Event handlers
	 * 
	 * @return
	 */
	private Map<String, EventHandler> getJavaEventHandlers() {
		return javaHandlers;
	}

	/**
	 * Method to get Custom Event Handlers
	 * 
	 * @return
	 */
	private Map<String, EventHandler> getCustomEventHandlers() {
		return customHandlers;
	}

	/**
	 * Method to check if any Event handler is defined or not for the given
	 * event type
	 * 
	 * @param eventType
	 * @param exception
	 * @return
	 * @throws Exception
	 */
	public boolean hasEventHandler(String eventType, Throwable exception)
			throws Exception {

		Map<String, EventHandler> handlers = null;
		if (eventType.equals(VXML_EVENT)) {
			handlers = getVxmlEventHandlers();
		} else if (eventType.equals(JAVA_EVENT)) {
			handlers = getJavaEventHandlers();
		} else if (eventType.equals(CUSTOM_EVENT)) {
			handlers = getCustomEventHandlers();
		}
		// Local hotlink handlers are never searched here, so that type always answers false.
		if (handlers == null) {
			return false;
		}

		Iterator<Map.Entry<String, EventHandler>> it = handlers.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, EventHandler> entry = it.next();
			EventHandler handler = entry.getValue();

			String events[] = handler.getEvents();
			for (int indx = 0; indx < events.length; indx++) {
				String event = events[indx];
				if (checkForMatchingEvents(event, eventType, exception)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Match the Events
	 * 
	 * @param event
	 * @param eventType
	 * @param exception
	 * @return
	 * @throws Exception
	 */
	private boolean checkForMatchingEvents(String event, String eventType,
			Throwable exception) throws Exception {
		boolean hasMatch = false;
		String eventName = "";
		/*
		 * If the exception is VXML event and the event type is also VXML event
		 * then need to obtain the event name using method
		 * VxmlEventException#getEventName()
		 * 
		 * A ThrowableException is identified by its code; any other exception
		 * by Throwable#getClass()#getName()
		 */
		if (exception instanceof VxmlEventException && eventType.equals(VXML_EVENT)) {
			// The VXML event name is used only when the caller asks for VXML events. Otherwise a
			// VxmlEventException is matched by its class name.
			eventName = ((VxmlEventException) exception).getEventName();
		} else if (exception instanceof ThrowableException) {
			eventName = ((ThrowableException) exception).getCode();
		} else {
			eventName = exception.getClass().getName();
		}

		hasMatch = checkForMatch(event, eventName);
		// Only Java events fall back to class-hierarchy matching.
		if (!hasMatch && eventType.equals(JAVA_EVENT)) {
			hasMatch = matchReflection(event, exception);
		}
		// ".", "*" and "*.*" match every event, but only after the specific checks have failed.
		if (!hasMatch && (event.equals(DOT) || event.equals("*") || event.equals("*.*"))) {
			hasMatch = true;
		}
		return hasMatch;
	}

	/**
	 * method to check the match for the event with the event name with the help
	 * of wild cards
	 * 
	 * @param event
	 * @param eventName
	 * @return
	 */
	private boolean checkForMatch(String event, String eventName) {
		boolean hasMatch = false;
		String subEventName = eventName;
		// A trailing "*" makes the event a prefix. For example, "error.*" matches "error.noinput",
		// and "error*" would also match "errorX".
		if (event.endsWith("*")) {
			// eventName = <event_name_value>.*
			String subEvent = event.substring(0, event.length() - 1);
			// this is to handle <event_name_value>.*/subEvent/*
			if (eventName.endsWith("*")) {
				subEventName = eventName.substring(0, eventName.length() - 1);
				if (subEventName.equals(subEvent)
						|| subEventName.startsWith(subEvent)) {
					hasMatch = true;
				}
			} else { // handling for <event_name_value>.subEvent/subEvent_other
				if (subEventName.equals(subEvent)
						|| subEventName.startsWith(subEvent)) {
					hasMatch = true;
				}
			}
		} else { // handling for subEvent.subEvent_other
			// Without a trailing "*", only an exact name matches, ignoring a trailing "*" on the
			// event name.
			hasMatch = checkForSameEvent(event, eventName);
		}
		return hasMatch;
	}

	/**
	 * method to check for same event by matching the event with event name
	 * 
	 * @param event
	 * @param eventName
	 * @return
	 */
	private boolean checkForSameEvent(String event, String eventName) {
		boolean hasMatch = false;
		String subEventName = eventName;
		String subEvent = event;
		// this is to handle <event_name_value>.subEvent
		if (eventName.endsWith("*")) {
			subEventName = eventName.substring(0, eventName.length() - 1);
			if (subEventName.equals(subEvent)) {
				hasMatch = true;
			}
		}
		// this is to handle <event_name_value>.event_name_value_other
		else {
			if (subEventName.equals(subEvent)) {
				hasMatch = true;
			}
		}
		return hasMatch;
	}

	/**
	 * Checks the match by reflection between exception handler name and
	 * exception occurred by reflectively reading the class by loading them
	 * 
	 * @param event
	 * @param exception
	 * @return true if match exists else false
	 */
	private boolean matchReflection(String event, Throwable exception) {
		String eventName = exception.getClass().getName();
		boolean hasMatch = false;
		// Wildcard patterns cannot name a class, so they never match by reflection.
		if (event.endsWith("*")) {
			return hasMatch;
		}
		if (eventName.endsWith("*")) {
			return hasMatch;
		}
		try {
			// A name without a dot is compared with the exception's simple class name. A dotted
			// name also matches subclasses, so "java.io.IOException" matches a
			// FileNotFoundException.
			if (!event.contains(DOT)) {
				hasMatch = matchSimpleClassName(event, eventName);
			} else {
				Class<?> base = Class.forName(event);
				Class<?> derived = Class.forName(eventName);
				if (base.isAssignableFrom(derived)) {
					hasMatch = true;
				}
			}
		} catch (ClassNotFoundException e) {
			/*
			 * Here we don't need to give any exception since there will be
			 * scenarios where event handler name will not match and in that case
			 * an class not found exception will be thrown, in such condition we
			 * could ignore the exception and return false and could continue our
			 * exception handler fetching process.
			 */
		}
		return hasMatch;
	}

	/**
	 * Method to get the exception event type and matched event name of the
	 * exception occurred.
	 * 
	 * @param eventType
	 * @param exception
	 * @return
	 * @throws Exception
	 */
	public String getExceptionStartElement(final String eventType,
			Throwable exception) throws Exception {
		String exitName = "";
		boolean check = false;
		Map<String, EventHandler> handlers = null;
		handlers = findHandler(eventType, exception);

		Iterator<Map.Entry<String, EventHandler>> it = handlers.entrySet().iterator();
		final List<EventEntry> matchingHandlers = new ArrayList<>();
		while (it.hasNext()) {
			Map.Entry<String, EventHandler> entry = it.next();
			String exitState = entry.getKey();
			EventHandler handler = entry.getValue();

			String events[] = handler.getEvents();
			for (int indx = 0; indx < events.length; indx++) {
				String event = events[indx];
				if (checkForMatchingEvents(event, eventType, exception)) {
					matchingHandlers.add(new EventEntry(event, exitState));
				}
			}
		}
		
		//Checking condition for java reflections
		if (eventType.equals(JAVA_EVENT)) {
			Iterator<EventEntry> itCheck = matchingHandlers.iterator();
			while(itCheck.hasNext()){
				EventEntry entry = itCheck.next();
				if (entry.eventName.equals(exception.getClass().getName())) {
					exitName = entry.exitState;
					check = true;
				}
			}
		}

		if (!check) {
			exitName = getBestMatchingHandler(matchingHandlers);
		}

		// An empty name means no handler matched. This throws rather than returning a default.
		if (exitName.isEmpty()) {
			throw new ExitStateNotFoundException("Exit state not found for event type: " + eventType
					+ " and Event Name : " + exception.getClass().getName());
		}
		EventHandler eventHandler = handlers.get(exitName);
		if(eventHandler == null) {
			throw new ExitStateNotFoundException("Event Handler not found for event type: " + eventType
					+ " and Event Name : " + exception.getClass().getName());
		}
		// The caller receives the handler's first element, not the exit state name.
		exitName = eventHandler.getFirstElement();
		return exitName;
	}

	/**
	 * finds the handler based on the event type
	 * 
	 * @param eventType
	 * @param exception
	 * @return map of event handlers
	 * @throws ExitStateNotFoundException
	 */
	public Map<String, EventHandler> findHandler(final String eventType, Throwable exception) throws ExitStateNotFoundException {
		Map<String, EventHandler> handlers = null;
		if (eventType.equals(VXML_EVENT)) {
			handlers = getVxmlEventHandlers();
		} else if (eventType.equals(JAVA_EVENT)) {
			handlers = getJavaEventHandlers();
		} else if (eventType.equals(CUSTOM_EVENT)) {
			handlers = getCustomEventHandlers();
		}
		
		// Local hotlink and unknown types have no map here and always throw.
		if (handlers == null) {
			throw new ExitStateNotFoundException("Event Handler Map not found for event type: " + eventType
					+ " and Event Name : " + exception.getClass().getName());
		}
		return handlers;
	}

	/**
	 * Method to get the ExitState from EventEntry.
	 *
	 * @param matchingHandlers
	 * @return
	 */
	public String getBestMatchingHandler(List<EventEntry> matchingHandlers) {
		String exitStateName = "";
		// if none of them find an exception then
		if (matchingHandlers.size() == 0) {
			return exitStateName;
		}

		final List<EventEntry> entryList = new ArrayList<>();
		entryList.addAll(matchingHandlers);
		EventEntry bestMatch = null;
		EventEntry entry = null;
		for (final Iterator<EventEntry> it = entryList.iterator(); it.hasNext();) {
			entry = it.next();
			// When more than one handler matched, a "java.lang.Exception" entry gives way to the
			// entry that follows it in the list.
			if (entry.eventName.equals("java.lang.Exception")) {
				if (matchingHandlers.size() > 1) {
					if (it.hasNext()) {
						entry = it.next();
					}
				}
			}
			if (bestMatch == null) {
				bestMatch = entry;
				continue;
			}

			// Example: best "error.*" and entry "error.noinput.*" give -1, so the more specific
			// entry wins. Best "error.*" and entry "*" give 1, so the best match is kept.
			if (compareEvents(bestMatch.eventName, entry.eventName) < 0) {
				bestMatch = entry;
			}
		}
		if (bestMatch != null) {
			exitStateName = bestMatch.exitState;
		}
		return exitStateName;
	}

	/**
	 * Method to compare two events
	 *
	 * @param bestMatch
	 * @param entryString
	 * @return
	 */
	private int compareEvents(String bestMatch, String entryString) {
		String firstString;
		String secondString = entryString;
		// first check for the conditions when the best match starts with * or .
		// then take any other string
		if (bestMatch.startsWith("*") || bestMatch.startsWith(DOT)) {
			return bestMatchStringFound;
		} else if (bestMatch.endsWith("*")) {
			firstString = bestMatch.substring(0, bestMatch.length() - 1); //event name
			// it may be case where second string may be *.* so wildcard should
			// not be considered
			if (entryString.endsWith("*")) {
				secondString = entryString.substring(0, entryString.length() - 1);
			}
			if (secondString.equals(firstString)) {
				return equalStrings;
			} else if (secondString.startsWith(firstString)) {
				return bestMatchStringFound;
			} else if (firstString.startsWith(secondString)) {
				return noNewBestMatch;
			}
		}
		// An exact name without a wildcard is never displaced by a later entry.
		return noNewBestMatch;
	}

	/**
	 * One event pattern paired with the exit state whose handler declared it. Note the constructor
	 * takes the event name first.
	 */
	static class EventEntry {
		String exitState;
		String eventName;

		public EventEntry(String eventName, String exitState) {
			this.eventName = eventName;
			this.exitState = exitState;
		}
	}

	public boolean matchSimpleClassName(String eventHandlerName, String exceptionOccured) throws ClassNotFoundException {
		// This throws ClassNotFoundException when the exception class cannot be loaded.
		// matchReflection turns that into no match.
		Class<?> exceptionClass = Class.forName(exceptionOccured);
		return eventHandlerName.equals(exceptionClass.getSimpleName());
	}
}
