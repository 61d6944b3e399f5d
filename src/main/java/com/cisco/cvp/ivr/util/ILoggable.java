package com.cisco.cvp.ivr.util;

import java.io.PrintStream;

/**
 * The ILoggable interface specifies the interface that a class must implement
 * to support being dumped to a PrintStream object
 */
public interface ILoggable {
	/**
	 * The dump method writes the object information to the specified print stream
	 * using the specified indent level.
	 * @param os the stream to which the data are written
	 * @param indent the indent level to use
	 */
	public void dump(PrintStream os, int indent);
}
