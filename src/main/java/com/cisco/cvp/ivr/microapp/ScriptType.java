package com.cisco.cvp.ivr.microapp;

/**
 * isVideoType drives media server fallback and URL shape in RunScriptTask.
 */
public enum ScriptType
{
   // Audio Types
   PM(false),
   PD(false),
   GD(false),
   M(false),
   GS(false),
   CAP(false),

   // Video Types
   VPM(true),
   VPD(true),
   VGD(true),
   VM(true),
   
   //Conference 
   CCS (false),
   CCG (false);
   
   private final boolean _isVideoType;

   private ScriptType( boolean isVideoType ){
      _isVideoType = isVideoType;
   }
   
   public boolean isVideoType()
   {
      return _isVideoType;
   }
   
   public boolean isAudioType()
   {
      return !_isVideoType;
   }

   /**
    * Parse the specified string for the corresponding enum ScriptType. If the input string is not valid,
    * or does not correspond to any enum ScriptType, null is returned. The string will be converted to
    * uppercase.
    *
    * @param inputName
    * @return
    */
   public static ScriptType getMicroAppName(String inputName)
   {
      if (inputName == null)
         return null;

      // The name must match a constant exactly after uppercasing. Example: "vpm" gives VPM, and "v
      // pm" gives null.
      try
      {
         inputName = inputName.toUpperCase();
         return valueOf(inputName);
      }
      catch (IllegalArgumentException iae) { }

      return null;
   }
}
