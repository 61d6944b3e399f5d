/*
 * Holds the outcome of one script run. Call identity, success flag, error code, request id and
 * DNIS are fixed at construction. Capture data, caller input, external VoiceXML values, pod id and
 * context maps are attached afterwards through setters. Setters store their arguments as given
 * without checking or copying them, and getters return the stored references. toString gives a
 * one-line summary and dump an indented multi-line listing for logs.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

public class RunScriptResult
        implements ILoggable {
    private static final String UNAVAIL_NAME = "{unavailable}";
    private Response.Type _type;
    private String _callId;
    /**
     * Starts empty, but the constructor overwrites it with whatever is passed, including null.
     */
    private String _callLegID = "";
    private boolean _bResultCode;
    private ErrCode _errCode;
    private long _requestId;
    private String _dnis;
    protected String _vruScriptName;
    protected String _configParam;
    private boolean _isCaptureResult = false;
    private String _ced = "";
    private String _metaData = "";
    private String _callerInput = "";
    /**
     * Starts as an empty array, so dump prints no fromExternalVXML lines until setExternalVXML has
     * run.
     */
    private String[] _arrayFromExternalVXML = new String[0];
    private String podId = null;

    /**
     * These three stay null unless set, and dump skips each one that is still null.
     */
    private Map<String, String> _baseVarMapContext = null;
    private Map<String, Object> _eccMapContext = null;
    private String[] _callVarArray = null;

    /**
     * A null script name or config parameter is stored as {unavailable}, so logs never show null
     * for them; every other argument is stored exactly as passed, null included.
     */
    public RunScriptResult(String callId, boolean bResultCode, ErrCode errCode, String dnis, Response.Type type, long requestId,
                           String vruScriptName, String configParam, String callLegID) {
        this._type = type;
        this._callId = callId;
        this._callLegID = callLegID;
        this._bResultCode = bResultCode;
        this._errCode = errCode;
        this._requestId = requestId;
        this._dnis = dnis;
        this._vruScriptName = (vruScriptName != null ? vruScriptName : "{unavailable}");
        this._configParam = (configParam != null ? configParam : "{unavailable}");
    }

    public Response.Type getType() {
        return this._type;
    }

    public String getCallId() {
        return this._callId;
    }

    public long getRequestId() {
        return this._requestId;
    }

    public boolean getResultCode() {
        return this._bResultCode;
    }

    public ErrCode getErrorCode() {
        return this._errCode;
    }

    public String getDNIS() {
        return this._dnis;
    }

    public void setCed(String ced) {
        this._ced = ced;
    }

    public String getCed() {
        return this._ced;
    }

    public String getCallLegID() {
        return this._callLegID;
    }

    public void setCaptureResult(boolean isCaptureResult) {
        this._isCaptureResult = isCaptureResult;
    }

    public boolean isCaptureResult() {
        return this._isCaptureResult;
    }

    public void setMetaData(String metaData) {
        this._metaData = metaData;
    }

    public String getMetaData() {
        return this._metaData;
    }

    public void setCallerInput(String callerInput) {
        this._callerInput = callerInput;
    }

    public String getCallerInput() {
        return this._callerInput;
    }

    /**
     * Always replaces the array with exactly four slots, each first set to empty and then
     * overwritten by the matching argument when that is non-null. Calling it with ("a", null, "c",
     * null) yields a, empty, c, empty.
     */
    public void setExternalVXML(String ext0, String ext1, String ext2, String ext3) {
        this._arrayFromExternalVXML = new String[4];
        this._arrayFromExternalVXML[0] = (this._arrayFromExternalVXML[1] = this._arrayFromExternalVXML[2] = this._arrayFromExternalVXML[3] = "");
        if (ext0 != null) {
            this._arrayFromExternalVXML[0] = ext0;
        }
        if (ext1 != null) {
            this._arrayFromExternalVXML[1] = ext1;
        }
        if (ext2 != null) {
            this._arrayFromExternalVXML[2] = ext2;
        }
        if (ext3 != null) {
            this._arrayFromExternalVXML[3] = ext3;
        }
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this result and in
     * dump.
     */
    public String[] getFromExternalVXMLArray() {
        return this._arrayFromExternalVXML;
    }

    public void setPodId(String podID) {
        this.podId = podID;
    }

    public String getPodId() {
        return this.podId;
    }

    public void setCcbBaseVarContextMap(Map<String, String> baseMapContext) {
        this._baseVarMapContext = baseMapContext;
    }

    public Map<String, String> getCcbBaseVarContextMap() {
        return this._baseVarMapContext;
    }

    public void setCcbEccContextMap(Map<String, Object> eccMapContext) {
        this._eccMapContext = eccMapContext;
    }

    public Map<String, Object> getCcbEccContextMap() {
        return this._eccMapContext;
    }

    public void setCcbCallVarArray(String[] callVarMapArray) {
        this._callVarArray = callVarMapArray;
    }

    /**
     * Returns the array stored by setCcbCallVarArray, or null if none was set.
     */
    public String[] getCcbCallVarContextMap() {
        return this._callVarArray;
    }

    /**
     * A null type is printed as Null; the other fields are concatenated as they are.
     */
    public String toString() {
        return "[RunScriptResult: CALLGUID=" + this._callId + " bResultCode=" + this._bResultCode + " requestID="
                + this._requestId + " dnis=" + this._dnis + " type=" + (this._type == null ? "Null" : this._type) + ']';
    }

    /**
     * Prints every field one level below the header line. The ECC map is listed with its size
     * before its contents, and the call variable array is rendered with Arrays.deepToString.
     */
    public void dump(PrintStream os, int level) {
        Logging.indent(os, level);
        os.println("RunScriptResult");
        Logging.indent(os, level + 1);
        os.println("Network VRU Script name: " + this._vruScriptName);
        Logging.indent(os, level + 1);
        os.println("Network VRU Config param: " + this._configParam);
        Logging.indent(os, level + 1);
        os.println("Response.Type: " + this._type);
        Logging.indent(os, level + 1);
        os.println("CALLGUID: " + this._callId);
        Logging.indent(os, level + 1);
        os.println("callLegID: " + this._callLegID);
        Logging.indent(os, level + 1);
        os.println("errCode: " + this._errCode);
        Logging.indent(os, level + 1);
        os.println("resultCode: " + this._bResultCode);
        Logging.indent(os, level + 1);
        os.println("requestId: " + this._requestId);
        Logging.indent(os, level + 1);
        os.println("dnis: " + this._dnis);
        Logging.indent(os, level + 1);
        os.println("metaData: " + this._metaData);
        Logging.indent(os, level + 1);
        os.println("isCaptureResult: " + this._isCaptureResult);
        Logging.indent(os, level + 1);
        os.println("callerInput: " + this._callerInput);
        Logging.indent(os, level + 1);
        os.println("PodId: " + this.podId);
        for (int i = 0; i < this._arrayFromExternalVXML.length; i++) {
            Logging.indent(os, level + 1);
            os.println("fromExternalVXML[" + i + "]=" + this._arrayFromExternalVXML[i]);
        }
        if (this._baseVarMapContext != null) {
            Logging.indent(os, level + 1);
            os.println("baseVarMap: " + this._baseVarMapContext);
        }
        if (this._eccMapContext != null) {
            Logging.indent(os, level + 1);
            os.println("eccMapContext.size: " + this._eccMapContext.size());
            Logging.indent(os, level + 1);
            os.println("eccMapContext: " + this._eccMapContext);
        }
        if (this._callVarArray != null) {
            Logging.indent(os, level + 1);
            os.println("callVarArray: " + Arrays.deepToString(this._callVarArray));
        }
        Logging.indent(os, level + 1);
        os.println("ced: " + this._ced);
    }
}
