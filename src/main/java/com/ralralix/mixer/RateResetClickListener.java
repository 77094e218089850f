/*
 * Tapping the rate display returns the rate slider to 1000, which is normal speed, and sends an
 * analytics click event.
 */
package com.ralralix.mixer;

import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class RateResetClickListener implements View.OnClickListener {
    final PlayerController controller;

    RateResetClickListener(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void onClick(View v) {
        controller.setRateSliderPosition(1000);

        EasyTracker t = EasyTracker.getInstance(v.getContext());
        // The event carries no numeric value, so null is passed.
        t.send(MapBuilder.createEvent("action", "button_click", "play_rate_reset", null).build());
    }
}
