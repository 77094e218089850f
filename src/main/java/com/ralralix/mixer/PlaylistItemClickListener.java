/*
 * Loads the playlist tapped in the open-playlist dialog and then closes that dialog.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ralralix.mixer.service.PlaylistManager;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	private final PlaylistManager playlists;
	private final AlertDialog dialog;
	final BaseMixerActivity activity;

	PlaylistItemClickListener(BaseMixerActivity activity, PlaylistManager playlists, AlertDialog dialog) {
		this.activity = activity;
		this.playlists = playlists;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The item is the playlist name string supplied by the ArrayAdapter built in
		// showOpenPlaylistDialog.
		String playlistName = (String) parent.getItemAtPosition(position);
		playlists.loadPlaylist(playlistName);
		dialog.dismiss();
	}
}
