/*
 * Holds an immutable bundle of a name, log, type and create string together with a value of any
 * type; each field is set once in the constructor and exposed through a getter.
 */
package com.cisco.cvp.vxml.custelem.callback;

public class DataObject<T> {
	private final String name;
	private final String log;
	private final String type;
	private final String create;
	private final T value;
	
	public DataObject(String name, String log, String type, String create, T value) {
		this.name = name;
		this.log = log;
		this.type = type;
		this.create = create;
		this.value = value;
	}
	
	public String getName() { return name; }
	public String getLog() { return log; }
	public String getType() { return type; }
	public String getCreate() { return create; }
	public T getValue() { return value; }
}
