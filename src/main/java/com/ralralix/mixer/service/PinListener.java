/*
 * Turns AutoDj activation callbacks into service pins: true adds one and false removes one, so the
 * service stays in the foreground while Auto DJ is active.
 */
package com.ralralix.mixer.service;

import com.velveria.crashreport.ResultCallback;

class PinListener implements ResultCallback {
    final MixerService service;

    PinListener(MixerService service) {
        this.service = service;
    }

    @Override
    public void onResult(Object args) {
        setPinned((Boolean) args);
    }

    public void setPinned(Boolean pinned) {
        if (pinned)
            service.addPin();
        else
            service.removePin();
    }
}
