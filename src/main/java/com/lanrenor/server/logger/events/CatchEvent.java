package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Records one thrown catch. Every value is stored exactly as passed, with no null check, and is
 * only read back through the getters.
 */
public class CatchEvent extends ActivityEvent {
	
    // Member data...Name of the catch being thrown
	protected String name = null;
	
	// Error message associated with the thrown catch
	protected String message = null;

	// Error type associated with the thrown catch
	protected String type = null;

	// Error reason code associated with the thrown catch
	protected String code = null;

	// Error-specific field information associated with the thrown catch
	protected String field1 = null;
	/**
	 * The meaning of fields one to three depends on the catch; any of them can be null.
	 */
	protected String field2 = null;
	protected String field3 = null;
		


    /**
     * Standard Constructor. The name of this catch event.
     */
	public CatchEvent (Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI,
					   String applicationName, LoggerAPI loggerAPI,
					   String catchName,
                       String message,
                       String type,
                       String code,
                       String field1,
                       String field2,
                       String field3) {
	    
		// The literal "catch" equals IEventIDs.CATCH_EVENT_ID. Keep the two equal so code matching
		// on getID() recognises this event.
		super("catch", eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);

		name = catchName;
		
		// Set the other internal data fields
		this.message = message;
        this.type = type;
		this.code = code;
		this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
	}
    
    
	public String getCatchName() {
		return name;
	}
    
	public String getCatchType() {
		return type;
	}
    
	public String getCatchMessage() {
		return message;
	}
    
	public String getCatchCode() {
		return code;
	}
    
	public String getCatchField1() {
		return field1;
	}
    
	public String getCatchField2() {
		return field2;
	}
    
	public String getCatchField3() {
		return field3;
	}    

}
