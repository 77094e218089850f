/*
 * Receives the mixer service binding for the main activity. It keeps the service in a public field
 * and starts the activity's UI setup once the service is available.
 */
package com.ralralix.mixer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.ServiceBinder;

class MixerServiceConnection implements ServiceConnection {
    final MainActivity activity;
    public MixerService service;
    MixerServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.logDebug("MainActivity.onServiceConnected (activity=" + activity.hashCode() + ")");
        // The cast requires the binder to be the service's own ServiceBinder object.
        this.service = ((ServiceBinder) service).getService();
        activity.initializeUI(this.service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("MainActivity.onServiceDisconnected (activity=" + activity.hashCode() + ")");
        // Only the reference is cleared; the UI built by initializeUI stays in place.
        this.service = null;
    }
}
