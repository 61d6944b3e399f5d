package com.cisco.cvp.ivr.msg;

import com.cisco.msg.NoSuchArgumentException;
import com.cisco.msg.NoSuchRowException;
import com.cisco.msg.NullValueException;
import com.cisco.msg.TabularMessage;
import com.cisco.msg.UnsupportedException;
import com.cisco.msg.util.Guid;
import com.cisco.msg.util.Trace;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * IVRMessage holds a set of header fields and a message body.
 * 
 * <P>
 * The body is either a set of single named values or, for tabular messages, a list of rows where each
 * row holds one value per named column. A cursor points at the current row of a tabular message.
 */
public class IVRMessage implements TabularMessage,Serializable
{
	
   /**
    * Serialized messages only read back into a class with this same value, so changing it breaks
    * reading them.
    */
   private static final long serialVersionUID = -6839081305825105551L;
   
   /**
    * <p>
    * HEADER_JMS_PRIORITY (Integer)
    */
   public static final int HEADER_JMS_PRIORITY = 0;

   /**
    * <p>
    * HEADER_JMS_TYPE (String)
    */
   public static final int HEADER_JMS_TYPE = 1;

   /**
    * <p>
    * HEADER_JMS_DESTINATION (Destination)
    */
   public static final int HEADER_JMS_DESTINATION = 2;

   /**
    * <p>
    * HEADER_JMS_REPLY_TO (Destination)
    */
   public static final int HEADER_JMS_REPLY_TO = 3;

   /**
    * <p>
    * HEADER_JMS_TIMESTAMP (Long)
    */
   public static final int HEADER_JMS_TIMESTAMP = 4;

   /**
    * <p>
    * HEADER_JMS_MESSAGE_ID (String)
    */
   public static final int HEADER_JMS_MESSAGE_ID = 5;

   /**
    * <p>
    * HEADER_JMS_CORRELATION_ID (String)
    */
   public static final int HEADER_JMS_CORRELATION_ID = 6;

   /**
    * <p>
    * HEADER_CM_MSGSTATUS_BITS (Short)
    */
   public static final int HEADER_CM_MSGSTATUS_BITS = 7;

   /**
    * <p>
    * HEADER_CM_SERVER_ID (String)
    */
   public static final int HEADER_CM_SERVER_ID = 8;

   /**
    * <p>
    * HEADER_CM_APP_NAME (String)
    */
   public static final int HEADER_CM_APP_NAME = 9;

   /**
    * <p>
    * HEADER_PIM_SEQ_NUM (Integer)
    */
   public static final int HEADER_PIM_SEQ_NUM = 10;

   /**
    * <p>
    * HEADER_PIM_PERIPHERAL_ID (Integer)
    */
   public static final int HEADER_PIM_PERIPHERAL_ID = 11;

   /**
    * <p>
    * HEADER_PIM_DATE_TIME (java.util.Date)
    */
   public static final int HEADER_PIM_DATE_TIME = 12;

   /**
    * <p>
    * This value is the NEXT_AVAILABLE_ID. It indicates where future header retrieval IDs should start
    */
   public static final int NEXT_AVAILABLE_ID = 13;

   /**
    * Constructor - The initial status of the resulting message is such so that it can be written.
    * <p>
    * The cursor starts before the first row.
    * 
    * @param type of the message
    * @exception javax.jms.JMSException Thrown when JMS is to blame for the error.
    */
   public IVRMessage(String type) throws JMSException
   {
      // The cursor starts before the first row, and the first nextRow on a tabular message moves
      // it to row 0. This replaces the field's initial 0.
      _cursor = -1;
      // Hashtable holds no null name or value. setField rejects both before put, so put never
      // throws for them.
      _singleData = new Hashtable(INIT_COLUMN_CAPACITY, (float) 0.75);
      setJMSType(type);
      // The trace text is only built when this trace level is on.
      if (Trace.willTrace(this, 68719476736L))
      {
         Trace.Trace(this,
                     "TabularMessingImpl", 68719476736L, " isTabular=" + _isTabular + "  isWriteable = "
                                                              + _isWriteable + " noCols " + _numberOfColumns);
      }
   }

   /**
    * Used to indicate if a message is a wrapper message.
    * 
    * @return boolean
    */
   public boolean isWrapper()
   {
      return false;
   }

   /**
    * Returns the number of results stored in this object. It can be thought of as the number of "rows"
    * returned. For single-value objects this will return 1.
    * 
    * @return Number of "rows"
    */
   public int getNumResults()
   {
      // A single-value message counts as one row, even when it holds no values.
      return _isTabular ? _rows.size() : 1;
   }

   /**
    * Answers the question "is there another row in this message?"
    */
   public boolean hasNext()
   {
      boolean hasMore = false;
      if (_isTabular)
      {
         // Example: with 3 rows the cursor runs from -1 up to 2, and at 2 there is no next row. A
         // single-value message never has one.
         hasMore = _cursor < _rows.size() - 1;
      }
      return hasMore;
   }

   /**
    * Advances to the next row, if there is one.
    * 
    * @return true there was a row in which case that row is now available. false there was no row to go to.
    */
   public boolean nextRow()
   {
      boolean moved = hasNext();
      if (moved)
      {
         // The cursor only moves when hasNext allows it, so it never passes the last row.
         _cursor++;
      }
      return moved;
   }

   /**
    * Answers the question "is there a row before the current one?"
    * 
    * @return boolean
    */
   public boolean hasPrevious()
   {
      // Row 0, and the position -1 before it, have no previous row.
      return _isTabular ? _cursor > 0 : false;
   }

   /**
    * Goes to the previous row, if there is one.
    * 
    * @return true if the cursor moved
    * @see IVRMessage#hasPrevious()
    */
   public boolean previousRow()
   {
      boolean moved = hasPrevious();
      if (moved)
      {
         // The cursor stops at 0 and never goes back to -1.
         _cursor--;
      }
      return moved;
   }

   /**
    * Sets the name of the current application name to this String value.
    * <P>
    * 
    * @param name The application name
    */
   public void setAppName(String name)
   {
      // Any value, null included, is stored as given. A null header is left out of toString and
      // dump.
      _headers[HEADER_CM_APP_NAME] = name;
      if (Trace.willTrace(this, 33554432L))
      {
         Trace.Trace(this,
                     "setAppName", 33554432L, "Setting HEADER_CM_APP_NAME to " + name);
      }
   }

   /**
    * Gets the application name.
    * <P>
    * 
    * @return String representing application name.
    */
   public String getAppName()
   {
      return (String) _headers[HEADER_CM_APP_NAME];
   }

   /**
    * Sets the Date-Time header to provided value
    * <P>
    * 
    * @param d The Date-Time value
    */
   public void setDateTime(Date d)
   {
      _headers[HEADER_PIM_DATE_TIME] = d;
      if (Trace.willTrace(this, 33554432L))
      {
         Trace.Trace(this,
                     "setDateTime", 33554432L, "Setting HEADER_PIM_DATE_TIME to " + d);
      }
   }

   /**
    * Retrieves the Date-Time header value
    * <P>
    * 
    * @return Date represeting the Date-Time
    */
   public Date getDateTime()
   {
      return (Date) _headers[HEADER_PIM_DATE_TIME];
   }

   /**
    * Sets the sequence number header, which reports the message order in the data stream.
    * <P>
    * 
    * @param number the sequence number
    */
   public void setSeqNum(int number)
   {
      if (Trace.willTrace(this, 33554432L))
      {
         Trace.Trace(this,
                     "setDateTime", 33554432L, "Setting HEADER_PIM_SEQ_NUM to " + number);
      }
      // Stored boxed. getSeqNum reads it back and throws while it is still unset.
      _headers[HEADER_PIM_SEQ_NUM] = new Integer(number);
   }

   /**
    * Gets the current value of the Sequence Number
    * <P>
    * 
    * @return the sequence number
    * @exception NullValueException If no value is set for the sequence number
    */
   public int getSeqNum()
            throws NullValueException
   {
      Integer value = (Integer) _headers[HEADER_PIM_SEQ_NUM];
      if (value != null)
      {
         return value.intValue();
      }
      // The exception names the header "SeqNum", taken from _headerNames.
      throw new NullValueException(_headerNames[HEADER_PIM_SEQ_NUM]);
   }

   /**
    * Sets the Peripheral ID header.
    * <P>
    * 
    * @param id The value of the Peripheral ID header
    */
   public void setPeripheralID(int id)
   {
      _headers[HEADER_PIM_PERIPHERAL_ID] = new Integer(id);
      if (Trace.willTrace(this, 33554432L))
      {
         Trace.Trace(this,
                     "setPeripheralID", 33554432L, "Setting HEADER_PIM_PERIPHERAL_ID to " + id);
      }
   }

   /**
    * Gets the Peripheral ID header.
    * <P>
    * 
    * @return the peripheral ID
    * @exception NullValueException If no value is set for the peripheral ID
    */
   public int getPeripheralID()
            throws NullValueException
   {
      Integer value = (Integer) _headers[HEADER_PIM_PERIPHERAL_ID];
      if (value != null)
      {
         return value.intValue();
      }
      throw new NullValueException(_headerNames[HEADER_PIM_PERIPHERAL_ID]);
   }

   /**
    * Drops the remembered server ID parts, so the next setServerID remembers all parts of its ID
    * again. The ServerID header itself is kept.
    */
   public void cleanUp()
   {
      if (_serverIDFields != null)
      {
         _serverIDFields.removeAllElements();
         _serverIDFields.clear();
         _serverIDFields = null;
      }
   }

   /**
    * Sets the ServerID header. The colon separated parts of the first ID set are remembered; for each
    * later ID only its last part is added.
    * <P>
    * 
    * @param serverID The new server ID value
    */
   public void setServerID(String serverID)
   {
      // The header is always replaced, but a null or empty ID leaves the remembered parts as they
      // are.
      _headers[HEADER_CM_SERVER_ID] = serverID;
      String[] stok = null;
      if (serverID != null && !serverID.equals(""))
      {
         // Example: a first ID "a:b:c" remembers a, b and c. A later "x:y" adds only y.
         stok = serverID.split(":");
      }
      if (stok != null)
      {
         if (_serverIDFields == null)
         {
            _serverIDFields = new Vector(stok.length);
            for (String elem : stok)
            {
               _serverIDFields.add(elem);
            }
         }
         else
         {
            _serverIDFields.add(stok[(stok.length - 1)]);
         }
         stok = null;
      }
      if (Trace.willTrace(this, 33554432L))
      {
         Trace.Trace(this,
                     "setServerID", 33554432L, "Setting HEADER_CM_SERVER_ID to " + serverID);
      }
   }

   /**
    * Gets the ServerID header.
    * <P>
    * 
    * @return server ID Header value it currently holds
    */
   public String getServerID()
   {
      return (String) _headers[HEADER_CM_SERVER_ID];

   }

   /**
    * Sets a Date value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value The new value for the field
    * @exception IllegalArgumentException
    *                if name is null or empty or value is null
    */
   public void setDate(String name,
                       Date value)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      setField(name,
               value);
   }

   /**
    * This returns the value of a named result which was previously set using
    * {@link #setDate(java.lang.String,java.util.Date) setDate(java.lang.String,java.util.Date)}
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the field value
    * @exception IllegalArgumentException
    *                if name is null or empty or if the named result can not be converted to java.util.Date
    */
   public java.util.Date getDate(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      java.util.Date result = null;
      Object field = getField(name);
      try
      {
         // A missing value is null, and casting null succeeds, so this returns null. The catch
         // only runs for a non-null field of another type.
         result = (java.util.Date) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not java.util.Date");
      }
      return result;
   }
   
   /**
    * Sets a value for a named result to type IVRMessage
    * @param name - the named IVRMessage object
    * @param value - the actual IVRMessage object
    * @throws NoSuchArgumentException
    * @throws IllegalArgumentException if value is this message
    */
   public void setIVRrMessage(String name,
                               IVRMessage value)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      // The message itself is refused. A message holding itself would print itself without end in
      // toString.
      if (this == value)
      {
         throw new com.cisco.msg.IllegalArgumentException(
                  "IVRMessage object cannot add itself as linked TabularMessage object");
      }
      setField(name,
               value);
   }

   /**
    * Gets a value for a named result of type IVRMessage
    * @param name
    * @return result
    * @throws NoSuchArgumentException
    * @throws IllegalArgumentException
    */
   public IVRMessage getIVRMessage(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      IVRMessage result = null;
      Object field = getField(name);
      try
      {
         result = (IVRMessage) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not IVRMessage");
      }
      return result;
   }

   /**
    * Sets a Guid, created from the given String, for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value The new value for the field
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty or value is null
    */
   public void setGuid(String name,
                       String value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      // Stored as a Guid, so getGuid returns it and getString fails with a type error.
      setField(name,
               Guid.createGuid(value));
   }

   /**
    * Sets a Guid value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value The new value for the field
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty or value is null
    */
   public void setGuid(String name,
                       Guid value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               value);
   }

   /**
    * This returns the value of a named result which was previously set using {@link #setGuid(java.lang.String,
    * java.lang.String) setGuid(java.lang.String,java.lang.String)}
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the field value
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty or if the named result can not be converted to Guid
    */
   public Guid getGuid(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Guid result = null;
      Object field = getField(name);
      try
      {
         result = (Guid) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not Guid");
      }
      return result;
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to boolean
    * @see javax.jms.MapMessage#getBoolean(java.lang.String)
    */
   public boolean getBoolean(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Boolean result = null;
      Object field = getField(name);
      // A missing value has no primitive form. The primitive getters therefore throw
      // NoSuchArgumentException, where the object getters return null.
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         // Only the exact boxed type is read, with no conversion. A value set with setInt fails in
         // getLong with IllegalArgumentException.
         result = (Boolean) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not boolean");
      }
      return result.booleanValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to byte
    * @see javax.jms.MapMessage#getByte(java.lang.String)
    */
   public byte getByte(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Byte result = null;
      // Same rules as getBoolean: a missing value throws, and only a Byte is read.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Byte) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not byte");
      }
      return result.byteValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to short
    * @see javax.jms.MapMessage#getShort(java.lang.String)
    */
   public short getShort(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Short result = null;
      // Same rules as getBoolean: a missing value throws, and only a Short is read.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Short) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not short");
      }
      return result.shortValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to char
    * @see javax.jms.MapMessage#getChar(java.lang.String)
    */
   public char getChar(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Character result = null;
      // Same rules as getBoolean: a missing value throws, and only a Character is read.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Character) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not char");
      }
      return result.charValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to int
    * @see javax.jms.MapMessage#getInt(java.lang.String)
    */
   public int getInt(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Integer result = null;
      // Same rules as getBoolean: a missing value throws, and only an Integer is read.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Integer) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not int");
      }
      return result.intValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to long
    * @see javax.jms.MapMessage#getLong(java.lang.String)
    */
   public long getLong(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Long result = null;
      // Same rules as getBoolean: a missing value throws, and only a Long is read; an Integer is
      // refused.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Long) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not long");
      }
      return result.longValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to float
    * @see javax.jms.MapMessage#getFloat(java.lang.String)
    */
   public float getFloat(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Float result = null;
      // Same rules as getBoolean: a missing value throws, and only a Float is read.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Float) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not float");
      }
      return result.floatValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to double
    * @see javax.jms.MapMessage#getDouble(java.lang.String)
    */
   public double getDouble(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      Double result = null;
      // Same rules as getBoolean: a missing value throws, and only a Double is read; a Float is
      // refused.
      Object field = getField(name);
      if (field == null)
      {
         throw new NoSuchArgumentException(name);
      }
      try
      {
         result = (Double) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not double");
      }
      return result.doubleValue();
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field i.e. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to string
    * @see javax.jms.MapMessage#getString(java.lang.String)
    */
   public String getString(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      String result = null;
      Object field = getField(name);
      try
      {
         // As in getDate, a missing value returns null here.
         result = (String) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not String");
      }
      return result;
   }

   /**
    * Gets a value for a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return the column data
    * @exception com.cisco.msg.IllegalArgumentException
    *                if the named result can not be converted to byte[]
    * @see javax.jms.MapMessage#getBytes(java.lang.String)
    */
   public byte[] getBytes(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      byte[] result = null;
      Object field = getField(name);
      try
      {
         // The stored array itself is returned, not a copy, so changes to it show in the message.
         result = (byte[]) (byte[]) field;
      }
      catch (ClassCastException e)
      {
         Class className = field.getClass();
         throw new com.cisco.msg.IllegalArgumentException("Field " + name + " contains " + className
                                                          + " and not byte[]");
      }
      return result;
   }

   /**
    * Gets a value for a named result.
    * 
    * @param name the name of the Java object
    * @see javax.jms.MapMessage#getObject(java.lang.String)
    */
   public Object getObject(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      // Returns the stored value as it is, or null when it is missing.
      return getField(name);
   }

   /**
    * Returns an Enumeration of all the names in this message: the column names of a tabular message,
    * otherwise the names of the single values.
    * 
    * @return an enumeration of all the names in this message
    */
   public Enumeration<String> getMapNames()
   {
      if (_isTabular)
      {
         // Names come in Hashtable order, not column order.
         return _mapNamesToColumns.keys();
      }
      else
      {
         return _singleData.keys();
      }
   }

   /**
    * Sets a boolean value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setBoolean(java.lang.String,boolean)
    */
   public void setBoolean(String name,
                          boolean value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Boolean(value) );
   }

   /**
    * Sets a byte value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setByte(java.lang.String,byte)
    */
   public void setByte(String name,
                       byte value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Byte(value) );
   }

   /**
    * Sets a short value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setShort(java.lang.String,short)
    */
   public void setShort(String name,
                        short value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Short(value) );
   }

   /**
    * Sets a character value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setChar(java.lang.String,char)
    */
   public void setChar(String name,
                       char value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Character(value) );
   }

   /**
    * Sets a integer value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setInt(java.lang.String,int)
    */
   public void setInt(String name,
                      int value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Integer(value) );
   }

   /**
    * Sets a long value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setLong(java.lang.String,long)
    */
   public void setLong(String name,
                       long value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Long(value) );
   }

   /**
    * Sets a float value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setFloat(java.lang.String,float)
    */
   public void setFloat(String name,
                        float value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Float(value) );
   }

   /**
    * Sets a double value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setDouble(java.lang.String,double)
    */
   public void setDouble(String name,
                         double value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               new Double(value) );
   }

   /**
    * Sets a String value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setString(java.lang.String,java.lang.String)
    */
   public void setString(String name,
                         String value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               value);
   }

   /**
    * Sets a copy of a byte[] value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setBytes(java.lang.String,byte[])
    */
   public void setBytes(String name,
                        byte[] value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      // A copy, so later changes to the caller's array do not reach the message. A null array
      // throws NullPointerException here, before setField's null check.
      byte[] copy = new byte[value.length];
      System.arraycopy(value,
                       0,
                       copy,
                       0,
                       value.length);
      setField(name,
               copy);
   }

   /**
    * Sets a copy of a portion of byte[] value associated to a named result
    * <P> from value[offset] to value[offset+length-1]
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value The array containing the data which is used as source to initialize a new array
    * @param offset The position in the source array from which the data is copied
    * @param length The number of elements in the target array
    * @see javax.jms.MapMessage#setBytes(java.lang.String, byte[], int, int)
    */
   public void setBytes(String name,
                        byte[] value,
                        int offset,
                        int length)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      // The copy takes value[offset] to value[offset+length-1]. A range outside the array makes
      // System.arraycopy throw IndexOutOfBoundsException, and a negative length fails at new
      // byte[length].
      byte[] copy = new byte[length];
      System.arraycopy(value,
                       offset,
                       copy,
                       0,
                       length);
      setField(name,
               copy);
   }

   /**
    * Sets an object value associated to a named result.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value the new value for the field
    * @see javax.jms.MapMessage#setObject(java.lang.String,java.lang.Object)
    */
   public void setObject(String name,
                         Object value)
            throws com.cisco.msg.IllegalArgumentException,
                   NoSuchArgumentException
   {
      setField(name,
               value);
   }

   /**
    * Indicates whether an item exists in this message.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @return true if the item does exist
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty
    * @see javax.jms.MapMessage#itemExists(java.lang.String)
    */
   public boolean itemExists(String name)
            throws com.cisco.msg.IllegalArgumentException
   {
      // Checked first, since Hashtable.containsKey(null) would throw NullPointerException.
      if (name == null || name.length() == 0)
      {
         throw new com.cisco.msg.IllegalArgumentException();
      }
      boolean exists = false;
      if (_isTabular)
      {
         exists = _mapNamesToColumns.containsKey(name);
      }
      else
      {
         exists = _singleData.containsKey(name);
      }
      return exists;
   }

   /**
    * Sets a value for a named result. In a tabular message the value goes into the current row; an
    * unknown column name is ignored.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @param value The new value for the field
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty or value is null
    * @see javax.jms.MapMessage#setObject(java.lang.String,java.lang.Object)
    */
   private void setField(String name,
                         Object value)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      // Null names and values are refused because the Hashtable of single values cannot hold null.
      if (name == null || name.length() == 0)
      {
         throw new com.cisco.msg.IllegalArgumentException();
      }
      if (value == null)
      {
         throw new com.cisco.msg.IllegalArgumentException();
      }
      if (_isTabular)
      {
         // The cursor must already be on a row, as after nextRow. At -1, elementAt throws
         // ArrayIndexOutOfBoundsException.
         Vector<Object> row = _rows.elementAt(_cursor);
         Integer index = _mapNamesToColumns.get(name);
         // A name that is not a column is dropped silently, and no column is added.
         if (index != null)
         {
            if (Trace.willTrace(this, 17179869184L))
            {
               Trace.Trace(this,
                           "setField", 17179869184L, "Setting column " + name + " to " + value
                                                            + " in row " + _cursor);
            }
            // The row must already have an element at this index, since setElementAt does not grow
            // it.
            row.setElementAt(value,
                             index.intValue());
         }
      }
      else
      {
         if (Trace.willTrace(this, 17179869184L))
         {
            Trace.Trace(this,
                        "setField", 17179869184L, "Setting " + name + " to " + value);
         }
         // Setting the same name again replaces the earlier value.
         _singleData.put(name,
                         value);
      }
   }

   /**
    * Gets a value for a named result. In a tabular message the value comes from the current row. A
    * missing single value gives null.
    * <P>
    * 
    * @param name The name of the field I.E. JMS equivilant of Column Header name
    * @exception com.cisco.msg.IllegalArgumentException
    *                if name is null or empty
    * @see javax.jms.MapMessage#getObject(java.lang.String)
    */
   private Object getField(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException
   {
      if (name == null || name.length() == 0)
      {
         throw new com.cisco.msg.IllegalArgumentException();
      }
      if (_isTabular)
      {
         // Here too the cursor must be on a row.
         Vector<Object> row = _rows.elementAt(_cursor);
         // The name must be a known column of this message.
         Integer column = _mapNamesToColumns.get(name);
         if (Trace.willTrace(this, 34359738368L))
         {
            Trace.Trace(this,
                        "getField", 34359738368L, "Fetching " + name + "="
                                                       + row.elementAt(column.intValue()) + " from row " + _cursor);
         }
         return row.elementAt(column.intValue());
      }
      else
      {
         if (!_singleData.containsKey(name))
         {
         }
         if (Trace.willTrace(this, 34359738368L))
         {
            Trace.Trace(this,
                        "getField", 34359738368L, "Fetching " + name + "=" + _singleData.get(name));
         }
         // A missing single value gives null, which the primitive getters turn into
         // NoSuchArgumentException.
         return _singleData.get(name);
      }        
   }

   /**
    * Set the flags to indicate the message can or cannot be written
    */
   protected void isWriteable(boolean b)
   {
      _isWriteable = b;
   }

   /**
    * Probe the flags returning true if the message can be written
    */
   protected boolean isWriteable()
   {
      return _isWriteable;
   }

   /**
    * Render String in compact form.
    */
   public String toString()
   {
      StringBuilder sb = new StringBuilder(128);

      sb.append(">>HEADERS:");
      // Walks every header slot by its HEADER_ index and leaves out empty slots.
      for (int i = 0; i < _headers.length; i++)
      {
         if (_headers[i] != null)
         {
            sb.append(" ("); 
            sb.append(_headerNames[i]);
            sb.append( ")=" ).append (_headers[i]);
         }
      }

      sb.append( " >>BODY: " ); 
      if (_isTabular)
      {
         for (int i = 0; i < _rows.size(); i++)
         {
            sb.append(" ROW[").append(i).append("]=");
            Vector<Object> row = _rows.elementAt(i); 
            // Values print in column order, one row after another.
            for (Object value:row)
            {
               appendValueString(sb, value);
               sb.append( " " );
            }
         }
      }
      else
      {
         // Single values print in Hashtable order, which need not be the order they were set in.
         for(Map.Entry<String, Object> entry : _singleData.entrySet())
         {
            sb.append(entry.getKey());
            sb.append("=");
            appendValueString(sb, entry.getValue());
            sb.append( " " );
         }

      }

      sb.append(" >>STATE:");
      sb.append(" isTabular=").append (_isTabular); 
      sb.append(" isWriteable=").append (_isWriteable); 
      sb.append(" cursor=").append (_cursor); 

      return sb.toString();
   }

   /**
    * Write contents of message to string buffer with far greater detail
    * than toString().
    */
   public String dump()
   {
      StringBuilder sb = new StringBuilder(128);

      // The message ID header must hold a String or nothing. It tags each section of the dump.
      String id = (String) _headers[ IVRMessage.HEADER_JMS_MESSAGE_ID];      

      sb.append("HEADERS("+id+"):");
      for (int i = 0; i < _headers.length; i++)
      {
         if (_headers[i] != null)
         {
            sb.append(" ("); 
            sb.append(_headerNames[i]);
            sb.append( ")=" ).append (_headers[i]);
         }
      }

      sb.append( "\nBODY("+id+"):" ); 
      if (_isTabular)
      {
         // Finds each column's name by scanning the map, so the names print in column order and
         // line up with the values below. A column index with no name prints nothing.
         for (int i = 0; i < _numberOfColumns; i++)
         {
            for(Map.Entry<String,Integer> entry : _mapNamesToColumns.entrySet())
            {
               int column = entry.getValue();
               if (column == i)
               {
                  sb.append("\t").append(entry.getKey());
                  break;
               }
            }
         }

         // Each row starts a new line with its index, followed by tab-separated values.
         for (int i = 0; i < _rows.size(); i++)
         {
            sb.append("\n ").append(i);
            Vector<Object> row = _rows.elementAt(i);
            for (Object value:row)
            {
               sb.append("\t");
               appendValueString(sb, value);               
            }
         }
      }
      else
      {
         for(Map.Entry<String, Object> entry : _singleData.entrySet())
         {
            sb.append("\n").append(entry.getKey()).append("=");
            appendValueString(sb, entry.getValue());
         }
      }

      sb.append("\nPROPERTIES("+id+"):");
      sb.append(" isTabular=").append (_isTabular); 
      sb.append(" isWriteable=").append (_isWriteable); 
      sb.append(" cursor=").append (_cursor); 

      return sb.toString();
   }

   private void appendValueString(StringBuilder sb, Object value)
   {
      // Object arrays, nested ones included, print their contents. A primitive array such as
      // byte[] is not an Object[], so it prints as type and hash.
      if (value instanceof Object[])
      {
         sb.append(Arrays.deepToString((Object[])value));
      }
      else
      {
         sb.append( value );
      }
   }

   /**
    * The order must follow the HEADER_ constants 0 to 12, since toString and dump look up names by
    * the same index as _headers. A new header needs a name here and a higher NEXT_AVAILABLE_ID.
    */
   private static final String[] _headerNames = 
   {
      "JMSPriority"
     ,"JMSType" 
     ,"JMSDestination" 
     ,"JMSReplyTo" 
     ,"JMSTimestamp" 
     ,"JMSMessageID"
     ,"JMSCorrelationID" 
     ,"MsgStatusBits" 
     ,"ServerID" 
     ,"AppName" 
     ,"SeqNum" 
     ,"PeripherialID" 
     ,"DateTime" 
   };

   /**
    * Holds the header values, indexed by the HEADER_ constants.
    */
   private Object[] _headers = new Object[NEXT_AVAILABLE_ID];

   /** Field values of a non-tabular message. */
   private Hashtable<String, Object> _singleData = null;
   /** A pointer to the current row in a Tabular Message. */
   private int _cursor = 0;
   /** Number of columns, only relevant for Tabular Message type */
   private int _numberOfColumns = 0;
   /** A vector of rows. Only relevant for Tabular Message type. */
   private Vector<Vector<Object>> _rows = null;
   /** A pointer from column names to column numbers. Only relevant for Tabular Message type. */
   private Hashtable<String, Integer> _mapNamesToColumns = null;
   private Object _xmlOpCode = null;
   /** A flag indicating if the message is writeable or read-only. */
   private boolean _isWriteable = true;
   /** A flag indicating if the message is a TabularMessage or single value type. */
   private boolean _isTabular = false;   

   private final static int CAPACITY_INCREMENT = 10;
   private final static int INIT_ROW_CAPACITY = 20;
   /** Initial capacity of the single value table */
   private final static int INIT_COLUMN_CAPACITY = 23;

   private Vector _routePathNodes = null;
   private Vector<String> _serverIDFields = null;
   
   public static void main (String[] args) {
   }
   public String getJMSCorrelationID() throws JMSException
   {
      return null;
   }
   public byte[] getJMSCorrelationIDAsBytes() throws JMSException
   {
      return null;
   }
   public Destination getJMSDestination() throws JMSException
   {
      return null;
   }
   public String getJMSMessageID() throws JMSException
   {
      return null;
   }
   public int getJMSPriority() throws JMSException
   {
      return 0;
   }
   public Destination getJMSReplyTo() throws JMSException
   {
      return null;
   }
   public long getJMSTimestamp() throws JMSException
   {
      return 0;
   }
   public String getJMSType() throws JMSException
   {
      return null;
   }
   public void setJMSCorrelationID(String correlationID) throws JMSException
   {
      
   }
   public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException
   {
      
   }
   public void setJMSDestination(Destination destination) throws JMSException
   {
      
   }
   public void setJMSMessageID(String messageID) throws JMSException
   {
      
   }
   public void setJMSPriority(int priority) throws JMSException
   {
      
   }
   public void setJMSReplyTo(Destination replyTo) throws JMSException
   {
      
   }
   public void setJMSTimestamp(long timestamp) throws JMSException
   {
      
   }
   public void setJMSType(String type) throws JMSException
   {
      
   }
   public void goToRow(int rowNumber) throws NoSuchRowException
   {
      
   }
   public void addRow() throws MessageNotWriteableException, MessageFormatException
   {
      
   }
   public void setMsgStatusBits(short value) throws MessageNotWriteableException, JMSException
   {
      
   }
   public short getMsgStatusBits() throws JMSException
   {
      return 0;
   }

   public void setTabularMessage(String name,
                                 TabularMessage value)
            throws MessageNotWriteableException,
                   NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException,
                   JMSException
   {
      // As in setIVRrMessage, a message cannot be stored in itself.
      if (this == value)
      {
         throw new com.cisco.msg.IllegalArgumentException(
                  "TabularMessage object cannot add itself as linked TabularMessage object");
      }
      setField(name,
               value);
   }

   public TabularMessage getTabularMessage(String name)
            throws NoSuchArgumentException,
                   com.cisco.msg.IllegalArgumentException,
                   MessageFormatException,
                   JMSException
   {
      TabularMessage result = null;
      Object field = getField(name);
      try
      {
         result = (TabularMessage) field;
      }
      catch (ClassCastException e)
      {
         // Casting null succeeds, so field is never null here.
         Class className = field.getClass();
         // Unlike the other getters, a wrong type here throws MessageFormatException.
         throw new MessageFormatException("Field " + name + " contains " + className
                                                          + " and not TabularMessage");
      }
      return result;
   }

   public String getCompleteSenderPluginName() throws JMSException
   {
      return null;
   }
   public String getCompleteFinalMessageBusName() throws JMSException
   {
      return null;
   }
   public String getSenderPluginName() throws JMSException
   {
      return null;
   }
   public String getSenderAdapterType() throws JMSException
   {
      return null;
   }
   public String getSenderAdapterName() throws JMSException
   {
      return null;
   }
   public String getFinalMessageBusName() throws JMSException
   {
      return null;
   }
   public String[] getRoutePath() throws JMSException, ArrayIndexOutOfBoundsException
   {
      return null;
   }
   public int getJMSDeliveryMode() throws UnsupportedException, JMSException
   {
      return 0;
   }
   public void setJMSDeliveryMode(int deliveryMode) throws UnsupportedException, JMSException
   {
   
   }
   public boolean getJMSRedelivered() throws UnsupportedException, JMSException
   {
      return false;
   }
   public void setJMSRedelivered(boolean redelivered) throws UnsupportedException, JMSException
   {
      
   }
   public long getJMSExpiration() throws UnsupportedException, JMSException
   {
      return 0;
   }
   public void setJMSExpiration(long expiration) throws UnsupportedException, JMSException
   {
      
   }
   public void clearProperties() throws UnsupportedException, JMSException
   {
      
   }
   public boolean propertyExists(String name) throws UnsupportedException, JMSException
   {
      return false;
   }
   public boolean getBooleanProperty(String name) throws UnsupportedException, JMSException
   {
      return false;
   }
   public byte getByteProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public short getShortProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public int getIntProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public long getLongProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public float getFloatProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public double getDoubleProperty(String name) throws UnsupportedException, JMSException
   {
      return 0;
   }
   public String getStringProperty(String name) throws UnsupportedException, JMSException
   {
      return null;
   }
   public Object getObjectProperty(String name) throws UnsupportedException, JMSException
   {
      return null;
   }
   public Enumeration getPropertyNames() throws UnsupportedException, JMSException
   {
      return null;
   }
   public void setBooleanProperty(String name, boolean value) throws UnsupportedException, JMSException
   {
      
   }
   public void setByteProperty(String name, byte value) throws UnsupportedException, JMSException
   {
      
   }
   public void setShortProperty(String name, short value) throws UnsupportedException, JMSException
   {
      
   }
   public void setIntProperty(String name, int value) throws UnsupportedException, JMSException
   {
      
   }
   public void setLongProperty(String name, long value) throws UnsupportedException, JMSException
   {
      
   }
   public void setFloatProperty(String name, float value) throws UnsupportedException, JMSException
   {
      
   }
   public void setDoubleProperty(String name, double value) throws UnsupportedException, JMSException
   {
      
   }
   public void setStringProperty(String name, String value) throws UnsupportedException, JMSException
   {
      
   }
   public void setObjectProperty(String name, Object value) throws UnsupportedException, JMSException
   {
      
   }
   public void acknowledge() throws JMSException
   {
      
   }
   public void clearBody() throws UnsupportedException, JMSException
   {
      
   }

}
