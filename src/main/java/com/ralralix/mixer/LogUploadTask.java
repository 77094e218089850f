package com.ralralix.mixer;

import com.velveria.crashreport.Logger;
import com.velveria.crashreport.CrashReporter;

class LogUploadTask implements Runnable {
    final UploadLogActivity activity;
    private final String logPath;
    private final String logName;
    private final int logLimit;

    LogUploadTask(UploadLogActivity activity, String logPath, String logName, int logLimit) {
        this.activity = activity;
        this.logPath = logPath;
        this.logName = logName;
        this.logLimit = logLimit;
    }

    @Override
    public void run() {
        boolean success = false;
        // Any exception is logged and reported as a failed upload.
        try {
            success = CrashReporter.uploader.upload(null, logPath, logName, logLimit);
        } catch (Exception e) {
            Logger.logException("Exception while uploading log", e);
        }

        final boolean s = success;
        // The result goes through runOnUiThread, so its handler runs on the UI thread whichever
        // thread runs this task.
        activity.runOnUiThread(new LogUploadResultTask(this, s));
    }
}
