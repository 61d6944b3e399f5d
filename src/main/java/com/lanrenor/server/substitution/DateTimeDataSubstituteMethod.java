package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Base class for date-time substitutions that take no argument. init maps the field attribute to a
 * java.util.Calendar constant, and the subclass maps the type attribute. invoke then asks the
 * calendar facade for that field.
 */
public abstract class DateTimeDataSubstituteMethod implements SubstituteMethod
{
	// Nombres de los atributos del tag: campo y tipo
	private final static String FIELD = "field";
	private final static String TYPE = "type";
	// Mensaje de error cuando no se detecto ninguno de los campos aceptados
	private final static String NO_SUCH_FIELD = "No such date-time field. Please double check the type attribute and see the documentation";
	// Mensaje de error cuando no se inicio correctamente
	private final static String IMPROPER_INIT = "A general date-time substitution was improperly initialized. ";

	// Guarda el filed para utilizar, este lo inicializa con la función init()
	private int calField;
	// Guarda el tipo que estamos utilizando, este lo inicializa con la función init()
	private CalendarType calType;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	// defino el nombre del metodo de forma abstracta para que cualquier clase que extienda esta implemente
	// el nombre del tag seleccionado
	public abstract String getTagName();

	// getCalendarType(): Qué tipo de dato del servidor necesitamos
	public abstract CalendarType getCalendarType(String type) throws LanrenorException;

	//	init: Se llama al inicio para cargar el field y el calType
	public void init(Element e) throws LanrenorException
	{
		// Obtenemos el field especificado en el script
		String field = e.getAttribute(FIELD);
		String type = e.getAttribute(TYPE);
		//Inicializamos las variables en error, para saber cuando las hemos cargado
		calField = -1;
		// -1 marks an unset field, since Calendar field constants are never negative. The accepted
		// fields are minute, hour_of_day, day_of_week, day_of_month, year and month; "hour" gives
		// "Field: hour, No such date-time field...".
		calType = null;

		// Dependinedo de lo que contenga la etiqueta, regresamos un campo u otro
		if ("minute".equals(field))         calField = Calendar.MINUTE;
		if ("hour_of_day".equals(field))    calField = Calendar.HOUR_OF_DAY;
		if ("day_of_week".equals(field))    calField = Calendar.DAY_OF_WEEK;
		if ("day_of_month".equals(field))   calField = Calendar.DAY_OF_MONTH;
		if ("year".equals(field))           calField = Calendar.YEAR;
		if ("month".equals(field))          calField = Calendar.MONTH;

		// arrojamos una exception si no se encuentra el tag
		if (calField == -1)
			throw new LanrenorException(new StringBuilder().append("Field: ").append(field).append(", ").append(NO_SUCH_FIELD).toString());

		// el cargamos el tipo utilizado en el script
		calType = getCalendarType(type);
	}

	//	invoke: Consulta el campo del calendario para el tipo cargado
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		// Stops invoke when init never ran or rejected the field.
		if (calField < 0)
			//El field no fue inicializado o cargado correctamente
			throw new LanrenorException(IMPROPER_INIT + "- a valid field needs tp be specified.");
		// calType can be null while calField is set, because the field is resolved first and
		// getCalendarType may then throw.
		if (calType == null)
			//El calType no fue inicializado o cargado correctamente
			throw new LanrenorException(IMPROPER_INIT + "- a valid type needs to be specified.");

		// Enviamos la consulta y regresamos la consulta
		return cf.getField(calType, calField);
	}

	//////////////////// Getters ////////////////////

	public int getCurrentField()
	{
		return calField;
	}

	public CalendarType getCurrentType()
	{
		return calType;
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		//Compara cual etiqueta se utilizo
		if (calField == Calendar.MINUTE)         return "the minute";
		if (calField == Calendar.HOUR_OF_DAY)    return "the hour";
		if (calField == Calendar.DAY_OF_WEEK)    return "the day of the week";
		if (calField == Calendar.DAY_OF_MONTH)   return "the day of the month";
		if (calField == Calendar.YEAR)           return "the year";
		// Any other calField is described as the month, including -1 before init.
		return "the month";
	}

	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		return invoke(eaf, uaf, cf);
	}
}
