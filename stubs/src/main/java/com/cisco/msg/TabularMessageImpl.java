// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here:
// the messages that a MessagePublisher of the in-process bus creates.
package com.cisco.msg;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;

/**
 * A message of the in-process bus: a message type and values by name, in the order they were first set.
 */
final class TabularMessageImpl implements TabularMessage {

	private final String type;

	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * @param type the message type, e.g. MsgBus:STATE_EVENT
	 */
	TabularMessageImpl(String type) {
		this.type = type;
	}

	@Override
	public String getJMSType() {
		return type;
	}

	@Override
	public synchronized boolean itemExists(String name) throws IllegalArgumentException {
		checkName(name);
		return values.containsKey(name);
	}

	@Override
	public String getString(String name) throws NoSuchArgumentException, IllegalArgumentException {
		return get(name, String.class);
	}

	@Override
	public int getInt(String name) throws NoSuchArgumentException, IllegalArgumentException {
		return get(name, Integer.class).intValue();
	}

	@Override
	public Object getObject(String name) throws NoSuchArgumentException, IllegalArgumentException {
		return get(name, Object.class);
	}

	@Override
	public TabularMessage getTabularMessage(String name) throws JMSException {
		return get(name, TabularMessage.class);
	}

	@Override
	public void setString(String name, String value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setBoolean(String name, boolean value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setInt(String name, int value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setLong(String name, long value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setDate(String name, Date value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setObject(String name, Object value) throws IllegalArgumentException {
		set(name, value);
	}

	@Override
	public void setTabularMessage(String name, TabularMessage value) throws IllegalArgumentException {
		if (value == this) {
			throw new IllegalArgumentException("A message cannot hold itself");
		}
		set(name, value);
	}

	@Override
	public synchronized String toString() {
		return type + ' ' + values;
	}

	private synchronized void set(String name, Object value) throws IllegalArgumentException {
		checkName(name);
		if (value == null) {
			throw new IllegalArgumentException("Null value for " + name);
		}
		values.put(name, value);
	}

	private synchronized <T> T get(String name, Class<T> valueType)
			throws NoSuchArgumentException, IllegalArgumentException {
		checkName(name);
		if (!values.containsKey(name)) {
			throw new NoSuchArgumentException(name);
		}
		Object value = values.get(name);
		if (!valueType.isInstance(value)) {
			throw new IllegalArgumentException(
					"Field " + name + " contains " + value.getClass().getName() + " and not " + valueType.getName());
		}
		return valueType.cast(value);
	}

	private static void checkName(String name) throws IllegalArgumentException {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Empty name");
		}
	}
}
