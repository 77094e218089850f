package com.ralralix.mixer;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.a.a.a.p;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
    /**
     * This call and the one in onStop come as a pair on every start and stop.
     */
    @Override public void onStart() {
        super.onStart();
        p.a((Context) this).a(this);
    }
    @Override public void onStop() {
        super.onStop();
        p.a((Context) this).b(this);
    }
}
