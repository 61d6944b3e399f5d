package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * Substitutes one value about the current call, chosen by the type attribute of a call_data tag.
 * init must run before invoke.
 */
public class CallDataSubstituteMethod implements SubstituteMethod
{
	// El nombre que tenemos en el script para el tag de call data
	public final static String CALL_DATA = "call_data";
	// El nombre que tenemos en el script para el tipo
	public final static String TYPE = "type";
	// El nombre del atributo que devuelve el idioma
	private final static String LANGUAGE = "language";
	// El nombre del atributo que devuelve la codificaicon
	private final static String ENCODING = "encoding";
	// El nombre del atributo que devuelve el numero telefonico de origen
	private final static String ANI = "ani";
	// El nombre del atributo que devuelve el numero telefonico destino
	private final static String DNIS = "dnis";
	// El nombre del atributo que devuelve los IIDIGITS de la llamada
	private final static String IIDIGITS = "iidigits";
	// El nombre del atributo que devuelve el UUI de la llamada
	private final static String UUI = "uui";
	// El nombre del atributo que devuelve el nombre de la aplicacion
	private final static String APPNAME = "appname";
	// El nombre del atributo que devuelve el nombre de la aplicacion que transfirio la llamada
	private final static String SOURCE = "source";
	// El nombre del atributo que devuelve la duracion de la llamada
	private final static String DURATION = "duration";
	// Mensas de error en caso de un dato incorrecot
	private final static String NO_SUCH_CALL_DATA = "Invalid call data specified. Please double check the type attribute and see the documentation";
	private final static String IMPROPER_INIT = "A call data substitution was improperly initialized. Please check the type attribute.";

	// Guarda el tag que estamos utilizando, este lo inicializa con la función init()
	private String typeToGet;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//	getTagName: Servirá para identificar el tag que estamos invocando
	//
	public String getTagName()
	{
		return CALL_DATA;
	}


	/**
	 * Every value comes from the session facade; the user and calendar facades are not used. The
	 * checks run in a fixed order and the first name that matches typeToGet wins.
	 */
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		//Si no hemos cargado el tipo, mandamos un error de que la función init, no se llamo, o no se llamo el documento correcto
		if (typeToGet == null)
			throw new LanrenorException(IMPROPER_INIT);

		//	Determina el tipo de consulta a realizar
		if (LANGUAGE.equals(typeToGet))         return eaf.getLanguage();
		if (ENCODING.equals(typeToGet))         return eaf.getEncoding();
		if (ANI.equals(typeToGet))              return eaf.getAni();
		if (DNIS.equals(typeToGet))             return eaf.getDnis();
		if (IIDIGITS.equals(typeToGet))         return eaf.getIIDigits();
		if (UUI.equals(typeToGet))              return eaf.getUui();

		if (APPNAME.equals(typeToGet))          return eaf.getApplicationName();      // devolver el nombre de la aplicacion
		if (SOURCE.equals(typeToGet))           return eaf.getSrcAppName();           // devolver el nombre del app que transfirio la llamada
		if (DURATION.equals(typeToGet))         return eaf.getCallDuration();         // duracion de la llamada

		// typeToGet is private and init only sets it to one of the nine names above. So this line
		// is reached only if the two lists stop matching.
		throw new LanrenorException(IMPROPER_INIT);
	}

	//
	//	init: Se llama al inicio para cargar el tipo que utilizaremos
	//
	public void init(Element e) throws LanrenorException
	{
		// Obtenemos la etiqueta del tipo, y lo comparamos
		String type = e.getAttribute(TYPE);
		// Cleared first so a failed init leaves null. Then invoke throws IMPROPER_INIT instead of
		// returning data for an earlier type.
		typeToGet = null;
		// The constant is stored, not the attribute text, so typeToGet is always one of these nine
		// names or null. With type "foo" the message ends in ":foo".
		if (LANGUAGE.equals(type))          typeToGet = LANGUAGE;
		if (ENCODING.equals(type))          typeToGet = ENCODING;
		if (ANI.equals(type))               typeToGet = ANI;
		if (DNIS.equals(type))              typeToGet = DNIS;
		if (IIDIGITS.equals(type))          typeToGet = IIDIGITS;
		if (UUI.equals(type))               typeToGet = UUI;
		if (APPNAME.equals(type))           typeToGet = APPNAME;
		if (SOURCE.equals(type))            typeToGet = SOURCE;
		if (DURATION.equals(type))          typeToGet = DURATION;

		// arrojamos una exception si no se encuentra el tipo
		if (typeToGet == null)
			throw new LanrenorException(NO_SUCH_CALL_DATA + ":" + type);
	}

	//////////////////// Getters ////////////////////

	public String getCurrentTypeToGet()
	{
		return typeToGet;
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		//Compara cual etiqueta se utilizo
		if (LANGUAGE.equals(typeToGet))  return "the language";
		if (ENCODING.equals(typeToGet))  return "the encoding";
		if (ANI.equals(typeToGet))       return "the ANI";
		if (DNIS.equals(typeToGet))      return "the DNIS";
		if (IIDIGITS.equals(typeToGet))  return "The IIDIGITS";
		if (UUI.equals(typeToGet))       return "the UUI";
		//Estas nos muestran información diferente
		if (APPNAME.equals(typeToGet))   return "the name of the application";
		// Anything not matched above falls through to the duration text, and so does an
		// uninitialized null.
		if (SOURCE.equals(typeToGet))    return "the name of the application that transferred to this one";
		// Por defecto, regresamos esta informacion
		return "the duration of the call in seconds";
	}

	public String getMaskedSubtitutionName()
	{
		// For example, type "ani" gives "call_data_ani", and before init the result is
		// "call_data_null".
		return CALL_DATA + "_" + this.typeToGet;
	}

	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		// The JavaScript path returns exactly what invoke returns.
		return invoke(eaf, uaf, cf);
	}
}
