/*
 * Adds a pin each time a deck starts and removes one each time it pauses, keeping the service
 * foregrounded during playback. Finish, position and load events are ignored. The count stays
 * balanced only if every start is matched by a pause.
 */
package com.ralralix.mixer.service;

import com.ralralix.mixer.service.player.PlayerListener;

class ServicePlayerListener implements PlayerListener {
    final MixerService service;

    ServicePlayerListener(MixerService service) {
        this.service = service;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onPositionChanged(int newPositionMs) {
    }

    @Override
    public void onPaused() {
        service.removePin();
    }

    @Override
    public void onStarted() {
        service.addPin();
    }

    @Override
    public void onItemLoaded() {
    }
}
