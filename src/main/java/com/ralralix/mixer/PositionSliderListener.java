/*
 * Lets the user scrub through the track: while the slider is held, only the elapsed time text
 * follows it, and the player seeks once on release.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.SliderListener;

class PositionSliderListener implements SliderListener {
    final PlayerController controller;

    PositionSliderListener(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void onSliderPressed(DJSlider s) {
        PlayerController.refreshElapsed(controller, s.getPosition());
    }

    @Override
    public void onSliderReleased(DJSlider s) {
        controller.player.seekTo(s.getPosition());
    }

    @Override
    public void onPositionChanged(DJSlider s, int pos, boolean fromUser) {
        // Moves made in code come from updateProgress, which already sets the text.
        if (!fromUser) {
            return;
        }

        PlayerController.refreshElapsed(controller, pos);
    }
}
