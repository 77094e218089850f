/*
 * Guards and applies tempo changes from the rate slider. A press shows a not-supported message, or
 * runs the controller's completion callback when pitch use is not yet accepted, or otherwise shows
 * a one-time caution and refreshes the display.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.SliderListener;
import com.ralralix.mixer.util.MiscUtils;

class RateSliderListener implements SliderListener {
    final PlayerController controller;

    RateSliderListener(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void onSliderPressed(DJSlider s) {
        if (!controller.pitchSupported) {
            MiscUtils.showMessage(s.getContext(), R.string.pitch_control_not_supported);

        } else if (!controller.pitchWarningAccepted) {

            MixerApplication.setExpWarnShown(true);
            controller.runCompletion();

        } else {
            // The flag is application-wide, so the caution appears at most once across both decks
            // until it is reset.
            if (!MixerApplication.isExpWarnShown()) {

                MiscUtils.showMessage(s.getContext(), R.string.pitch_control_maybe_not_supported);
                MixerApplication.setExpWarnShown(true);
            }

            controller.updateRateDisplay(s.getPosition(), true);
        }
    }

    @Override
    public void onSliderReleased(DJSlider s) {
    }

    @Override
    public void onPositionChanged(DJSlider s, int pos, boolean fromUser) {
        // User moves are ignored unless pitch is both supported and accepted; moves made in code
        // always update the display and, when a track is loaded, the player rate.
        if (fromUser && !(controller.pitchWarningAccepted && controller.pitchSupported)) {
            return;
        }

        controller.updateRateDisplay(pos, fromUser);
        if (controller.player.isLoaded()) {
            controller.player.setRate(pos);
        }
    }
}
