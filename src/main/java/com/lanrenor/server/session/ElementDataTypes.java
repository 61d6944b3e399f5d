package com.lanrenor.server.session;

/**
 * The types of element data and session data that an element configuration
 * can declare.
 */
public interface ElementDataTypes {

	/**
	 * Each type has its own code, 0 to 3; keep them distinct.
	 */
	int PD_STRING = 0;
	int PD_INT = 1;
	int PD_FLOAT = 2;
	int PD_BOOLEAN = 3;
}
