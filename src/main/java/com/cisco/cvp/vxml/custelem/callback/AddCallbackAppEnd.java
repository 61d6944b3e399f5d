package com.cisco.cvp.vxml.custelem.callback;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;
import com.lanrenor.server.proxy.EndApplicationInterface;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.Timer;

/**
 * The Add Callback application end class. This class is responsible for
 * canceling the RecordingFileCleanup Timer Task bound against the 
 * application.
 */
public class AddCallbackAppEnd implements EndApplicationInterface
{

	/**
	 * Cancels the recording file cleanup Timer task, if one is registered,
	 * and removes it from the application data.
	 */
	public void onEndApplication(ApplicationEndAPI applicationEndAPI)
		throws LanrenorException
	{
		// The key must equal RECORDING_CLEANUP_TASK_APP_DATA_NAME in AddCallback.
		Object obj = applicationEndAPI.getApplicationData("RecordingFileCleanup");
		// Any value that is not a Timer is left in place.
		if ( obj != null && obj instanceof Timer ) {
			ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");
			svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object [] { "Cancelling RecordingFileCleanup Timer task" });
			Timer timer = (Timer) obj; 
			timer.cancel();	
			
			// Removing the entry lets a later AddCallback run register a fresh timer.
			applicationEndAPI.removeApplicationData("RecordingFileCleanup");
		}
	}

}
