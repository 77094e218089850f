/*
 * Forwards play-button clicks to the controller, which either toggles play and pause or shows a
 * message.
 */
package com.ralralix.mixer;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {
    final PlayerController controller;

    PlayButtonClickListener(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void onClick(View v) {
        controller.togglePlayPause();
    }
}
