package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This class represents a Custom SMS Event from writing to the SMS outbound queue.
 */
public class SmsEvent extends ActivityEvent {

    /**
     * Code of the result from writing to the SMS outbound queue
     */
    protected String smsResult = null;

    /**
     * Constructor. SMS result is passed as the name to be recorded.
     */
    public SmsEvent(Calendar eventTimestamp, LoggerApplicationAPI loggerApplicationAPI, String applicationName, LoggerAPI loggerAPI, String smsResult) {
        // CUSTOM_SMS_EVENT_ID ("sms") is one of the IDs in LoggerEvent.ALL_EVENT_IDS. The result
        // code is stored as passed and may be null.
        super(CUSTOM_SMS_EVENT_ID, eventTimestamp, loggerApplicationAPI, applicationName, loggerAPI);
        this.smsResult = smsResult;
    }

    /**
     * Returns the result from writing to the SMS outbound queue
     */
    public String getSmsOperationResult() {
        return smsResult;
    }
}
