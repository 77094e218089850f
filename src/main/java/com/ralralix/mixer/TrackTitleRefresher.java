/*
 * Playlist listener that refreshes the deck's track title whenever the playlist reports a change.
 */
package com.ralralix.mixer;

class TrackTitleRefresher implements Runnable {
    final PlayerController controller;

    TrackTitleRefresher(PlayerController deckController) {
        controller = deckController;
    }

    @Override
    public void run() {
        controller.updateTrackTitle();
    }
}
