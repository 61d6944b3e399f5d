package com.cisco.cvp.ivr.microapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The data types allowed in the play_data micro app
 * 
 */
public enum PlayDataType
{
   // number
   TNumber("Number", "number"),
   // individual characters
   TChar("Char", "char"),
   // elapsed time
   TEtime("Etime", "etime"),
   // time of day
   TTOD("TOD", "tod"),
   // 24hr time of day
   T24TOD("24TOD", "24tod"),
   // day of the week
   TDOW("DOW", "dow"),
   // date
   TDate("Date", "date"),
   // currency
   TCurrency("Currency", "currency");

   /*
    * ============================================================================ Member Variable
    * ============================================================================
    */

   /**
    * String representing the type
    */
   private final String _typeStr;

   /**
    * String representing the type - cached value of the lower cased string.
    */
   private final String _typeStrLowerCased;

   /**
    * Mapping of strings to data types
    */
   private static Map<String, PlayDataType> String2PlayDataType;

   // create map as soon as class is loaded
   static
   {
      // Keyed by the lower-cased type string and sized to the number of constants.
      String2PlayDataType = new HashMap<String, PlayDataType>(PlayDataType.values().length);

      for (PlayDataType pd : PlayDataType.values())
      {
         // Lower-cased strings must be unique; otherwise a later constant replaces an earlier one
         // in the map.
         String2PlayDataType.put(pd.getTypeStringLowerCased(), pd);
      }
   }

   /*
    * ============================================================================ Constructor
    * ============================================================================
    */

   /**
    * Set the type's string values
    * 
    * @param typeStr
    * @param typeStrLowerCased
    */
   PlayDataType(String typeStr, String typeStrLowerCased)
   {
      _typeStr = typeStr;
      _typeStrLowerCased = typeStrLowerCased;

   }

   /*
    * ============================================================================ Business Methods
    * ============================================================================
    */

   /**
    * get the type string
    * 
    * @return the type string
    */
   public String getTypeString()
   {
      return _typeStr;
   }

   /**
    * get the type string lowercased
    * 
    * @return the lower cased type string
    */
   public String getTypeStringLowerCased()
   {
      return _typeStrLowerCased;
   }

   /**
    * Returns the mixed-case type string, not the constant name. PlayDataTask uses this value as
    * the grammar lookup key, so changing it changes which grammar is found.
    */
   public String toString()
   {
      return _typeStr;
   }

   /**
    * Get the type enum based on the input string
    * 
    * @param strType
    * @return the matching type, or null if none
    */
   static public PlayDataType getPlayDataType(String strType)
   {
      // null string returns null
      if (null == strType)
         return null;

      // lowercase the string so we can look it up
      strType = strType.toLowerCase();

      // The lookup ignores case, so "DATE" and "date" both give TDate; an unknown string gives
      // null.
      return String2PlayDataType.get(strType);

   }

}
