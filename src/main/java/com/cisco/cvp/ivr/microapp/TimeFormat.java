package com.cisco.cvp.ivr.microapp;

public enum TimeFormat
{
   HHMMSS,
   HHMM,
   HHMMAP;

   /**
    * Parse the specified string for the corresponding enum TimeFormat. If the input string is not valid,
    * or does not correspond to any enum TimeFormat, null is returned. The string will be converted to
    * uppercase.
    *
    * @param str
    * @return
    */
   public static TimeFormat getTimeFormat(String str)
   {
      // Null, empty and unknown names all give null. Example: "hhmm" gives HHMM.
      if (str == null || str.length() == 0)
         return null;

      try
      {
         return valueOf(str.toUpperCase());
      }
      catch (IllegalArgumentException iae) { }

      return null;
   }
}
