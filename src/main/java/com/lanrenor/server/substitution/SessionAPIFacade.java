package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.session.ReadOnlyList;

import java.util.Calendar;

/**
 * This is a stripped down API that will allow us to look up certain
 * session data attributes without giving access to the full APIBase.
 */
public class SessionAPIFacade {
    
    
    /**
     * Read directly by LocalVariableSubstituteMethod. It is null after the no-argument
     * constructor, and then every method here that delegates to it throws NullPointerException.
     */
    APIBase   componentAPI = null;
    /**
     * Fixed once at construction. It stays null after the no-argument constructor, so
     * getStartDateTime returns null and getCallDuration throws.
     */
    Calendar startTime= null;
    
    /**
     *  Create a facade without an APIBase.
     */
    public SessionAPIFacade()
    {
    }
    
    /**
     *  Create a facade wrapping the given APIBase.
     */
    public SessionAPIFacade(APIBase componentAPI)
    {
        this.componentAPI = componentAPI;
        // Converts the start date into a Calendar using the default time zone and locale.
        startTime = Calendar.getInstance();
        startTime.setTime(componentAPI.getStartDate());
    }
    
    /**
     *  Get the language for this session.
     *  @return The language.
     */
    public String getLanguage() {
        return componentAPI.getDocumentLanguage();
    }
    
    /**
     *  Get the encoding for this session.
     *  @return The encoding.
     */
    public String getEncoding() {
        return componentAPI.getDocumentEncoding();
    }

   /**
    * Get the Automatic Number Identification (ANI).
    * @return String - the ANI
    */
   public java.lang.String getAni(){
       return componentAPI.getAni();
   }
   
   /**
    * Get the Dialed Number Identification Service (DNIS).
    * @return String - the DNIS
    */
   public java.lang.String getDnis(){
       return componentAPI.getDnis();
   }
   
   /**
    * Get the Inbound Integrated Digits (IIdigits).
    * @return String - the IIdigits
    */
   public java.lang.String getIIDigits(){
       return componentAPI.getIIDigits();
   }
   
   /**
    * Get User to User Information (UUI).
    * @return String - the UUI
    */
   public java.lang.String getUui(){
       return componentAPI.getUui();
   }
    
   /**
    * Get the call's start date and time.
    * @return Calendar - the start date and time.
    */
   public Calendar getStartDateTime(){
       // Returns the stored instance itself, so changing it also shifts later getCallDuration
       // results.
       return startTime;
   }
   
    /** 
    * Gets the call's duration.
    * @return int the call's duration in seconds.
    */
    public int getCallDuration(){
         // Whole seconds, truncated. For example, a start at 10:00:00.000 and a current time of
         // 10:01:30.900 give 90.
         long currentTime = System.currentTimeMillis();
         long startTime = this.startTime.getTime().getTime();
         return (int)((currentTime - startTime) / 1000);
    }
    
   /**
    * Get the session id for this call.
    * @return String - The session id
    */         
   public String getSessionId() {
       return componentAPI.getSessionId();
   }
   
   /**
    *  Get the name of the application that originally invoked the application 
    *  being called in this session
    */
   public String getSrcAppName()
   {
       return componentAPI.getSrcAppName();
   }
           
   /**
    * Get the application's name for this session.
    * @return String - the application's name
    */         
   public String getApplicationName(){
       return componentAPI.getApplicationName();
   }
   
   /**
    * Get the value of the property name from the element id.
    * @return String - the element data
    * @param String - the element id
    * @param String - the property name
    */         
   public String getElementData(
     String elementId, 
     String propertyName)
   {
       return componentAPI.getElementData(elementId, propertyName);
   }
   
   /**
    * Get the type of this property
    * @param String - the element id
    * @param String - the property name
    */
   public int getElementDataType(
     String elementId, 
     String propertyName) throws LanrenorException
   {
       return componentAPI.getElementDataType(elementId, propertyName);
   }
   
   /**
    * Get a session variable.
    * @param key The session variable name
    * return Object 
    * May return null if the session variable has still not been set.
    */
   public Object getSessionVariable( String key ){
       Object toReturn = componentAPI.getSessionData( key);
       if(toReturn == null)
       {
           return null;
       }
       return toReturn;
   }

   /**
    * Returns the element that was visited n times prior to the current element.
    * @param n, 1 = previous element bridge visited prior to this one
    *           2 = the element that was visited before the previous element, etc.
    * @return The *entity* id, null if n<1.
    */
   public String getNthElement( int n )
   {
       if(n<1)
           return null;
       
       // n = 1 reads index 0, so index 0 must hold the most recent prior element.
       return (String)componentAPI.getElementHistory().get(n-1);
   }

   /**
    * Returns the exit state of the element that was visited n times prior to the current element.
    * @param n, 1 = previous element bridge visited prior to this one
    *           2 = the element that was visited before the previous element, etc.
    * @return The *exiting state* for that element.  null if n<1
    */
   public String getNthExitState( int n )
   {
       if(n<1)
           return null;
       
       return (String)componentAPI.getExitStateHistory().get(n-1);
   }
   
   /**
    * Returns the number of times that the specified element was visited during this session
    * @param element the element name
    * @return The number of visits.
    */
   public int getNumTimesElement( String element )
   {
       ReadOnlyList eHistory = componentAPI.getElementHistory();
       
       int num = 0;
       for(int i=0; i<eHistory.size(); i++){
           // Counts by equals on each history entry. A null element argument matches nothing.
           if (eHistory.get(i).equals(element)){
               num++;
           }
       }
       return num;
   }
  
   /**
    * @return The number of times that the entity, exited on exitstate.
    */
   public int getNumTimesElementWithExitState( 
       String element, 
       String exitState )
   {
       ReadOnlyList eHistory = componentAPI.getElementHistory();
       ReadOnlyList esHistory = componentAPI.getExitStateHistory();
       
       int num = 0;
       // Pairs the two histories by index, so the exit-state history must stay aligned with and at
       // least as long as the element history.
       for(int i=0; i<eHistory.size(); i++){
           if (eHistory.get(i).equals(element)
               && esHistory.get(i).equals(exitState)){
               num++;
           }
       }
       return num;
   }
   
   /**
    * @return the current element entity id
    */
   public String getCurrentElement()
   {
       return componentAPI.getCurrentElement();
   }

   public APIBase getComponentAPI()
   {
       return componentAPI;
   }

}
