package com.cisco.cvp.vxml.custelem.callback;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.File;
import java.util.TimerTask;

/**
 * Removes recording files on disk after their initial duration.
 *
 */
public class RecordingFileCleanUpTimerTask extends TimerTask {

    private static final long MILLIS_PER_SECOND = 1000L;

    private String _filePath = null;        // contains the path of files to be deleted
    private String _filePrefix = null;      // contains a filename prefix: Only files matching this prefix will be deleted
    private long _fileDurationMsecs = 240L; // maximum duration of files EXPRESSED in milliseconds
    private boolean _bInited = false;

    private ServiceabilityManager _svcMgr = null;

    /**
     * Constructs a RecordingFileCleanUpTimerTask object.
     */
    RecordingFileCleanUpTimerTask() {
        _svcMgr = ServiceabilityManager.getManager("VXML");
    }

    /**
     * Initializes this object to delete files in the defined filePath
     * having name beginning with filePrefix and older then fileDuration secs
     *
     * @param filePath directory name containing the files to be cleaned up
     * @param filePrefix prefix of file names to look for
     * @param fileDurationSecs duration in seconds; files older than this duration will be deleted
     * @return true if init successful - false otherwise (e.g. if already initialized or
     *              filePath does not exist)
     * @throws IllegalArgumentException if filePath is null
     */
    synchronized boolean init(String filePath, String filePrefix, long fileDurationSecs) {
        if (_svcMgr.willTrace(2L)) {
            _svcMgr.trace("METHOD_ENTRY", "filePath=" + filePath + " filePrefix=" + filePrefix + " fileDurationSecs=" + fileDurationSecs, this, "init");
        }

        // A second init keeps the first configuration and returns false, so the directory, prefix
        // and duration cannot be changed after the first successful call.
        if (_bInited) {
            _svcMgr.log(CCBULevel.NOTICE, CVPLogMessages.VXML_NOTICE, new Object[]{"RecordingFileCleanUpTimerTask is already initialized - ignored"});
            return false;
        }

        if (filePath == null) {
            throw new IllegalArgumentException("RecordingFileCleanUpTask: Directory name cannot be null for FileCleanUpTask");
        }

        File file = new File(filePath);
        if (!file.exists()) {
            _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
                    new Object[]{String.format("RecordingFileCleanUpTimerTask: File cleanup aborted since '%s' does not exist or is not accessible (e.g. security issue)", filePath)});
            return false;
        }

        // A path to an existing file is accepted and replaced by its parent directory, so the
        // whole directory is scanned, not just that file. For example, "/rec/a.wav" becomes
        // "/rec".
        if (!file.isDirectory()) {
            File parent = file.getParentFile();
            filePath = parent.getAbsolutePath();
        }

        _filePath = filePath;
        _filePrefix = filePrefix;
        // For example, 240 seconds is stored as 240000 ms.
        _fileDurationMsecs = fileDurationSecs * MILLIS_PER_SECOND; // store value expressed in milliseconds

        // The flag is set only after every field is assigned and under the same lock as
        // deleteFiles, so a timer run never sees a half-configured task.
        _bInited = true;

        return true;
    }

    /**
     * Deletes recording files older than the age specified on the _filePath directory.
     *
     * @return the number of files deleted
     * @throws IllegalStateException if not called after calling init()
     */
    synchronized int deleteFiles() {
        if (!_bInited) {
            throw new java.lang.IllegalStateException("RecordingFileCleanUpTask needs to be initialized first");
        }
        if (_svcMgr.willTrace(2L)) {
            _svcMgr.trace("METHOD_ENTRY", "filePath=" + _filePath, this, "deleteFiles");
        }

        int cDeletions = 0;
        File dir = new File(_filePath);
        File[] fileList = dir.listFiles();

        // listFiles returns null when the directory is gone or unreadable; both cases count as
        // zero deletions rather than an error.
        if (fileList == null || fileList.length == 0) {
            return cDeletions;
        }

        // One timestamp is taken for the whole pass, so every file is judged against the same
        // instant.
        long msecsTimeNow = System.currentTimeMillis();
        for (int i=0; i<fileList.length; i++) {
            String filename = null;
            try {
                File file = fileList[i];
                filename = file.getName();
                // A null prefix matches every entry. The age test is strict, so a file exactly the
                // duration old is kept. lastModified gives 0 for an entry that vanished, so that
                // entry counts as expired and its failed delete is logged.
                if ((_filePrefix == null || filename.startsWith(_filePrefix)) &&
                    ((msecsTimeNow - file.lastModified()) > _fileDurationMsecs)) {

                    boolean bDeleted = file.delete();
                    if (bDeleted) {
                        cDeletions++;
                        if (_svcMgr.willTrace(1L)) {
                             _svcMgr.trace("CALL", String.format("Deleted expired recording file: '%s'", filename), this, "deleteFiles");
                        }
                    } else {
                        _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
                                new Object[]{String.format("Thread '%s' Failed to delete file: '%s'", Thread.currentThread().getName(), filename)});
                    }
                }
            }
            catch (Exception se) {
                _svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_CALL_ERROR,
                        new Object[]{String.format("Thread '%s' failed to delete file: '%s' due to exception: %s", Thread.currentThread().getName(), filename, se)});

                // Go to next file
            }
        }

        return cDeletions;
    }

    /**
     * Invokes deleteFiles() method to remove files of desired age
     */
    @Override
    public void run() {
        // The deletion count is discarded when run by the timer.
        deleteFiles();
    }

    String getFilePath() {
        return _filePath;
    }

}
