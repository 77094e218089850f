/*
 * Starts UploadLogActivity from the about screen with an explicit intent, so the user can send a
 * log.
 */
package com.ralralix.mixer;

import android.content.Intent;

class OpenUploadLogTask implements Runnable {
    final AboutActivity activity;

    OpenUploadLogTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, UploadLogActivity.class);
        activity.startActivity(intent);
    }
}
