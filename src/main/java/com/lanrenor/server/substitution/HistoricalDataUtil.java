package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.Query;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the criteria of a &lt;historical_data&gt; substitution tag into a
 * call record query. The criteria are child tags:
 * <UL>
 *		<LI> &lt;caller/&gt;: only the calls of the current user </LI>
 *		<LI> &lt;ani/&gt;: only the calls from the ANI of this call, or from the
 *		     ANI given in its value attribute </LI>
 *		<LI> &lt;start&gt; and &lt;end&gt;, each holding a &lt;constant_date_time&gt;
 *		     with the attributes year, month (1 to 12), day_of_month,
 *		     hour_of_day, minute and second: only the calls that started in
 *		     that time range </LI>
 *		<LI> &lt;flag name="..."/&gt;: only the calls that set that flag </LI>
 * </UL>
 */
public class HistoricalDataUtil {

	private static final String CALLER = "caller";
	private static final String ANI = "ani";
	private static final String ANI_VALUE = "value";
	private static final String START = "start";
	private static final String END = "end";
	private static final String CONSTANT_DATE_TIME = "constant_date_time";
	private static final String FLAG = "flag";
	private static final String FLAG_NAME = "name";

	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY_OF_MONTH = "day_of_month";
	private static final String HOUR_OF_DAY = "hour_of_day";
	private static final String MINUTE = "minute";
	private static final String SECOND = "second";

	private static final String NO_SUCH_CRITERIA = "Invalid historical data criteria specified: ";
	private static final String NO_DATE_TIME = "The start and end of a historical data time range must hold a constant_date_time tag.";
	private static final String BAD_DATE_TIME_FIELD = "A constant_date_time attribute must be an integer: ";
	private static final String NO_FLAG_NAME = "A historical data flag must have a name.";

	private HistoricalDataUtil()
	{
	}

	/**
	 * Builds the call record query described by the criteria of a tag.
	 * @param e The &lt;historical_data&gt; (or date-time) tag.
	 * @return Map - "crq": the CallRecordQuery, "setUid": Boolean, true to
	 *         restrict the query to the current user, "ani": Boolean, true to
	 *         restrict it to the ANI of the call.
	 * @throws LanrenorException if a criterion is not valid.
	 */
	public static Map getCallRecordQuery(Element e) throws LanrenorException
	{
		CallRecordQuery crq = new CallRecordQuery();
		boolean setUid = false;
		boolean useCurrentAni = false;
		Date start = null;
		Date end = null;

		// Children are read in document order. A later start or end replaces an earlier one, and
		// every flag tag adds one more flag constraint.
		Iterator<Node> it = XmlAccessUtil.getAllElementChildTags(e).iterator();
		while (it.hasNext()) {
			Element child = (Element) it.next();
			String name = child.getTagName();

			if (CALLER.equals(name)) {
				setUid = true;
			} else if (ANI.equals(name)) {
				String ani = child.getAttribute(ANI_VALUE);
				// DOM getAttribute gives the empty string for an absent attribute, so <ani/> means
				// the ANI of the call, which is only known when the query runs.
				if (ani.equals("")) {
					useCurrentAni = true;
				} else {
					crq.setAniConstraint(ani);
				}
			} else if (START.equals(name)) {
				start = getDate(child, false);
			} else if (END.equals(name)) {
				end = getDate(child, true);
			} else if (FLAG.equals(name)) {
				String flag = child.getAttribute(FLAG_NAME);
				if (flag.equals("")) {
					throw new LanrenorException(NO_FLAG_NAME);
				}
				crq.addFlagNameConstraint(flag);
			} else {
				// Any other child tag makes the whole tag invalid.
				throw new LanrenorException(NO_SUCH_CRITERIA + name);
			}
		}

		// One end alone gives a range that is open on the other side. With neither end, no time
		// constraint is set.
		if (start != null || end != null) {
			crq.setCallStartTimeRangeConstraint(new Query.TimeRange(start, end));
		}

		Map argMap = new HashMap();
		argMap.put("crq", crq);
		argMap.put("setUid", Boolean.valueOf(setUid));
		argMap.put("ani", Boolean.valueOf(useCurrentAni));
		return argMap;
	}

	/**
	 * Reads the &lt;constant_date_time&gt; held by a start or end tag. The date
	 * fields left out are those of today; the time fields left out are the
	 * start of the day, or its end for the end of a range.
	 */
	private static Date getDate(Element rangeTag, boolean endOfRange) throws LanrenorException
	{
		Node dateTime = XmlAccessUtil.getChildTag(CONSTANT_DATE_TIME, rangeTag);
		if (dateTime == null) {
			throw new LanrenorException(NO_DATE_TIME);
		}
		Element date = (Element) dateTime;

		Calendar calendar = Calendar.getInstance();
		// Milliseconds are set first because no attribute covers them. 999 makes an end at
		// 23:59:59 take in that whole last second.
		calendar.set(Calendar.MILLISECOND, endOfRange ? 999 : 0);
		setField(calendar, Calendar.YEAR, date, YEAR, calendar.get(Calendar.YEAR), 0);
		// The month attribute counts from 1, so month="3" becomes Calendar.MONTH 2 (March). The
		// default is read from the Calendar itself and needs no shift.
		setField(calendar, Calendar.MONTH, date, MONTH, calendar.get(Calendar.MONTH), -1);
		setField(calendar, Calendar.DAY_OF_MONTH, date, DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH), 0);
		// Absent time fields give 00:00:00 for a start and 23:59:59 for an end, so an end with
		// only day_of_month="5" takes in all of the 5th.
		setField(calendar, Calendar.HOUR_OF_DAY, date, HOUR_OF_DAY, endOfRange ? 23 : 0, 0);
		setField(calendar, Calendar.MINUTE, date, MINUTE, endOfRange ? 59 : 0, 0);
		setField(calendar, Calendar.SECOND, date, SECOND, endOfRange ? 59 : 0, 0);
		return calendar.getTime();
	}

	private static void setField(Calendar calendar, int field, Element date, String attribute,
			int defaultValue, int offset) throws LanrenorException
	{
		String value = date.getAttribute(attribute);
		if (value.equals("")) {
			calendar.set(field, defaultValue);
			return;
		}
		try {
			// Surrounding blanks are trimmed, and only the integer form is checked. A Calendar is
			// lenient by default, so day_of_month="32" rolls into the next month.
			calendar.set(field, Integer.parseInt(value.trim()) + offset);
		} catch (NumberFormatException nfe) {
			throw new LanrenorException(BAD_DATE_TIME_FIELD + attribute + "=\"" + value + "\"");
		}
	}
}
