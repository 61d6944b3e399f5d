package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * This interface defines a method that substitutes either a prompt element or a agvar tag
 * with the invocation of the method.
 */

public interface SubstituteMethod {

	/**
	 * Get the name of the xml tag for data substitution
	 *
	 *  @return The xml tag.
	 *
	 *  @see init(Element)
	 */
	public String getTagName();

	/**
	 * Initialize using the data from the prompt defintion file.
	 *
	 *  @param e The tag element that contains initialization data.
	 */
	public void init(Element e) throws LanrenorException;

	/**
	 * Invoke the method of data substitution.
	 *
	 *  @return The substituted value.
	 */
	public Object invoke(SessionAPIFacade sessionFacade, UserAPIFacade userFacade, CalendarFacade calendarFacade) throws LanrenorException;

	/**
	 * Invoke the method of data substitution.  This method is used by the JavaScript
	 * engine and should return objects instead of strings whenever possible.
	 *
	 *  @return The substituted value.
	 */
	public Object invokeForJavaScript(SessionAPIFacade sessionFacade, UserAPIFacade userFacade, CalendarFacade calendarFacade) throws LanrenorException;

	/**
	 * Returns a textual description of the method, describing what would
	 * happen on invocation.
	 * 
	 * @return General Description of the substitute method.
	 */
	public String getDescription();
	
	/**
	 * Return the masked name for the substitute, used to group like
	 * substitute methods.
	 *
	 * @return The masked audio name of the substitue method.
	 */
	public String getMaskedSubtitutionName();
}
