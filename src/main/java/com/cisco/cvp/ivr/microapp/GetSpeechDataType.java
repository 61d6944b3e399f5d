/*
 * Maps the type names used by GetSpeech scripts to enum constants; a static table built once from
 * every constant serves case-insensitive lookups.
 */
package com.cisco.cvp.ivr.microapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of data types known to getspeech script type.
 */
public enum GetSpeechDataType {

   TNumber("number"),
   TTime("time"),
   TBoolean("boolean"),
   TDate("date"),
   TCurrency("currency");

   /**
    * Constructor
    */
   private GetSpeechDataType(String typeStr)
   {
      _typeStr = typeStr;
   }

   public String getTypeString()
   {
      return _typeStr;
   }

   @Override public String toString()
   {
      return _typeStr;
   }

   public static GetSpeechDataType getDataType(String typeStr)
   {
      if (typeStr == null)
         return null;
      String typeName = typeStr;
      // Lowercasing first lets "Number" or "NUMBER" resolve to TNumber; an unknown name yields
      // null, as a null input does.
      return String2PlayDataType.get(typeName.toLowerCase());
   }

   private static final Map<String, GetSpeechDataType> String2PlayDataType;
   static {
      String2PlayDataType =
         new HashMap<String, GetSpeechDataType>(
               GetSpeechDataType.values().length);
      // Keys are the constructor strings, all lowercase, so they match the lowercased lookup key.
      for (GetSpeechDataType pd : GetSpeechDataType.values()) {
          String2PlayDataType.put(pd.getTypeString(), pd);
      }
   }

   private final String _typeStr;

}
