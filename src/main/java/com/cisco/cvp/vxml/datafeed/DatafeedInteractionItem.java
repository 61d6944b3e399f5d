/*
 * Holds one interaction record (action, value and elapsed time) and turns it into a five-slot
 * object array whose first slot is a numeric code for the action. DatafeedFilterMgr keeps or drops
 * each item by its action name.
 */
package com.cisco.cvp.vxml.datafeed;

import java.io.Serializable;

public class DatafeedInteractionItem implements Serializable
{
  private static final long serialVersionUID = -5233780031214506200L;

  /**
   * Used both as the field name matched by the datafeed filter and as the key for mapActionToType.
   */
  protected String _action=null;

  protected String _value=null;

  protected long _elapsedTime=0;

  public DatafeedInteractionItem(String action, String value, long elapsedTime)
  {
    _action = action;
    _value = value;
    _elapsedTime = elapsedTime;
  }

  /* ACTION */
  public String getAction() {
    return _action;
  }

  /* VALUE */
  public String getValue() {
    return _value;
  }

  /* ELAPSED TIME */
  public long getElapsedTime() {
    return _elapsedTime;
  }


  // Maps the action name to its numeric record type
    protected int mapActionToType(String action) {
      // equals is called on the literal, so a null action falls through to 0 instead of throwing;
      // "noinput" gives 2, and any unlisted name gives 0.
      if (("audio_group").equals(action)) {
          return 3;
      } else if (("confidence").equals(action)) {
          return 7;
      } else if(("inputmode").equals(action)) {
          return 4;
      } else if(("interpretation").equals(action)){
        return 6;
      } else if (("noinput").equals(action)) {
        return 2;
      } else if(("nomatch").equals(action)){
        return 1;
      } else if(("utterance").equals(action)){
        return 5;
      }
        return 0;
      }

    public Object[] toObjArray()
    {
      // Slots 3 and 4 are always null; the action code and elapsed time are boxed into Integer and
      // Long.
      Object[] objArray = new Object[5];
      objArray[0] = mapActionToType( _action ) ;
      objArray[1] = _value;
      objArray[2] = _elapsedTime;
      objArray[3] = null;
      objArray[4] = null;
      return objArray;
    }

}
