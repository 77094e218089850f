/*
 * Opens the app's legal information page in a browser, started from the about activity.
 */
package com.ralralix.mixer;

import com.velveria.crashreport.Browser;

class OpenLegalPageTask implements Runnable {
    final AboutActivity activity;

    OpenLegalPageTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Browser.openUrl(activity, "http://www.vendor.example/partymixer/legal/");
    }
}
