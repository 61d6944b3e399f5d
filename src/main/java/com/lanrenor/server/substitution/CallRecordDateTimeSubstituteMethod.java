package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Date-time substitution for the call_record_date_time tag. The base class resolves the field, and
 * this class supplies the call record query as the argument.
 */
public class CallRecordDateTimeSubstituteMethod extends DateTimeDataWithArgSubstituteMethod
{
	// Nombre del tag de este tipo de Datos
	private final static String DATE_TIME_DATA = "call_record_date_time";
	// Tipo de Fecha
	private final static String LAST_CALL_DATE = "last_date_time";
	// Mensaje de error en caso que no se encuentre la fecha
	private final static String NO_SUCH_TYPE = "No such historical data date-time type. Please double check the type attribute and see the documentation";

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//	getTagName: Obtiene el nombre del tag utilizando
	//
	public String getTagName()
	{
		return DATE_TIME_DATA;
	}

	//
	//	getCalendarType: Obtiene el tipo de datos con el que el tag va a trabajar
	//
	public CalendarType getCalendarType(String type) throws LanrenorException
	{
		// Dependiendo del tag regresamos el tipo de consulta a utilizar
		if (LAST_CALL_DATE.equals(type))
			return CalendarType.CALL_RECORD_DATE;

		// last_date_time is the only accepted type; type "x" gives a message that starts "Type: x,
		// No such historical data".
		throw new LanrenorException(new StringBuilder().append("Type: ").append(type).append(", ").append(NO_SUCH_TYPE).toString());
	}

	//
	//	getArgument: Obtiene un argumento basado en la consulta utilizada
	//
	public Object getArgument(Element e) throws LanrenorException
	{
		// Obtenemos los argumentos que pusimos para realizar la consuta
		Map argMap = HistoricalDataUtil.getCallRecordQuery(e);
		// Metemos el argumento "first" con un falso
		argMap.put("first", new Boolean(false));
		// The query map from HistoricalDataUtil gets "first" set to false, then becomes the
		// argument that invoke passes to the calendar facade.
		return argMap;
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		// Obtiene la descripcion de la clase padre, adicionandole la especifica
		return super.getDescription() + " a call was received with a certain criteria";
	}


	public String getMaskedSubtitutionName()
	{
		// The name is the same for every field and query: "call_record_date_time_last_date_time".
		return CallRecordDateTimeSubstituteMethod.DATE_TIME_DATA + "_" + CallRecordDateTimeSubstituteMethod.LAST_CALL_DATE;
	}
}
