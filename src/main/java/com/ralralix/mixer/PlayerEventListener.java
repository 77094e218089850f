/*
 * Relays player events to the controller's UI update methods and rewinds the player to the start
 * when a track finishes.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.service.player.PlayerListener;

class PlayerEventListener implements PlayerListener {

    final PlayerController controller;

    PlayerEventListener(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void onPositionChanged(int timeMs) {
        // The slider is null before bind(); during a drag, updateProgress would move the slider
        // under the user's finger, so the update is dropped.
        if (controller.positionSlider == null || controller.positionSlider.isDragging()) {
            return;
        }
        controller.updateProgress(timeMs);
    }

    @Override
    public void onPaused() {
        controller.updatePlayButton();
    }

    @Override
    public void onStarted() {
        controller.updatePlayButton();
    }

    @Override
    public void onItemLoaded() {
        controller.onFileLoaded();
    }

    @Override
    public void onFinished() {
        controller.player.seekTo(0);
    }
}
