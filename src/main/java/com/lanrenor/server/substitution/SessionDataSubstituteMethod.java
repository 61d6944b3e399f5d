/*
 * Substitutes either an element's data value or a session variable, chosen at init by which kind
 * of descendant tag the element holds. init records the kind and the names it needs, and invoke
 * returns the raw value from SessionAPIFacade. invokeForJavaScript also converts element data to
 * Integer, BigDecimal or Boolean, using the type reported by the facade. Every method other than
 * getTagName depends on init having set typeOfData.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SessionDataSubstituteMethod implements SubstituteMethod, Serializable{
	
	/**
	 * The initialization constant
	 */
	private static final long serialVersionUID = 1L;

	public static final String SESSION_DATA = "data";

	// Entity data
	public static final String ENTITY = "element";
	public static final String VARIABLE = "variable";

	// Session variable data
	public static final String SESSION_VARIABLE = "session";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	
	private static final String NO_SUCH_SESSION_DATA = "Invalid or no session data type specified. ";
	private static final String IMPROPER_INIT = "A session data substitution was improperly initialized. ";
	
	//TypeOfData can only be session OR element
	private String typeOfData;
	/**
	 * Set only for element data; session variables leave it null.
	 */
	private String elementName;
	/**
	 * Holds the element's variable name for element data, or the session variable name otherwise.
	 */
	private String dataKey;

	/**
	 * @return SessionDataSubstituteMethod.SESSION_DATA
	 */
	public String getTagName() {
		return SessionDataSubstituteMethod.SESSION_DATA;
	}

	/**
	 * @param Element for initialization. Uses SessionDataSubstituteMethod.ENTITY
	 *        and SessionDataSubstituteMethod.VARIABLE for element and
	 * 	      SessionDataSubstituteMethod.SESSION_VARIABLE for Object Session Variables.
	 * @see getTagName()
	 */
	public void init(Element e) throws LanrenorException {
		// Clearing first means a failed init leaves typeOfData null, so both invoke methods then
		// throw.
		typeOfData = null;
		elementName = null;
		dataKey = null;
		// getElementsByTagName searches all descendants in document order, and only the first
		// match is used. The element tag is checked first, so it wins when both kinds are present.
		NodeList children = e.getElementsByTagName(ENTITY);
		if (children.getLength() > 0) {
			Element child = (Element)children.item(0);
			typeOfData = ENTITY;
			String entity = child.getAttribute(NAME);
			String variable = child.getAttribute(VARIABLE);
			if (entity == null) {
			  throw new LanrenorException(NAME+" must be filled");
			}
			if (variable == null) {
			  throw new LanrenorException(VARIABLE+" must be filled");
			}
			elementName = entity;
			dataKey = variable;
		} else {
			children = e.getElementsByTagName(SESSION_VARIABLE);
			if (children.getLength() > 0) {
				Element child = (Element)children.item(0);
				typeOfData = SESSION_VARIABLE;
				dataKey = child.getAttribute(NAME);
				if (dataKey == null) {
					throw new LanrenorException(NAME+" must be filled");
				}
			} else {
				throw new LanrenorException(NO_SUCH_SESSION_DATA);
			}
		}
	}
    
    
    public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException{
        if(typeOfData == null){
            throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
        }
        // Element data is returned as the String the facade gives, with no conversion by type.
        if(typeOfData.equals(ENTITY)){
            if (elementName == null) {
              throw new LanrenorException(IMPROPER_INIT + " : " + NAME + " must be filled");
            }
            if (dataKey == null) {
              throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
            }
            return eaf.getElementData(elementName, dataKey);
        }
		if(typeOfData.equals(SESSION_VARIABLE)){
			if (dataKey == null) {
				throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
			}
			// Session variables return whatever object is stored, so invokeForJavaScript needs no
			// conversion for them either.
			return eaf.getSessionVariable(dataKey);
		}
		throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
    }

	/**
	 * This method returns the data of an element or a session variable. It checks the
	 * type of the result and tries to return the correct Java Object
	 */
	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf)
		throws LanrenorException
	{ 
		if (typeOfData == null) 
		{
			throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
		}
		
		if(typeOfData.equals(ENTITY)){
			if (elementName == null) 
			{
				throw new LanrenorException(IMPROPER_INIT + " : " + NAME + " must be filled");
			}
			if (dataKey == null) 
			{
				throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
			}
				
			String elementValue = eaf.getElementData(elementName, dataKey);
			// A missing value returns null before the type lookup, so absent data is not treated
			// as a conversion failure.
			if (elementValue == null) return null;
			
			// The type lookup can itself throw LanrenorException for this element and variable.
			int elementType = eaf.getElementDataType(elementName, dataKey);
			return convertElementDataToObject(elementValue, elementType);
		}
		else if(typeOfData.equals(SESSION_VARIABLE))
		{
			if (dataKey == null) 
			{
				throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
			}
			
	        return eaf.getSessionVariable(dataKey); 
		}
		else
		{
			throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
		}
	}	
	
	/**
	 * Type code 1 goes through convertToInteger. Code 2 builds a BigDecimal. Code 3 uses
	 * Boolean.valueOf, so any text other than true, in any case, becomes false. Any other code
	 * leaves the result null and raises a conversion exception below.
	 */
	private Object convertElementDataToObject(String elementValue, int elementType) throws LanrenorException 
	{
		Object elementDataObject = null;
		switch (elementType)
                {
                        case 1: // integer
                        	elementDataObject = convertToInteger(elementValue);
                            break;

                        case 0: // string
                        	elementDataObject = elementValue;
                            break;

                        case 2: // decimal
                        	// Text that BigDecimal cannot parse throws NumberFormatException
                        	// rather than LanrenorException.
                        	elementDataObject = new BigDecimal(elementValue);
                            break;
		    
                        case 3: // boolean
                        	elementDataObject = Boolean.valueOf(elementValue);
                            break;
		    
			default:
							
                }

                // For a non-null value every handled case yields a non-null object, so this
                // exception comes only from an unknown type code.
                if (elementDataObject != null) {
                    return elementDataObject;
                } else { 
                    throw new LanrenorException("ElementData convertion exception");
                }
	}
    
        /**
         *  Get the type of data.  It can only be ENTITY or SESSION_VARIABLE
         */
        public String getCurrentTypeOfData(){
            return typeOfData;
        }
        
        /**
         *  This is the get function for the name in case typeOfData is ENTITY .
         */
        public String getCurrentElementName(){
            return elementName;
        }
        
        /**
         *  This is the get function for the variable in case typeOfData is ENTITY.
         */
        public String getCurrentDataKey(){
            return dataKey;
        }
        
        /**
         * @return Describes what the substitution would do.
         */
        public String getDescription(){
            if(typeOfData.equals(ENTITY)){
                return "Element data from element \"" + elementName + "\" and variable named \"" + dataKey + "\"";
            }
            return "Session data named \"" + dataKey + "\"";
        }
	
	public String getMaskedSubtitutionName() {
		String returnString;
		if(typeOfData.equals(ENTITY)){
			// For example, element Menu with variable value gives data_Menu_value, and a session
			// variable count gives data_count.
			returnString =  SESSION_DATA + "_" + elementName + "_" + dataKey;
		}
		else{
			returnString =  SESSION_DATA + "_" + dataKey;
		}
		return returnString;
	}
	
	/**
	 * Whole numbers parse directly; for decimals the fraction is cut off, so 3.75 becomes 3. A
	 * value like .5 leaves an empty string and returns 0. Text with no dot that still fails, such
	 * as abc, makes the second valueOf throw NumberFormatException out of this method.
	 */
	private Integer convertToInteger(String elementValue)
	{
		Integer elementDataObject = null;
		try{
			elementDataObject = Integer.valueOf(elementValue);
		}
		catch (NumberFormatException e)
		{
			if (elementValue.indexOf('.')!= -1)
			{	//should be only case elementDataObject is null and elementValue not null
			    elementValue= elementValue.substring(0,elementValue.indexOf('.'));
			  	if(elementValue.length()==0)//actually it is a number between ZERO and ONE
			  		return 0 ;
			}
			if (elementValue!=null)
			elementDataObject = Integer.valueOf(elementValue);
		}
		return elementDataObject;
	}
}
