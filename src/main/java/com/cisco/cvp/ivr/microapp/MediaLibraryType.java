/*
 * Names the three media library kinds and maps their one-letter codes back to constants through a
 * table filled once in the static block.
 */
package com.cisco.cvp.ivr.microapp;

import java.util.HashMap;
import java.util.Map;

public enum MediaLibraryType
{
  Application("A"),  System("S"),  ExtVXML("V");
  
  private final String _typeStr;
  private static final Map<String, MediaLibraryType> String2MediaLibraryType;
  
  private MediaLibraryType(String typeStr)
  {
    _typeStr = typeStr;
  }
  
  public String getTypeString()
  {
    return _typeStr;
  }
  
  public String toString()
  {
    return _typeStr;
  }
  
  /**
   * Null or empty selects Application; otherwise the code is upper-cased, so "v" gives ExtVXML,
   * and an unknown code such as "X" gives null.
   */
  public static MediaLibraryType getType(String typeName)
  {
    if ((typeName == null) || (typeName.length() == 0)) {
      return Application;
    }
    return String2MediaLibraryType.get(typeName.toUpperCase());
  }
  
  static
  {
    String2MediaLibraryType = new HashMap(values().length);
    
    MediaLibraryType[] types;
    
    int count = (types = values()).length;
    for (int index = 0; index < count; index++)
    {
      MediaLibraryType type = types[index];
      String2MediaLibraryType.put(type.getTypeString(), type);
    }
  }
}
