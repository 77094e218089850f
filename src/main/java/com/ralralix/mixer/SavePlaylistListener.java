/*
 * Saves the current playlist under the name typed into the save dialog. It shows a message when
 * the name is rejected or writing fails.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.util.MiscUtils;
import com.ralralix.mixer.service.PlaylistManager;

import java.io.IOException;

class SavePlaylistListener implements DialogInterface.OnClickListener {
	final BaseMixerActivity activity;
	private final PlaylistManager playlists;

	SavePlaylistListener(BaseMixerActivity activity, PlaylistManager playlists) {
		this.activity = activity;
		this.playlists = playlists;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The EditText lives in the view given to the AlertDialog, so it is found through the
		// dialog. Surrounding whitespace is trimmed, so "  mix  " is saved as "mix".
		String name = ((EditText) ((AlertDialog) dialog).findViewById(R.id.save_playlist_dialog_edit)).getText()
				.toString().trim();
		// Names that fail isSafeFileName are never passed to savePlaylist.
		if (MiscUtils.isSafeFileName(name)) {
			try {
				playlists.savePlaylist(name);
			} catch (IOException e) {
				// The IOException is logged with the name, and the user sees a generic error.
				Logger.logError("Failed to save playlist \"" + name + "\": " + e);
				MiscUtils.showMessage(activity, R.string.error_saving_playlist);
			}
		} else {
			MiscUtils.showMessage(activity, R.string.error_invalid_playlist_name);
		}
	}
}
