/*
 * Hands an upload's success flag to the activity that started it; LogUploadTask posts this task to
 * the UI thread.
 */
package com.ralralix.mixer;

class LogUploadResultTask implements Runnable {
    final LogUploadTask task;
    private final boolean succeeded;

    LogUploadResultTask(LogUploadTask task, boolean succeeded) {
        this.task = task;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        task.activity.onUploadResult(succeeded);
    }
}
