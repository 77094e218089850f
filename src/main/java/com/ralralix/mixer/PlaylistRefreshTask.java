/*
 * Redraws the playlist rows and shows the empty-state view only when the playlist has no items. It
 * touches views, so it must run on the UI thread.
 */
package com.ralralix.mixer;

import android.view.View;

class PlaylistRefreshTask implements Runnable {
    final PlaylistEditor editor;
    private final View emptyStateView;

    PlaylistRefreshTask(PlaylistEditor editor, View emptyStateView) {
        this.editor = editor;
        this.emptyStateView = emptyStateView;
    }

    @Override
    public void run() {
        editor.playlistAdapter.notifyDataSetChanged();
        emptyStateView.setVisibility(editor.playlist.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
