/*
 * Preference screen built from the settings XML resource that reports its start and stop to the
 * analytics tracker.
 */
package com.ralralix.mixer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.analytics.tracking.android.EasyTracker;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
    @Override public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so each visible period is reported once.
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
