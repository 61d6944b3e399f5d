package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.callserver.client.event.ClientBaseMessage;

/**
 * Subclasses supply run; each task carries only the one message it was built with.
 */
public abstract class MessageTask implements Runnable {
	/**
	 * Both managers are fetched per instance, before the constructor body runs.
	 */
	protected ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
	protected IVRPropManager _propMgr = IVRPropManager.getInstance();
	protected ClientBaseMessage _msg;

	/**
	 * Default constructor.
	 * 
	 * @param msg
	 *            the incoming message.
	 */
	public MessageTask(ClientBaseMessage msg) {
		_msg = msg;
	}

	/**
	 * Return the received message.
	 * 
	 * @return the message.
	 */
	public ClientBaseMessage getTabularMessage() {
		return _msg;
	}

	public IVRPropManager getPropertyManager() {
		return _propMgr;
	}

	/**
	 * Unimplemented run method. Left to the derived class to provide the
	 * override.
	 */
	@Override
	public abstract void run();

}
