/*
 * On a long press it asks the user to confirm deleting the pressed playlist.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ralralix.mixer.service.PlaylistManager;

class PlaylistItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final PlaylistManager playlists;
	final BaseMixerActivity activity;

	PlaylistItemLongClickListener(BaseMixerActivity activity, PlaylistManager playlists) {
		this.activity = activity;
		this.playlists = playlists;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		String playlistName = (String) parent.getItemAtPosition(position);
		new AlertDialog.Builder(activity).setTitle(playlistName)
				.setMessage(activity.getString(R.string.playlist_delete_confirm, playlistName))
				.setPositiveButton(R.string.ok, new DeletePlaylistListener(this, playlists, playlistName, parent))
				.setNegativeButton(R.string.cancel, null).show();
		// Returning true consumes the long press, so the item does not also get a click that would
		// load the playlist.
		return true;
	}
}
