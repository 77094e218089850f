/*
 * Connects the playlist editor to the mixer service. On connect it unwraps the binder to get the
 * service and builds the editor UI with it; on disconnect it drops the reference.
 */
package com.ralralix.mixer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.ServiceBinder;
import com.velveria.crashreport.Logger;

class PlaylistServiceConnection implements ServiceConnection {
    final PlaylistEditor editor;
    public MixerService service;

    PlaylistServiceConnection(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logDebug("PlaylistEditor.onServiceConnected (activity="+editor.hashCode()+")");

        //get a reference to the service
        ServiceBinder b = (ServiceBinder)binder;
        // The cast above assumes the binder is the service's ServiceBinder.
        this.service = b.getService();

        // The editor UI is built only once the service is available.
        editor.initializeUI(this.service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("PlaylistEditor.onServiceDisconnected (activity="+editor.hashCode()+")");
        // service is null before a connection and after a disconnect, so code that reads it must
        // check for null.
        this.service = null;
    }
}
