package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.session.ControllerData;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * LicenseManagerSessionObject is a 'marker' session object placed into every connecting callers
 * session.  It updates the LicenseManager counts and on hold list when it is bound to or
 * unbound from a session.
 */
public class LicenseManagerSessionObject implements HttpSessionBindingListener, Serializable {

	/**
	 * A string representing the current state of the active caller
	 */
	public static final String ACTIVE_CALLER_KEY = "_ACTIVECALLERSESESSIONOBJECT";
	
	/**
	 * A string representing the current state of the on hold caller
	 */
	public static final String ON_HOLD_CALLER_KEY = "_ONHOLDCALLERSESSIONOBJECT";
	
	/**
	 * A string representing the current state of the active DF session caller
	 */
	public static final String ACTIVE_DF_SESSION_KEY = "_ACTIVEDFSESSIONOBJECT";
	/** 
 	 * The valueBound function is called by the session container.
     * @param aEvent <code>HttpSessionBindingEvent</code> holds up the name 
     * of the object being bound in the session and the reference for that object.
     */
	public void valueBound(HttpSessionBindingEvent aEvent) {

		// get the name of the object that is being bound
		String s = aEvent.getName();

		// increment the number of active callers
		if (ACTIVE_CALLER_KEY.equals(s))
		{
			// One shared instance is bound under three attribute names, and the name picks the
			// action. The container also unbinds attributes when a session is invalidated, so
			// counts are released on expiry.
			LicenseManager.getInstance().incrementCallers();
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "License obtained;", true, true);
			}
			// add the call to the on hold list
		}
		else if (ON_HOLD_CALLER_KEY.equals(s))
		{
			// ControllerData must already be in the session. attemptNewConnection asserts this
			// before binding the on-hold key.
			LicenseManager.getInstance().getOnHoldMap().put(
					aEvent.getSession().getId(), ControllerData
							.get(aEvent.getSession()).getApplicationName());
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "No license available; Added call to on Hold List;", false, true);
			}
		}
		// increment the number of DF callers
		else if (ACTIVE_DF_SESSION_KEY.equals(s))
		{
			LicenseManager.getInstance().incrementDfCallers();
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "DF License obtained;", true, true);
			}
		}
	}


	/**
	 * Called by the session container.
     * @param aEvent <code>HttpSessionBindingEvent</code> holds up the name 
     * of the object being bound in the session and the reference for that object.
     */
	public void valueUnbound(HttpSessionBindingEvent aEvent) {

		// get the name of the object that is being unbound
		String s = aEvent.getName();

		// decrement the number of active callers when an item is unbound
		if (ACTIVE_CALLER_KEY.equals(s))
		{
			// Every unbind of this key lowers the caller count, and that count has no floor.
			LicenseManager.getInstance().decrementCallers();
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "License released;", true, false);
			}
			// remove the call from the on hold list
		}
		else if (ON_HOLD_CALLER_KEY.equals(s))
		{
			// Removing an id that is not in the table leaves it unchanged.
			LicenseManager.getInstance().getOnHoldMap().remove(
					aEvent.getSession().getId());
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "Removed call from on Hold List;", false, false);
			}
			// decrement the number of df callers when an item is unbound
		}
		else if (ACTIVE_DF_SESSION_KEY.equals(s))
		{
			LicenseManager.getInstance().decrementDfCallers();
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)){
				traceMsg(aEvent, "DF License releases;", true, true);
			}
		}
	}

	/**
	 * Write down the tracing info to log file
     * @param aEvent <code>HttpSessionBindingEvent</code> holds up the name 
     * of the object being bound in the session and the reference for that object.
     * @param msg is the log message
     * @param bLicenseEvent true to report licenses in use, false to report calls on hold
     * @param isBound true when called from valueBound
	 */
	private void traceMsg(HttpSessionBindingEvent aEvent,
			String msg, boolean bLicenseEvent, boolean isBound) {
		ControllerData contData = null;
		// ControllerData is read only on bind. On unbind the session may already be invalidated,
		// and reading it could throw.
		if(isBound) {
			try{
				contData = ControllerData.get(aEvent.getSession());
			}catch (Exception e){
				contData = null;
			}
		}
		String stateMsg = "";
		if(bLicenseEvent){
			stateMsg = " Licenses in Use=" + LicenseManager.getInstance().getPortsInUse();
		}else{
			stateMsg = " Calls on Hold=" + LicenseManager.getInstance().getOnHoldSessions();
		}
		String methodName = isBound? "valueBound": "valueUnbound";
		// The JSessionID is always written masked. Without ControllerData the call GUID and
		// session id are left out.
		if (contData != null){
			// format: message JSessionID=***** SessionID=sessionID state
			SvcMgrUtil.trace("CALL", contData.getCallGuid(),
					String.format("%s JSessionID=%s SessionID=%s %s", msg, "*****", contData.getSessionId(), stateMsg), this, methodName);
		}else{
			// format: message JSessionID=***** state
			SvcMgrUtil.trace("CALL",
					String.format("%s JSessionID=%s %s", msg, "*****", stateMsg),  this, methodName);
		}
	}
}
