package com.cisco.cvp.ivr.microapp.grammar;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRException;

/**
 * Thrown when a grammar cannot turn the data to play into audio files, or
 * when the grammars cannot be loaded. It carries the error code that is sent
 * back to the call server.
 */
public class GrammarFormatException extends IVRException {

    /**
     * Set only by the constructor; getErrCode returns it as given, null included.
     */
    private ErrCode _errCode;

    public GrammarFormatException(ErrCode errCode, String message) {
        super(message);

        _errCode = errCode;
    }

    public ErrCode getErrCode() {
        return _errCode;
    }
}
