/*
 * Confirmation action for deleting a saved playlist: it removes the playlist, then refreshes the
 * list it was picked from.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ralralix.mixer.service.PlaylistManager;

class DeletePlaylistListener implements DialogInterface.OnClickListener {
	private final AdapterView listView;
	final PlaylistItemLongClickListener parent;
	private final String playlistName;
	private final PlaylistManager playlists;

	DeletePlaylistListener(PlaylistItemLongClickListener parent, PlaylistManager playlists, String playlistName,
			AdapterView listView) {
		this.parent = parent;
		this.playlists = playlists;
		this.playlistName = playlistName;
		this.listView = listView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		playlists.deletePlaylist(playlistName);
		// Builds a new adapter from the fresh names so the deleted entry disappears from the
		// still-open list. The context comes from the long-click listener's activity.
		listView.setAdapter(
				new ArrayAdapter<String>(parent.activity, R.layout.saved_playlist_item, playlists.getPlaylistNames()));
	}
}
