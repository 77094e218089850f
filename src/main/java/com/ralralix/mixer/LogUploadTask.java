/*
 * Uploads the crash log with the user's email, description and error code, then reports the
 * outcome on the UI thread through LogUploadResultTask.
 */
package com.ralralix.mixer;

import com.velveria.crashreport.Logger;
import com.velveria.crashreport.CrashReporter;

class LogUploadTask implements Runnable {
    final UploadLogActivity activity;
    private final String email;
    private final String description;
    private final int errorCode;

    LogUploadTask(UploadLogActivity activity, String email, String description, int errorCode) {
        this.activity = activity;
        this.email = email;
        this.description = description;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Stays false if upload throws, so an exception is logged and reported as a failed upload
        // instead of propagating.
        boolean success = false;
        try {
            success = CrashReporter.uploader.upload(null, email, description, errorCode);
        } catch (Exception e) {
            Logger.logException("Exception while uploading log", e);
        }

        activity.runOnUiThread(new LogUploadResultTask(this, success));
    }
}
