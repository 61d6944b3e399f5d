// Stand-in for Cisco's message bus library (com.cisco.msg.TabularMessage), which cannot be had here:
// a message of the bus, values by name under a message type.
package com.cisco.msg;

import java.util.Date;

import javax.jms.JMSException;

/**
 * A message of the bus: a message type (its JMS type) and values by name. Setting a value needs a
 * non-empty name and a non-null value; reading a name that the message lacks throws
 * {@link NoSuchArgumentException}; reading a value as a type that it does not have throws
 * {@link IllegalArgumentException}.
 */
public interface TabularMessage {

	String getJMSType() throws JMSException;

	boolean itemExists(String name) throws IllegalArgumentException;

	String getString(String name) throws NoSuchArgumentException, IllegalArgumentException;

	int getInt(String name) throws NoSuchArgumentException, IllegalArgumentException;

	Object getObject(String name) throws NoSuchArgumentException, IllegalArgumentException;

	TabularMessage getTabularMessage(String name) throws JMSException;

	void setString(String name, String value) throws IllegalArgumentException, NoSuchArgumentException;

	void setBoolean(String name, boolean value) throws IllegalArgumentException, NoSuchArgumentException;

	void setInt(String name, int value) throws IllegalArgumentException, NoSuchArgumentException;

	void setLong(String name, long value) throws IllegalArgumentException, NoSuchArgumentException;

	void setDate(String name, Date value) throws NoSuchArgumentException, IllegalArgumentException;

	void setObject(String name, Object value) throws IllegalArgumentException, NoSuchArgumentException;

	void setTabularMessage(String name, TabularMessage value) throws JMSException;
}
