/*
 * Holds one playlist entry: its file, a display name computed once at construction from the file's
 * full path by MediaText.stripExtension, and a mutable played flag that BasePlayer.load sets.
 */
package com.ralralix.mixer.service;

import com.ralralix.mixer.util.MediaText;

import java.io.File;

public class PlaylistItem {
	public final File file;
	public final String displayName;
	public boolean played;

	public PlaylistItem(File file, boolean played) {
		this.file = file;
		this.played = played;
		displayName = MediaText.stripExtension(file.getPath());
	}

	@Override
	public String toString() {
		return "PlaylistItem [file=" + file + ", displayName=" + displayName + ", isPlayed=" + played + "]";
	}
}
