/*
 * Buy button of the rate slider dialog; it starts the pro purchase through the activity that
 * showed the dialog.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

class RateDialogClickListener implements DialogInterface.OnClickListener {
    final RateSliderDialogRunnable runnable;
    RateDialogClickListener(RateSliderDialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        runnable.activity.launchBuyPro();
    }
}
