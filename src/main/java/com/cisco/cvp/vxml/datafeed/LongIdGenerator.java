package com.cisco.cvp.vxml.datafeed;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.text.SimpleDateFormat;

/**
 * The Long Element ID Generator class.
 */
public class LongIdGenerator {
    /** (10^18)ID BASE offset, ensuring the ID is always 19 digits */
    public static final long ID_BASE = 1000000000000000000L;

    /** (10^15)SS Group BASE offset to form the long ID */
    public static final long GROUP_BASE = 1000000000000000L;

    /** (10^13)SEQ BASE offset to form the long ID */
    public static final long SEQ_BASE = 10000000000000L;

    /** (5 * 10^12) Offset added to IDs generated after the clock has moved backwards. */
    public static final long EXTRA_TIMESTAMP = 5000000000000L;

    /**
     * With ssNum 8000 the leading part reaches 10^18 + 8000 * 10^15 = 9 * 10^18. That is still
     * below Long.MAX_VALUE (about 9.22 * 10^18), with room for seq and time.
     */
    public static final int MAX_SS_NUM = 8000;

    // Property to hold number of milliseconds to sleep while trying to generate a long element ID.
    static final String PROP_VXML_SLEEP_SLOWDOWN_MSECS = "VXML.LongIDGeneratorForcedDelay";
    // The default number of milliseconds to sleep while trying to generate a long element ID.  This value can be
    // adjusted by modifying the above PROP_VXML_SLEEP_SLOWDOWN_MSECS property.
    static final int DFLT_VXML_SLEEP_SLOWDOWN_MSECS = 20;
    // Minimum value allowed - used by property validation.
    static final int MIN_VXML_SLEEP_SLOWDOWN_MSECS = 5;
    // Maximum value allowed - used by property validation and as the limit of total sleep time.
    static final int MAX_VXML_SLEEP_SLOWDOWN_MSECS = 300;

    private int _ssNum = 1;
    private int _seq = 1;
    private transient ServiceabilityManager _svcMgr = null;

    //Timestamp of last ID genereted in milliseconds
    private long _lastIdTimestamp = 0;

    // The latest timestamp that without adjustment (extra timestamp).
    private long _maxTimestamp = 0;

    // Number of IDs generated with the same timestamp
    private int _numOfIdsWithSameTimestamp = 1;

    // The sleep in msec used while waiting for the clock to move on
    // to make sure generate unique ids
    private int _slowdownSleepTime = DFLT_VXML_SLEEP_SLOWDOWN_MSECS;

    // If the ID is generated within extra timestamp
    private boolean _needAdjust = false;

    // Number of times this class has forced a sleep to generate unique ids
    private long _numForcedSleep = 0;

    // Total sleep cumulative time in milliseconds used by this class to
    // to make sure generate unique ids
    private long _cumulativeForcedSleepTime = 0;

    /**
     * Constructor.
     *
     * @param ssNum - ss num used to generate Id
     */
    public LongIdGenerator(int ssNum, ServiceabilityManager svcMgr) {
        _ssNum = ssNum;
        // Starts at 0 so the first ID gets seq 1.
        _seq = 0;
        _svcMgr = svcMgr;
        // Clamped to the range 5 to 300 ms. A value outside it is logged at NOTICE and replaced by
        // the nearest limit.
        _slowdownSleepTime = PropertyManager.getIntProperty( PROP_VXML_SLEEP_SLOWDOWN_MSECS,
                                                        DFLT_VXML_SLEEP_SLOWDOWN_MSECS );
        if ( _slowdownSleepTime < MIN_VXML_SLEEP_SLOWDOWN_MSECS ) {
            _slowdownSleepTime = MIN_VXML_SLEEP_SLOWDOWN_MSECS;
            if ( _svcMgr.isEnabled( CCBULevel.NOTICE ) ) {
                _svcMgr.log( CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
                            new Object[] { "Value for property '" + PROP_VXML_SLEEP_SLOWDOWN_MSECS +
                                           "' is below minimum allowed. Using value of: " +
                                           MIN_VXML_SLEEP_SLOWDOWN_MSECS + " instead." } );
            }
        } else if ( _slowdownSleepTime > MAX_VXML_SLEEP_SLOWDOWN_MSECS ) {
            _slowdownSleepTime = MAX_VXML_SLEEP_SLOWDOWN_MSECS;
            if ( _svcMgr.isEnabled( CCBULevel.NOTICE ) ) {
                _svcMgr.log( CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
                            new Object[] { "Value for property '" + PROP_VXML_SLEEP_SLOWDOWN_MSECS +
                                           "' is greater than maximum allowed. Using value of: " +
                                           MAX_VXML_SLEEP_SLOWDOWN_MSECS + " instead." } );
            }
        }
    }

    /**
     * Synchronized method to generate an element id.
     *
     * @return element id
     */
    public synchronized long generateId() {
        // Every ID is ID_BASE + ssNum * 10^15 + seq * 10^13 + time. For example, ssNum 5, seq 3
        // and time 1,700,000,000,000 give 1,005,031,700,000,000,000. seq runs 1 to 99 and then
        // wraps, so seq * 10^13 stays below GROUP_BASE.
        if (_seq == 99) {
            _seq = 1;
        } else {
            _seq++;
        }

        long nowTime = System.currentTimeMillis();
        long id = 0;

        // There are three cases: the clock moved forward, it is the same millisecond, or the clock
        // moved back.
        if (nowTime > _lastIdTimestamp) {
            // Current milliseconds is greater than last Id timestamp.
            id = ID_BASE + (_ssNum * GROUP_BASE) + (_seq * SEQ_BASE) + nowTime;
            // After a backwards jump the offset stays until the clock passes _maxTimestamp, the
            // latest unadjusted time handed out.
            if (_needAdjust) {
                // If current timestamp is the largest in extra timestamp.
                if (nowTime > _maxTimestamp) {
                    _needAdjust = false;
                } else {
                    // The clock has not yet caught up with the max timestamp.
                    id = id + EXTRA_TIMESTAMP;
                }
            }

            // _maxTimestamp only advances on IDs without the offset, so it keeps the highest real
            // time reached before the clock went back.
            if (!_needAdjust) {
                // If the id is not in extra timestamp, update max timestamp.
                _maxTimestamp = nowTime;
            }

            _lastIdTimestamp = nowTime;
            _numOfIdsWithSameTimestamp = 1;

            // Guarded by willTrace so the trace message is only built when tracing is enabled.
            if (_svcMgr.willTrace(16L))
            {
                _svcMgr.trace("CLASSDUMP", "long ID generated: nowTime=_lastIdTimestamp=" +
                        _lastIdTimestamp + ", _maxTimestamp=" + _maxTimestamp +
                        ", _numOfIdsWithSameTimestamp=" + _numOfIdsWithSameTimestamp +
                        ", _needAdjust=" + _needAdjust + ", id=" + id);
            }
        }
        else if (nowTime == _lastIdTimestamp) {
            // Current milliseconds is equal to last milli second.

            if (_numOfIdsWithSameTimestamp < 99) {
                // Up to 99 IDs share one millisecond. seq advances by one per ID and wraps only
                // after 99 values, so these IDs differ by seq.
                id =  ID_BASE + (_ssNum * GROUP_BASE) + (_seq * SEQ_BASE) + nowTime;
                if (_needAdjust) {
                    id = id + EXTRA_TIMESTAMP;
                }
                _numOfIdsWithSameTimestamp++;

                if (_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "long ID generated: nowTime=_lastIdTimestamp=" +
                            _lastIdTimestamp + ", _maxTimestamp=" + _maxTimestamp +
                            ", _numOfIdsWithSameTimestamp=" + _numOfIdsWithSameTimestamp +
                            ", _needAdjust=" + _needAdjust + ", id=" + id);
                }

            } else {
                // Too many IDs within one timestamp; sleep until the clock moves on
                // or the maximum total sleep time is reached.
                long sleepTime = 0;

                // Sleeps in steps of _slowdownSleepTime until the clock changes or the total
                // reaches 300 ms. With 20 ms steps that is at most 15 sleeps; with a 300 ms
                // setting it sleeps once.
                do {
                    if (_svcMgr.willTrace(16L))
                    {
                        _svcMgr.trace("CLASSDUMP", "long ID before generating: nowTime=_lastIdTimestamp=" +
                                _lastIdTimestamp + ", _maxTimestamp=" + _maxTimestamp +
                                ", _numOfIdsWithSameTimestamp=" + _numOfIdsWithSameTimestamp);
                    }

                    try {
                         Thread.sleep(_slowdownSleepTime);
                    } catch (Exception e) {}

                    sleepTime = sleepTime + _slowdownSleepTime;
                    nowTime = System.currentTimeMillis();
                }
                while ((nowTime == _lastIdTimestamp) && (sleepTime < MAX_VXML_SLEEP_SLOWDOWN_MSECS));

                if ( _svcMgr.isEnabled( CCBULevel.NOTICE ) ) {
                    _numForcedSleep++;
                    _cumulativeForcedSleepTime += sleepTime;
                    _svcMgr.log( CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE,
                            new Object[] { "LongIdGenerator slept for " + sleepTime +
                            " msecs to generate unique element ID. Total number of sleeps=" + _numForcedSleep +
                            " Cumulative sleep time=" + _cumulativeForcedSleepTime + " msecs" } );
                }

                id =  ID_BASE + (_ssNum * GROUP_BASE) + (_seq * SEQ_BASE) + nowTime;
                // A clock past _maxTimestamp after sleeping ends the offset period.
                if (nowTime > _maxTimestamp)
                {
                    // If the id is not in extra timestamp, update max timestamp.
                    _needAdjust = false;
                    _maxTimestamp = nowTime;
                }

                if (_needAdjust) {
                    id = id + EXTRA_TIMESTAMP;
                }

                _lastIdTimestamp = nowTime;
                _numOfIdsWithSameTimestamp = 1;

                if (_svcMgr.willTrace(16L))
                {
                    _svcMgr.trace("CLASSDUMP", "long ID generated: nowTime=_lastIdTimestamp=" +
                            _lastIdTimestamp + ", _maxTimestamp=" + _maxTimestamp +
                            ", _numOfIdsWithSameTimestamp=1" +
                            ", _needAdjust=" + _needAdjust + ", id=" + id);
                }

            }
        } else {
            // Current milliseconds is less than last milli second: the clock has moved backwards,
            // so IDs are offset by EXTRA_TIMESTAMP until it catches up again.

            id =  ID_BASE + (_ssNum * GROUP_BASE) + (_seq * SEQ_BASE) + nowTime + EXTRA_TIMESTAMP ;
            // Later IDs keep the offset until the clock passes _maxTimestamp again. For a time of
            // 1.7 * 10^12, EXTRA_TIMESTAMP lifts the time part to 6.7 * 10^12. That is above any
            // unadjusted time but below SEQ_BASE (10^13), so seq and ssNum are not disturbed.
            _needAdjust = true;
            _lastIdTimestamp = nowTime;
            _numOfIdsWithSameTimestamp = 1;

            if (_svcMgr.willTrace(16L))
            {
                _svcMgr.trace("CLASSDUMP", "long ID generated: nowTime=_lastIdTimestamp=" +
                        _lastIdTimestamp + ", _maxTimestamp=" + _maxTimestamp +
                        ", _numOfIdsWithSameTimestamp=1" + ", _needAdjust=" + "true" +
                        ", id=" + id);
            }
        }

        return id;
    }

    /**
     * Return number of milliseconds to sleep when trying to generate a unique long element id.
     *
     */
    int getSlowdownSleepTimeMsecs() { return _slowdownSleepTime; }

    /**
     * Wrapper method to generates a Long.
     *
     * @see generateId
     *
     * @return generated id
     */
    public Long generateIdLong() {
        return Long.valueOf(generateId());
    }

    /**
     * Static method to get SS number from a element id.
     *
     * @param id - element id to get
     *
     * @return ss number
     */
    public static int getSSNum(long id) {
        // id / 10^15 gives 1000 + ssNum, because ID_BASE / GROUP_BASE is 1000. For example,
        // 1,005,031,700,000,000,000 gives 1005, so ssNum is 5.
        return (int)(id / GROUP_BASE) - 1000;
    }

    /**
     * Static method to get SEQ number from a element id.
     *
     * @param id - element id to get
     *
     * @return sequence number
     */
    public static int getSeq(long id) {
        int fisrt4Digits = (int)(id / GROUP_BASE);
        // id / 10^13 holds ssNum and seq together (100503 in the example). Subtracting 100 times
        // the first four digits (1005) leaves seq 3.
        return (int)(id / SEQ_BASE) - (fisrt4Digits * 100);
    }

    /**
     * Static method to get the timestamp from a element id.
     *
     * @param id - element id to get
     *
     * @return timestamp milliseconds
     */
    public static long getDatetime(long id) {
        int first6Digits = (int)(id / SEQ_BASE);
        // The remainder below 10^13 is the time part. For IDs made during an offset period it
        // includes EXTRA_TIMESTAMP.
        return ( id - (first6Digits * SEQ_BASE) );
    }

    /**
     * Returns a formatted datetime string corressponds to the timestamp field of this element ID.
     *
     * @param id
     * @return  string in the format of "yyyy.MM.dd-HH:mm:ss:SSS"
     */
    public static String getFormatedDatetime(long id)
    {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd-HH:mm:ss:SSS");
        // The Long is taken as epoch milliseconds and formatted in the JVM default time zone. A
        // new formatter per call means no SimpleDateFormat instance, which is not thread-safe, is
        // shared between callers.
        return formatter.format(getDatetime(id));
    }

    /**
     * Static method to describe the parts of an element ID.
     *
     * @param id - element ID
     *
     * @return description of the element ID
     */
    public static String toString(long id) {

        StringBuffer b = new StringBuffer(100);
        b.append("ssNum=");
        b.append(getSSNum(id));
        b.append(" seq=");
        b.append(getSeq(id));
        b.append(" datetime=");
        b.append(getDatetime(id));
        b.append(" DatetimeString=");
        b.append(getFormatedDatetime(id));
        return b.toString();

    }
}
