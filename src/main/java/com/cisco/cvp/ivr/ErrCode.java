package com.cisco.cvp.ivr;

import java.util.HashMap;
import java.util.Map;

/**
 * This enumeration contains the error codes that will be used
 * by VB when an error occurs.
 * 
 * <P>Each constant carries an explicit code number, so the
 * constants can be reordered without changing their values.
 * 
 */
public enum ErrCode
{
	// standard VB error cause codes
	NONE   ( 0, 4 ), 
	/**
	 * This is the three-argument form: code 1, error event id 6, cause code 1. Constants given
	 * only a code get event id EVENT_CODE_NONE and cause code 0, so hasEventId and hasCauseCode
	 * return false for them.
	 */
	HANGUP ( 1, 6, 1 ), 
	NETWORK( 2 ), 
	SYSTEM ( 3 ), 
	SCRIPT_TYPE( 4 ), 
	UNKNOWN_UAPP( 5 ),
	SCRIPT_NAME( 6 ), 
	CONFIG_PARAM( 7 ),
	MISCONFIG_ECC( 8 ),
	MEDIA_FILE_NOT_FOUND( 9 ),
	
	
	// VXML error codes
	SEMANTIC      ( 10 ), 
	VXML_FORMAT   ( 11 ), 
	VXML_ELEMENT  ( 12 ), 
	VARIABLE_DATA ( 13 ), 
	NO_VAR_DATA   ( 14 ), 
	FORMAT        ( 15 ), 
	ENTRY_INVALID ( 16 ), 
	NO_ENTRY      ( 17 ), 
	MEDIA_RESOURCE_VIDEO ( 18 ), 
	RECORDING_FAILED ( 19 ), 
	DATA_RANGE ( 20 ),	
	
	// telephony error codes
	TIMED_OUT ( 21 ), 
	CALLED_HUNGUP( 22, 6, 13 ), 
	NO_ANSWER( 23, 3 ), 
	BUSY( 24, 2 ), 
	GEN_TRANSFER( 25, 3 ), 
	INVALID_EXTN( 26, 1 ), 
	/**
	 * This is declared ahead of code 27. Lookups go by the explicit code, so declaration order
	 * only affects the order of values().
	 */
	ERROR_AFTER_TRANS_ESTAB(28, 3), 
	HANGUP_FORCED(27, 6, 13),
	
	// ASR/TTS error codes
	UNSUPPORTED_LANGUAGE( 30 ), 
	MEDIA_RESOURCE_ASR( 31 ), 
	MEDIA_RESOURCE_TTS( 32 ), 
	GENERAL_ASR_TTS( 33 ), 

	UNKNOWN_ERROR( 34 ),
	MISSING_CONFIG(35),

   	DUPLICATE_RECORD(36),
	NOT_IN_QUEUE(37),

	UNKNOWN_CALLGUID( 39 ),
	CVP_SYSTEM_UNAVAILABLE( 40 ),
	CVP_APP_ERROR( 41 ),
	CVP_APP_HANGUP( 42 ),
	CVP_APP_SUSPENDED( 43 ),
	CVP_NO_SESSION_ERROR( 44 ),
	CVP_BAD_FETCH( 45 ),
	NO_RESOURCE_STREAMING_MEDIA_SERVER( 46 );
	
	///////////////////////////////////////////////////////////////////////////

    // event id used when an enum has no error event id
	private static final int EVENT_CODE_NONE = 0;

	// maps each ErrCode code string to its enum
    private static final Map<String, ErrCode> String2ErrCode = 
    	       new HashMap<String, ErrCode>(ErrCode.values().length);

    // each enum is iterated and its mapping inserted into String2ErrCode.
    static {
    	// This runs after every constant is built. Keys are the decimal code strings, so a
    	// repeated code would keep only the last constant declared. Codes never declared, such as
    	// 29 or 38, are absent from the map.
    	for (ErrCode errCode : ErrCode.values()) {
    		String2ErrCode.put(errCode.getCodeString(), errCode);
    	}
    }

	///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor with inner variable initialization.
	 * @param code int
	 */
	ErrCode(int code)
	{
		// EVENT_CODE_NONE is a compile-time constant, which is what lets an enum constructor use
		// this static field.
		this( code, EVENT_CODE_NONE, 0 );
	}
	
	/**
	 * Constructor with inner variable initialization.
	 * @param code int
	 * @param errorEventId int
	 */
	ErrCode(int code, int errorEventId)
	{
		this( code, errorEventId, 0 ); 
	}
	
	/**
	 * Constructor with inner variable initialization.
	 * @param code int
	 * @param errorEventId int
	 * @param causeCode int
	 */
	ErrCode(int code, int errorEventId, int causeCode)
	{
		_code = code;
		_codeStr = String.valueOf( _code );
		_eventId = errorEventId; 
		_causeCode = causeCode;
		// super.toString() is the constant name, so BUSY displays as "BUSY(24)". It is built once
		// because every input is final.
		_displayStr = super.toString() + '(' + _codeStr + ')';
	}

	public int getCode()
	{
		return( _code );
	}
	
	public String getCodeString() { return( _codeStr ); }
	
	public int getEventId()
	{
		return( _eventId );
	}

	public boolean hasEventId()
	{
		return( _eventId != EVENT_CODE_NONE );
	}
	
	public int getCauseCode()
	{
		return( _causeCode );
	}

	public boolean hasCauseCode()
	{
		return( _causeCode != 0 );
	}

	@Override
	public String toString()
	{
		return( _displayStr );
	}


	/**
	 * Retrieves ErrCode from the ErrCode String.
	 * 
	 * @param codeString ErrCode String 
	 * @return ErrCode.
	 */
	public static ErrCode getErrCode(final String codeString)
	{
		// The lookup is by exact string: "24" gives BUSY, while "024", " 24", an undeclared code
		// or null gives null.
		if( codeString == null ) { return( null ); }
		
		return( String2ErrCode.get(codeString) );
    }	
	
	///////////////////////////////////////////////////////////////////////////
	
	// the code number VB uses to represent the error
	private final int _code;  
	
	// ErrCode in String form.
	private final String _codeStr;
	
	// error event id, EVENT_CODE_NONE if there is none
	private final int _eventId;
	
	// cause code, 0 if there is none
	private final int _causeCode;
	
	// string representation of the enum
	private final String _displayStr;

}// End of ErrCode(Enumeration) class.
