package com.lanrenor.server.controller;

import java.io.Serializable;

/**
 * An element visited inside a subflow frame: its type (as given by
 * ControllerData.getElementType) and its name.
 */
public class ElementFrame implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int elementType;
	private final String elementName;

	/**
	 * Both values are stored as given; nothing is checked, so a null name comes back unchanged
	 * from getElementName.
	 */
	public ElementFrame(int elementType, String elementName) {
		this.elementType = elementType;
		this.elementName = elementName;
	}

	public int getElementType() {
		return elementType;
	}

	public String getElementName() {
		return elementName;
	}
}
