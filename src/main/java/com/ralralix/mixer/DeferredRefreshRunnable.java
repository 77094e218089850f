/*
 * When run, ends the activity's drag, but only if a drag is still in progress.
 */
package com.ralralix.mixer;

class DeferredRefreshRunnable implements Runnable {
    final MainActivity activity;
    DeferredRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.isDragging) {
            activity.endDrag();
        }
    }
}
