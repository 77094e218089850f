/*
 * When run, opens the help page in a browser, using the about screen as the context.
 */
package com.ralralix.mixer;

import com.velveria.crashreport.Browser;

class OpenHelpRunnable implements Runnable {
    final AboutActivity activity;
    OpenHelpRunnable(AboutActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Browser.openUrl(activity, "http://www.mixer-support.example/partymixer/help/");
    }
}
