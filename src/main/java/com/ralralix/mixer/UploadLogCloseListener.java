/*
 * Closes the upload log activity when the dialog's close button is pressed; which button was
 * pressed is ignored.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

class UploadLogCloseListener implements DialogInterface.OnClickListener {
    final UploadLogActivity activity;

    UploadLogCloseListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
