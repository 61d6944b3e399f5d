package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * Substitutes a fixed number from the value attribute, always returned as a Double.
 */
public class ConstantNumberSubstituteMethod implements SubstituteMethod
{
	// Nombre  de la etiquta que refiere de que se tara la substitucion
	private final static String CONSTANT_NUMBER = "constant_number";
	// Nombre del atributo que nos indica el valor
	private final static String VALUE = "value";
	// Mensaje de error si el valor no es un numero
	private final static String IMPROPER_INIT = "A constant_number type must have a decimal of integer value. ";

	// Guarda el valor, la función init() lo inicializa
	private Double value;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//	getTagName: Servirá para identificar el tag que estamos invocando
	//
	public String getTagName()
	{
		return CONSTANT_NUMBER;
	}

	//
	//	init: Se llama al inicio para cargar el valor
	//
	public void init(Element e) throws LanrenorException
	{
		// primero obtenemos el atributo "value" que contiene el valor
		String valueStr = e.getAttribute(VALUE);

		//Si el atributo no contenia nada, arrojamos una exception
		if(valueStr.equals(""))
			throw new LanrenorException(IMPROPER_INIT);

		//Convertimos el texto a un objeto Double
		try{
			// Integers and decimals both parse, e.g. "3", "-2.5" or "1e3". Text that does not
			// parse becomes LanrenorException, and an empty or absent attribute is rejected before
			// parsing.
			value = new Double(valueStr);
		}
		catch(NumberFormatException ex){
			throw new LanrenorException(IMPROPER_INIT);
		}
	}

	//	invoke: Obtiene el valor y lo regresa
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		// Returns the Double parsed in init, or null if init never ran.
		return value;
	}

	//////////////////// Getters ////////////////////

	public Double getCurrentValue()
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
		return "a constant number \"" + value + "\"";
	}

	public String getMaskedSubtitutionName()
	{
		// The number appears in Double form, so value "3" gives "constant_number_3.0".
		return ConstantNumberSubstituteMethod.CONSTANT_NUMBER + "_" + this.value;
	}

	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		return invoke(eaf, uaf, cf);
	}
}
