package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * Substitutes the value attribute as plain text, with no check on its content.
 */
public class ConstantStringSubstituteMethod implements SubstituteMethod
{
	// Nombre  de la etiquta que refiere de que se tara la substitucion
	private final static String CONSTANT_STRING = "constant_string";
	// Nombre del atributo que nos indica el valor
	private final static String VALUE = "value";

	// Guarda el valor, la función init() lo inicializa
	private String value;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//	getTagName: Servirá para identificar el tag que estamos invocando
	//
	public String getTagName()
	{
		return CONSTANT_STRING;
	}

	//
	//	init: Se llama al inicio para cargar el valor
	//
	public void init(Element e) throws LanrenorException
	{
		// Nothing is validated, so init never throws. An absent attribute gives an empty string
		// under DOM rather than an error.
		value = e.getAttribute(VALUE);
	}

	//
	//	invoke: Obtiene el valor y lo regresa
	//
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		return value;
	}

	//////////////////// Getters ////////////////////

	public String getCurrentValue()
	{
		return value;
	}

	public String toString()
	{
		return getClass().getName() + ":" + value;
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		//solo regresamos un mensaje con el valor obtenido
		return "a constant string \"" + value + "\"";
	}

	public String getMaskedSubtitutionName()
	{
		// The text goes in as it is, so "hi there" gives "constant_string_hi there". Two tags with
		// the same text get the same name.
		return ConstantStringSubstituteMethod.CONSTANT_STRING + "_" + this.value;
	}

	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		return invoke(eaf, uaf, cf);
	}
}
