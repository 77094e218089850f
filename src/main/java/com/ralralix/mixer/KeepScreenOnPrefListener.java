/*
 * Re-applies the keep-screen-on setting to the root view on every preference change; the changed
 * key is ignored, so any settings update re-reads this one.
 */
package com.ralralix.mixer;

import android.content.SharedPreferences;
import android.view.View;

import com.velveria.crashreport.Logger;

class KeepScreenOnPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainActivity activity;
    private final View rootView;
    KeepScreenOnPrefListener(MainActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        Logger.logDebug("Prefs changed");
        rootView.setKeepScreenOn(AppSettings.getInstance().isKeepScreenOn());
    }
}
