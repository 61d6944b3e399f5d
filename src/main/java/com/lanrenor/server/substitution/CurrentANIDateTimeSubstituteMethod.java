package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

/**
 * Date-time substitution for the ani_date_time tag. It reads one field of the last call made from
 * the current ANI.
 */
public class CurrentANIDateTimeSubstituteMethod extends DateTimeDataSubstituteMethod
{
	// Nombre del tag de este tipo de Datos
	public final static String DATE_TIME_DATA = "ani_date_time";
	// Nombre del tipo que nos indica la ultima llamada
	private final static String LAST_CALL = "last_call";
	// Mensaje de error en caso de no cargar el tipo de dato correcto
	private final static String NO_SUCH_TYPE = "No such ani date-time type. Please double check the type attribute and see the documentation";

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
		// last_call is the only accepted type; any other text, including a missing type, throws.
		if (LAST_CALL.equals(type))
			return CalendarType.CURRENT_ANI_LAST_CALL;

		throw new LanrenorException(new StringBuilder().append("Type: ").append(type).append(", ").append(NO_SUCH_TYPE).toString());
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		// For example, field minute gives "the minute the last call was made from this ANI".
		return super.getDescription() + " the last call was made from this ANI";
	}

	public String getMaskedSubtitutionName()
	{
		// The field is not part of the name, so every ani_date_time tag gets
		// "ani_date_time_last_call".
		return CurrentANIDateTimeSubstituteMethod.DATE_TIME_DATA + "_" + CurrentANIDateTimeSubstituteMethod.LAST_CALL;
	}
}
