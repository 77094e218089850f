/*
 * Refreshes the main screen after a playlist change: the playlist adapter, the search adapter when
 * one exists, the empty-playlist message and the toolbar mode.
 */
package com.ralralix.mixer;

import android.view.View;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.ui.ListMode;

class PlaylistUpdateRunnable implements Runnable {
    final MainActivity activity;
    private final View emptyPlaylistMessage;
    PlaylistUpdateRunnable(MainActivity activity, View emptyPlaylistMessage) {
        this.activity = activity;
        this.emptyPlaylistMessage = emptyPlaylistMessage;
    }

    public void run() {
        Logger.logVerbose("Playlist has been updated (now has " + activity.playlist.size()
                + " tracks); refreshing ListView's adapter");
        activity.playlistAdapter.notifyDataSetChanged();
        if (activity.searchAdapter != null) {
            activity.searchAdapter.refresh();
        }
        emptyPlaylistMessage.setVisibility((activity.playlist.isEmpty()) ? View.VISIBLE : View.GONE);
        // Search mode takes precedence over the item count. Otherwise an empty playlist picks
        // MAIN_NO_ITEMS and any item picks MAIN_WITH_ITEMS.
        ListMode mode = activity.isSearching ? ListMode.SEARCH :
                activity.playlist.isEmpty() ? ListMode.MAIN_NO_ITEMS : ListMode.MAIN_WITH_ITEMS;
        activity.playlistTools.setMode(mode);
    }
}
