/*
 * When the pause-on-call setting is on, any call state other than idle, such as ringing or
 * off-hook, pauses the service's players. Nothing here resumes them.
 */
package com.ralralix.mixer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralralix.mixer.AppSettings;

class CallStateListener extends PhoneStateListener {
    final MixerService service;

    CallStateListener(MixerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (AppSettings.getInstance().isPauseOnPhoneCall() && state != TelephonyManager.CALL_STATE_IDLE)
            service.pauseAllPlayers();
    }
}
