/*
 * Opens an email to support with the app version in the subject and the device model and OS
 * release appended to the body.
 */
package com.ralralix.mixer;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.velveria.crashreport.Browser;

class SupportEmailTask implements Runnable {
    final AboutActivity activity;

    SupportEmailTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stays empty when package info cannot be loaded, so the subject still formats without a
        // version.
        String version = "";
        PackageInfo packageInfo = activity.loadPackageInfo();
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }

        //send an email
        Browser.sendEmail(activity, activity.getString(R.string.support_email),
                activity.getString(R.string.support_message_subject, version),
                "\n\n\nSent from " + Build.MODEL + ", OS " + Build.VERSION.RELEASE);
    }
}
