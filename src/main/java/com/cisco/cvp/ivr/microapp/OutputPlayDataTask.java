/*
 * Shared setup for play-data output tasks. After the base setup, init reads the value to play, the
 * currency, the data type from the script name and the time format from the config param, then
 * checks the data length against the type. Subclasses supply only the script name index at which
 * the data type sits. The protected fields stay null until init has run.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;

import javax.jms.JMSException;

abstract class OutputPlayDataTask extends OutputTask {
    /**
     * Config param component 1 holds the barge-in setting, and this index is handed to the base
     * task.
     */
    private static final int CONFIG_BARGE_IN_INDEX = 1;
    protected PlayDataType _dataType = null;
    protected String _playData = null;
    protected TimeFormat _timeFmt = null;
    protected String _currency = null;

    public OutputPlayDataTask(MicroAppMgr maMgr, ScriptType name, String callID, String dnis,
            ClientBaseMessage msg, IVRCall call) {
        super(maMgr, name, callID, dnis, msg, CONFIG_BARGE_IN_INDEX, call);
    }

    @Override
    protected void init() throws JMSException, IVRException, IllegalArgumentException {
        super.init();
        _playData = getPlayData();

        // The default currency is "USD" for video script types and "dollar" otherwise. A value in
        // the ECC variable replaces the default.
        String currencyDefault = _scriptType.isVideoType() ? "USD" : "dollar";
        _currency = getEccVariable(ECCVarType.USER_MICROAPP_CURRENCY, currencyDefault);

        // The order matters here. checkDataType switches on _dataType and reads _playData, so both
        // must be set before it runs. The time format comes from config param component 2 and
        // defaults to "HHMM".
        _dataType = getDataType();
        _timeFmt = checkDataType(getConfigParamComponent(2, "HHMM"));
    }

    private PlayDataType getDataType() throws MicroAppFormatException, JMSException {
        String strType = getScriptNameComponent(getScriptNameDataTypeIndex(), "");

        PlayDataType type = PlayDataType.getPlayDataType(strType);
        if (type == null) {
            throw new MicroAppFormatException(ErrCode.SCRIPT_NAME,
                    "Invalid Data Play Back Type: " + strType, this);
        }
        return type;
    }

    protected abstract int getScriptNameDataTypeIndex();

    /**
     * Returns null for every type except the three time types, and only time and date types are
     * checked at all. Time data must be 4 or 6 characters long, so "0930" and "093015" pass but
     * "09301" is rejected.
     */
    protected TimeFormat checkDataType(String strTimeFormat) throws MicroAppFormatException {
        TimeFormat timeFmt = null;

        switch (_dataType) {
        case TEtime:
        case TTOD:
        case T24TOD:
            timeFmt = TimeFormat.getTimeFormat(strTimeFormat);
            if (timeFmt == null) {
                throw new MicroAppFormatException(
                    ErrCode.FORMAT,
                    "Unknown time format string: " + "'" + strTimeFormat
                            + "' for datatype: " + _dataType.getTypeString(),
                    this);
            }
            if (_playData.length() < 4 || _playData.length() > 6 || _playData.length() == 5) {
                throw new MicroAppFormatException(ErrCode.VARIABLE_DATA,
                    "Wrong number of character input " + "for format '"
                            + strTimeFormat + "' for datatype: " + _dataType.getTypeString(), this);

            }
            break;
        case TDate:
            // A date must be exactly 8 characters, which PlayDataResponse later splits into 4, 2
            // and 2 characters.
            if (_playData.length() != 8) {
                throw new MicroAppFormatException(ErrCode.VARIABLE_DATA,
                    "Length of play data should be 8 for datatype: "
                            + _dataType.getTypeString(),
                    this);
            }
            break;
        }

        return timeFmt;
    }

    private String getPlayData() throws MicroAppFormatException, JMSException,
            IllegalArgumentException {
        // Get locations of the PlayData
        String strPDLocation = getConfigParamComponent(0, "");

        String playData = null;
        if (strPDLocation.length() > 0) {
            try {
                playData = getPeripheralVariable(strPDLocation);
            } catch (NumberFormatException e) {
                throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
                        "Invalid call peripheral variable"
                        + " specified for PD data. Variable must be an integer between 1 and"
                        + " 10.  Current Variable is: " + strPDLocation, this);

            }
        } else {
            playData = getEccVariable(ECCVarType.USER_MICROAPP_PLAY_DATA, "");
        }
        // Both sources reject null or empty data with NO_VAR_DATA, so _playData is non-empty once
        // init succeeds.
        if (playData == null || playData.length() == 0) {
            throw new MicroAppFormatException(ErrCode.NO_VAR_DATA, "No data specified for "
                    + "PlayData in VRU Script: ", this);
        }
        return playData;
    }
}
