package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.Assert;
import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Process-wide holder of the license port count, the on-hold table and the loopback administration
 * socket. Its counters change mostly through LicenseManagerSessionObject binding events.
 */
public final class LicenseManager implements Runnable{

	static final String NEWLINE = System.getProperty("line.separator");

	//Error message when another instance of CS is already running and is listening on the administration port
	private static final String ANOTHER_CS_RUNNING_ERROR_PART1 = "Another instance of Cisco Unified CVP VXML Server is already listening on port ";
	private static final String ANOTHER_CS_RUNNING_ERROR_PART2 = " for administration activity. In order for this instance's administration activities to work, the administration port must be changed by editing the CVP_HOME\\VXMLServer/conf/global_config.xml file and restarting the web application.";
	private static final String LOCAL_HOST = "127.0.0.1";
	private static final byte[] LOCAL_HOST_BYTES = {127, 0, 0, 1};

	/*
	 * The Singleton Instance
	 */
	private static LicenseManager sInstance = null;

	/*
	 * The Socket
	 */
	private ServerSocket mSocket;

	/*
	 * The IP client name
	 */
	private InetAddress mLicenseAddress;

	/*
	 * The license IP address if not found in the local system
	 */
	private String mLicenseIP = null;

	/*
	 * LicenseManagerSessionObject
	 */
	private LicenseManagerSessionObject mSessionObject;

	/*
	 * Keeps track of the administration port
	 */
	private boolean mAdminPortTaken = false;

	/*
	 * This Map has all the calls on Hold, keyed by session id.
	 */
	private final Map<String, String> mCallsOnHold = Collections
			.synchronizedMap(new HashMap<String, String>(16));

	/*
	 * Number of callers using the application
	 */
	private int mCallersNum;

	/*
	 * Number of Decision Flow callers
	 */
	private int mDfCallersNum;

	/*
	 * Maximum number of ports available
	 */
	private int mMaxPorts;

	/*
	 * Boolean to indicate that limit onholdSesssion is enabled
	 */
	private boolean bLimitOnholdEnable = true;

	/*
	 * The maximum number of onhold sessions in terms of calculated from PortCapacity
	 */
	private int mMaxOnHold;

	/*
	 * Boolean to indicate that Alerting is enabled
	 */
	private boolean bPostUsageAlertEnable = true;

	/*
	 * The upper threshold for sending license port utilization alert
	 */
	private int portUsageUpperThreshold;
	/*
	 * The lower threshold for clearing license port utilization alert
	 */
	private int portUsageLowerThreshold;
	
	/*
	 * The alert gap 
	 */
	private long licenseAlertGap = 30*60*1000;
	
	/*
	 * Boolean to indicate that Alerting is set
	 */
	private boolean bPortUsageAlertRaised = false;
	
	/*
	 * last raise time
	 */
	private long lastRaiseTime = 0;

	/**
	 * Lazy singleton guarded by the class lock. If the constructor throws, sInstance stays null
	 * and the next call tries the whole start-up again.
	 */
	public static synchronized LicenseManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}

		sInstance = new LicenseManager();
		return sInstance;
	}

	/**
	 * Constructor
	 * 
	 * @throws LicenseRuntimeException
	 */
	private LicenseManager() {
		// initialize() reports failure with a checked LicenseException. It is rethrown unchecked
		// so getInstance() needs no throws clause.
		try {
			initialize();
		} catch (LicenseException e) {
	        throw new LicenseRuntimeException(e.getMessage());
		}
	}

	/**
	 * 
	 * @throws LicenseException
	 */
	private void initialize() throws LicenseException {
		StringBuffer startUpMessage = new StringBuffer(50);
		// Version and copyright information printed to the console
		startUpMessage.append("Copyright (C) 1999 - 2021 Cisco Systems, Inc. All rights reserved.\n\nCisco Unified Customer Voice Portal VXML Server v12.5(1)\nCustomer Voice Portal is a trademark of Cisco Systems, Inc.");
		startUpMessage.append(NEWLINE);
		startUpMessage.append(NEWLINE);
		// Add other information strings as necessary
		startUpMessage.append("Lanrenor Home Directory: " + DirectoryStructure.getInstance().getLanrenorHome());
		startUpMessage.append(NEWLINE);
		LicenseInfo licenseInfo = LicenseInfo.getInstance();

		// Log header only if we're not in debug mode
		if (!EventFactory.isDebugMode()) {
			// Send to System.out
			System.out.println(startUpMessage);
		}

		// Lets verify the IP address
		try {
			// This must run before the thread is started, because run() calls accept() on the
			// mSocket it creates.
			verifyIpAddress();
		} catch (LicenseException lex) {
			// Get the error message
			String errorMsg = lex.getMessage();
			System.out.println(errorMsg);
			throw new LicenseException(errorMsg);
		}
		// LicenseInfo.getInstance() guarantees getNumberOfPorts() will return
		// an
		// accurate value
		mMaxPorts = licenseInfo.getNumberOfPorts();
		// Both limits are percentages of mMaxPorts, so mMaxPorts has to be loaded first.
		initializeOnHoldLimits();
		initializeLicenseAlert();

		// Set that the number of current callers to equal 0
		mCallersNum = 0;
		
		// Set the number of current DF callers to equal 0
		mDfCallersNum = 0;

		// Create the session object used when generating new connections
		mSessionObject = new LicenseManagerSessionObject();

		// Start the runnable thread
		Thread thread = new Thread(this,
				"Cisco Unified CVP VXML Server: License Manager");
		// Daemon thread, so a listener blocked in accept() does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void initializeOnHoldLimits() {
		// get config params for OnHold limit
		bLimitOnholdEnable = GlobalConfigLoader.getOnHoldLimitEnable();
		// Integer division truncates. 200 ports at 20% gives 40. 30 ports at 20% gives 6, which
		// the floor below raises to 10.
		mMaxOnHold = (mMaxPorts * GlobalConfigLoader.getOnHoldPercentage()) / 100;
		// Enforce minimum of 10 onhold sesssions
		if (mMaxOnHold < 10)
			mMaxOnHold = 10;
		if (SvcMgrUtil.getSvcMgr().willTrace(8L)){
		SvcMgrUtil.trace("TRACE_LOW_LEVEL",
				"initializeOnHoldLimits: bLimitOnholdEnable="
						+ bLimitOnholdEnable + "; mMaxOnHold=" + mMaxOnHold);
		}
	}

	private void initializeLicenseAlert() {
		// get config params for alert on port utlization
		bPostUsageAlertEnable = GlobalConfigLoader.getLicenseAlertEnable();
		// Load Alert upper threshold
		portUsageUpperThreshold = (mMaxPorts * GlobalConfigLoader.getUpperThresholdPercentage()) / 100;
		// Load Alert lower threshold
		portUsageLowerThreshold = (mMaxPorts * GlobalConfigLoader.getLowerThresholdPercentage()) / 100;
		// The configured gap is in seconds and overwrites the 30-minute field default. For
		// example, 1800 becomes 1,800,000 ms.
		licenseAlertGap = GlobalConfigLoader.getAlertGap();
		//convert to milliseconds
		licenseAlertGap *= 1000;
		// Alerting stays off below 30 ports, when the upper threshold reaches maxPorts (100% or
		// more), or when upper is not strictly above lower. For example, 100 ports at 90%/80%
		// gives 90/80, which is enabled.
		if(mMaxPorts < 30 || mMaxPorts <= portUsageUpperThreshold || portUsageUpperThreshold <= portUsageLowerThreshold){
			// disable alert
			bPostUsageAlertEnable = false;
			System.out.println("Feature to raise alert for port utilization is disabled."
						+ " MaxPorts:" + mMaxPorts + "; Thresholds:" + portUsageUpperThreshold + "," +  portUsageLowerThreshold);
		}else{
			System.out.println("Feature to raise alert for port utilization is enabled."
					+ " MaxPorts:" + mMaxPorts + "; Thresholds:" + portUsageUpperThreshold + "," +  portUsageLowerThreshold);
		}
		if (SvcMgrUtil.getSvcMgr().willTrace(8L)){
		SvcMgrUtil.trace("TRACE_LOW_LEVEL",
		"initializeLicenseAlert: bPostUsageAlertEnable=" + bPostUsageAlertEnable + "; portUsageUpperThreshold="
				+ portUsageUpperThreshold + "; portUsageLowerThreshold=" + portUsageLowerThreshold
				+ "; licenseAlertGap=" + licenseAlertGap);
		}
	}

	/**
	 * Implementation of the run() method of the runnable interface. Its only
	 * purpose is to serve as a container to constantly look for new socket
	 * connections, and to initiate an Admin thread.
	 */
	public void run() {
		// The only exit is an IOException from accept(). That includes the one raised when
		// destroy() closes the socket. Either way mAdminPortTaken becomes true, and later
		// connection attempts that find a free port will throw.
		while (!mAdminPortTaken) {
			try {
				// accept() will block the thread until a new connection opens
				Socket socket = mSocket.accept();
				// Admin needs to be in it's own thread so that it can start
				// receiving
				// connections immediately
				Thread t = new Thread(new Admin(socket, LOCAL_HOST),
						"Cisco Unified CVP VXML Server: Administration Connector");
				// Each admin connection gets its own daemon thread, so the loop returns to
				// accept() at once.
				t.setDaemon(true);
				t.start();

			} catch (IOException e) {
				// if an error occurs on the port, we must assume an instance
				// of CS is already running and we cannot listen for any connctions
				mAdminPortTaken = true;
				return;
			}
		}
	}

	/**
	 * Method to attempt a new user connection. If a port is available, the
	 * ACTIVE_CALLER session object is bound to the session. If no port is
	 * available, the call may be put on hold and false is returned.
	 * 
	 * @param aSession
	 *            An http session object
	 * @return Boolean false if the a port is not available
	 */

	/*
	 * This method basically performs the following operations : 1. Check if the
	 * admin is already running on another instance or with some other software
	 * 2. If all above conditions satisfied, remove the ON_HOLD_CALLER
	 * session key from the session 3. Add a new ACTIVE_CALLER session to the
	 * call
	 */
	public synchronized boolean attemptNewConnection(HttpSession aSession) {
		// The nested synchronized calls made by the binding listener run on this thread and
		// re-enter monitors it already holds. They do not block.
		Assert.assertTrue("ControllerData must be set in session",
				ControllerData.get(aSession) != null);
		// get the max ports and max on hold
		int maxPorts = sInstance.getNumberOfPorts();
		// A new caller is not counted yet, so the line below treats the lines as full once ports
		// in use equal maxPorts.
		int maxHoldPorts = sInstance.getMaxOnHoldSessions();

		// if ports in use is greater than the max available ports do not allow
		// call
		if (sInstance.getPortsInUse() >= maxPorts) {
			// put call on hold if it is not already on hold and if the number
			// of sessions on hold is not greater than max
			if (!mCallsOnHold.containsKey(aSession.getId())
					&& (!sInstance.bLimitOnholdEnable || // Unlimited
															// OnHold
															// sessions
															// if the feature
															// is not enabled.
							(sInstance.bLimitOnholdEnable && sInstance
									.getOnHoldSessions() < maxHoldPorts))) {
				// Binding this attribute fires valueBound, which adds the session to mCallsOnHold.
				// The map is not written here. A session already on hold, or refused because the
				// hold limit is reached, is not rebound.
				aSession.setAttribute(LicenseManagerSessionObject.ON_HOLD_CALLER_KEY, mSessionObject);
			}

			// The caller is refused whether or not it was placed on hold.
			return false;
		} else {
			// The admin-port check runs only when a port is free.
			if (sInstance.isAdminPortTaken()) {
				throw new LicenseRuntimeException("Another instance of Cisco Unified CVP VXML Server is running on host: " + sInstance.getLicenseAddress().getHostAddress());
			}
		}

		// if the session has been on hold, remove it from hold
		if (mCallsOnHold.containsKey(aSession.getId())) {
			// Unbinding fires valueUnbound, which removes the session from mCallsOnHold.
			aSession.removeAttribute(LicenseManagerSessionObject.ON_HOLD_CALLER_KEY);
		}

		// add a new ACTIVE_CALLER session to the call
		aSession.setAttribute(LicenseManagerSessionObject.ACTIVE_CALLER_KEY, mSessionObject);
		// Binding fires valueBound, which increments mCallersNum.
		return true;
	}
	
	/**
	 * Method to attempt a new DF user connection. The ACTIVE_DF session object
	 * is always bound to the session.
	 * 
	 * @param aSession
	 *            An http session object
	 * @return always true
	 */
	public synchronized boolean attemptNewDfConnection(HttpSession aSession) {
		// DF sessions have no port limit. The count is kept only for reporting.
		Assert.assertTrue("ControllerData must be set in session",
				ControllerData.get(aSession) != null);
		// add a new ACTIVE_DF session to the Df session variable
		aSession.setAttribute(LicenseManagerSessionObject.ACTIVE_DF_SESSION_KEY, mSessionObject);
		return true;
	}
	
	/**
	 * Method to restore a user connection. If the ports in use exceed the
	 * maximum, the call is put on hold and false is returned. Otherwise the
	 * number of callers is incremented.
	 * 
	 * @param aSession
	 *            An http session object
	 * @return Boolean false if the a port is not available
	 */

	/*
	 * This method basically performs the following operations : 1. Check if the
	 * admin is already running on another instance or with some other software
	 * 2. If all above conditions satisfied, remove the ON_HOLD_CALLER
	 * session key from the session 3. Update the callerNum variable.
	 */
	public synchronized boolean restoreConnection(HttpSession aSession) {

		Assert.assertTrue("ControllerData must be set in session",
				ControllerData.get(aSession) != null);

		int maxPorts = sInstance.getNumberOfPorts();

		// Unlike attemptNewConnection, this comparison is strict. A restore is still accepted when
		// ports in use equal maxPorts.
		if (sInstance.getPortsInUse() > maxPorts) {

			
			if (!mCallsOnHold.containsKey(aSession.getId())) {
				// Here the on-hold table is written directly rather than through the
				// ON_HOLD_CALLER_KEY binding.
				mCallsOnHold.put(aSession.getId(),
						ControllerData.get(aSession).getApplicationName()
					 );
			}

			return false;
		} else {
			if (sInstance.isAdminPortTaken()) {
				throw new LicenseRuntimeException(
						"Another instance of Cisco Unified CVP VXML Server is running on host: "
								+ sInstance.getLicenseAddress()
										.getHostAddress());
			}
		}
		
		// if the session has been on hold, remove it from hold
		if (mCallsOnHold.containsKey(aSession.getId())) {
			// mCallersNum is incremented directly below, not through an ACTIVE_CALLER_KEY binding.
			aSession.removeAttribute(LicenseManagerSessionObject.ON_HOLD_CALLER_KEY);
		}

		// post increment to number of caller
		getInstance().incrementCallers();
		
		return true;
	}


	private void verifyIpAddress() throws LicenseException {
		// Verify the machine name specified exists
		try {
			// After the first lookup the IP is cached in mLicenseIP by getSystemIp().
			mLicenseIP = getSystemIp();
			if (mLicenseIP != null) {
				mLicenseAddress = getInetAddress(mLicenseIP);
			} else {
				mLicenseAddress = null;
			}

		} catch (UnknownHostException e) {
			// A failed resolution marks the admin port as taken, so the listener loop never runs.
			mAdminPortTaken = true;
			throw new LicenseException("Unable to resolve: " + mLicenseIP);
		}

		// If port has been assigned
		try {
			// Binding to loopback with a backlog of 1 means only local processes can reach the
			// admin port. A bind failure is read as another instance holding the port.
			InetAddress localAddress = InetAddress.getByAddress(LOCAL_HOST_BYTES);

			// Create the administration socket on the loopback address
			mSocket = new ServerSocket(
					GlobalConfigLoader.administrationPort, 1, localAddress);
		} catch (IOException e) {

			// Set a custom error message using the class variables
			String exceptionStr = ANOTHER_CS_RUNNING_ERROR_PART1
					+ GlobalConfigLoader.administrationPort
					+ ANOTHER_CS_RUNNING_ERROR_PART2;

			// If an error occurred, then the port is taken by
			// some other application, and CS cannot be started
			mAdminPortTaken = true;
			throw new LicenseException(exceptionStr);
		}
	}

	public synchronized int getPortsInUse() {
		return mCallersNum;
	}

	public synchronized int getDfPortsInUse() {
		return mDfCallersNum;
	}

	
	public synchronized int getUserSessions() {
		// the user sessions are the sum of active callers and on hold calls
		return mCallersNum + getOnHoldSessions();
	}

	public synchronized int getOnHoldSessions() {
		return mCallsOnHold.size();
	}

	public int getOnHoldSessions(String aAppName) {
		if (aAppName == null)
			return 0;
		int toReturn = 0;
		// A synchronizedMap guards single calls only. Iterating its values needs the map's own
		// lock held for the whole loop.
		synchronized (mCallsOnHold) { // needed for iteration
			Iterator<String> it = mCallsOnHold.values().iterator();
			while (it.hasNext()) {
				if (aAppName.compareTo(it.next()) == 0) {
					toReturn++;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns the live synchronized map, not a copy. The binding listener puts and removes entries
	 * through it.
	 */
	public Map<String, String> getOnHoldMap() {
		return mCallsOnHold;
	}

	private boolean isAdminPortTaken() {
		return mAdminPortTaken;
	}

	/**
	 * Resolves the given IP only if it belongs to the local host.
	 */
	private InetAddress getInetAddress(String aIP) throws UnknownHostException {
		// Accepts aIP only if it is one of the addresses the local host name resolves to.
		// Otherwise it throws UnknownHostException.
		String hostName = InetAddress.getLocalHost().getHostName();
		InetAddress[] names = InetAddress.getAllByName(hostName);
		for (int i = 0; i < names.length; i++) {
			String localhost = names[i].getHostAddress();
			if (localhost.equals(aIP)) {
				return InetAddress.getByName(aIP);
			}
		}
		throw new UnknownHostException();
	}

	/**
	 * Get the InetAddress associated with the license's IP.
	 * 
	 * @return InetAddress of the license's IP.
	 */
	private InetAddress getLicenseAddress() {
		return mLicenseAddress;
	}

	/**
	 * Get the host addresses on the local machine.
	 * 
	 * @return array of InetAddress of the local host machine.
	 */
	private InetAddress[] getHostAddresses() {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			InetAddress[] addresses = InetAddress.getAllByName(hostName);
			// Sorting makes the choice of address below repeatable across runs.
			Arrays.sort(addresses, new InetAddressComparator());
			return addresses;
		} catch (UnknownHostException e) {
			String message = "cannot get IP address(es) from the system!";

			// Throwing an unchecked exception since this is a serious problem
            throw new LicenseRuntimeException(message);
		}
	}
    
    /**
     * This method returns the first IP Address of the sorted local host
     * addresses and stores it as the license IP.
     * 
     * @return  String
     */
    public String getLicenseIpFromSystem() {
        InetAddress hostAddresses[] = getHostAddresses();
        mLicenseIP = hostAddresses[0].getHostAddress();

		return mLicenseIP;
	}

    /**
     * This method gets the current IP address.
     * If the IP address is already known use it else obtain it from the 
     * host addresses and use it.
     * 
     * @return  the ip address
     */
  	public String getSystemIp() {

		// Returns the cached value once set, so the system is queried only on the first call.
		if (mLicenseIP != null) {
			return mLicenseIP;
		}

        return getLicenseIpFromSystem();
	}

    private long now()
    {
        return System.currentTimeMillis();
    }
    private synchronized boolean raiseAlert(){
    	boolean bRaised = false;
        ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
        long currentTime = now();
		if (SvcMgrUtil.getSvcMgr().willTrace(8L)){
			SvcMgrUtil.trace("TRACE_LOW_LEVEL",
				"raiseAlert: currentTime=" + currentTime + "; lastRaiseTime=" + lastRaiseTime + "; diff=" + (currentTime - lastRaiseTime));
		}
        // lastRaiseTime starts at 0, so the first raise always passes the gap check. Later raises
        // are at least licenseAlertGap ms apart.
        if((currentTime - lastRaiseTime)>licenseAlertGap){
        	lastRaiseTime = currentTime;
        	if (_svcMgr.isAlertEnabled()){
                _svcMgr.alert(CVPLogMessages.VXML_SERVER_PORT_UTILIZATION_RAISE, new Object[]{"High utilization of license ports. Ports in use = " + mCallersNum});
        	}
            // Counts as raised even when the service manager has alerting off, so the
            // raised/cleared state still flips. Within the gap it returns false, and the next
            // caller above the threshold retries.
            bRaised = true;
        }
        return bRaised;
    }
    private synchronized void clearAlert(){
        ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
    	// Clearing has no gap check.
    	if (_svcMgr.isAlertEnabled()){
            _svcMgr.alert(CVPLogMessages.VXML_SERVER_PORT_UTILIZATION_CLEAR, new Object[]{"License port utilization back to normal. Ports in use = " + mCallersNum});
    	}
    }

    /**
     * This method raises the alert when port utilization goes beyond the upper threshold and clears
     * it when utilization drops below the lower threshold.
     */
    private synchronized void alertProcessing(){
    	// when the alerting feature on port utilization is enabled
    	if (bPostUsageAlertEnable ) {
    		// Hysteresis: raise above the upper threshold, clear below the lower one, and change
    		// nothing in between. With 90/80 it raises at 91 callers and clears at 79.
    		if (!bPortUsageAlertRaised &&
    			mCallersNum > portUsageUpperThreshold){
    			// raise alert
    			bPortUsageAlertRaised = raiseAlert();
    		} else if (bPortUsageAlertRaised &&
    				mCallersNum < portUsageLowerThreshold){
    			//clear it
    			clearAlert();
    			// Reset even when the clear alert is not sent, so a new raise can follow.
    			bPortUsageAlertRaised = false;
    		}
    	}
    }
	/**
	 * Increments or decrements the number of callers.
	 * 
	 * @param goingUp
	 */
	protected synchronized void modifyCallers(boolean goingUp) {

		// Unlike the DF counter, this one has no floor at zero.
		if (goingUp) {
			// add 1 to mCallersNum if the goingUp boolean value is true
			mCallersNum++;
		} else {
			// remove 1 from the number of callers
			mCallersNum--;
		}
		// raise or clear the utilization alert if needed
		alertProcessing();
	}
	
	/**
	 * Increments or decrements the number of DF callers.
	 * 
	 * @param goingUp
	 */
	protected synchronized void modifyDfCallers(boolean goingUp) {

		if (goingUp) {
			// add 1 to mDfCallersNum if the goingUp boolean value is true
			mDfCallersNum++;
		} else {
			// remove 1 from the number of callers
			if(mDfCallersNum > 0) {
			// The DF count never drops below zero.
			mDfCallersNum--;
			}
		}		
		// alertProcessing reads only mCallersNum, so a DF change alone never moves the alert
		// state.
		alertProcessing();
	}
	/**
	 * This method increments the number of callers by one
	 */
	protected synchronized void incrementCallers() {
		modifyCallers(true);
	}

	/**
	 * This method increments the number of DF callers by one
	 */
	protected synchronized void incrementDfCallers() {
		modifyDfCallers(true);
	}

	/**
	 * This method decrements the number of callers by one
	 */
	protected synchronized void decrementCallers() {
		modifyCallers(false);
	}

	/**
	 * This method decrements the number of DF callers by one
	 */
	protected synchronized void decrementDfCallers() {
		modifyDfCallers(false);
	}

	public int getNumberOfPorts() {
		return mMaxPorts;
	}

	public int getMaxOnHoldSessions() {
		return mMaxOnHold;
	}

	/**
	 * Called with the container is shutdown.
	 * 
	 * @throws IOException
	 *             ServerSocket cannot be closed.
	 */
	public void destroy() throws IOException {
		// Closing the socket makes the blocked accept() throw, which ends run().
		mSocket.close();
	}

	/**
	 * Compares two InetAddress objects.
	 * 
	 * Loopback addresses are sorted after non-loopback addresses.
	 * Addresses with the same type are ranked according to the ordering of
	 * their address string.
	 */
	private static class InetAddressComparator implements Comparator<InetAddress>,
			Serializable {

		private static final long serialVersionUID = -1330656959887439082L;

		public int compare(InetAddress o1, InetAddress o2) {

			// Loopback addresses sort after all others. Addresses of the same kind compare by
			// their text form.
			if (o1.isLoopbackAddress() != o2.isLoopbackAddress()) {
				return o1.isLoopbackAddress() ? 1 : -1;
			}

			return o1.getHostAddress().compareTo(o2.getHostAddress());
		}
	}
}
