package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.LogMessages;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.macrovision.flexlm.Feature;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * If the license is expiring in x days then it sends a warning message to the
 * serviceability.
 */
public class VXMLLicenseExpirationChecker implements Runnable {

	/** licensed feature with VXMLServer feature-id */
	private Feature vxmlLicense;

	private ServiceabilityManager svcMgr;

	/**
	 * Day counts before expiry that raise a warning; the defaults 14, 7 and 3 apply when the
	 * properties are unset.
	 */
	private int firstWarning, secondWarning, continualWarning;

	private volatile boolean _run = true;

	/**
	 * Constructs license expiration checker.
	 * 
	 * @param feature license to check
	 */
	public VXMLLicenseExpirationChecker(Feature feature) {
		vxmlLicense = feature;
		svcMgr = SvcMgrUtil.getSvcMgr();

		// get the default values
		firstWarning = PropertyManager.getIntProperty(
				"LicenseManager.firstWarning", 14);
		secondWarning = PropertyManager.getIntProperty(
				"LicenseManager.secondWarning", 7);
		continualWarning = PropertyManager.getIntProperty(
				"LicenseManager.continualWarning", 3);
	}

	@Override
	public void run() {
		while (_run) {
			int numDaysTilExpiry = 0;
			String licType = "SelfServicePorts"; // default
			String expDate = null;
			if (null != vxmlLicense) {
				// self service license exists
				numDaysTilExpiry = vxmlLicense.daysUntilExpiration();
				expDate = vxmlLicense.getExpirationDate();
			} else {
				Calendar exp = LicenseInfo.DEFAULT_EVAL_EXP_DATE;
				numDaysTilExpiry = numDaysUntil(exp);
				licType = "VXMLServer evaluation";
				expDate = exp.getTime().toString();
			}

			// still valid: warn on the configured days, then check again tomorrow
			if (-10 != numDaysTilExpiry && numDaysTilExpiry > 0) {
				// Warns on every day within continualWarning days and once on the exact
				// secondWarning and firstWarning days. With the defaults that is days 14, 7, 3, 2
				// and 1.
				if ((numDaysTilExpiry <= continualWarning)
						|| (numDaysTilExpiry == secondWarning)
						|| (numDaysTilExpiry == firstWarning)) {
					svcMgr.critical(LogMessages.LOGMSG_LIC_WARNING,
							new Object[] { licType, numDaysTilExpiry });
				}

				try {
					// Checks once a day. An interrupt ends the loop without reporting expiry.
					Thread.sleep(timeUntilTomorrowNoon());
					continue;
				} catch (InterruptedException e) {
					if (svcMgr.willTrace(64L)) {
						svcMgr.trace("EXCEPTION", "Normal: Interrupted Exception: "
								+ e.getMessage());
					}
					this._run = false;
					continue;
				}
			}

			// Reached only when no positive day count remains. Expiry is logged once and the
			// thread ends.
			svcMgr.critical(LogMessages.LOGMSG_LIC_EXPIRED,
					new Object[] { licType, expDate });
			break;
		}
	}

	/**
	 * Finds the time in milliseconds until tomorrow, noon.
	 * 
	 * @return the number of milliseconds until tomorrow, noon.
	 */
	private static long timeUntilTomorrowNoon() {
		GregorianCalendar gc = new GregorianCalendar();
		// Adding a day before setting noon always targets tomorrow, giving a wait of roughly 12 to
		// 36 hours.
		gc.add(Calendar.DATE, 1);
		gc.set(Calendar.HOUR_OF_DAY, 12);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);

		return gc.getTimeInMillis() - System.currentTimeMillis();
	}

	/**
	 * Find the number of days until the given date.
	 * 
	 * @param c
	 *            the given date (assumes it is not in the past)
	 * @return number of days until the given calendar date
	 */
	private static int numDaysUntil(Calendar c) {
		int days = 0;
		Calendar today = Calendar.getInstance();

		// Each year of difference counts 365 days. For example, day 10 of next year seen from day
		// 360 gives 365 + (10 - 360) = 15.
		int yearDiff = c.get(Calendar.YEAR) - today.get(Calendar.YEAR);
		days += yearDiff * 365;

		int dayDiff = c.get(Calendar.DAY_OF_YEAR)
				- today.get(Calendar.DAY_OF_YEAR);
		days += dayDiff;

		return days;
	}

	protected void stopRunning() {
		// Takes effect at the next loop check, after any current sleep ends.
		this._run = false;
	}

}
