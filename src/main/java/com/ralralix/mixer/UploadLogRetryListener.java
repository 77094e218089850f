/*
 * Asks the activity to submit the log again when the dialog's retry button is pressed, without
 * closing the activity.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

class UploadLogRetryListener implements DialogInterface.OnClickListener {
    final UploadLogActivity activity;

    UploadLogRetryListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.submitLog();
    }
}
