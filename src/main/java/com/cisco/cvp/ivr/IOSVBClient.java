package com.cisco.cvp.ivr;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;

/**
 * This is the IOSVB client of the CVP system.
 * 
 */
public class IOSVBClient extends VBClient implements ILoggable {
	
	public IOSVBClient(final String name, final ClientType type, final ServiceabilityManager svcMgr, final IVRPropManager propMgr ) {
		super( name, type, svcMgr, propMgr );
	}
	
	@Override
	public long getTimeoutPeriod() {
		// The timeout is in milliseconds and is read from the property manager on each call rather
		// than cached.
		return(  _propManager.getIOSVBVBLastAccessTimeoutMsecs() );
	}
	
	/**
	 * Every new call from this client gets call type 5.
	 */
	@Override
	public int getCallTypeForNewCall() {
		// call type for IOS VB calls
		return( 5 );
	}
	
	// Logging method.  Dumps the state of IOSVBClient.
	public void dump(PrintStream os, int tab) {
	
		// The header goes at the caller's indent, and the base state follows one tab deeper.
		Logging.indent(os, tab);	os.println( "IOSVBClient - Name: " + _name + " Type: " + _type);
		tab++;
		super.dump( os, tab);
	}

}
