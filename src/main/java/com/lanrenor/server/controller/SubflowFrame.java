package com.lanrenor.server.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A frame of the subflow stack of a call, pushed when a subflow call element
 * runs: the subflow and element that made the call, the element to go on with
 * when the subflow returns, and the elements visited since.
 */
public class SubflowFrame implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String subflowName;
	private final String elementName;
	private final String nextElement;
	/**
	 * Elements visited in this frame, in the order they ran. Serializing the frame serializes this
	 * list, so ElementFrame has to stay Serializable.
	 */
	private final List<ElementFrame> elements = new ArrayList<ElementFrame>();

	/**
	 * @param subflowName The subflow of the calling element, null for the main flow.
	 * @param callingElementName The subflow call element.
	 * @param nextElement The element that follows the subflow call element.
	 */
	public SubflowFrame(String subflowName, String callingElementName, String nextElement) {
		this.subflowName = subflowName;
		this.elementName = callingElementName;
		this.nextElement = nextElement;
	}

	public String getSubflowName() {
		return subflowName;
	}

	/**
	 * @return The subflow call element that pushed this frame.
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * @return The element to go on with when the subflow returns.
	 */
	public String getNextElement() {
		return nextElement;
	}

	/**
	 * Appends without any check, so the same element may appear more than once.
	 */
	public void addElement(int elementType, String elementName) {
		elements.add(new ElementFrame(elementType, elementName));
	}

	public Iterator<ElementFrame> getElementIterator() {
		// Iterates the frame's own list, not a copy.
		return elements.iterator();
	}
}
