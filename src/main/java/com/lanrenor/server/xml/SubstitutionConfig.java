package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.session.ElementDataTypes;
import com.lanrenor.server.substitution.CalendarFacade;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.substitution.SessionDataSubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethodFactory;
import com.lanrenor.server.substitution.UserAPIFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class that implements substitution on values of application configuration settings.
 * This class represents a preprocessing configuration step where substitution tags are
 * parsed out of the configuration XML file.  It is also used when substitution needs
 * to be performed on configuration setting values.<p>
 *
 * This class is for internal use only. It may change in the future. There is no
 * guarantee of support. Use it at your own risk.
 *
 */
class SubstitutionConfig implements Cloneable, ElementDataTypes, Serializable
{
	/**
	 * The default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
     * An invalid index is referenced within the substitution value.
     */
    protected static final String INVALID_SUBSTITUTE_INDEX_ERROR = "The substitute index specified does not match any subtitute elements in the XML file.  " +
                                                                   "The index specified was ";

    /**
     * The substitution does not contain correctly formatted bracket pairs.
     */
    protected static final String INVALID_SUBSTITUTE_VALUE_ERROR = "A configuration value containing substitution could not be parsed correctly.  The value was ";

    /**
     * An invalid substitution tag is found.
     */
    protected static final String SUBSTITUTE_MUST_HAVE_ONE_CHILD_ERROR = "A substitute element must have exactly one child element.";
    
    /**
     * An error occurs attempting to form a SubstitutionMethod object.
     */
    protected static final String INVALID_SUBSTITUTE_CHILD_ERROR = "An invalid child element was found under a substitute element.  The invalid element was ";
    
    /**
   	 * A substitution representing something has no value.
   	 */
    protected static final String BAD_SUBSTITUTION_WARNING_PART1 = "A substitution representing ";
    /**
   	 * A substitution representing something has no value.
   	 */
    protected static final String BAD_SUBSTITUTION_WARNING_PART2 = " referred to non-existent information. An empty string was substituted instead.";
    
    /**
     * Lookup table from substitute index to its SubstituteMethod
     */
    protected HashMap substituteHash = null;
    
    /**
     * Constructor for use when not parsing substitute tags
     */
    SubstitutionConfig()
    {
    	substituteHash = new HashMap();
    }
    
    /**
     * Sets substitute tags when an internal (in memory) instance is constructed inside the server
     * 
     * @param content the content of the HashMap
     */
    SubstitutionConfig(HashMap content)
    {
    	// The map is used as given, not copied, so later changes made through the caller's
    	// reference show here.
    	substituteHash = content;
    }
    
    /**
     * Parses substitute tags to build a variable-index lookup table.
     * @param rootElement the root element of the XML document.
     * @throws SubstitutionException  a problem occurred parsing substitution.
     */
    public void parseSubstituteTags(Element rootElement) throws SubstitutionException
    {
        // Matches "substitute" elements at any depth, in document order. A later element with the
        // same index replaces the earlier entry in the map.
        NodeList substituteTags = rootElement.getElementsByTagName("substitute");
        
        if(substituteTags == null)
        {
            return;
        }
        
        Element elem = null;
        for(int i=0;i < substituteTags.getLength();++i)
        {
            elem    =   (Element)substituteTags.item(i);
            ArrayList subChildren   =   XmlAccessUtil.getAllElementChildTags(elem);
            
            // Zero or several element children are both rejected. Entries added before the failing
            // element stay in the map.
            if(subChildren.size() != 1)
			{
				throw new SubstitutionException(SUBSTITUTE_MUST_HAVE_ONE_CHILD_ERROR);
			}
			
			Element subChild = (Element)subChildren.get(0);
			SubstituteMethod subMethod = null;
			try
			{
				subMethod = SubstituteMethodFactory.getSubstituteMethod(subChild);
			}
			catch(LanrenorException e)
			{
				// Only the message of the factory failure is carried over, not the original
				// exception.
				throw new SubstitutionException(e.getMessage());
			}
			
			String index = XmlAccessUtil.getAttributeValue("index",elem);
			substituteHash.put(index, subMethod);

        }
        return;
    }
    
    /**
     * Calling this method does parsing on the string value to form a SubstitutionContent
     * instance based on the substitution tags found in the String.  It handles the case in which
     * there are no substitution tags.
     * 
     * @param strValue the string text
     * @return the SubstitutionContent that represents the string text
     * @throws SubstitutionException an error occurred attempting to parse the substitution.
     */
    public SubstitutionContent parseSubstitution(String strValue) throws SubstitutionException
    {
    	// A null value yields null content rather than an error.
    	if(strValue == null)
    	{
    		return null;
    	}
    	
    	// With no brackets at all, the tokenizer is skipped and the whole value is kept as one
    	// literal.
    	if(strValue.indexOf('{')== -1 && strValue.indexOf('}') == -1)
	    {
	        return new SubstitutionContent(strValue);
	    }
	    
	    ArrayList   substituteParts =   new ArrayList();
	    
	
			// Delimiters are returned as tokens, so text between brackets always arrives as one
			// token and brackets arrive one at a time.
			StringTokenizer tokenizer = new StringTokenizer(strValue,"{}",true);
			
			// The parser is a three-state machine. "start_over" is outside brackets,
			// "ready_for_index" follows a "{" and "ready_for_end_bracket" follows a matched index.
			// For example, with index "1" mapped, "a{1}b" yields the parts "a", the method and
			// "b".
			String state = "start_over";
		
			// Holds the pending "{" so that it can be put back as literal text if the following
			// token is not an index.
			String buffer = "";
			String aToken = null;
			while(tokenizer.hasMoreTokens())
			{
				aToken = tokenizer.nextToken();
				
				if("{".equals(aToken))
				{
					if("start_over".equals(state))
					{
						state = "ready_for_index";
						buffer = aToken;
					}
					else if("ready_for_index".equals(state))
					{
						// A second "{" before any index makes the earlier one literal text; the
						// new bracket becomes the pending one.
						substituteParts.add(buffer);
						buffer = aToken;
					}
				}
				else if("}".equals(aToken))
				{
					if("ready_for_end_bracket".equals(state))
					{
						state = "start_over";
					}
					else 
					{
						// A "}" with no open index is kept as literal text. So "{abc}" ends up as
						// the two text parts "{abc" and "}".
						substituteParts.add(aToken);
						state = "start_over";
					}
				}
				else if("{".equals(aToken) || "}".equals(aToken))
				{
					throw new SubstitutionException(INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
				}
				else if("ready_for_index".equals(state))
				{
					SubstituteMethod method = (SubstituteMethod) substituteHash.get(aToken);
					
					if(method != null)
					{
						substituteParts.add(method);
						state = "ready_for_end_bracket";
					}
					else
					{
						try
						{
							// Any token that parses as an integer but has no matching index is an
							// error. Other text keeps its bracket as a literal, e.g. "{abc" stays
							// text.
							if(Integer.valueOf(aToken) instanceof Integer)
							{
								throw new SubstitutionException(INVALID_SUBSTITUTE_INDEX_ERROR+aToken+".");
							}
						}
						catch(NumberFormatException nfe)
						{
							substituteParts.add(buffer + aToken);
							buffer = "";
							state = "start_over";
						}
					}	
				}
				else if("start_over".equals(state))
				{
					substituteParts.add(aToken);
				}
				else
				{
					// Text arriving while a closing bracket is expected is rejected.
					throw new SubstitutionException(INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
				}
			}
			
			// Input that ends inside a bracket is rejected, e.g. "a{" or "{1".
			if(! "start_over".equals(state))
			{
				throw new SubstitutionException(INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
			}
	    
	    		    
	    return new SubstitutionContent(substituteParts,strValue);
    }

    
    /**
     * This method is called to replace substitution tags with the actual substitution
     * values.
     * 
     * 
     * @param content the SubstitutionContent containing the parsed information
     * 		about the setting's value
     * @param componentAPI the component API of the current session.
     * @return the string value of the setting with substitution values in place
     * @throws SubstitutionException a problem occurred evaluating substitution
     */
		public Object evaluateSubstitution(SubstitutionContent content, APIBase componentAPI)
		throws SubstitutionException
		{
			if(content == null)
			{
				return null;
			}
			
			// type 1: the value contains no substitution
			if(content.type == 1)
			{
				return content.wholeValue;
			}
			
			SessionAPIFacade eaf = null;
			UserAPIFacade uaf = null;
			CalendarFacade cf = null;
			
			// Without a component API all three facades stay null and are still passed to every
			// substitute method.
			if(componentAPI != null)
			{
			    eaf =   new SessionAPIFacade(componentAPI);
			    
			    if(componentAPI.userManagementExists())
			    {
			    	uaf = new UserAPIFacade(componentAPI.getUserAPI(),componentAPI.getAni());
			    }
			    else
			    {
			    	uaf = new UserAPIFacade();
			    }
			    
			    cf = new CalendarFacade(eaf,uaf);
			}
			

			if(content.type == 1)
			{
				return content.wholeValue;
			}
			
			// type 3: a single session data substitution
			if(content.type == 3)
			{
				// A single session data substitution returns the raw object, not a string, so its
				// type is kept. The cast relies on the first part being a
				// SessionDataSubstituteMethod whenever type is 3.
				return convertSubstitution((SessionDataSubstituteMethod)content.theParts.get(0),eaf,uaf,cf);
			}

			// All other content is joined into one string.
			return convertSubstitution(content.theParts,eaf,uaf,cf);
		}
					
		public SettingSubstitutionResult evalSubstitutionInJavaScript(SubstitutionContent content, APIBase componentAPI)
		throws SubstitutionException
		{
			SessionAPIFacade sessionFacade = null;
			UserAPIFacade userFacade = null;
			CalendarFacade calendarFacade = null;

			if (content.type == 1)
			{
				SettingSubstitutionResult subResult = new SettingSubstitutionResult();
				subResult.setSettingValue(content.wholeValue);
				return subResult;
			}

			if (componentAPI != null)
			{
				sessionFacade = new SessionAPIFacade(componentAPI);

				if (componentAPI.userManagementExists())
				{
					userFacade = new UserAPIFacade(componentAPI.getUserAPI(), componentAPI.getAni());
				}
				else
				{
					userFacade = new UserAPIFacade();
				}

				calendarFacade = new CalendarFacade(sessionFacade, userFacade);
			}
			
			return getJsAndSubstitutions(content.theParts, sessionFacade, userFacade, calendarFacade);
		}
		
		public String convertSubstitution(ArrayList substitutionParts, 
		                                  SessionAPIFacade eaf,
		                                  UserAPIFacade uaf,
		                                  CalendarFacade cf)
							throws SubstitutionException
		{
			StringBuffer finalValue = new StringBuffer();
			
			Object aPart = null;
			Object subMethodVal = null;
			for(int i=0;i < substitutionParts.size();++i)
			{
				aPart = substitutionParts.get(i);
				if(aPart instanceof String)
				{	
					finalValue.append(aPart);
				}
				else
				{
					try
					{
						// A null result adds nothing to the output and only raises a warning, so
						// the reference becomes an empty string.
						subMethodVal = ((SubstituteMethod)aPart).invoke(eaf,uaf,cf);
						if(subMethodVal != null)
						{
							
							finalValue.append(subMethodVal.toString());
						}
						else
						{
							// bad substitute value
							String message = BAD_SUBSTITUTION_WARNING_PART1 +
											((SubstituteMethod)aPart).getDescription() +
											BAD_SUBSTITUTION_WARNING_PART2;

							EventFactory.handleWarning(eaf, message);
						}
					}
					catch(LanrenorException e)
					{
						throw new SubstitutionException(e.getMessage());
					}
				}
			}
			
			return finalValue.toString();
		}

		/**
	     * This method is called to replace substitution tags with java script variable that have the substitution values
	     * 
	     * 
	     * @param substitutionParts the parsed parts of the setting's value
	     * @param sessionFacade the session API facade
	     * @param userFacade the user API facade
	     * @param calendarFacade the calendar API facade
	     * @return SettingSubstitutionResult the SettingSubstitutionResult object with the original string 
	     *         with substitution references replaced with java script variables and the variables list
	     * @throws SubstitutionException a problem occurred evaluating substitution
	     */
		public SettingSubstitutionResult getJsAndSubstitutions(ArrayList substitutionParts, 
																SessionAPIFacade sessionFacade,
																UserAPIFacade userFacade,
																CalendarFacade calendarFacade)
		throws SubstitutionException
		{		
			StringBuffer finalValue = new StringBuffer();
			SettingSubstitutionResult substitutionResult = new SettingSubstitutionResult();
			
			Object subMethodVal = null;
			for(Object aPart : substitutionParts)
			{				
				if(aPart instanceof String)
				{	
					finalValue.append(aPart);
				}
				else
				{
					try
					{
						subMethodVal = ((SubstituteMethod)aPart).invokeForJavaScript(sessionFacade,userFacade,calendarFacade);
						if(subMethodVal != null)
						{							
							// The variable name, not the value, goes into the setting text. The
							// value is returned separately under that name.
							String subName = ((SubstituteMethod)aPart).getMaskedSubtitutionName();
							//Java script cannot have variable with spaces, so these will be replace by "_"
							subName = subName.replaceAll(" ", "_");
							substitutionResult.addResult(subName, subMethodVal);
							// When the value is null, neither the name nor the value is added. The
							// reference disappears from the text.
							finalValue.append(subName);
						}
						else
						{
							// bad substitute value
							String message = BAD_SUBSTITUTION_WARNING_PART1 + 
								((SubstituteMethod)aPart).getDescription() +
								BAD_SUBSTITUTION_WARNING_PART2;
							
							EventFactory.handleWarning(sessionFacade, message);							
						}
					}
					catch(LanrenorException e)
					{
						throw new SubstitutionException(e.getMessage());
					}				
				}
			}
			
			substitutionResult.setSettingValue(finalValue.toString());
			return substitutionResult;
		}

		
		/**
		 * This method is called to perform the substitution of a substitution
		 * that only involves session data.  It only permits single session data
		 * method substitution.
		 * 
		 * @param sessionData the SessionDataSubstituteMethod instance
		 * @param eaf the session API facade
		 * @param uaf the user API facade
		 * @param cf the calendar API facade
		 * @return Object the result of the substitution
		 * @throws SubstitutionException a problem occurred evaluating substitution
		 */
		public Object convertSubstitution(SessionDataSubstituteMethod sessionData,
										 SessionAPIFacade eaf,
										 UserAPIFacade uaf,
										 CalendarFacade cf)
							throws SubstitutionException
		{
			Object toReturn = null;
			
			try
			{
				toReturn = sessionData.invoke(eaf,uaf,cf);
				if(toReturn != null)
				{
					return toReturn;
				}
				
				// bad substitute value
				String message = BAD_SUBSTITUTION_WARNING_PART1 +
								sessionData.getDescription() +
								BAD_SUBSTITUTION_WARNING_PART2;
					
				// A missing value is logged as a warning and turned into "", never null.
				EventFactory.handleWarning(eaf, message);		
				return "";	
			}
			catch(LanrenorException e)
			{
				// If this is a serious problem
				if(e instanceof SubstitutionException)
				{
					throw (SubstitutionException)e;
				}
				return "";
			}
			
		}

		/**
		 * Implementation of clone() so that setting and parameter configurations can be
		 * cloned.
		 * 
		 * @return a cloned instance of this object
		 */
		@Override
		public Object clone()
		{
			// Only the map is new. Keys and SubstituteMethod instances are shared with the source,
			// so state held inside a method is common to both copies.
			HashMap clone = new HashMap();
			
	
			Iterator iter = substituteHash.keySet().iterator();
			while(iter.hasNext())
			{
				Object key = iter.next();
				Object obj = substituteHash.get(key);
			
				clone.put(key,obj);
			}
			
			return new SubstitutionConfig(clone);
		}

}
