/*
 * Accepts directory entries whose names end in .m3u in any letter case. Neither the directory
 * argument nor the stored manager is consulted.
 */
package com.ralralix.mixer.service;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

class PlaylistFileFilter implements FilenameFilter {
	final PlaylistManager manager;

	PlaylistFileFilter(PlaylistManager playlistManager) {
		this.manager = playlistManager;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.toLowerCase(Locale.US).endsWith(".m3u");
	}
}
