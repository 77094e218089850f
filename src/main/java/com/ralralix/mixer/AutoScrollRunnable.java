/*
 * One auto-scroll step: while the listener's flag is set, it scrolls by direction times distance
 * over scrollDelayMs and re-posts itself after that same delay, so the steps follow back to back.
 */
package com.ralralix.mixer;

class AutoScrollRunnable implements Runnable {
    final AutoScrollDragListener dragListener;
    AutoScrollRunnable(AutoScrollDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void run() {
        if (dragListener.scrolling) {
            dragListener.playlistView.smoothScrollBy(dragListener.scrollDirection * dragListener.scrollDistance, dragListener.scrollDelayMs);
            dragListener.activity.handler.postDelayed(this, dragListener.scrollDelayMs);
        }
    }
}
