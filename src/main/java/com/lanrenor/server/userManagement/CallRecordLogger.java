package com.lanrenor.server.userManagement;

import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.UserException;

import javax.sql.DataSource;

/**
 * Keeps the record of each call, with the flags it reached, in the sessions
 * and flags tables of the user management database.
 */
public abstract class CallRecordLogger extends DatabaseLogger
{
    /**
     * The data source is kept in the field inherited from DatabaseLogger.
     */
    public CallRecordLogger (DataSource source)
    {
        this.source = source;
    }

    /** @return The call ID of the added call record. */
    protected abstract int addCallRecord (CallRecord callRecord) throws LoggingException;

    protected abstract CallRecord getLastCallRecord (CallRecordQuery query)
        throws LoggingException, UserException;

    protected abstract CallRecord getFirstCallRecord (CallRecordQuery query)
        throws LoggingException, UserException;

    protected abstract int getNumCallRecords (CallRecordQuery query) throws LoggingException;
}
