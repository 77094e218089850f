/*
 * Closes the upload log activity when its dialog is cancelled, for example with the back key.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

class UploadLogCancelListener implements DialogInterface.OnCancelListener {
    final UploadLogActivity activity;

    UploadLogCancelListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
