/*
 * Performs one scroll step: while scrolling is on, it moves the list by direction times distance
 * over scrollDelay ms and posts itself again after the same delay.
 */
package com.ralralix.mixer;

class ScrollStepRunnable implements Runnable {
    final PlaylistScrollDragHandler handler;

    ScrollStepRunnable(PlaylistScrollDragHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.scrolling) {
            handler.playlistView.smoothScrollBy(handler.scrollDirection * handler.scrollDistance, handler.scrollDelay);
            handler.editor.handler.postDelayed(this, handler.scrollDelay);
        }
    }
}
