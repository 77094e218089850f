/*
 * Shows a dialog about the changed rate slider, with a buy button that launches the pro purchase
 * and a cancel button that only closes it.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;

class RateSliderDialogRunnable implements Runnable {
    final MainActivity activity;
    RateSliderDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        new AlertDialog.Builder(activity)
        .setMessage(R.string.rate_slider_changed_message)
        .setPositiveButton(R.string.buy, new RateDialogClickListener(this))
        .setNegativeButton(R.string.cancel, null)
        .show();
    }
}
